/*
 * Carries DeleteQualifier in both directions: execute puts the requested qualifier name into the
 * path and deletes that qualifier type through the handle, and deleteQualifier sends the path's
 * object name as the QualifierName parameter.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Handles DeleteQualifier on both sides.
 */
public class XMLDeleteQualifier extends XMLQualifier {
	static String commandName = "DeleteQualifier";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException {
		path.setObjectName(getQualifierName(node));
		hdl.deleteQualifierType(path);
	}

	/**
	 * The qualifier name is the object name of path.
	 */
	public static void deleteQualifier(HTTPOutput output, CIMObjectPath path) throws CIMException {
		Vector params = new Vector();
		output.setMethod(commandName);
		params.addElement(new Param(XMLP_QUALIFIERNAME, path.getObjectName()));
		// The answer holds nothing to read; an ERROR answer comes back as a CIMException.
		intrinsicMethod(output, path, commandName, params);
	}
}
