package org.ralraria.wbem.cim;

import java.io.Serializable;

/**
 * The CIM data type of a value, property or parameter. This class holds the one table of type
 * codes: 0 none, 1 uint8, 2 sint8, 3 uint16, 4 sint16, 5 uint32, 6 sint32, 7 uint64, 8 sint64,
 * 9 string, 10 boolean, 11 real32, 12 real64, 13 datetime, 14 char16; an array is its element
 * code plus 20 (21..34); 41 reference, 42 embedded class, 43 embedded instance, 61 reference
 * array. A size of -1 means an unsized array.
 */
public class CIMDataType implements Serializable {
    static final long serialVersionUID = 4L;

    /**
     * An array code is its element code plus this; for example, uint16 is 3, so uint16[] is 23.
     */
    static final int ARRAY_OFFSET = 20;
    static final int REFERENCE = 41;
    static final int EMBEDDED_CLASS = 42;
    static final int EMBEDDED_INSTANCE = 43;
    static final int REFERENCE_ARRAY = 61;

    /**
     * CIM-XML TYPE names of the codes 0..14
     */
    static final String[] XML_NAMES = { null, "uint8", "sint8", "uint16", "sint16", "uint32",
                                        "sint32", "uint64", "sint64", "string", "boolean",
                                        "real32", "real64", "datetime", "char16" };

    /**
     * Java classes of the values of the codes 0..14 (datetime is held as text)
     */
    static final Class[] JAVA_CLASSES = { null, UnsignedInt8.class, Byte.class,
                                          UnsignedInt16.class, Short.class, UnsignedInt32.class,
                                          Integer.class, UnsignedInt64.class, Long.class,
                                          String.class, Boolean.class, Float.class, Double.class,
                                          null, Character.class };

    /**
     * Java primitive names of the codes 0..14, as Class.getName gives them for array components
     */
    static final String[] PRIMITIVE_NAMES = { null, null, "byte", null, "short", null, "int", null,
                                              "long", null, "boolean", "float", "double", null,
                                              "char" };

    /**
     * Indexed by code 0..61; codes outside that range get a new object that is not shared.
     */
    private static CIMDataType[] predefined = new CIMDataType[REFERENCE_ARRAY + 1];

    private int type;
    /**
     * -1 means unsized; only the two-argument constructor sets a size.
     */
    private int size = -1;
    private String refClassName = null;

    public CIMDataType(int type) {
        this.type = type;
    }

    public CIMDataType(int type, int arraySize) {
        this.type = type;
        size = arraySize;
    }

    /**
     * A reference to the named class.
     */
    public CIMDataType(String refClassName) throws CIMException {
        type = REFERENCE;
        this.refClassName = refClassName;
    }

    /**
     * @return the shared type of the code, unsized and without reference class
     */
    public static synchronized CIMDataType getPredefinedType(int type) {
        // The result is shared by all callers; no method shown changes a type after construction.
        if (type < 0 || type >= predefined.length)
            return new CIMDataType(type);
        // Synchronized so that two threads cannot each create and keep a different object for one
        // code.
        if (predefined[type] == null)
            predefined[type] = new CIMDataType(type);
        return predefined[type];
    }

    /**
     * Parses a CIM-XML TYPE name ("uint16", "reference"; case is ignored) or the Java name of a
     * value class or primitive ("int", "java.lang.String").
     */
    public static CIMDataType getDataType(String name) throws CIMException {
        if (name != null) {
            // Starts at 1, since code 0 has no names. XML names ignore case; Java names must match
            // exactly. Datetime (13) is found only by its XML name, since it has no Java class.
            for (int i = 1; i < XML_NAMES.length; i++) {
                if (name.equalsIgnoreCase(XML_NAMES[i]) || name.equals(PRIMITIVE_NAMES[i])
                    || (JAVA_CLASSES[i] != null && name.equals(JAVA_CLASSES[i].getName())))
                    return getPredefinedType(i);
            }
            if (name.equalsIgnoreCase("reference") || name.equals(CIMObjectPath.class.getName()))
                return getPredefinedType(REFERENCE);
            if (name.equals(CIMClass.class.getName()))
                return getPredefinedType(EMBEDDED_CLASS);
            if (name.equals(CIMInstance.class.getName()))
                return getPredefinedType(EMBEDDED_INSTANCE);
        }
        // A null name ends up here too, as "Unknown data type null".
        throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Unknown data type " + name);
    }

    /**
     * @return the array code of a simple code (an array code is returned as it is), 0 if none
     */
    public static int findArrayType(int simpleType) {
        // For example, 3 gives 23, 41 gives 61, 23 stays 23, and 42, 43 and 0 give 0.
        if (simpleType > 0 && simpleType < XML_NAMES.length)
            return simpleType + ARRAY_OFFSET;
        if (simpleType == REFERENCE || simpleType == REFERENCE_ARRAY)
            return REFERENCE_ARRAY;
        if (simpleType > ARRAY_OFFSET && simpleType < ARRAY_OFFSET + XML_NAMES.length)
            return simpleType;
        return 0;
    }

    /**
     * @return the element code of an array code (a simple code is returned as it is)
     */
    public static int findSimpleType(int arrayType) {
        // For example, 23 gives 3 and 61 gives 41; 0, 41, 42 and 43 come back unchanged.
        if (arrayType > ARRAY_OFFSET && arrayType < ARRAY_OFFSET + XML_NAMES.length)
            return arrayType - ARRAY_OFFSET;
        if (arrayType == REFERENCE_ARRAY)
            return REFERENCE;
        return arrayType;
    }

    /**
     * @return the code of a Java value, 0 when it has no CIM type
     */
    public static int findType(Object javaValue) {
        if (javaValue == null)
            return 0;
        // The first matching class wins. Text values get 9 (string), never 13, because datetime
        // has no Java class.
        for (int i = 1; i < JAVA_CLASSES.length; i++) {
            if (JAVA_CLASSES[i] != null && JAVA_CLASSES[i].isInstance(javaValue))
                return i;
        }
        if (javaValue instanceof CIMObjectPath)
            return REFERENCE;
        if (javaValue instanceof CIMClass)
            return EMBEDDED_CLASS;
        if (javaValue instanceof CIMInstance)
            return EMBEDDED_INSTANCE;
        return 0;
    }

    /**
     * @return the PARAMTYPE text of a code; an array gives its element's text
     */
    public static String convertTypeEnumToString(int type) throws CIMException {
        // Arrays give their element's text: 23 gives "uint16" and 61 gives "reference".
        int simple = findSimpleType(type);
        if (simple > 0 && simple < XML_NAMES.length)
            return XML_NAMES[simple];
        if (simple == REFERENCE)
            return "reference";
        if (simple == EMBEDDED_CLASS)
            return "object";
        if (simple == EMBEDDED_INSTANCE)
            return "instance";
        // Reached for 0 and for codes missing from the table.
        throw new CIMException(CIMException.CIM_ERR_FAILED, "No parameter type for code " + type);
    }

    public int getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public boolean isArrayType() {
        // Codes 21..34 and 61; 20 is not an array, since element code 0 is none.
        return (type > ARRAY_OFFSET && type < ARRAY_OFFSET + XML_NAMES.length)
               || type == REFERENCE_ARRAY;
    }

    public boolean isReferenceType() {
        return type == REFERENCE || type == REFERENCE_ARRAY;
    }

    /**
     * @return the referenced class, or null
     */
    public String getRefClassName() {
        return refClassName;
    }

    /**
     * @return the MOF type name: "uint16", "uint16[]", "CIM_Foo REF"; embedded objects are strings
     */
    public String toMOF() {
        int simple = findSimpleType(type);
        String ret;
        if (simple == REFERENCE)
            ret = (refClassName == null ? "object" : refClassName) + " REF";
        else if (simple == EMBEDDED_CLASS || simple == EMBEDDED_INSTANCE)
            ret = "string";
        else if (simple > 0 && simple < XML_NAMES.length)
            ret = XML_NAMES[simple];
        else
            ret = "void";
        // For example, 23 gives "uint16[]"; the array size is not written.
        return isArrayType() ? ret + "[]" : ret;
    }

    /**
     * @return the CIM-XML TYPE name, of the element for an array; embedded objects are "string",
     * as CIM-XML carries them in string values
     */
    public String toXml() {
        int simple = findSimpleType(type);
        if (simple == REFERENCE)
            return "reference";
        if (simple == EMBEDDED_CLASS || simple == EMBEDDED_INSTANCE)
            return "string";
        if (simple > 0 && simple < XML_NAMES.length)
            return XML_NAMES[simple];
        // Null for 0 and for unknown codes.
        return null;
    }

    public String toString() {
        return toMOF();
    }

    /**
     * Equal when code and referenced class (ignoring case) are; the array size is a declaration
     * detail and is not compared.
     */
    public boolean equals(Object o) {
        if (!(o instanceof CIMDataType))
            return false;
        CIMDataType dt = (CIMDataType)o;
        if (dt.type != type)
            return false;
        // Two null classes are equal; one null is not. So getPredefinedType(41) differs from new
        // CIMDataType("X").
        if (refClassName == null || dt.refClassName == null)
            return refClassName == dt.refClassName;
        return refClassName.equalsIgnoreCase(dt.refClassName);
    }

    public int hashCode() {
        // Only the code is hashed, which stays consistent with equals because equal types share a
        // code.
        return type;
    }
}
