/*
 * Carries CreateClass in both directions: execute reads the class from the NewClass parameter of a
 * request and hands it to the handle, and createClass writes a class into that parameter and sends
 * the IMETHODCALL.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Handles CreateClass on both sides.
 */
public class XMLCreateClass extends XMLClass {
	static String commandName = "CreateClass";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException {
		// Gives the first element inside the NewClass IPARAMVALUE, whatever its kind.
		XMLNode classNode = node.findElementAndParameter("NewClass");
		if (classNode == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No NewClass parameter");
		CIMClass cimClass = new CIMClass(classNode);
		path.setObjectName(cimClass.getName());
		hdl.createClass(path, cimClass);
	}

	public static void createClass(HTTPOutput output, CIMObjectPath path, CIMClass cc) throws CIMException {
		output.setMethod(commandName);
		try {
			intrinsicMethod(output, path, commandName,
					"<IPARAMVALUE NAME=\"NewClass\">" + cc.toXml(true) + "</IPARAMVALUE>");
		} catch (MalformedURLException mue) {
			// Only cc.toXml can throw MalformedURLException here, because intrinsicMethod itself
			// throws only CIMException.
			throw new CIMException(CIMException.CIM_ERR_FAILED, mue);
		}
	}
}
