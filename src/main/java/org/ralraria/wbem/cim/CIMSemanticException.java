package org.ralraria.wbem.cim;

/**
 * A CIMException about the meaning of CIM elements, whose subclasses register their own error IDs.
 */
public class CIMSemanticException extends CIMException {
    static final long serialVersionUID = 4L;

    /**
     * Each constructor passes straight to the matching CIMException one, so a Throwable detail
     * still becomes the cause.
     */
    public CIMSemanticException(String iid) {
        super(iid);
    }

    public CIMSemanticException(String iid, Object detail) {
        super(iid, detail);
    }

    public CIMSemanticException(String iid, Object detail1, Object detail2) {
        super(iid, detail1, detail2);
    }

    public CIMSemanticException(String iid, Object detail1, Object detail2, Object detail3) {
        super(iid, detail1, detail2, detail3);
    }

    public CIMSemanticException(String iid, Object[] details) {
        super(iid, details);
    }
}
