package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.cimom.CIMServer;

/**
 * Handles ReferenceNames on both sides.
 */
public class XMLReferenceNames extends XMLClass {
	static String commandName = "ReferenceNames";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException {
		String role = node.extractParameterValue(XMLP_ROLE, (String) null);
		String resultClass = node.extractParameterValueAttr(XMLP_RESULTCLASS, XMLNode.XML_ELEMENT_CLASSNAME, paramName);
		XMLNode objectNode = node.findElementAndParameter(XMLP_OBJECTNAME);
		if (objectNode == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No ObjectName parameter");
		if (objectNode.getToken() == XMLNode.XML_ELEMENT_CLASSNAME)
			path.setObjectName(objectNode.mustGetAttribute("NAME"));
		else
			getInstanceName(objectNode, path);
		Enumeration e = hdl.referenceNames(path, resultClass, role);
		while (e != null && e.hasMoreElements()) {
			CIMObjectPath cop = (CIMObjectPath) e.nextElement();
			cop.setHost(CIMServer.m_LOCALHOST);
			CIMNameSpace ns = cop.getFullNameSpace();
			if (ns.getHost() == null)
				pw.println("<OBJECTPATH><LOCALINSTANCEPATH>" + ns.toXml(true) + cop.toXml() + "</LOCALINSTANCEPATH></OBJECTPATH>");
			else
				pw.println("<OBJECTPATH><INSTANCEPATH>" + ns.toXml(false) + cop.toXml() + "</INSTANCEPATH></OBJECTPATH>");
		}
	}

	public static Enumeration getNames(HTTPOutput output, CIMObjectPath path, String resultClass, String role) throws CIMException {
		throw new UnsupportedOperationException("pending: client");
	}
}
