package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.cimom.CIMServer;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * Handles the EnumerateInstanceNames operation. execute lists instance paths through a
 * CIMOMHandle. The static methods send the request as a client and turn the reply into
 * CIMObjectPath objects.
 */
public class XMLEnumerateInstanceNames extends XMLClass {

static String commandName = "EnumerateInstanceNames";

public XMLEnumerateInstanceNames()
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
String className = methodNode.extractParameterValueAttr(XMLP_CLASSNAME,
                                                               XMLNode.XML_ELEMENT_CLASSNAME,
                                                               paramName);
                                                               
// A missing ClassName fails here, before the handle is used at all.
if (className == null) throw new CIMException("CIM_ERR_NOT_FOUND",
                                              "Class was null");
path.setObjectName(className);
// The returned class is not used, so the call matters only for an exception it may raise.
ch.getClass(path, false);
path.setObjectName(className);
Enumeration instanceNames = ch.enumInstances(path, true);
while(instanceNames.hasMoreElements()) {
  CIMObjectPath cop = (CIMObjectPath)instanceNames.nextElement();
  // Each path gets the server's own host before it is written, replacing whatever host the handle
  // set.
  cop.setHost(CIMServer.m_LOCALHOST);
  cop.getFullNameSpace();
  out.println(cop.toXml());
}
} // execute()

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
//                              EnumInstances
// -----------------------------------------------------------------------

/**
 * The EnumerateInstanceNames operation retrieves the names of the instances of
 * a specified CIMClass.
 * <pre>
 * <!ELEMENT EnumerateInstanceNames EMPTY>
 * <!ATTLIST EnumerateInstanceNames
 * NAME CDATA #REQUIRED
 * %CIMName;
 * >
 * ClassName - The name of the class from which the instances will be enumerated.
 * </pre>
 * <code>
 * @return Enumeration This enumeration object contains CIMObjectPath objects
 * @throw CIMException Thrown on error conditions </code>
 */
public static Enumeration enumInstances(HTTPOutput output, CIMObjectPath cop)
throws CIMException
{
	// cop must not be null, because it is dereferenced here and again for its namespace below.
	String classname = cop.getObjectName();
	SimpleEnum se = new SimpleEnum();
	Vector params = new Vector();
	output.setMethod(commandName);
	// A null class name skips the request entirely and ends in the not-found exception at the
	// bottom.
	if (classname != null) {
		params.addElement(new Param(XMLP_CLASSNAME,
		                            Param.VALUESET,
		                            "<CLASSNAME NAME=\"" + escapeXmlAttribute(classname) + "\"/>"));
		XMLNode node = intrinsicMethod(output, cop, commandName, params);
		if (node == null) return se;
		while (node != null) {
			int type = node.getToken();
			CIMObjectPath o;
			// An OBJECTPATH wraps the path in its child, and an empty OBJECTPATH is skipped
			// without adding anything.
			if (type == XMLNode.XML_ELEMENT_OBJECTPATH) {
				XMLNode child = node.getChild();
				if (child == null) { // returned no object value names
					node = node.getNext();
					continue;
				}
				o = new CIMObjectPath(child);
			}
			else
			if (type == XMLNode.XML_ELEMENT_INSTANCEPATH) {
				o = new CIMObjectPath(node);
			}
			else
			if (type == XMLNode.XML_ELEMENT_CLASSNAME) {
				// A bare CLASSNAME carries no namespace, so the namespace of the request path is
				// used, and the NAME attribute is required.
				o = new CIMObjectPath(node.mustGetAttribute("NAME"), cop.getNameSpace());
			}
			else
			if (type == XMLNode.XML_ELEMENT_INSTANCENAME) {
				// INSTANCENAME likewise takes the request's namespace before getInstanceName is
				// given the node and the path.
				o = new CIMObjectPath();
				o.setNameSpace(cop.getNameSpace());
				getInstanceName(node, o);
			}
			else {
				// Any other element type aborts the whole enumeration with an exception, and the
				// paths already gathered are lost.
				throw new CIMException("XMLERROR", "XMLReferenceNames.getNames", "Element cannot be used to extract a path");
			}
			se.addElement(o);
			node = node.getNext();
		}
		return se;
	}
	throw new CIMException("CIM_ERR_NOT_FOUND", "Class was null");
} // enumInstances()

// -----------------------------------------------------------------------
//                              enumerateInstanceNames
// -----------------------------------------------------------------------

/**
 * The EnumerateInstanceNames operation retrieves the names of the instances of
 * a specified CIMClass.
 * <pre>
 * <!ELEMENT EnumerateInstanceNames EMPTY>
 * <!ATTLIST EnumerateInstanceNames
 * NAME CDATA #REQUIRED
 * %CIMName;
 * >
 * ClassName - The name of the class from which the instances will be enumerated.
 * </pre>
 * <code>
 * @return Enumeration This enumeration object contains CIMObjectPath objects
 * @throw CIMException Thrown on error conditions </code>
 */
public static Enumeration enumerateInstanceNames(HTTPOutput output, CIMObjectPath cop)
throws CIMException
{
	// Same contract as enumInstances: cop must not be null, and a null class name ends in not
	// found.
	String classname = cop.getObjectName();
	SimpleEnum se = new SimpleEnum();
	Vector params = new Vector();
	output.setMethod(commandName);
	if (classname != null) {
		params.addElement(new Param(XMLP_CLASSNAME,
		                            Param.VALUESET,
		                            "<CLASSNAME NAME=\"" + escapeXmlAttribute(classname) + "\"/>"));
		XMLNode node = intrinsicMethod(output, cop, commandName, params);
		if (node == null) return se;
		while (node != null) {
			int type = node.getToken();
			CIMObjectPath o;
			if (type == XMLNode.XML_ELEMENT_OBJECTPATH) {
				XMLNode child = node.getChild();
				if (child == null) { // returned no object value names
					node = node.getNext();
					continue;
				}
				o = new CIMObjectPath(child);
			}
			else
			if (type == XMLNode.XML_ELEMENT_INSTANCEPATH) {
				o = new CIMObjectPath(node);
			}
			else
			if (type == XMLNode.XML_ELEMENT_CLASSNAME) {
				o = new CIMObjectPath(node.mustGetAttribute("NAME"), cop.getNameSpace());
			}
			else
			if (type == XMLNode.XML_ELEMENT_INSTANCENAME) {
				o = new CIMObjectPath();
				o.setNameSpace(cop.getNameSpace());
				getInstanceName(node, o);
			}
			else {
				throw new CIMException("XMLERROR", "XMLReferenceNames.getNames", "Element cannot be used to extract a path");
			}
			se.addElement(o);
			node = node.getNext();
		}
		return se;
	}
	throw new CIMException("CIM_ERR_NOT_FOUND", "Class was null");
} // enumerateInstanceNames()
} // XMLEnumerateInstanceNames
