package org.ralraria.wbem.cim;

/** This class provides an unsigned 16 bit integer cim value.
    It contains an int using the range of the number value 0 to 65535
    The string constructor generates an exception for negative values
    and for values 65536 and above; the int constructor keeps the low 16 bits.
*/
public class UnsignedInt16 extends Number {
    
   /**
    * Changing this value makes previously serialized objects unreadable.
    */
   static final long serialVersionUID = 4L;

   /** Maximum valid value
   */
    final public static int MAX_VALUE = 65535;
    
    /** Minimum valid value
   */
    final public static int MIN_VALUE =0;

    private int value;
    
    /** 
    Construct a UnsignedInt16 object from an integer
     @param inVal integer value to create object from.
     */
    public UnsignedInt16(int inVal) {
        // Keeps the low 16 bits with no error: -1 becomes 65535 and 70000 becomes 4464.
        value = (0xFFFF & inVal);
    }
   
   /** 
   Construct a UnsignedInt16 object from a string.
    @param inStr string value to create object from.
     @throws NumberFormatException if string is invalid
    */
    public UnsignedInt16(String inStr) throws NumberFormatException {
        // Non-numeric text and values outside int range fail in Integer itself. Values such as -1
        // or 65536 fail the range check.
        Integer l = new Integer(inStr);
        int val = l.intValue();
        if (val < 0 || val > MAX_VALUE) {
            throw new NumberFormatException("Not an unsigned 16 bit integer");
        }
        value = (0xFFFF & val);
    }
   
   /**
    * overwritten method to provide a human readable string value of
    * the object.
    */
    public String toString() {
        return ""+ value;
    }
    
    public int hashCode() {
        return value;
    }
    
    public boolean equals(Object o) {
        if(!(o instanceof UnsignedInt16)){
            return false;
        }
        
        UnsignedInt16 uInt16 = (UnsignedInt16)o;
        return (uInt16.value == value);
    }
    
    public int intValue() {
        return value;
    }
    
    public long longValue() {
        return value;
    }
    
    public float floatValue() {
        return (float)value;
    }
    
    public double doubleValue() {
        return (double)value;
    }
   
    public byte byteValue() {
        // Keeps only the low 8 bits: 300 gives 44 and 200 gives -56.
        return (byte)(0xFF & value);
    }
    
    public short shortValue() {
        // Values above 32767 turn negative: 65535 gives -1.
        return (short)value;
    }
    
}
