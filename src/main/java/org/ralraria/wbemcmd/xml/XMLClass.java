package org.ralraria.wbemcmd.xml;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;

/**
 * Base of the CIM-XML operations: helpers that send a request and read its answer on the client
 * side, and that read paths and names on both sides.
 */
public abstract class XMLClass implements XMLOperation, XML, XMLParameters {

    public XMLClass() {
    }

    /**
     * Sends an IMETHODCALL.
     *
     * @return the first element of IRETURNVALUE, or null when it is empty
     */
    public static XMLNode intrinsicMethod(HTTPOutput out, CIMObjectPath path, String method,
                                          Vector params) throws CIMException {
        throw new UnsupportedOperationException("pending: client");
    }

    public static XMLNode intrinsicMethod(HTTPOutput out, CIMObjectPath path, String method,
                                          Vector params, String extraXml) throws CIMException {
        throw new UnsupportedOperationException("pending: client");
    }

    public static XMLNode intrinsicMethod(HTTPOutput out, CIMObjectPath path, String method,
                                          String extraXml) throws CIMException {
        throw new UnsupportedOperationException("pending: client");
    }

    /**
     * Starts a request whose parameters the caller adds with out.println.
     *
     * @return the message ID
     */
    public static String intrinsicMethodHeader(HTTPOutput out, CIMObjectPath path, String method)
        throws CIMException {
        throw new UnsupportedOperationException("pending: client");
    }

    public static void intrinsicMethodTail(HTTPOutput out, String method, String messageId)
        throws CIMException {
        throw new UnsupportedOperationException("pending: client");
    }

    /**
     * Sends a METHODCALL.
     *
     * @return the RETURNVALUE element
     */
    public static XMLNode extrinsicMethod(HTTPOutput out, CIMObjectPath path, String method,
                                          String pathAndParamsXml) throws CIMException {
        throw new UnsupportedOperationException("pending: client");
    }

    /**
     * @return the namespace of the NAMESPACE elements from firstNamespaceNode on, joined by "/"
     */
    public static String getNameSpace(XMLNode firstNamespaceNode) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    /**
     * Sets the class name and keys of cop from an INSTANCENAME element.
     */
    public static void getInstanceName(XMLNode instanceNameNode, CIMObjectPath cop)
        throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    /**
     * @return the path of one answer element, whose object is added to out
     */
    public static CIMObjectPath getObjectWithPath(XMLNode node, Vector out) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    /**
     * @return the INSTANCENAME of the path, inside an IPARAMVALUE when paramName is not null
     */
    public static String instanceNameToKey(CIMObjectPath path, String paramName)
        throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }
}
