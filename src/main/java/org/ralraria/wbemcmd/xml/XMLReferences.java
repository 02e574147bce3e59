package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.cimom.CIMServer;

/**
 * Handles References on both sides.
 */
public class XMLReferences extends XMLClass {
	static String commandName = "References";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException {
		String role = node.extractParameterValue(XMLP_ROLE, (String) null);
		String[] propList = node.extractParameterStringArray(XMLP_PROPERTYLIST);
		boolean qual = node.extractParameterValue(XMLP_QUAL, false);
		boolean ori = node.extractParameterValue(XMLP_ORIGIN, false);
		String resultClass = node.extractParameterValueAttr(XMLP_RESULTCLASS, XMLNode.XML_ELEMENT_CLASSNAME, paramName);
		XMLNode objectNode = node.findElementAndParameter(XMLP_OBJECTNAME);
		if (objectNode == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No ObjectName parameter");
		if (objectNode.getToken() == XMLNode.XML_ELEMENT_CLASSNAME)
			path.setObjectName(objectNode.mustGetAttribute("NAME"));
		else
			getInstanceName(objectNode, path);
		Enumeration e = hdl.references(path, resultClass, role, qual, ori, propList);
		while (e != null && e.hasMoreElements()) {
			CIMInstance ci = (CIMInstance) e.nextElement();
			CIMObjectPath cop = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
			cop.setNameSpace(ci.getNameSpace().equalsIgnoreCase(CIMObjectPath.NOT_SET) ? path.getNameSpace() : ci.getNameSpace());
			cop.setHost(CIMServer.m_LOCALHOST);
			pw.println("<VALUE.OBJECTWITHPATH>");
			pw.println(ci.toXml(cop, false, qual, ori, propList));
			pw.println("</VALUE.OBJECTWITHPATH>");
		}
	}

	public static Enumeration getNames(HTTPOutput output, CIMObjectPath path, String resultClass, String role,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
		throw new UnsupportedOperationException("pending: client");
	}
}
