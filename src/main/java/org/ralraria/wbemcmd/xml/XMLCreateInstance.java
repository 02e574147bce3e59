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
		path.setObjectName(cimInstance.getClassName());
		pw.println(hdl.createInstance(path, cimInstance).toXml());
	}

	public static CIMObjectPath createInstance(HTTPOutput output, CIMObjectPath path, CIMInstance ci) throws CIMException {
		throw new UnsupportedOperationException("pending: client");
	}
}
