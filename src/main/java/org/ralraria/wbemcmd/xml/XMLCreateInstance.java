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
		throw new UnsupportedOperationException("pending: instances");
	}

	public static CIMObjectPath createInstance(HTTPOutput output, CIMObjectPath path, CIMInstance ci) throws CIMException {
		throw new UnsupportedOperationException("pending: client");
	}
}
