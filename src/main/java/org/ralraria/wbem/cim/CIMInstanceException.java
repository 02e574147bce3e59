package org.ralraria.wbem.cim;

import org.ralraria.wbemcmd.xml.XMLError;

/**
 *  An exception concerning a CIM instance
 */

public class CIMInstanceException extends CIMSemanticException {

    public static final String CIM_ERR_MISSING_KEY = "CIM_ERR_MISSING_KEY";
    public static final String CIM_ERR_KEY_CANNOT_MODIFY = "CIM_ERR_KEY_CANNOT_MODIFY";
    public static final String CIM_ERR_NO_KEYS = "CIM_ERR_NO_KEYS";
    public static final String CIM_ERR_KEYS_NOT_UNIQUE = "CIM_ERR_KEYS_NOT_UNIQUE";

    static {
        // Set up the error mapping values
        addErrorMap(CIM_ERR_MISSING_KEY, XMLError.XML_ERR_INVALID_PARAMETER);
        addErrorMap(CIM_ERR_KEY_CANNOT_MODIFY, XMLError.XML_ERR_INVALID_PARAMETER);
        addErrorMap(CIM_ERR_NO_KEYS, XMLError.XML_ERR_INVALID_PARAMETER);
        addErrorMap(CIM_ERR_KEYS_NOT_UNIQUE, XMLError.XML_ERR_INVALID_PARAMETER);
    }

    /**
     * Create an empty instance exception
     */
    public CIMInstanceException() {
        // With no code given, the exception reports CIM_ERR_NOT_SUPPORTED.
        super("CIM_ERR_NOT_SUPPORTED");
    }

    /**
     * Create a CIM Instance exception based on the supplied string code Please
     * be aware that there is no static verification of this.
     *
     * @param message exception string code.
     */
    public CIMInstanceException(String message) {
        super(message);
    }

    public CIMInstanceException(String message, Object value) {
        super(message, value);
    }

    public CIMInstanceException(String message, Object value1, Object value2) {
        super(message, value1, value2);
    }

    public CIMInstanceException(String message, Object value1, Object value2, Object value3) {
        super(message, value1, value2,  value3);
    }

    public CIMInstanceException(String message, Object[] values) {
        super(message, values);
    }
}
