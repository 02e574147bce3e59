package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * Handles the EnumerateClasses operation. execute serves the request from a CIMOMHandle. The
 * static methods send it as a client and build CIMClass objects from the reply.
 */
public class XMLEnumerateClasses extends XMLClass {

static String commandName = "EnumerateClasses";

public XMLEnumerateClasses()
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
String[] propList = (methodNode == null) ? null : methodNode.extractParameterStringArray(XMLP_PROPERTYLIST);
// The defaults follow the DTD below: LocalOnly and IncludeQualifiers are true, and DeepInheritance
// and IncludeClassOrigin are false.
boolean localOnly = methodNode == null || methodNode.extractParameterValue(XMLP_LOCAL, true);
boolean deepInheritance = methodNode != null && methodNode.extractParameterValue(XMLP_DEEP, false);
boolean includeQualifiers = methodNode == null || methodNode.extractParameterValue(XMLP_QUAL, true);
boolean includeClassOrigin = methodNode != null && methodNode.extractParameterValue(XMLP_ORIGIN, false);
path.setObjectName(className);
// Only deep and local reach the handle. Qualifiers, class origin and the property list are applied
// only when each class is written out by toXml.
Enumeration classes = ch.enumClass(path, deepInheritance, localOnly);
// A null enumeration is reported as not found, with the path appended to the message text.
if (classes == null)
  throw new CIMException("CIM_ERR_NOT_FOUNDPath=" + path);
while(classes.hasMoreElements()) {
  CIMClass iClass = (CIMClass)classes.nextElement();
  out.println(iClass.toXml(localOnly, includeQualifiers, includeClassOrigin, propList));
}
} // execute()

/**
 * The five XML special characters become entity references and null stays null. For example, <A>
 * becomes &lt;A&gt;.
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
/**
 * The EnumerateClasses operation retrieves the subclasses of a specified CIM
 * Class.
 * <pre>
 * <!ELEMENT EnumerateClasses EMPTY>
 * <!ATTLIST EnumerateClasses
 * NAME CDATA #REQUIRED
 * %CIMName;
 * DeepInheritance %CIMBoolean; "FALSE"
 * LocalOnly %CIMBoolean; "TRUE"
 * IncludeQualifiers %CIMBoolean; "TRUE"
 * IncludeClassOrigin %CIMBoolean; "FALSE"
 * >
 * ClassName - The name of the class from which subclasses will be
 * enumerated.
 * DeepInheritance
 * - Boolean indicating whether all descendents of the class should be
 * enumerated (deep = TRUE) or only immediate children of the class (deep =
 * FALSE, default).
 * If DeepInheritance is FALSE, only immediate subclass names will be
 * returned. Otherwise all subclass names will be returned.
 * LocalOnly
 * - Boolean indicating whether the client wants inherited properties to be
 * include in the class definitions returned (true = ONLY elements defined
 * in the specified class, false = include inherited elements).
 * IncludeQualifiers
 * - Boolean specifying whether qualifiers are to be included in the class
 * definition.
 * IncludeClassOrigin
 * - Boolean specifying whether CLASSORIGIN attributes should be included
 * on CIM elements.
 * </pre>
 * This variant always requests qualifiers and no class origin.
 * <code>
 * @return Enumeration This enumeration object contains CIMClass objects
 * @throw CIMException Thrown on error conditions
 * </code>
 */
public static Enumeration enumClass(HTTPOutput output, CIMObjectPath cop, boolean deepInheritance, boolean localFlag)
throws CIMException
{
	Vector params = new Vector();
	String classname = null;
	if (cop != null) {
		classname = cop.getObjectName();
		// $$Not$$Set$$ marks an unset class name, and the request then carries no ClassName.
		if (classname.equals("$$Not$$Set$$")) 
			classname = null;
	}
	SimpleEnum se = new SimpleEnum();
	output.setMethod(commandName);
	if (classname != null) {
		params.addElement(new Param(XMLP_CLASSNAME,
		                            Param.VALUESET,
		                            "<CLASSNAME NAME=\"" + escapeXmlAttribute(classname) + "\"/>"));
	}
	params.addElement(new Param(XMLP_LOCAL, localFlag));
	params.addElement(new Param(XMLP_DEEP, deepInheritance));
	// IncludeQualifiers and IncludeClassOrigin are fixed here. The six-argument variant lets the
	// caller choose them.
	params.addElement(new Param(XMLP_QUAL, true));
	params.addElement(new Param(XMLP_ORIGIN, false));
	XMLNode node = intrinsicMethod(output, cop, commandName, params);
	// An empty reply yields an empty enumeration, not null.
	if (node == null) return se;
	while (node != null) {
		// VALUE.NAMEDOBJECT and VALUE.OBJECT wrap the CLASS element, so the search starts at the
		// first child.
		if (node.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT) {
			XMLNode classNode = node.getChild();
			classNode = classNode.findElement(XMLNode.XML_ELEMENT_CLASS);
			if (classNode != null) {
				CIMClass cc = new CIMClass(classNode);
				se.addElement(cc);
				node = node.getNext();
				continue;
			}
		}
		else
		if (node.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
			XMLNode classNode = node.getChild();
			classNode = classNode.findElement(XMLNode.XML_ELEMENT_CLASS);
			if (classNode != null) {
				CIMClass cc = new CIMClass(classNode);
				se.addElement(cc);
				node = node.getNext();
				continue;
			}
		}
		else {
			// Any other element is searched directly, and node moves to the CLASS that was found,
			// so the walk continues from that element's next sibling.
			node = node.findElement(XMLNode.XML_ELEMENT_CLASS);
			if (node != null) {
				CIMClass cc = new CIMClass(node);
				se.addElement(cc);
				node = node.getNext();
				continue;
			}
		}
		// This is reached when an element holds no CLASS. The walk stops and the classes gathered
		// so far are returned, unlike the class name commands, which return null.
		break;
	}
	return se;
} // enumClass

// Enumerate the subclasses of a class
public static Enumeration enumClass(HTTPOutput output, CIMObjectPath cop, boolean deepInheritance, boolean localFlag, boolean includeQualifiers, boolean includeClassOrigin)
throws CIMException
{
	Vector params = new Vector();
	String classname = null;
	if (cop != null) {
		classname = cop.getObjectName();
		if (classname.equals("$$Not$$Set$$")) 
			classname = null;
	}
	SimpleEnum se = new SimpleEnum();
	output.setMethod(commandName);
	if (classname != null) {
		params.addElement(new Param(XMLP_CLASSNAME,
		                            Param.VALUESET,
		                            "<CLASSNAME NAME=\"" + escapeXmlAttribute(classname) + "\"/>"));
	}

	params.addElement(new Param(XMLP_LOCAL,  localFlag));
	params.addElement(new Param(XMLP_DEEP,  deepInheritance));
	params.addElement(new Param(XMLP_QUAL, includeQualifiers));
	params.addElement(new Param(XMLP_ORIGIN, includeClassOrigin));
	XMLNode node = intrinsicMethod(output, cop, commandName, params);
	// Same reply handling as the four-argument variant: wrapped or bare CLASS elements are
	// collected, and the first element without one ends the walk with a partial result.
	if (node == null) return se;
	while (node != null) {
		if (node.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT) {
			XMLNode classNode = node.getChild();
			classNode = classNode.findElement(XMLNode.XML_ELEMENT_CLASS);
			if (classNode != null) {
				CIMClass cc = new CIMClass(classNode);
				se.addElement(cc);
				node = node.getNext();
				continue;
			}
		}
		else
		if (node.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
			XMLNode classNode = node.getChild();
			classNode = classNode.findElement(XMLNode.XML_ELEMENT_CLASS);
			if (classNode != null) {
				CIMClass cc = new CIMClass(classNode);
				se.addElement(cc);
				node = node.getNext();
				continue;
			}
		}
		else {
			node = node.findElement(XMLNode.XML_ELEMENT_CLASS);
			if (node != null) {
				CIMClass cc = new CIMClass(node);
				se.addElement(cc);
				node = node.getNext();
				continue;
			}
		}
		break;
	}
	return se;
} // enumClass

// -----------------------------------------------------------------------
//                              enumerateClasses
// -----------------------------------------------------------------------

/**
 * The EnumerateClasses operation retrieves the subclasses of a specified CIM
 * Class.
 * <pre>
 * <!ELEMENT EnumerateClasses EMPTY>
 * <!ATTLIST EnumerateClasses
 * NAME CDATA #REQUIRED
 * %CIMName;
 * DeepInheritance %CIMBoolean; "FALSE"
 * LocalOnly %CIMBoolean; "TRUE"
 * IncludeQualifiers %CIMBoolean; "TRUE"
 * IncludeClassOrigin %CIMBoolean; "FALSE"
 * >
 * ClassName - The name of the class from which subclasses will be
 * enumerated.
 * DeepInheritance
 * - Boolean indicating whether all descendents of the class should be
 * enumerated (deep = TRUE) or only immediate children of the class (deep =
 * FALSE, default).
 * If DeepInheritance is FALSE, only immediate subclass names will be
 * returned. Otherwise all subclass names will be returned.
 * LocalOnly
 * - Boolean indicating whether the client wants inherited properties to be
 * include in the class definitions returned (true = ONLY elements defined
 * in the specified class, false = include inherited elements).
 * IncludeQualifiers
 * - Boolean specifying whether qualifiers are to be included in the class
 * definition.
 * IncludeClassOrigin
 * - Boolean specifying whether CLASSORIGIN attributes should be included
 * on CIM elements.
 * </pre>
 * <code>
 * @return Enumeration This enumeration object contains CIMClass objects
 * @throw CIMException Thrown on error conditions
 * </code>
 */
public static Enumeration enumerateClasses(HTTPOutput output, CIMObjectPath cop, boolean deepInheritance, boolean localFlag, boolean includeQualifiers, boolean includeClassOrigin)
throws CIMException
{
	Vector params = new Vector();
	String classname = null;
	if (cop != null) {
		classname = cop.getObjectName();
		if (classname.equals("$$Not$$Set$$")) 
			classname = null;
	}
	SimpleEnum se = new SimpleEnum();
	output.setMethod(commandName);
	if (classname != null) {
		params.addElement(new Param(XMLP_CLASSNAME,
		                            Param.VALUESET,
		                            "<CLASSNAME NAME=\"" + escapeXmlAttribute(classname) + "\"/>"));
	}

	params.addElement(new Param(XMLP_LOCAL,  localFlag));
	params.addElement(new Param(XMLP_DEEP,  deepInheritance));
	params.addElement(new Param(XMLP_QUAL, includeQualifiers));
	params.addElement(new Param(XMLP_ORIGIN, includeClassOrigin));
	XMLNode node = intrinsicMethod(output, cop, commandName, params);
	// The reply walk matches enumClass above, so a change to how replies are parsed has to be made
	// in all three methods to keep them consistent.
	if (node == null) return se;
	while (node != null) {
		if (node.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT) {
			XMLNode classNode = node.getChild();
			classNode = classNode.findElement(XMLNode.XML_ELEMENT_CLASS);
			if (classNode != null) {
				CIMClass cc = new CIMClass(classNode);
				se.addElement(cc);
				node = node.getNext();
				continue;
			}
		}
		else
		if (node.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
			XMLNode classNode = node.getChild();
			classNode = classNode.findElement(XMLNode.XML_ELEMENT_CLASS);
			if (classNode != null) {
				CIMClass cc = new CIMClass(classNode);
				se.addElement(cc);
				node = node.getNext();
				continue;
			}
		}
		else {
			node = node.findElement(XMLNode.XML_ELEMENT_CLASS);
			if (node != null) {
				CIMClass cc = new CIMClass(node);
				se.addElement(cc);
				node = node.getNext();
				continue;
			}
		}
		break;
	}
	return se;
} // enumerateClasses
} // XMLEnumerateClasses
