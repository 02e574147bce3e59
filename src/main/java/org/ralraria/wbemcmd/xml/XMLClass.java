package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;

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
        if (firstNamespaceNode == null)
            throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Need <NAMESPACE>");
        StringBuffer ns = new StringBuffer();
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
        cop.setObjectName(instanceNameNode.mustGetAttribute(classParamName));
        Vector keys = new Vector();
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
        XMLNode pathNode = node.getChild();
        if (pathNode == null)
            return null;
        CIMObjectPath cop;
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
        XMLNode objectNode = pathNode.getNext();
        if (objectNode != null && objectNode.getToken() == XMLNode.XML_ELEMENT_INSTANCE)
            out.addElement(new CIMInstance(objectNode));
        else if (objectNode != null && objectNode.getToken() == XMLNode.XML_ELEMENT_CLASS)
            out.addElement(new CIMClass(objectNode));
        return cop;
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
        return "<IPARAMVALUE NAME=\"" + paramName + "\">" + xml + "</IPARAMVALUE>";
    }
}
