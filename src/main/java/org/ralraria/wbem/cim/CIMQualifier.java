package org.ralraria.wbem.cim;

import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * A qualifier with its value, on a class, instance, property or parameter.
 */
public class CIMQualifier implements Cloneable, Serializable {
    static final long serialVersionUID = 4L;

    public static String CIM_QUAL_KEY = "key";

    public CIMQualifier(Node node) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public String getName() {
        throw new UnsupportedOperationException("pending: model");
    }

    public CIMValue getValue() {
        throw new UnsupportedOperationException("pending: model");
    }

    public String toMOF() {
        throw new UnsupportedOperationException("pending: model");
    }

    public String toXml() {
        throw new UnsupportedOperationException("pending: model");
    }

    public String toXml(boolean localOnly) {
        throw new UnsupportedOperationException("pending: model");
    }

    public Object clone() {
        throw new UnsupportedOperationException("pending: model");
    }
}
