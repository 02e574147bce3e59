/*
 * Handles ReferenceNames on both sides. The server side reads Role, ResultClass and ObjectName,
 * points the given path at the class or instance named, asks the handle for the reference paths
 * and writes each one as an OBJECTPATH. The client side builds the same parameters for the path,
 * sends the call and turns each returned element into a CIMObjectPath.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.cimom.CIMServer;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * Handles ReferenceNames on both sides.
 */
public class XMLReferenceNames extends XMLClass {
	static String commandName = "ReferenceNames";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException {
		String role = node.extractParameterValue(XMLP_ROLE, null);
		// ResultClass is read from the NAME attribute of the CLASSNAME inside its IPARAMVALUE.
		String resultClass = node.extractParameterValueAttr(XMLP_RESULTCLASS, XMLNode.XML_ELEMENT_CLASSNAME, paramName);
		XMLNode objectNode = node.findElementAndParameter(XMLP_OBJECTNAME);
		if (objectNode == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No ObjectName parameter");
		// A CLASSNAME ObjectName only renames the path; otherwise the INSTANCENAME keys are
		// written into the same path object, which is then the one passed to the handle.
		if (objectNode.getToken() == XMLNode.XML_ELEMENT_CLASSNAME)
			path.setObjectName(objectNode.mustGetAttribute("NAME"));
		else
			getInstanceName(objectNode, path);
		Enumeration e = hdl.referenceNames(path, resultClass, role);
		while (e != null && e.hasMoreElements()) {
			CIMObjectPath cop = (CIMObjectPath) e.nextElement();
			// Every result gets the local server name as host before its namespace is read.
			cop.setHost(CIMServer.m_LOCALHOST);
			CIMNameSpace ns = cop.getFullNameSpace();
			// A namespace without a host is written as a LOCALINSTANCEPATH with toXml(true); one
			// with a host becomes an INSTANCEPATH with toXml(false).
			if (ns.getHost() == null)
				pw.println("<OBJECTPATH><LOCALINSTANCEPATH>" + ns.toXml(true) + cop.toXml() + "</LOCALINSTANCEPATH></OBJECTPATH>");
			else
				pw.println("<OBJECTPATH><INSTANCEPATH>" + ns.toXml(false) + cop.toXml() + "</INSTANCEPATH></OBJECTPATH>");
		}
	}

	/**
	 * Sends ReferenceNames for the class or instance of path.
	 *
	 * @return the paths of the association instances; an INSTANCENAME or CLASSNAME answer takes
	 * the namespace of path
	 */
	public static Enumeration getNames(HTTPOutput output, CIMObjectPath path, String resultClass, String role) throws CIMException {
		Vector params = new Vector();
		output.setMethod(commandName);
		if (role != null)
			params.addElement(new Param(XMLP_ROLE, role));
		String extra;
		// A path without keys asks about the class: a path for class X sends <CLASSNAME
		// NAME="X"/>, while a keyed path sends its INSTANCENAME.
		if (path.getKeys() == null || path.getKeys().size() <= 0) {
			extra = "<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\"><CLASSNAME NAME=\""
				+ path.getObjectName() + "\"/></IPARAMVALUE>";
		} else {
			extra = instanceNameToKey(path, XMLP_OBJECTNAME);
		}
		if (resultClass != null)
			extra += "<IPARAMVALUE NAME=\"" + XMLP_RESULTCLASS + "\"><CLASSNAME NAME=\""
				+ resultClass + "\"/></IPARAMVALUE>";

		SimpleEnum se = new SimpleEnum();
		XMLNode node = intrinsicMethod(output, path, commandName, params, extra);
		// The loop walks the sibling elements inside the returned value, one path per element.
		for (; node != null; node = node.getNext()) {
			int tok = node.getToken();
			CIMObjectPath cop;
			if (tok == XMLNode.XML_ELEMENT_OBJECTPATH) {
				// An empty OBJECTPATH is skipped rather than failing the whole answer.
				if (node.getChild() == null)
					continue;
				cop = new CIMObjectPath(node.getChild());
			} else if (tok == XMLNode.XML_ELEMENT_INSTANCEPATH) {
				cop = new CIMObjectPath(node);
			} else if (tok == XMLNode.XML_ELEMENT_CLASSNAME) {
				// Bare CLASSNAME and INSTANCENAME answers carry no namespace, so they take the
				// namespace of the request path.
				cop = new CIMObjectPath(node.mustGetAttribute(paramName), path.getNameSpace());
			} else if (tok == XMLNode.XML_ELEMENT_INSTANCENAME) {
				cop = new CIMObjectPath();
				cop.setNameSpace(path.getNameSpace());
				getInstanceName(node, cop);
			} else {
				// Any other element ends the call with an exception, and the paths collected so
				// far are dropped.
				throw new CIMException("XMLERROR", "XMLReferenceNames.getNames", "Element cannot be used to extract a path");
			}
			se.addElement(cop);
		}
		return se;
	}
}
