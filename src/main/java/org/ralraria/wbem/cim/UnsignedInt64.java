/*
 * Holds an unsigned 64-bit CIM integer as a BigInteger kept between 0 and 2^64-1, a range set by
 * the constructors and never changed afterwards, since only they assign the value. The BigInteger
 * constructor wraps any input to its low 64 bits, while the string constructor rejects text
 * outside the range. Most other methods forward to the stored BigInteger and hand back a plain
 * BigInteger result. Equality, hashing and comparison all work on the stored value.
 */
package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.math.BigInteger;

/** This class provides an unsigned 64 bit integer cim value.
This class uses the BigInteger class to provide 64 bit math support.
*/
public class UnsignedInt64 
    implements Serializable { 
    
   static final long serialVersionUID = 4L;

    final public static transient BigInteger MAX_VALUE = 
        new BigInteger("18446744073709551615");
    final public static transient BigInteger MIN_VALUE = new BigInteger("0");
    
    /**
     * Always within MIN_VALUE..MAX_VALUE once a constructor has finished.
     */
    private BigInteger value;
    
    /** 
    Construct a UnsignedInt64 object from a biginteger.
     * @param inVal BigInteger value to create object from.
     */
    public UnsignedInt64(BigInteger inVal) {
        // toByteArray gives the two's-complement bytes, so the masking below keeps the low 64
        // bits; for example, -1 becomes 18446744073709551615.
        value = new BigInteger(inVal.toByteArray());
        value = value.and(new BigInteger("ffffffffffffffff",16));  
    }
    
    /** 
    Construct a UnsignedInt64 object from a string.
     * @param inStr string value to create object from.
     * @throws NumberFormatException if string is invalid
     */
    public UnsignedInt64(String inStr) throws NumberFormatException {
        // Parses decimal text; malformed text throws NumberFormatException from BigInteger itself.
        // The value must be set here before the compareTo calls below, which read it.
        value = new BigInteger(inStr);
        // For example, "-1" and "18446744073709551616" both fail this check, while "0" and
        // "18446744073709551615" pass.
        if (compareTo(MIN_VALUE) < 0  || compareTo(MAX_VALUE) > 0 ) {
            throw new NumberFormatException("Not an unsigned 64 bit integer");
        }   
        BigInteger mask = new BigInteger("ffffffffffffffff",16);
        and(mask);
    }
    
    public BigInteger abs() {
        return value.abs();
    }
    
    /**
     * Like the other arithmetic methods here, this returns a new BigInteger that is not masked, so
     * MAX_VALUE plus one yields 18446744073709551616.
     */
    public BigInteger add(BigInteger    val){ 
        return value.add(val);
    }
    
    public BigInteger and(BigInteger    val){ 
        return value.and(val);
    }
    
    public BigInteger andNot(BigInteger val) { 
        return value.andNot(val);
    }
    
    int bitCount() {
        return value.bitCount();
    }
    
    public int bitLength() {
        return value.bitLength();
    }
    
    public BigInteger clearBit(int n) {
        return value.clearBit(n);
    }
    
    public int compareTo(BigInteger val) {
        return value.compareTo(val);
    }
    
    public int compareTo(Object o) {
        // An UnsignedInt64 compares by its value; other than that only a BigInteger argument
        // compares, and any other type throws ClassCastException.
        if (o instanceof UnsignedInt64) {
            o = ((UnsignedInt64)o).value;
        }
        return ((Comparable)value).compareTo(o);
    }
    
    public BigInteger divide(BigInteger val) {
        return value.divide(val);
    }
    
    public BigInteger[] divideAndRemainder(BigInteger val) {
        return value.divideAndRemainder(val);
    }
    
    public double doubleValue() {
        return value.doubleValue();
    }
    
    public boolean equals(Object x) {
        // Only an UnsignedInt64 of the same value is equal, so equality is symmetric.
        if (!(x instanceof UnsignedInt64)) {
            return false;
        }
        return value.equals(((UnsignedInt64)x).value);
    }
    
    public BigInteger flipBit(int n) {
        return value.flipBit(n);
    }
    
    public float floatValue() {
        return value.floatValue();
    }
    
    public BigInteger gcd(BigInteger val) {
        return value.gcd(val);
    }
    
    public int getLowestSetBit() {
        return value.getLowestSetBit();
    }
    
    /**
     * Uses the same value as equals, so equal objects hash alike.
     */
    public int hashCode() {
        return value.hashCode();
    }
    
    /**
     * BigInteger keeps only the low 32 bits, so MAX_VALUE gives -1.
     */
    public int intValue() {
        return value.intValue();
    }
    
    public boolean isProbablePrime(int certainty) {
        return value.isProbablePrime(certainty);
    }
    
    /**
     * Values above Long.MAX_VALUE come back negative; MAX_VALUE gives -1.
     */
    public long longValue() {
        return value.longValue();
    }
    
 
    public BigInteger max(BigInteger val) {
        return value.max(val);
    }
    
    public BigInteger min(BigInteger val){
        return value.min(val);
    }
    
    public BigInteger mod(BigInteger m){
        return value.mod(m);
    }
    
    public BigInteger modInverse(BigInteger m){
        return value.modInverse(m);
    }
    
    public BigInteger modPow(BigInteger exponent, BigInteger m){
        return value.modPow(exponent,m);
    }
    
    public BigInteger multiply(BigInteger val){
        return value.multiply(val);
    }
    
    public BigInteger negate(){
        return value.negate();
    }
    
    public BigInteger not() {
        return value.not();
    }
    
    public BigInteger or(BigInteger val) {
        return value.or(val);
    }
    
    public BigInteger pow(int exponent){
        return value.pow(exponent);
    }
    
    public BigInteger remainder(BigInteger val) {
        return value.remainder(val);
    }
    
    public BigInteger setBit(int n){
        return value.setBit(n);
    }
    
    public BigInteger shiftLeft(int n) {
        return value.shiftLeft(n);
    }
    
    public BigInteger shiftRight(int n) {
        return value.shiftRight(n);
    }
    
    public int signum(){
        return value.signum();
    }
    
    public BigInteger subtract(BigInteger val) {
        return value.subtract(val);
    }
    
    public boolean testBit(int n){
        return value.testBit(n);
    }
    
    /**
     * The result is minimal two's complement, so a value with bit 63 set needs a leading zero
     * byte, making 9 bytes for MAX_VALUE.
     */
    public byte[] toByteArray() {
        return value.toByteArray();
    }
    
    public String toString(){
        return value.toString();
    }
    
    public String toString(int radix){
        return value.toString(radix);
    }
    
    /**
     * Returns a BigInteger with no range check; passing it to the BigInteger constructor wraps it
     * into range.
     */
    public static BigInteger valueOf(long val) {
            return BigInteger.valueOf(val);
    }
    
    public BigInteger xor(BigInteger    val) {
        return value.xor(val);
    }
}
