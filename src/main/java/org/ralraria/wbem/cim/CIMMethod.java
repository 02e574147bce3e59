package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.util.Vector;

/**
 * A method of a CIM class.
 */
public class CIMMethod implements Serializable {
    static final long serialVersionUID = 4L;

    /**
     * @return the CIMParameter elements, or null
     */
    public Vector getParameters() {
        throw new UnsupportedOperationException("pending: model");
    }
}
