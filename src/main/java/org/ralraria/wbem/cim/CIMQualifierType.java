package org.ralraria.wbem.cim;

import java.io.Serializable;

/**
 * A qualifier declaration (QUALIFIER.DECLARATION).
 */
public class CIMQualifierType implements Serializable {
    static final long serialVersionUID = 4L;

    public CIMQualifierType() {
    }

    public String toXml() {
        throw new UnsupportedOperationException("pending: model");
    }
}
