package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Handles ExecQuery on both sides.
 */
public class XMLQuery extends XMLClass {
	static String commandName = "ExecQuery";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException {
		throw new UnsupportedOperationException("pending: query");
	}

	public static Enumeration execQuery(HTTPOutput output, CIMObjectPath path, String query, int queryLanguage) throws CIMException {
		throw new UnsupportedOperationException("pending: client");
	}
}
