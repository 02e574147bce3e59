package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMException;
import org.w3c.dom.Node;

/**
 * A parsed CIM-XML element.
 */
public abstract class XMLNode implements Node {
    public static final int XML_ELEMENT_CIM = 1;
    public static final int XML_ELEMENT_MESSAGE = 2;
    public static final int XML_ELEMENT_SIMPLEREQ = 3;
    public static final int XML_ELEMENT_IMETHODCALL = 4;
    public static final int XML_ELEMENT_METHODCALL = 5;
    public static final int XML_ELEMENT_IPARAMVALUE = 6;
    public static final int XML_ELEMENT_PARAMVALUE = 7;
    public static final int XML_ELEMENT_LOCALNAMESPACEPATH = 8;
    public static final int XML_ELEMENT_NAMESPACEPATH = 9;
    public static final int XML_ELEMENT_HOST = 10;
    public static final int XML_ELEMENT_CLASSPATH = 11;
    public static final int XML_ELEMENT_LOCALCLASSPATH = 12;
    public static final int XML_ELEMENT_CLASSNAME = 13;
    public static final int XML_ELEMENT_INSTANCEPATH = 14;
    public static final int XML_ELEMENT_LOCALINSTANCEPATH = 15;
    public static final int XML_ELEMENT_INSTANCENAME = 16;
    public static final int XML_ELEMENT_KEYBINDING = 17;
    public static final int XML_ELEMENT_KEYVALUE = 18;
    public static final int XML_ELEMENT_OBJECTPATH = 19;
    public static final int XML_ELEMENT_CLASS = 20;
    public static final int XML_ELEMENT_INSTANCE = 21;
    public static final int XML_ELEMENT_PROPERTY = 22;
    public static final int XML_ELEMENT_PROPERTY_ARRAY = 23;
    public static final int XML_ELEMENT_PROPERTY_REF = 24;
    public static final int XML_ELEMENT_PARAMETER = 25;
    public static final int XML_ELEMENT_PARAMETER_ARRAY = 26;
    public static final int XML_ELEMENT_PARAMETER_REFARRAY = 27;
    public static final int XML_ELEMENT_PARAMETER_REFERENCE = 28;
    public static final int XML_ELEMENT_QUALIFIER = 29;
    public static final int XML_ELEMENT_QUALIFIER_DECLARATION = 30;
    public static final int XML_ELEMENT_VALUE = 31;
    public static final int XML_ELEMENT_VALUE_ARRAY = 32;
    public static final int XML_ELEMENT_VALUE_NAMEDINSTANCE = 33;
    public static final int XML_ELEMENT_VALUE_NAMEDOBJECT = 34;
    public static final int XML_ELEMENT_VALUE_OBJECT = 35;
    public static final int XML_ELEMENT_VALUE_REFERENCE = 36;

    public static XMLNode getXMLNode(Node n) {
        return (XMLNode)n;
    }

    public int getToken() {
        throw new UnsupportedOperationException("pending: model");
    }

    public XMLNode getChild() {
        throw new UnsupportedOperationException("pending: model");
    }

    public XMLNode getNext() {
        throw new UnsupportedOperationException("pending: model");
    }

    public String getText() {
        throw new UnsupportedOperationException("pending: model");
    }

    public String getUnescapeText() throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public String getAttribute(String name) {
        throw new UnsupportedOperationException("pending: model");
    }

    public String mustGetAttribute(String name) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public XMLNode mustElement(int token) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public XMLNode mustElementChild(int token) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public XMLNode mustChildElement(int token) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public XMLNode mustChildElementChild(int token) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public XMLNode mustChildFindElementChild(int token) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public XMLNode mustNextElement(int token) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public XMLNode mustFindElement(int token) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public XMLNode findElement(int token) {
        throw new UnsupportedOperationException("pending: model");
    }

    public String extractParameterValueAttr(String param, int childToken, String attr)
        throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public String[] extractParameterStringArray(String param) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public boolean extractParameterValue(String param, boolean dflt) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public String extractParameterValue(String param, String dflt) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public String mustExtractParameterValue(String param) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    public XMLNode findElementAndParameter(String param) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }
}
