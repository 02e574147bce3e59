package org.ralraria.wbem.cim;

/** This class provides an unsigned 32 bit integer cim value.
*/

public class UnsignedInt32 extends Number {
    
   /**
    * Changing this value makes previously serialized objects unreadable.
    */
   static final long serialVersionUID = 4L;

   /** Maximum valid value
     */
    final public static long MAX_VALUE = 4294967295L;
    
    /** Minimum valid value
     */
    final public static long MIN_VALUE =0; 
    
    private long value;
    
    /** 
    Construct a UnsignedInt32 object from a long number.
     * @param inVal long value to create object from.
     */
    public UnsignedInt32(long inVal) {
        // Keeps the low 32 bits with no error: -1 becomes 4294967295.
        value = (0xFFFFFFFFL & inVal);
    }
    
    /** 
    Construct a UnsignedInt32 object from a string.
     * @param inStr string value to create object from.
     * @throws NumberFormatException if string is invalid
     */
    public UnsignedInt32(String inStr) throws NumberFormatException {
        // Text outside long range fails in Long itself. Values such as -1 or 4294967296 fail the
        // range check.
        Long l = new Long(inStr);
        long val = l.longValue();
        if ( val < 0 || val > MAX_VALUE) {
            throw new NumberFormatException("Not an unsigned 32 bit integer");
        }
        value = (0xFFFFFFFFL & val);        
    }
    
    public String toString() {
        return ""+ value;
    }
    
    public int hashCode() {
        // Keeps the low 31 bits so the hash is never negative: 4294967295 hashes to 2147483647.
        return ((int)(value & 0x7FFFFFFF));
    }
    
    public boolean equals(Object o) {
        if(!(o instanceof UnsignedInt32)){
            return false;
        }
        
        UnsignedInt32 uInt32 = (UnsignedInt32)o;
        return (uInt32.value == value);
    }
    
    public int intValue() {
        // The int cast keeps the low 32 bits, so values above 2147483647 turn negative: 4294967295
        // gives -1.
        return (int)(value & 0xFFFFFFFF);
    }
    
    public long longValue() {
        return value;
    }
    
    public float floatValue() {
        return value;
    }
    
    public double doubleValue() {
        return value;
    }
    
    public byte byteValue() {
        return (byte)(value & 0xFF);
    }
    
    public short shortValue() {
        return (short)(value & 0xFFFF);
    }
    
}
