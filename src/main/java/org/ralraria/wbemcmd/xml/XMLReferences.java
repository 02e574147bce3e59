package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;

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
		throw new UnsupportedOperationException("pending: instances");
	}

	public static Enumeration getNames(HTTPOutput output, CIMObjectPath path, String resultClass, String role,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
		throw new UnsupportedOperationException("pending: client");
	}
}
