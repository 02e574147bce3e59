package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Handles SetProperty on both sides.
 */
public class XMLSetProperty extends XMLClass {
	static String commandName = "SetProperty";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException {
		throw new UnsupportedOperationException("pending: instances");
	}

	public static void setProperty(HTTPOutput output, CIMObjectPath path, String propertyName, CIMValue value) throws CIMException {
		throw new UnsupportedOperationException("pending: client");
	}
}
