/*
 * Carries DeleteClass in both directions: execute reads the class name from the ClassName
 * parameter into the path and deletes the class through the handle, and deleteClass sends the
 * path's object name as that parameter.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Handles DeleteClass on both sides.
 */
public class XMLDeleteClass extends XMLClass {
	static String commandName = "DeleteClass";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException {
		// Null when the parameter, its CLASSNAME element or that element's name attribute is
		// missing; all three cases are reported the same way.
		String className = node.extractParameterValueAttr(XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, paramName);
		if (className == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No ClassName parameter");
		path.setObjectName(className);
		hdl.deleteClass(path);
	}

	public static void deleteClass(HTTPOutput output, CIMObjectPath path) throws CIMException {
		Vector params = new Vector();
		output.setMethod(commandName);
		params.addElement(new Param(XMLP_CLASSNAME, Param.VALUESET, "<CLASSNAME NAME=\"" + path.getObjectName() + "\"/>"));
		intrinsicMethod(output, path, commandName, params);
	}
}
