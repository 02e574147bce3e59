package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * Handles the EnumerateClassNames operation. execute answers a request on the server side. The
 * three static methods send the request as a client and turn the reply into CIMObjectPath objects,
 * and all three behave the same.
 */
public class XMLEnumerateClassNames extends XMLClass {

static String commandName = "EnumerateClassNames";

public XMLEnumerateClassNames()
{
super();
}

public void execute(
    HTTPWriter out,
    XMLNode methodNode,
    CIMObjectPath path, 
    CIMOMHandle ch)
throws CIMException,
       MalformedURLException
{
// methodNode is null when the request has no parameter at all
String className = (methodNode == null) ? null : methodNode.extractParameterValueAttr(XMLP_CLASSNAME,
                                                               XMLNode.XML_ELEMENT_CLASSNAME,
                                                               paramName);
// DeepInheritance defaults to false when the request omits it, matching the DTD default below.
boolean deepInheritance = methodNode != null && methodNode.extractParameterValue(XMLP_DEEP, false);
// This changes the caller's path, so enumClass enumerates under the requested class.
path.setObjectName(className);
Enumeration classes = ch.enumClass(path, deepInheritance);
while(classes.hasMoreElements()) {
  CIMObjectPath cop = (CIMObjectPath)classes.nextElement();
  String name = cop.getObjectName();
  // The name goes inside a double-quoted attribute, so a quote or ampersand in it would break the
  // reply unless escaped.
  out.println("<CLASSNAME NAME=\"" + escapeXmlAttribute(name) + "\"/>");
}
} // execute()

/**
 * Replaces the five XML special characters with entity references so the result can sit in a
 * quoted attribute. Null in gives null out. Example: a"b&c becomes a&quot;b&amp;c.
 */
private static String escapeXmlAttribute(String s)
{
	if (s == null) return null;
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
		char c = s.charAt(i);
		switch (c) {
		case '&': sb.append("&amp;"); break;
		case '<': sb.append("&lt;"); break;
		case '>': sb.append("&gt;"); break;
		case '"': sb.append("&quot;"); break;
		case '\'': sb.append("&apos;"); break;
		default: sb.append(c);
		}
	}
	return sb.toString();
}


// -----------------------------------------------------------------------
//                              EnumClass
// -----------------------------------------------------------------------

/**
 * The EnumerateClassNames operation retrieves the names of the subclasses of a
 * specified CIM Class.
 * <pre>
 * <!ELEMENT EnumerateClassNames EMPTY>
 * <!ATTLIST EnumerateClassNames
 * NAME CDATA #REQUIRED
 * %CIMName;
 * DeepInheritance %CIMBoolean; "FALSE"
 * >
 * ClassName - The name of the class from which subclasses will be
 * enumerated.
 * DeepInheritance - Boolean indicating whether all descendents of the class should be
 * enumerated (deep = TRUE) or only immediate children of the class
 * (deep = FALSE, default).
 * </pre>
 * <code>
 * @return Enumeration This enumeration object contains CIMObjectPath objects,
 * or is null if the response holds an unexpected element
 * @throw CIMException Thrown on error conditions </code>
 */
public static Enumeration enumClass(HTTPOutput output, CIMObjectPath cop, boolean deep)
throws CIMException
{
	Vector params = new Vector();
	String classname = null;
	// The marker $$Not$$Set$$ counts as no class name, so ClassName is left out of the request
	// below.
	if (cop != null) {
		classname = cop.getObjectName();
		if (classname.equals("$$Not$$Set$$")) 
			classname = null;
	}
	output.setMethod(commandName);
	// ClassName is sent only when known, and its value is a ready-made, escaped CLASSNAME element.
	if (classname != null) {
		params.addElement(new Param(XMLP_CLASSNAME,
		                            Param.VALUESET,
		                            "<CLASSNAME NAME=\"" + escapeXmlAttribute(classname) + "\"/>"));
	}
	// DeepInheritance is always sent, even when false.
	params.addElement(new Param(XMLP_DEEP, deep));
	XMLNode node = intrinsicMethod(output, cop, commandName, params);
	SimpleEnum se = new SimpleEnum();

	// An empty reply yields an empty enumeration, not null.
	if (node == null) return se;
	while (node != null) {
		// Any element other than CLASSNAME drops every name gathered so far and returns null, so
		// callers must check for null.
		if (node.getToken() != XMLNode.XML_ELEMENT_CLASSNAME) return null;
		classname = node.getAttribute(paramName);
		// A CLASSNAME without the name attribute is skipped rather than failing.
		if (classname != null) {
			// Each result takes the namespace and host of the request path, so it can be passed
			// straight to a follow-up call.
			CIMObjectPath o = new CIMObjectPath(classname, cop.getNameSpace()); // add the name
			o.setHost(cop.getHost());
			se.addElement(o);
		}
		node = node.getNext();
	}
	return se;
} // enumClass()

// -----------------------------------------------------------------------
//                              enumClassNames
// -----------------------------------------------------------------------

public static Enumeration enumClassNames(HTTPOutput output, CIMObjectPath cop, boolean deepInheritance)
throws CIMException
{
	Vector params = new Vector();
	String classname = null;
	if (cop != null) {
		classname = cop.getObjectName();
		if (classname.equals("$$Not$$Set$$")) 
			classname = null;
	}
	output.setMethod(commandName);
	if (classname != null) {
		params.addElement(new Param(XMLP_CLASSNAME,
		                            Param.VALUESET,
		                            "<CLASSNAME NAME=\"" + escapeXmlAttribute(classname) + "\"/>"));
	}
	params.addElement(new Param(XMLP_DEEP, deepInheritance));
	XMLNode node = intrinsicMethod(output, cop, commandName, params);
	SimpleEnum se = new SimpleEnum();

	// Same reply handling as enumClass: an empty reply gives an empty enumeration, and a foreign
	// element gives null.
	if (node == null) return se;
	while (node != null) {
		if (node.getToken() != XMLNode.XML_ELEMENT_CLASSNAME) return null;
		classname =
		node.getAttribute(paramName);
		if (classname != null) {
			CIMObjectPath o = new CIMObjectPath(classname, cop.getNameSpace()); // add the name
			o.setHost(cop.getHost());
			se.addElement(o);
		}
		node = node.getNext();
	}
	return se;
} // enumClassNames()

// -----------------------------------------------------------------------
//                              enumerateClassNames
// -----------------------------------------------------------------------
/**
 * The EnumerateClassNames operation retrieves the names of the subclasses of a
 * specified CIM Class.
 * <pre>
 * <!ELEMENT EnumerateClassNames EMPTY>
 * <!ATTLIST EnumerateClassNames
 * NAME CDATA #REQUIRED
 * %CIMName;
 * DeepInheritance %CIMBoolean; "FALSE"
 * >
 * ClassName - The name of the class from which subclasses will be
 * enumerated.
 * DeepInheritance - Boolean indicating whether all descendents of the class should be
 * enumerated (deep = TRUE) or only immediate children of the class
 * (deep = FALSE, default).
 * </pre>
 * <code>
 * @return Enumeration This enumeration object contains CIMObjectPath objects,
 * or is null if the response holds an unexpected element
 * @throw CIMException Thrown on error conditions </code>
 */
public static Enumeration enumerateClassNames(HTTPOutput output, CIMObjectPath cop, boolean deepInheritance)
throws CIMException
{
	Vector params = new Vector();
	String classname = null;
	if (cop != null) {
		classname = cop.getObjectName();
		if (classname.equals("$$Not$$Set$$")) 
			classname = null;
	}
	output.setMethod(commandName);
	if (classname != null) {
		params.addElement(new Param(XMLP_CLASSNAME,
		                            Param.VALUESET,
		                            "<CLASSNAME NAME=\"" + escapeXmlAttribute(classname) + "\"/>"));
	}
	params.addElement(new Param(XMLP_DEEP, deepInheritance));
	XMLNode node = intrinsicMethod(output, cop, commandName, params);
	SimpleEnum se = new SimpleEnum();
	// Same reply handling as enumClass: an empty reply gives an empty enumeration, and a foreign
	// element gives null.
	if (node == null) return se;
	while (node != null) {
		if (node.getToken() != XMLNode.XML_ELEMENT_CLASSNAME) return null;
		classname = node.getAttribute(paramName);
		if (classname != null) {
			CIMObjectPath o = new CIMObjectPath(classname, cop.getNameSpace()); // add the name
			o.setHost(cop.getHost());
			se.addElement(o);
		}
		node = node.getNext();
	}
	return se;
} // enumerateClassNames()
} // XMLEnumerateClassNames
