package org.ralraria.wbem.cim;

/** This class provides an unsigned 8 bit integer cim value.
    It allow for the use of the number 0-255 as a java object
    The string constructor generates an exception for negative values
    and for values 256 and above; the short constructor keeps the low 8 bits.
    */
public class UnsignedInt8 extends Number {
    
   /**
    * Changing this value makes previously serialized objects unreadable.
    */
   static final long serialVersionUID = 4L;

   /** Maximum valid value
   */
    final public static long MAX_VALUE = 255;
    
    /** Minimum valid value
   */
    final public static long MIN_VALUE =0;
    
    private short value;
    
    /** 
    Construct a UnsignedInt8 object from a short number.
     @param inVal short value to create object from.
     */
    public UnsignedInt8(short inVal) {
        // Keeps the low 8 bits with no error: -1 becomes 255 and 300 becomes 44.
        value = (short)(0xFF & inVal);
    }
   
   /** 
   Construct a UnsignedInt8 object from a string. String will be parsed prior to creation
   @param inStr String to parse into an unsigned int 8
   @throws NumberFormatException for invalid values
    */
    public UnsignedInt8(String inStr) throws NumberFormatException {
        // Text outside short range, such as 40000, fails in Short itself. Values such as -1 or 256
        // fail the range check.
        Short l = new Short(inStr);
        short val = l.shortValue();
        if (val < 0 || val > MAX_VALUE) {
            throw new NumberFormatException("Not an unsigned 8 bit integer");
        }
        value = (short)(0xFF & val);
    }
   

    public String toString() {
        return ""+value;
    }
    
    public int hashCode() {
        return ((int)value);
    }
    
    public boolean equals(Object o) {
        if(!(o instanceof UnsignedInt8)){
            return false;
        }
        
        UnsignedInt8 uInt8 = (UnsignedInt8)o;
        return (uInt8.value == value);
    }
    
    public int intValue() {
        return (int)value;
    }
    
    public long longValue() {
        return (long)value;
    }
    
    public float floatValue() {
        return (float)value;
    }
    
    public double doubleValue() {
        return (double)value;
    }
   
    public byte byteValue() {
        // The byte cast makes values above 127 negative: 200 gives -56.
        return (byte)value;
    }
    
    public short shortValue() {
        return value;
    }
    
}
