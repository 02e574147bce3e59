package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.cimom.CIMServer;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * Base of the CIM-XML operations: helpers that send a request and read its answer on the client
 * side, and that read paths and names on both sides.
 */
public abstract class XMLClass implements XMLOperation, XML, XMLParameters {

    public XMLClass() {
    }

    /**
     * CIM_ERR_ names by CIM-XML error code, from 1
     */
    private static String[] errorIds = {
        CIMException.CIM_ERR_FAILED, CIMException.CIM_ERR_ACCESS_DENIED,
        CIMException.CIM_ERR_INVALID_NAMESPACE, CIMException.CIM_ERR_INVALID_PARAMETER,
        CIMException.CIM_ERR_INVALID_CLASS, CIMException.CIM_ERR_NOT_FOUND,
        CIMException.CIM_ERR_NOT_SUPPORTED, CIMException.CIM_ERR_CLASS_HAS_CHILDREN,
        CIMException.CIM_ERR_CLASS_HAS_INSTANCES, CIMException.CIM_ERR_INVALID_SUPERCLASS,
        CIMException.CIM_ERR_ALREADY_EXISTS, CIMException.CIM_ERR_NO_SUCH_PROPERTY,
        CIMException.CIM_ERR_TYPE_MISMATCH, CIMException.CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED,
        CIMException.CIM_ERR_INVALID_QUERY, CIMException.CIM_ERR_METHOD_NOT_AVAILABLE,
        CIMException.CIM_ERR_METHOD_NOT_FOUND };

    /**
     * Shared by every request of this JVM; only read and changed under the class lock in
     * startMessage, so the first ID is "1".
     */
    private static int lastMessageId = 0;

    /**
     * Sends an IMETHODCALL.
     *
     * @return the first element of IRETURNVALUE, or null when it is empty
     */
    public static XMLNode intrinsicMethod(HTTPOutput out, CIMObjectPath path, String method,
                                          Vector params) throws CIMException {
        return intrinsicMethod(out, path, method, params, null);
    }

    /**
     * @param extraXml IPARAMVALUE elements sent after those of params
     */
    public static XMLNode intrinsicMethod(HTTPOutput out, CIMObjectPath path, String method,
                                          Vector params, String extraXml) throws CIMException {
        intrinsicMethodHeader(out, path, method);
        // params may be null; each value is written as given, so it must already be XML with its
        // text escaped.
        for (int i = 0; params != null && i < params.size(); i++) {
            Param p = (Param)params.elementAt(i);
            out.println("<IPARAMVALUE NAME=\"" + p.getArgName() + "\">" + p.getArgValue()
                        + "</IPARAMVALUE>");
        }
        // Goes after the params, in the same IMETHODCALL.
        if (extraXml != null)
            out.println(extraXml);
        XMLNode node = answer(out, "</IMETHODCALL>", XMLNode.XML_ELEMENT_IMETHODRESPONSE);
        // Fails unless the first element of IMETHODRESPONSE is IRETURNVALUE; an empty IRETURNVALUE
        // gives null.
        return (node == null) ? null : node.mustElementChild(XMLNode.XML_ELEMENT_IRETURNVALUE);
    }

    public static XMLNode intrinsicMethod(HTTPOutput out, CIMObjectPath path, String method,
                                          String extraXml) throws CIMException {
        return intrinsicMethod(out, path, method, null, extraXml);
    }

    /**
     * Starts a request whose parameters the caller adds with out.println.
     *
     * @return the message ID
     */
    public static String intrinsicMethodHeader(HTTPOutput out, CIMObjectPath path, String method)
        throws CIMException {
        String messageId = startMessage(out, method, path.getNameSpace());
        out.println("<IMETHODCALL NAME=\"" + method + "\">");
        try {
            // Written right after the IMETHODCALL tag, so whatever the caller prints comes after
            // it.
            out.println(path.getFullNameSpace().toXml(true));
        } catch (MalformedURLException e) {
            // A namespace that cannot form a URL is reported as an invalid namespace, before
            // anything is sent.
            throw new CIMException(CIMException.CIM_ERR_INVALID_NAMESPACE, e.getMessage());
        }
        return messageId;
    }

    /**
     * Ends and sends a request started with intrinsicMethodHeader; an ERROR answer is thrown.
     */
    public static void intrinsicMethodTail(HTTPOutput out, String method, String messageId)
        throws CIMException {
        // The answer's content is dropped; only an ERROR has an effect, thrown as CIMException.
        answer(out, "</IMETHODCALL>", XMLNode.XML_ELEMENT_IMETHODRESPONSE);
    }

    /**
     * Sends a METHODCALL.
     *
     * @param pathAndParamsXml the LOCALCLASSPATH or LOCALINSTANCEPATH and the PARAMVALUEs
     * @return the RETURNVALUE element, or null when the answer is empty
     */
    public static XMLNode extrinsicMethod(HTTPOutput out, CIMObjectPath path, String method,
                                          String pathAndParamsXml) throws CIMException {
        // Unlike intrinsicMethod, the object is the local path of path, not its namespace.
        startMessage(out, method, path.getLocalPath());
        out.println("<METHODCALL NAME=\"" + method + "\">");
        out.println(pathAndParamsXml);
        XMLNode node = answer(out, "</METHODCALL>", XMLNode.XML_ELEMENT_METHODRESPONSE);
        // Unlike intrinsicMethod, the RETURNVALUE element itself is returned, not its first child.
        return (node == null) ? null : node.mustElement(XMLNode.XML_ELEMENT_RETURNVALUE);
    }

    /**
     * Starts a request up to SIMPLEREQ.
     *
     * @return the message ID
     */
    private static String startMessage(HTTPOutput out, String method, String cimObject)
        throws CIMException {
        String messageId;
        // ++ is not atomic; the lock keeps two concurrent requests from getting the same ID.
        synchronized (XMLClass.class) {
            messageId = String.valueOf(++lastMessageId);
        }
        // Set before any body text, as every request path here does.
        out.setMethod(method);
        out.setObject(cimObject);
        out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        out.println("<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">");
        out.println("<MESSAGE ID=\"" + messageId + "\" PROTOCOLVERSION=\"1.0\">");
        out.println("<SIMPLEREQ>");
        return messageId;
    }

    /**
     * Ends the request with callEnd, sends it and reads the answer.
     *
     * @param response IMETHODRESPONSE or METHODRESPONSE
     * @return the first element of the response element, or null when it is empty
     * @exception CIMException the ERROR of the answer, with the CIM_ERR_ name of its CODE
     */
    private static XMLNode answer(HTTPOutput out, String callEnd, int response)
        throws CIMException {
        // Closes in the reverse order of startMessage, innermost first; callEnd must match the
        // call element that was opened.
        out.println(callEnd);
        out.println("</SIMPLEREQ>");
        out.println("</MESSAGE>");
        out.println("</CIM>");
        XMLNode root = out.send();
        if (root == null)
            throw new CIMException(CIMException.CIM_ERR_FAILED, "No CIM-XML answer");
        // Each level must be the first child of the one above; node is the first child of the
        // response element, null when it is empty.
        XMLNode node = root.mustElement(XMLNode.XML_ELEMENT_CIM)
            .mustChildElement(XMLNode.XML_ELEMENT_MESSAGE)
            .mustChildElement(XMLNode.XML_ELEMENT_SIMPLERSP)
            .mustChildElementChild(response);
        // A normal answer, including null, goes back as it is.
        if (node == null || node.getToken() != XMLNode.XML_ELEMENT_ERROR)
            return node;
        String id = CIMException.CIM_ERR_FAILED;
        try {
            // CODE must be present; text that is not a number or lies outside 1..17 leaves
            // CIM_ERR_FAILED. CODE " 6 " is trimmed and gives errorIds[5], CIM_ERR_NOT_FOUND.
            int code = Integer.parseInt(node.mustGetAttribute("CODE").trim());
            if (code >= 1 && code <= errorIds.length)
                id = errorIds[code - 1];
        } catch (NumberFormatException e) {
        }
        // DESCRIPTION is optional; without it the exception carries only the CIM_ERR_ name.
        String description = node.getAttribute("DESCRIPTION");
        if (description == null)
            throw new CIMException(id);
        throw new CIMException(id, description);
    }

    /**
     * @return the namespace of the NAMESPACE elements from firstNamespaceNode on, joined by "/"
     */
    public static String getNameSpace(XMLNode firstNamespaceNode) throws CIMException {
        if (firstNamespaceNode == null)
            throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Need <NAMESPACE>");
        StringBuffer ns = new StringBuffer();
        // Every sibling from the first one on must be a NAMESPACE, or the call fails; names "root"
        // then "cimv2" give "root/cimv2".
        for (XMLNode node = firstNamespaceNode; node != null; node = node.getNext()) {
            node.mustElement(XMLNode.XML_ELEMENT_NAMESPACE);
            if (ns.length() > 0)
                ns.append("/");
            ns.append(node.mustGetAttribute(paramName));
        }
        return ns.toString();
    }

    /**
     * Sets the class name and keys of cop from an INSTANCENAME element: each KEYBINDING gives a
     * key, its KEYVALUE as a string value, its VALUE.REFERENCE as a reference value.
     */
    public static void getInstanceName(XMLNode instanceNameNode, CIMObjectPath cop)
        throws CIMException {
        instanceNameNode.mustElement(XMLNode.XML_ELEMENT_INSTANCENAME);
        // Class name and keys are replaced; the namespace and host of cop are left as they are.
        cop.setObjectName(instanceNameNode.mustGetAttribute(classParamName));
        Vector keys = new Vector();
        // Every child must be a KEYBINDING; an INSTANCENAME with no children gives an empty key
        // list.
        for (XMLNode node = instanceNameNode.getChild(); node != null; node = node.getNext()) {
            node.mustElement(XMLNode.XML_ELEMENT_KEYBINDING);
            String name = node.mustGetAttribute(paramName);
            XMLNode valueNode = node.getChild();
            if (valueNode == null || (valueNode.getToken() != XMLNode.XML_ELEMENT_KEYVALUE
                && valueNode.getToken() != XMLNode.XML_ELEMENT_VALUE_REFERENCE))
                throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                                       "Need <KEYVALUE> or <VALUE.REFERENCE> in key " + name);
            CIMValue value = new CIMValue(valueNode);
            // an empty KEYVALUE is the empty string
            if (value.getValue() == null)
                value = new CIMValue("", CIMDataType.getPredefinedType(9));
            CIMProperty cp = new CIMProperty(name, value);
            keys.addElement(cp);
        }
        // Replaces any keys cop had before.
        cop.setKeys(keys);
    }

    /**
     * Reads one VALUE.OBJECTWITHPATH, VALUE.OBJECTWITHLOCALPATH or VALUE.NAMEDINSTANCE answer
     * element.
     *
     * @return the path of the element, whose CIMInstance (or CIMClass) is added to out; null for
     * any other element
     */
    public static CIMObjectPath getObjectWithPath(XMLNode node, Vector out) throws CIMException {
        int token = node.getToken();
        // The path is the first child and the object, if any, the second.
        XMLNode pathNode = node.getChild();
        if (pathNode == null)
            return null;
        CIMObjectPath cop;
        // An INSTANCENAME carries no namespace, so cop has only the class name and keys.
        if (token == XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE) {
            cop = new CIMObjectPath();
            getInstanceName(pathNode, cop);
        } else if (token == XMLNode.XML_ELEMENT_VALUE_OBJECTWITHPATH
                   || token == XMLNode.XML_ELEMENT_VALUE_OBJECTWITHLOCALPATH) {
            try {
                cop = new CIMObjectPath(pathNode);
            } catch (InstantiationError e) {
                return null;
            }
        } else {
            return null;
        }
        // When no INSTANCE or CLASS follows, the path is still returned and out is left unchanged.
        XMLNode objectNode = pathNode.getNext();
        if (objectNode != null && objectNode.getToken() == XMLNode.XML_ELEMENT_INSTANCE)
            out.addElement(new CIMInstance(objectNode));
        else if (objectNode != null && objectNode.getToken() == XMLNode.XML_ELEMENT_CLASS)
            out.addElement(new CIMClass(objectNode));
        return cop;
    }

    /**
     * Writes each CIMInstance of e as VALUE.OBJECTWITHPATH; an instance without a namespace takes
     * that of path.
     */
    static void writeInstancesWithPath(HTTPWriter pw, Enumeration e, CIMObjectPath path,
                                       boolean includeQualifiers, boolean includeClassOrigin,
                                       String[] propertyList) throws MalformedURLException {
        // A null enumeration writes nothing.
        while (e != null && e.hasMoreElements()) {
            CIMInstance ci = (CIMInstance) e.nextElement();
            CIMObjectPath cop = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
            // An instance whose namespace is NOT_SET, in any case, takes the namespace of the
            // request path.
            cop.setNameSpace(ci.getNameSpace().equalsIgnoreCase(CIMObjectPath.NOT_SET)
                             ? path.getNameSpace() : ci.getNameSpace());
            // The host is always this server's, whatever the instance held.
            cop.setHost(CIMServer.m_LOCALHOST);
            pw.println("<VALUE.OBJECTWITHPATH>");
            pw.println(ci.toXml(cop, false, includeQualifiers, includeClassOrigin, propertyList));
            pw.println("</VALUE.OBJECTWITHPATH>");
        }
    }

    /**
     * @return the CIMInstance of each answer element from node on that holds one with its path,
     * each taking the namespace and host of that path
     */
    static SimpleEnum getInstancesWithPath(XMLNode node) throws CIMException {
        SimpleEnum se = new SimpleEnum();
        Vector v = new Vector();
        for (; node != null; node = node.getNext()) {
            // One vector is reused, so it is cleared before each element.
            v.removeAllElements();
            CIMObjectPath cop = getObjectWithPath(node, v);
            // Elements with no path, with a class or with no object are skipped, so the result can
            // be shorter than the list.
            if (cop == null || v.size() != 1 || !(v.elementAt(0) instanceof CIMInstance))
                continue;
            CIMInstance ci = (CIMInstance) v.elementAt(0);
            // Only values the path has replace those of the instance.
            if (cop.getFullNameSpace().getNameSpace() != null)
                ci.setNameSpace(cop.getFullNameSpace().getNameSpace());
            if (cop.getFullNameSpace().getHost() != null)
                ci.setHost(cop.getFullNameSpace().getHost());
            se.addElement(ci);
        }
        return se;
    }

    /**
     * @return the INSTANCENAME of the path, inside an IPARAMVALUE when paramName is not null
     */
    public static String instanceNameToKey(CIMObjectPath path, String paramName)
        throws CIMException {
        String xml;
        try {
            xml = path.toXml();
        } catch (MalformedURLException e) {
            throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, e.getMessage());
        }
        if (paramName == null)
            return xml;
        // paramName is inserted as given.
        return "<IPARAMVALUE NAME=\"" + paramName + "\">" + xml + "</IPARAMVALUE>";
    }
}
