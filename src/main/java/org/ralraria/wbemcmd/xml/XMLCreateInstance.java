/*
 * Carries CreateInstance in both directions. execute builds the instance from the NewInstance
 * parameter, creates it through the handle and writes the new path's XML into the answer.
 * createInstance sends an instance and reads back the path the server assigned.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Handles CreateInstance on both sides.
 */
public class XMLCreateInstance extends XMLClass {
	static String commandName = "CreateInstance";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException {
		XMLNode instanceNode = node.findElementAndParameter("NewInstance");
		if (instanceNode == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No NewInstance parameter");
		CIMInstance cimInstance = new CIMInstance(instanceNode);
		// The path keeps the namespace of the request and takes the class name from the instance
		// itself.
		path.setObjectName(cimInstance.getClassName());
		pw.println(hdl.createInstance(path, cimInstance).toXml());
	}

	/**
	 * @return the path of the new instance, from the INSTANCENAME the server answers, in the
	 * namespace of path
	 */
	public static CIMObjectPath createInstance(HTTPOutput output, CIMObjectPath path, CIMInstance ci) throws CIMException {
		output.setMethod(commandName);
		XMLNode result;
		try {
			result = intrinsicMethod(output, path, commandName,
					"<IPARAMVALUE NAME=\"NewInstance\">" + ci.toXml() + "</IPARAMVALUE>");
		} catch (MalformedURLException mue) {
			throw new CIMException(CIMException.CIM_ERR_FAILED, mue);
		}
		if (result == null)
			throw new CIMException(CIMException.CIM_ERR_FAILED, "No instance name returned");
		// The answer's INSTANCENAME carries no namespace, so the request path's namespace is set
		// first. getInstanceName then adds the class name and the keys; no host is set.
		CIMObjectPath cop = new CIMObjectPath();
		cop.setNameSpace(path.getNameSpace());
		getInstanceName(result, cop);
		return cop;
	}
}
