/*
 * Handles References on both sides, answering with whole association instances rather than their
 * paths. The server side reads Role, PropertyList, the two include flags, ResultClass and
 * ObjectName, points the path at the named class or instance and writes what the handle returns
 * with the same flags and list. The client side sends these parameters and reads back instances
 * with their paths.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Handles References on both sides.
 */
public class XMLReferences extends XMLClass {
	static String commandName = "References";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException {
		String role = node.extractParameterValue(XMLP_ROLE, null);
		String[] propList = node.extractParameterStringArray(XMLP_PROPERTYLIST);
		// IncludeQualifiers and IncludeClassOrigin are read with false given as the fallback
		// value.
		boolean qual = node.extractParameterValue(XMLP_QUAL, false);
		boolean ori = node.extractParameterValue(XMLP_ORIGIN, false);
		String resultClass = node.extractParameterValueAttr(XMLP_RESULTCLASS, XMLNode.XML_ELEMENT_CLASSNAME, paramName);
		XMLNode objectNode = node.findElementAndParameter(XMLP_OBJECTNAME);
		if (objectNode == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No ObjectName parameter");
		// A CLASSNAME ObjectName only renames the path; an instance name fills its keys in place.
		if (objectNode.getToken() == XMLNode.XML_ELEMENT_CLASSNAME)
			path.setObjectName(objectNode.mustGetAttribute("NAME"));
		else
			getInstanceName(objectNode, path);
		Enumeration e = hdl.references(path, resultClass, role, qual, ori, propList);
		writeInstancesWithPath(pw, e, path, qual, ori, propList);
	}

	/**
	 * Sends References for the class or instance of path.
	 *
	 * @return the association instances, each with the namespace and host of its path
	 */
	public static Enumeration getInstances(HTTPOutput output, CIMObjectPath path, String resultClass, String role,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
		Vector params = new Vector();
		output.setMethod(commandName);
		if (role != null)
			params.addElement(new Param(XMLP_ROLE, role));
		// Both flags are always sent, while Role is sent only when set.
		params.addElement(new Param(XMLP_QUAL, includeQualifiers));
		params.addElement(new Param(XMLP_ORIGIN, includeClassOrigin));
		String extra;
		if (path.getKeys() == null || path.getKeys().size() <= 0) {
			extra = "<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\"><CLASSNAME NAME=\""
				+ path.getObjectName() + "\"/></IPARAMVALUE>";
		} else {
			extra = instanceNameToKey(path, XMLP_OBJECTNAME);
		}
		if (resultClass != null)
			extra += "<IPARAMVALUE NAME=\"" + XMLP_RESULTCLASS + "\"><CLASSNAME NAME=\""
				+ resultClass + "\"/></IPARAMVALUE>";
		// A null list sends no PropertyList; a list of A and B sends
		// <VALUE>A</VALUE><VALUE>B</VALUE>, and an empty array sends an empty VALUE.ARRAY.
		if (propertyList != null) {
			extra += "<IPARAMVALUE NAME=\"" + XMLP_PROPERTYLIST + "\"><VALUE.ARRAY>";
			for (int i = 0; i < propertyList.length; i++)
				extra += "<VALUE>" + propertyList[i] + "</VALUE>";
			extra += "</VALUE.ARRAY></IPARAMVALUE>";
		}

		return getInstancesWithPath(intrinsicMethod(output, path, commandName, params, extra));
	}
}
