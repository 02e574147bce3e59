/*
 * Carries the SetQualifier intrinsic operation in both directions. execute reads a required
 * QualifierDeclaration parameter into a CIMQualifierType and passes it to the CIMOM handle.
 * setQualifier writes the declaration's XML under that same parameter name on the client side.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Handles SetQualifier on both sides.
 */
public class XMLSetQualifier extends XMLQualifier {
	static String commandName = "SetQualifier";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException {
		XMLNode declNode = node.findElementAndParameter("QualifierDeclaration");
		if (declNode == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No QualifierDeclaration parameter");
		CIMQualifierType qt = new CIMQualifierType();
		processQualifierDecl(declNode, qt);
		// The path gets the declaration's own name as its object name before the handle is called,
		// so the handle sees which qualifier the path refers to.
		path.setObjectName(qt.getName());
		hdl.setQualifierType(path, qt);
	}

	public static void setQualifier(HTTPOutput output, CIMObjectPath path, CIMQualifierType qt) throws CIMException {
		output.setMethod(commandName);
		// The parameter name here must match the name that execute searches for, or the server
		// rejects the request as having no QualifierDeclaration parameter.
		intrinsicMethod(output, path, commandName,
				"<IPARAMVALUE NAME=\"QualifierDeclaration\">" + qt.toXml() + "</IPARAMVALUE>");
	}
}
