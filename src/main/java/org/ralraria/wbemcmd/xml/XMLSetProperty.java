/*
 * Carries the SetProperty intrinsic operation in both directions. On the server side, execute
 * reads the property name, the required InstanceName and the optional NewValue from a request node
 * and hands them to the CIMOM handle. On the client side, setProperty builds the matching request.
 * Both sides treat a missing NewValue parameter as a null value.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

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
		String propertyName = node.mustExtractParameterValue(XMLP_PROPERTYNAME);
		XMLNode nameNode = node.findElementAndParameter(XMLP_INSTANCENAME);
		if (nameNode == null)
			throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "No InstanceName parameter");
		getInstanceName(nameNode, path);
		// an absent NewValue sets the property to NULL
		XMLNode valueNode = node.findElementAndParameter("NewValue");
		hdl.setProperty(path, propertyName, valueNode == null ? null : new CIMValue(valueNode));
	}

	/**
	 * A null value sends no NewValue, which sets the property to null.
	 */
	public static void setProperty(HTTPOutput output, CIMObjectPath path, String propertyName, CIMValue value) throws CIMException {
		Vector params = new Vector();
		output.setMethod(commandName);
		params.addElement(new Param(XMLP_PROPERTYNAME, propertyName));
		// The key XML for the instance name starts the extra text, and the NewValue parameter is
		// appended after it only when a value is given, matching what execute looks for.
		String extra = instanceNameToKey(path, XMLP_INSTANCENAME);
		try {
			if (value != null)
				extra += "<IPARAMVALUE NAME=\"NewValue\">" + value.toXml() + "</IPARAMVALUE>";
		} catch (MalformedURLException mue) {
			// A MalformedURLException raised while writing the value as XML reaches the caller as
			// CIM_ERR_FAILED wrapping it.
			throw new CIMException(CIMException.CIM_ERR_FAILED, mue);
		}
		intrinsicMethod(output, path, commandName, params, extra);
	}
}
