package org.ralraria.wbem.cim;

import java.io.Serializable;

/**
 * Base of the named CIM model elements (instances, properties, parameters).
 */
public class CIMElement implements Serializable {
    /**
     * Instances are serialized, so renaming or retyping fields breaks reading data written with
     * this serialVersionUID.
     */
    static final long serialVersionUID = 4L;

    /**
     * the element name, null until set
     */
    private String name = null;

    public CIMElement() {
    }

    /**
     * @return the name, or null when none is set
     */
    public String getName() {
        return name;
    }

    /**
     * Any string is accepted, null included, which puts the element back to having no name.
     */
    public void setName(String iname) {
        name = iname;
    }
}
