/*
 * Represents a CIM error as a string ID plus detail objects, and keeps a shared static table from
 * IDs to numeric CIM-XML error codes. Every constructor ends in the array constructor. That
 * constructor uses the ID as the exception message and takes the first Throwable detail as the
 * cause. getXmlCode reads the table. getDescription and toString join the details into text.
 */
package org.ralraria.wbem.cim;

import java.util.Hashtable;

/**
 * A CIM error. The ID is a CIM error name such as "CIM_ERR_NOT_FOUND"; getXmlCode gives the
 * numeric code of DSP0200 that is written in an ERROR element.
 */
public class CIMException extends Exception {
    static final long serialVersionUID = 4L;

    public static String CIM_ERR_FAILED = "CIM_ERR_FAILED";
    public static String CIM_ERR_ACCESS_DENIED = "CIM_ERR_ACCESS_DENIED";
    public static String CIM_ERR_INVALID_NAMESPACE = "CIM_ERR_INVALID_NAMESPACE";
    public static String CIM_ERR_INVALID_PARAMETER = "CIM_ERR_INVALID_PARAMETER";
    public static String CIM_ERR_INVALID_CLASS = "CIM_ERR_INVALID_CLASS";
    public static String CIM_ERR_NOT_FOUND = "CIM_ERR_NOT_FOUND";
    public static String CIM_ERR_NOT_SUPPORTED = "CIM_ERR_NOT_SUPPORTED";
    public static String CIM_ERR_CLASS_HAS_CHILDREN = "CIM_ERR_CLASS_HAS_CHILDREN";
    public static String CIM_ERR_CLASS_HAS_INSTANCES = "CIM_ERR_CLASS_HAS_INSTANCES";
    public static String CIM_ERR_INVALID_SUPERCLASS = "CIM_ERR_INVALID_SUPERCLASS";
    public static String CIM_ERR_ALREADY_EXISTS = "CIM_ERR_ALREADY_EXISTS";
    public static String CIM_ERR_NO_SUCH_PROPERTY = "CIM_ERR_NO_SUCH_PROPERTY";
    public static String CIM_ERR_TYPE_MISMATCH = "CIM_ERR_TYPE_MISMATCH";
    public static String CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED = "CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED";
    public static String CIM_ERR_INVALID_QUERY = "CIM_ERR_INVALID_QUERY";
    public static String CIM_ERR_METHOD_NOT_AVAILABLE = "CIM_ERR_METHOD_NOT_AVAILABLE";
    public static String CIM_ERR_METHOD_NOT_FOUND = "CIM_ERR_METHOD_NOT_FOUND";

    /**
     * error ID to CIM-XML error code
     */
    static Hashtable errorMap = new Hashtable();

    static {
        // Codes come from array position, so reordering this list changes the number sent for each
        // ID.
        String[] ids = { CIM_ERR_FAILED, CIM_ERR_ACCESS_DENIED, CIM_ERR_INVALID_NAMESPACE,
                         CIM_ERR_INVALID_PARAMETER, CIM_ERR_INVALID_CLASS, CIM_ERR_NOT_FOUND,
                         CIM_ERR_NOT_SUPPORTED, CIM_ERR_CLASS_HAS_CHILDREN,
                         CIM_ERR_CLASS_HAS_INSTANCES, CIM_ERR_INVALID_SUPERCLASS,
                         CIM_ERR_ALREADY_EXISTS, CIM_ERR_NO_SUCH_PROPERTY, CIM_ERR_TYPE_MISMATCH,
                         CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED, CIM_ERR_INVALID_QUERY,
                         CIM_ERR_METHOD_NOT_AVAILABLE, CIM_ERR_METHOD_NOT_FOUND };
        // Index i maps to code i + 1. For example, CIM_ERR_FAILED at index 0 gets 1, and
        // CIM_ERR_NOT_FOUND at index 5 gets 6.
        for (int i = 0; i < ids.length; i++)
            errorMap.put(ids[i], new Integer(i + 1));
    }

    private String id;
    private Object[] params;

    public CIMException() {
        // With no arguments, the error is the generic CIM_ERR_FAILED with no details.
        this(CIM_ERR_FAILED);
    }

    public CIMException(String iid) {
        this(iid, new Object[0]);
    }

    public CIMException(String iid, Object detail) {
        this(iid, new Object[] { detail });
    }

    public CIMException(String iid, Object detail1, Object detail2) {
        this(iid, new Object[] { detail1, detail2 });
    }

    public CIMException(String iid, Object detail1, Object detail2, Object detail3) {
        this(iid, new Object[] { detail1, detail2, detail3 });
    }

    /**
     * Details must not be null, because reading details.length on null throws
     * NullPointerException.
     */
    public CIMException(String iid, Object[] details) {
        super(iid);
        id = iid;
        params = details;
        // The loop stops at the first Throwable because initCause may be set only once. A second
        // call would throw IllegalStateException.
        for (int i = 0; i < details.length; i++) {
            if (details[i] instanceof Throwable) {
                initCause((Throwable)details[i]);
                break;
            }
        }
    }

    /**
     * @return the error ID, e.g. "CIM_ERR_NOT_FOUND"
     */
    public String getID() {
        return id;
    }

    /**
     * @return the details given when the exception was made
     */
    public Object[] getParams() {
        // Returns the stored array itself, so changes to it show in getDescription and toString.
        return params;
    }

    /**
     * Registers the CIM-XML code of an error ID.
     */
    protected static void addErrorMap(String iid, int xmlCode) {
        // The table is static, so this mapping applies to every exception. It replaces any code
        // already stored for the ID.
        errorMap.put(iid, new Integer(xmlCode));
    }

    /**
     * @return the CIM-XML error code of the ID; unknown IDs map to CIM_ERR_FAILED (1)
     */
    public int getXmlCode(String iid) {
        // Null is checked first because Hashtable.get(null) throws NullPointerException. A null or
        // unregistered ID falls back to 1.
        Integer code = (iid == null) ? null : (Integer)errorMap.get(iid);
        if (code == null)
            return 1;
        return code.intValue();
    }

    public String getDescription() {
        StringBuffer text = new StringBuffer();
        // Details are joined with ": ", and a null detail prints as "null". For example, {"Foo",
        // 5} gives "Foo: 5", and no details give "".
        for (int i = 0; i < params.length; i++) {
            if (i > 0)
                text.append(": ");
            text.append(String.valueOf(params[i]));
        }
        return text.toString();
    }

    public String toString() {
        String desc = getDescription();
        // With no details, the text is just the ID. With the detail "Foo", it is
        // "CIM_ERR_NOT_FOUND: Foo".
        if (desc.length() == 0)
            return id;
        return id + ": " + desc;
    }
}
