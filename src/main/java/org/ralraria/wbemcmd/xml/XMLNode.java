/*
 * Wraps a parsed DOM element in a tree of XMLNode objects and gives the CIM-XML operations the
 * navigation and lookups they need to read requests and answers. The constructor maps the tag name
 * to an integer token through a static table and recursively wraps each child element, linking the
 * wrappers once as a first-child and next-sibling chain. The must* helpers check the expected
 * token at each step and throw CIM_ERR_INVALID_PARAMETER naming the element they expected. The
 * parameter lookups scan IPARAMVALUE siblings by NAME, and every Node method goes straight to the
 * wrapped element, bypassing the XMLNode links.
 */
package org.ralraria.wbemcmd.xml;

import java.util.Hashtable;

import org.ralraria.wbem.cim.CIMException;
import org.w3c.dom.Document;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * A parsed CIM-XML element. It wraps an element of a DOM document (every Node method goes to
 * that element) and links to the XMLNodes of its child elements, so that callers walk the
 * elements only: getChild gives the first child element, getNext the next sibling element.
 */
public class XMLNode implements Node {
    /**
     * Tokens run from 1 to 64 with no gaps, and 0 is left for tags that are not registered; names
     * has 65 slots so that names[64] fits. A token above 64 needs a larger names array, or
     * element() throws ArrayIndexOutOfBoundsException while the class loads.
     */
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
    public static final int XML_ELEMENT_DECLARATION = 37;
    public static final int XML_ELEMENT_DECLGROUP = 38;
    public static final int XML_ELEMENT_DECLGROUP_WITHNAME = 39;
    public static final int XML_ELEMENT_DECLGROUP_WITHPATH = 40;
    public static final int XML_ELEMENT_SCOPE = 41;
    public static final int XML_ELEMENT_VALUE_REFARRAY = 42;
    public static final int XML_ELEMENT_VALUE_OBJECTWITHLOCALPATH = 43;
    public static final int XML_ELEMENT_VALUE_OBJECTWITHPATH = 44;
    public static final int XML_ELEMENT_VALUE_NULL = 45;
    public static final int XML_ELEMENT_VALUE_INSTANCEWITHPATH = 46;
    public static final int XML_ELEMENT_NAMESPACE = 47;
    public static final int XML_ELEMENT_METHOD = 48;
    public static final int XML_ELEMENT_MULTIREQ = 49;
    public static final int XML_ELEMENT_MULTIEXPREQ = 50;
    public static final int XML_ELEMENT_SIMPLEEXPREQ = 51;
    public static final int XML_ELEMENT_EXPMETHODCALL = 52;
    public static final int XML_ELEMENT_EXPPARAMVALUE = 53;
    public static final int XML_ELEMENT_MULTIRSP = 54;
    public static final int XML_ELEMENT_MULTIEXPRSP = 55;
    public static final int XML_ELEMENT_SIMPLERSP = 56;
    public static final int XML_ELEMENT_SIMPLEEXPRSP = 57;
    public static final int XML_ELEMENT_METHODRESPONSE = 58;
    public static final int XML_ELEMENT_EXPMETHODRESPONSE = 59;
    public static final int XML_ELEMENT_IMETHODRESPONSE = 60;
    public static final int XML_ELEMENT_ERROR = 61;
    public static final int XML_ELEMENT_RETURNVALUE = 62;
    public static final int XML_ELEMENT_IRETURNVALUE = 63;
    public static final int XML_ELEMENT_CORRELATOR = 64;

    /**
     * element name to token (Integer)
     */
    private static Hashtable tokens = new Hashtable();

    /**
     * token to element name, for error messages
     */
    private static String[] names = new String[65];

    static {
        // Each element() call fills both tables, so a tag gets a token and a name in error
        // messages only when it is listed here. Hashtable keys are case sensitive, so a tag
        // written as cim gets token 0.
        element("CIM", XML_ELEMENT_CIM);
        element("MESSAGE", XML_ELEMENT_MESSAGE);
        element("SIMPLEREQ", XML_ELEMENT_SIMPLEREQ);
        element("IMETHODCALL", XML_ELEMENT_IMETHODCALL);
        element("METHODCALL", XML_ELEMENT_METHODCALL);
        element("IPARAMVALUE", XML_ELEMENT_IPARAMVALUE);
        element("PARAMVALUE", XML_ELEMENT_PARAMVALUE);
        element("LOCALNAMESPACEPATH", XML_ELEMENT_LOCALNAMESPACEPATH);
        element("NAMESPACEPATH", XML_ELEMENT_NAMESPACEPATH);
        element("HOST", XML_ELEMENT_HOST);
        element("CLASSPATH", XML_ELEMENT_CLASSPATH);
        element("LOCALCLASSPATH", XML_ELEMENT_LOCALCLASSPATH);
        element("CLASSNAME", XML_ELEMENT_CLASSNAME);
        element("INSTANCEPATH", XML_ELEMENT_INSTANCEPATH);
        element("LOCALINSTANCEPATH", XML_ELEMENT_LOCALINSTANCEPATH);
        element("INSTANCENAME", XML_ELEMENT_INSTANCENAME);
        element("KEYBINDING", XML_ELEMENT_KEYBINDING);
        element("KEYVALUE", XML_ELEMENT_KEYVALUE);
        element("OBJECTPATH", XML_ELEMENT_OBJECTPATH);
        element("CLASS", XML_ELEMENT_CLASS);
        element("INSTANCE", XML_ELEMENT_INSTANCE);
        element("PROPERTY", XML_ELEMENT_PROPERTY);
        element("PROPERTY.ARRAY", XML_ELEMENT_PROPERTY_ARRAY);
        element("PROPERTY.REFERENCE", XML_ELEMENT_PROPERTY_REF);
        element("PARAMETER", XML_ELEMENT_PARAMETER);
        element("PARAMETER.ARRAY", XML_ELEMENT_PARAMETER_ARRAY);
        element("PARAMETER.REFARRAY", XML_ELEMENT_PARAMETER_REFARRAY);
        element("PARAMETER.REFERENCE", XML_ELEMENT_PARAMETER_REFERENCE);
        element("QUALIFIER", XML_ELEMENT_QUALIFIER);
        element("QUALIFIER.DECLARATION", XML_ELEMENT_QUALIFIER_DECLARATION);
        element("VALUE", XML_ELEMENT_VALUE);
        element("VALUE.ARRAY", XML_ELEMENT_VALUE_ARRAY);
        element("VALUE.NAMEDINSTANCE", XML_ELEMENT_VALUE_NAMEDINSTANCE);
        element("VALUE.NAMEDOBJECT", XML_ELEMENT_VALUE_NAMEDOBJECT);
        element("VALUE.OBJECT", XML_ELEMENT_VALUE_OBJECT);
        element("VALUE.REFERENCE", XML_ELEMENT_VALUE_REFERENCE);
        element("DECLARATION", XML_ELEMENT_DECLARATION);
        element("DECLGROUP", XML_ELEMENT_DECLGROUP);
        element("DECLGROUP.WITHNAME", XML_ELEMENT_DECLGROUP_WITHNAME);
        element("DECLGROUP.WITHPATH", XML_ELEMENT_DECLGROUP_WITHPATH);
        element("SCOPE", XML_ELEMENT_SCOPE);
        element("VALUE.REFARRAY", XML_ELEMENT_VALUE_REFARRAY);
        element("VALUE.OBJECTWITHLOCALPATH", XML_ELEMENT_VALUE_OBJECTWITHLOCALPATH);
        element("VALUE.OBJECTWITHPATH", XML_ELEMENT_VALUE_OBJECTWITHPATH);
        element("VALUE.NULL", XML_ELEMENT_VALUE_NULL);
        element("VALUE.INSTANCEWITHPATH", XML_ELEMENT_VALUE_INSTANCEWITHPATH);
        element("NAMESPACE", XML_ELEMENT_NAMESPACE);
        element("METHOD", XML_ELEMENT_METHOD);
        element("MULTIREQ", XML_ELEMENT_MULTIREQ);
        element("MULTIEXPREQ", XML_ELEMENT_MULTIEXPREQ);
        element("SIMPLEEXPREQ", XML_ELEMENT_SIMPLEEXPREQ);
        element("EXPMETHODCALL", XML_ELEMENT_EXPMETHODCALL);
        element("EXPPARAMVALUE", XML_ELEMENT_EXPPARAMVALUE);
        element("MULTIRSP", XML_ELEMENT_MULTIRSP);
        element("MULTIEXPRSP", XML_ELEMENT_MULTIEXPRSP);
        element("SIMPLERSP", XML_ELEMENT_SIMPLERSP);
        element("SIMPLEEXPRSP", XML_ELEMENT_SIMPLEEXPRSP);
        element("METHODRESPONSE", XML_ELEMENT_METHODRESPONSE);
        element("EXPMETHODRESPONSE", XML_ELEMENT_EXPMETHODRESPONSE);
        element("IMETHODRESPONSE", XML_ELEMENT_IMETHODRESPONSE);
        element("ERROR", XML_ELEMENT_ERROR);
        element("RETURNVALUE", XML_ELEMENT_RETURNVALUE);
        element("IRETURNVALUE", XML_ELEMENT_IRETURNVALUE);
        element("CORRELATOR", XML_ELEMENT_CORRELATOR);
    }

    /**
     * Registering the same token twice would keep the later name in names, while both tag names
     * would map to that token in tokens.
     */
    private static void element(String name, int token) {
        tokens.put(name, new Integer(token));
        names[token] = name;
    }

    /**
     * The wrapped DOM element; attribute reads, text reads and all Node methods go to it.
     */
    private Element element;
    /**
     * Cached once from the tag name; 0 when the tag is not in tokens.
     */
    private int token;
    /**
     * child and next are set only while the constructors wrap the tree, so they show the DOM as it
     * was at that moment.
     */
    private XMLNode child = null;
    private XMLNode next = null;

    /**
     * Wraps an element and, one XMLNode each, all the elements below it.
     */
    public XMLNode(Element element) {
        this.element = element;
        // The lookup uses the tag name exactly as the parser gives it, prefix included, so a
        // prefixed tag such as x:CIM is unknown and gets token 0.
        Integer t = (Integer)tokens.get(element.getTagName());
        token = (t == null) ? 0 : t.intValue();
        XMLNode last = null;
        // Only element children are wrapped; text, comments and processing instructions are
        // skipped and stay reachable through getText or the DOM. Wrapping recurses, so the whole
        // subtree is built at once and the call depth equals the nesting depth of the document.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            // Example: for <A><B/>text<C/></A>, A.child is B, B.next is C and C.next stays null;
            // the text node between B and C makes no link.
            XMLNode x = new XMLNode((Element)n);
            if (last == null)
                child = x;
            else
                last.next = x;
            last = x;
        }
    }

    /**
     * A plain cast: it works only when n already is an XMLNode, a bare DOM node throws
     * ClassCastException, and null passes through as null.
     */
    public static XMLNode getXMLNode(Node n) {
        return (XMLNode)n;
    }

    /**
     * @return the XML_ELEMENT_* token of this element, 0 for an unknown element
     */
    public int getToken() {
        return token;
    }

    /**
     * @return the first child element, or null
     */
    public XMLNode getChild() {
        return child;
    }

    /**
     * @return the next sibling element, or null
     */
    public XMLNode getNext() {
        return next;
    }

    /**
     * @return the text of this element (entities decoded by the parser), "" when none
     */
    public String getText() {
        // Only direct text and CDATA children count, so text inside nested elements is left out:
        // <VALUE>a<X>b</X>c</VALUE> gives ac. White space is kept as written.
        StringBuffer sb = new StringBuffer();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            short type = n.getNodeType();
            if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE)
                sb.append(n.getNodeValue());
        }
        return sb.toString();
    }

    /**
     * @return the text of this element, or null when it has none, as in &lt;VALUE&gt;&lt;/VALUE&gt;
     */
    public String getUnescapeText() throws CIMException {
        // Only text of length 0 becomes null; a value of one blank has length 1 and is returned
        // unchanged.
        String text = getText();
        return (text.length() == 0) ? null : text;
    }

    /**
     * @return the value of the attribute, whose name is matched ignoring case, or null
     */
    public String getAttribute(String name) {
        // Each attribute name is compared ignoring case, so NAME, Name and name all match; when
        // two attributes differ only in case, the one the map lists first wins.
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            if (a.getNodeName().equalsIgnoreCase(name))
                return a.getNodeValue();
        }
        return null;
    }

    public String mustGetAttribute(String name) throws CIMException {
        // An attribute that is present but empty passes; only an absent one throws, with the tag
        // and the attribute name in the message.
        String value = getAttribute(name);
        if (value == null)
            throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                                   "<" + element.getTagName() + "> has no attribute " + name);
        return value;
    }

    /**
     * @return this element, which must be of the given kind
     */
    public XMLNode mustElement(int token) throws CIMException {
        // The check uses the cached token, so an unregistered tag (token 0) fails every call; the
        // message names both the expected and the found tag.
        if (this.token != token)
            throw missing(token, "found <" + element.getTagName() + ">");
        return this;
    }

    /**
     * @return the first child of this element, which must be of the given kind; may be null
     */
    public XMLNode mustElementChild(int token) throws CIMException {
        // The returned child can be null, as for an empty IRETURNVALUE, and intrinsicMethod passes
        // that null on as an empty answer.
        return mustElement(token).getChild();
    }

    /**
     * @return the first child, which must be of the given kind
     */
    public XMLNode mustChildElement(int token) throws CIMException {
        // Only the first child element is tested; a matching element later among the children does
        // not count, unlike mustChildFindElementChild, which searches for it.
        if (child == null)
            throw missing(token, "<" + element.getTagName() + "> is empty");
        return child.mustElement(token);
    }

    /**
     * @return the first child of the first child, which must be of the given kind
     */
    public XMLNode mustChildElementChild(int token) throws CIMException {
        // Example: XMLClass.answer calls this on SIMPLERSP with IMETHODRESPONSE. It checks that
        // the first child is IMETHODRESPONSE and returns that element's first child, such as
        // IRETURNVALUE or ERROR, or null when the response is empty.
        return mustChildElement(token).getChild();
    }

    /**
     * @return the first child of the first child element of the given kind
     */
    public XMLNode mustChildFindElementChild(int token) throws CIMException {
        // The search starts at the first child and walks its siblings, so leading elements of
        // other kinds are passed over; an empty element or a failed search throws.
        if (child == null)
            throw missing(token, "<" + element.getTagName() + "> is empty");
        return child.mustFindElement(token).getChild();
    }

    /**
     * @return the next sibling, which must be of the given kind
     */
    public XMLNode mustNextElement(int token) throws CIMException {
        // Only the sibling element right after this one is tested; text between the two does not
        // count as a sibling.
        if (next == null)
            throw missing(token, "nothing follows <" + element.getTagName() + ">");
        return next.mustElement(token);
    }

    /**
     * @return this element or the first following sibling of the given kind
     */
    public XMLNode mustFindElement(int token) throws CIMException {
        // Like findElement, but it throws instead of returning null, and the message names the tag
        // where the search started.
        XMLNode n = findElement(token);
        if (n == null)
            throw missing(token, "not found from <" + element.getTagName() + "> on");
        return n;
    }

    /**
     * @return this element or the first following sibling of the given kind, or null
     */
    public XMLNode findElement(int token) {
        // The search includes this element itself and moves forward along next, never into
        // children, so it takes one step per sibling.
        XMLNode n = this;
        while (n != null && n.token != token)
            n = n.next;
        return n;
    }

    private static CIMException missing(int token, String detail) {
        // Tokens outside 1 to 64, such as 0 for an unknown tag, have no name and show as element
        // 0.
        String name = (token > 0 && token < names.length) ? names[token] : "element " + token;
        // Every must* failure uses this code, so a caller can tell a missing element from a wrong
        // one only by the message.
        return new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                                "Expected <" + name + ">, " + detail);
    }

    /**
     * @return this IPARAMVALUE or the following one whose NAME is param (ignoring case), or null
     */
    private XMLNode findParameter(String param) {
        // Called on the first IPARAMVALUE of a call; siblings of other kinds are skipped. An
        // IPARAMVALUE without the name attribute does not match, because equalsIgnoreCase(null) is
        // false, and with duplicate names the first one wins.
        for (XMLNode n = this; n != null; n = n.next) {
            if (n.token == XML_ELEMENT_IPARAMVALUE
                && param.equalsIgnoreCase(n.getAttribute(XMLParameters.paramName)))
                return n;
        }
        return null;
    }

    /**
     * @return the VALUE of the parameter, or null when the parameter or its value is absent
     */
    private XMLNode findParameterValue(String param) {
        // A parameter that is present but holds no VALUE, for instance only a VALUE.ARRAY, gives
        // null just like an absent one. The VALUE is searched for among all its children, not only
        // the first.
        XMLNode p = findParameter(param);
        if (p == null || p.child == null)
            return null;
        return p.child.findElement(XML_ELEMENT_VALUE);
    }

    /**
     * @return the attribute of the parameter's child element of the given kind, or null
     */
    public String extractParameterValueAttr(String param, int childToken, String attr)
        throws CIMException {
        // Example: for a ClassName parameter holding <CLASSNAME NAME="X"/>, a call with
        // XML_ELEMENT_CLASSNAME and attribute NAME returns X. It returns null when the parameter,
        // the element or the attribute is missing.
        XMLNode p = findParameter(param);
        if (p == null || p.child == null)
            return null;
        XMLNode c = p.child.findElement(childToken);
        return (c == null) ? null : c.getAttribute(attr);
    }

    /**
     * @return the texts of the parameter's VALUE.ARRAY, or null when there is none
     */
    public String[] extractParameterStringArray(String param) throws CIMException {
        XMLNode p = findParameter(param);
        if (p == null || p.child == null)
            return null;
        XMLNode array = p.child.findElement(XML_ELEMENT_VALUE_ARRAY);
        if (array == null)
            return null;
        // Two passes over the same children: the first counts the VALUE elements so the array gets
        // exactly that length, and the second fills it in order. Other kinds are skipped, so VALUE
        // a, VALUE b gives {a, b}, and an empty VALUE.ARRAY gives an array of length 0, not null.
        int count = 0;
        for (XMLNode n = array.child; n != null; n = n.next)
            if (n.token == XML_ELEMENT_VALUE)
                count++;
        String[] result = new String[count];
        count = 0;
        for (XMLNode n = array.child; n != null; n = n.next)
            if (n.token == XML_ELEMENT_VALUE)
                result[count++] = n.getText();
        return result;
    }

    /**
     * @return the boolean VALUE of the parameter, dflt when it has none
     */
    public boolean extractParameterValue(String param, boolean dflt) throws CIMException {
        XMLNode value = findParameterValue(param);
        if (value == null)
            return dflt;
        // The text is trimmed and compared ignoring case, so " True " is true; an empty VALUE
        // gives empty text and throws instead of falling back to dflt.
        String text = value.getText().trim();
        if (text.equalsIgnoreCase("TRUE"))
            return true;
        if (text.equalsIgnoreCase("FALSE"))
            return false;
        throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                               param + " is not TRUE or FALSE: " + text);
    }

    /**
     * @return the VALUE text of the parameter, dflt when it has none
     */
    public String extractParameterValue(String param, String dflt) throws CIMException {
        XMLNode value = findParameterValue(param);
        // Unlike the boolean form, this does not trim the text, and an empty VALUE returns empty
        // text rather than dflt.
        return (value == null) ? dflt : value.getText();
    }

    /**
     * @return the VALUE text of the parameter, which must be there
     */
    public String mustExtractParameterValue(String param) throws CIMException {
        XMLNode value = findParameterValue(param);
        // Throws both for an absent parameter and for one without a VALUE; an empty VALUE passes.
        if (value == null)
            throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                                   "Missing parameter " + param);
        return value.getText();
    }

    /**
     * @return the first child element of the parameter, or null
     */
    public XMLNode findElementAndParameter(String param) throws CIMException {
        XMLNode p = findParameter(param);
        // The kind of the child is not checked here; XMLDeleteInstance, for one, checks it through
        // getInstanceName, which requires INSTANCENAME.
        return (p == null) ? null : p.child;
    }

    // org.w3c.dom.Node, answered by the wrapped element

    public String getNodeName() { return element.getNodeName(); }
    /**
     * DOM defines the node value of an element as null, so this returns null; getText reads the
     * content.
     */
    public String getNodeValue() throws DOMException { return element.getNodeValue(); }
    public void setNodeValue(String v) throws DOMException { element.setNodeValue(v); }
    /**
     * Always ELEMENT_NODE, since only Element objects are wrapped.
     */
    public short getNodeType() { return element.getNodeType(); }
    public Node getParentNode() { return element.getParentNode(); }
    public NodeList getChildNodes() { return element.getChildNodes(); }
    /**
     * Returns the wrapped element's first DOM child, which may be a text node and is not an
     * XMLNode; getChild is the link that holds elements only.
     */
    public Node getFirstChild() { return element.getFirstChild(); }
    public Node getLastChild() { return element.getLastChild(); }
    public Node getPreviousSibling() { return element.getPreviousSibling(); }
    public Node getNextSibling() { return element.getNextSibling(); }
    public NamedNodeMap getAttributes() { return element.getAttributes(); }
    public Document getOwnerDocument() { return element.getOwnerDocument(); }
    /**
     * The mutators change only the DOM: child, next and token keep what the constructor built, so
     * getChild, getNext and the parameter lookups do not see inserted or removed elements.
     */
    public Node insertBefore(Node n, Node ref) throws DOMException { return element.insertBefore(n, ref); }
    public Node replaceChild(Node n, Node old) throws DOMException { return element.replaceChild(n, old); }
    public Node removeChild(Node old) throws DOMException { return element.removeChild(old); }
    public Node appendChild(Node n) throws DOMException { return element.appendChild(n); }
    public boolean hasChildNodes() { return element.hasChildNodes(); }
    /**
     * The clone is a DOM node, not an XMLNode, so it has no token or links until it is wrapped
     * again with the constructor.
     */
    public Node cloneNode(boolean deep) { return element.cloneNode(deep); }
    public void normalize() { element.normalize(); }
    public boolean isSupported(String feature, String version) { return element.isSupported(feature, version); }
    public String getNamespaceURI() { return element.getNamespaceURI(); }
    public String getPrefix() { return element.getPrefix(); }
    public void setPrefix(String prefix) throws DOMException { element.setPrefix(prefix); }
    public String getLocalName() { return element.getLocalName(); }
    public boolean hasAttributes() { return element.hasAttributes(); }
    public String getBaseURI() { return element.getBaseURI(); }
    public short compareDocumentPosition(Node other) throws DOMException { return element.compareDocumentPosition(other); }
    /**
     * Unlike getText, this includes the text of nested elements, as DOM defines it.
     */
    public String getTextContent() throws DOMException { return element.getTextContent(); }
    public void setTextContent(String text) throws DOMException { element.setTextContent(text); }
    public boolean isSameNode(Node other) { return element.isSameNode(other); }
    public String lookupPrefix(String uri) { return element.lookupPrefix(uri); }
    public boolean isDefaultNamespace(String uri) { return element.isDefaultNamespace(uri); }
    public String lookupNamespaceURI(String prefix) { return element.lookupNamespaceURI(prefix); }
    public boolean isEqualNode(Node other) { return element.isEqualNode(other); }
    public Object getFeature(String feature, String version) { return element.getFeature(feature, version); }
    public Object setUserData(String key, Object data, UserDataHandler handler) { return element.setUserData(key, data, handler); }
    public Object getUserData(String key) { return element.getUserData(key); }
}
