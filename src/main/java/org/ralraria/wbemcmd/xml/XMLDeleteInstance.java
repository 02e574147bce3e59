/*
 * Carries DeleteInstance in both directions, with the instance identified by an INSTANCENAME
 * inside the InstanceName parameter.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Handles DeleteInstance on both sides.
 */
public class XMLDeleteInstance extends XMLClass {
	static String commandName = "DeleteInstance";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException {
		XMLNode nameNode = node.findElementAndParameter(XMLP_INSTANCENAME);
		if (nameNode == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No InstanceName parameter");
		// Fails unless the parameter's first element is INSTANCENAME. It sets the class name and
		// keys of path, whose namespace stays that of the request.
		getInstanceName(nameNode, path);
		hdl.deleteInstance(path);
	}

	public static void deleteInstance(HTTPOutput output, CIMObjectPath path) throws CIMException {
		output.setMethod(commandName);
		intrinsicMethod(output, path, commandName, instanceNameToKey(path, XMLP_INSTANCENAME));
	}
}
