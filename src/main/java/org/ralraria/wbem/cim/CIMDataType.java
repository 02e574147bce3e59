package org.ralraria.wbem.cim;

import java.io.Serializable;

/**
 * The CIM data type of a value, property or parameter.
 */
public class CIMDataType implements Serializable {
    static final long serialVersionUID = 4L;

    public CIMDataType(int type) {
        throw new UnsupportedOperationException("pending: model");
    }

    public CIMDataType(int type, int arraySize) {
        throw new UnsupportedOperationException("pending: model");
    }

    /**
     * A reference to the named class.
     */
    public CIMDataType(String refClassName) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public static CIMDataType getPredefinedType(int type) {
        throw new UnsupportedOperationException("pending: model");
    }

    public static CIMDataType getDataType(String name) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public static int findArrayType(int simpleType) {
        throw new UnsupportedOperationException("pending: model");
    }

    public static int findSimpleType(int arrayType) {
        throw new UnsupportedOperationException("pending: model");
    }

    public static int findType(Object javaValue) {
        throw new UnsupportedOperationException("pending: model");
    }

    public static String convertTypeEnumToString(int type) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public int getType() {
        throw new UnsupportedOperationException("pending: model");
    }

    public int getSize() {
        throw new UnsupportedOperationException("pending: model");
    }

    public boolean isArrayType() {
        throw new UnsupportedOperationException("pending: model");
    }

    public boolean isReferenceType() {
        throw new UnsupportedOperationException("pending: model");
    }

    public String getRefClassName() {
        throw new UnsupportedOperationException("pending: model");
    }

    public String toMOF() {
        throw new UnsupportedOperationException("pending: model");
    }

    public String toXml() {
        throw new UnsupportedOperationException("pending: model");
    }
}
