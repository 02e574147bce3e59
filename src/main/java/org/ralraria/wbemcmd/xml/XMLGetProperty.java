/*
 * Handles the CIM GetProperty operation in both directions. On the serving side, execute reads the
 * required property name, locates the InstanceName parameter, loads it into path and prints the
 * property value the CIMOM handle returns. On the requesting side, getProperty sends the property
 * name with the instance key and builds a CIMValue from the reply node.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLGetProperty extends XMLClass {
	static int allowedElements[] = { XMLNode.XML_ELEMENT_IPARAMVALUE };
	static String commandName = "GetProperty";
	static Vector allowedAttrs = new Vector();
	static {
		allowedAttrs.addElement(new XMLAttribute(paramName, XMLP_PROPERTYNAME));
	}

public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
				throws CIMException, MalformedURLException {
	CIMValue cv;

	String propertyName = node.mustExtractParameterValue(XMLP_PROPERTYNAME);
	node = node.findElementAndParameter(XMLP_INSTANCENAME);
	// A request without an InstanceName parameter is rejected before any handle call.
	if ( node == null) {
		throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not find a <IPARAMVALUE> with an InstanceName argument");
	}

	getInstanceName(node, path);
	cv = hdl.getProperty(path, propertyName);
	// A null value writes nothing, so the response body is empty rather than an error.
	if ( cv != null ) {
		pw.println(cv.toXml());
	}
}

/**
* Gets the value of a property of an instance from the CIM Server.
*/
public static CIMValue getProperty(HTTPOutput output, CIMObjectPath path, String propName)
	throws CIMException {
		CIMValue cv;

		Vector params = new Vector();
		output.setMethod(commandName);

		params.addElement(new Param(XMLP_PROPERTYNAME, propName));
		XMLNode result = intrinsicMethod(output, path, commandName, params, instanceNameToKey(path, "InstanceName"));
		// Unlike getClass and getInstance, an empty reply throws CIM_ERR_FAILED instead of
		// returning null. The reply node, without any unwrapping, builds the CIMValue.
		if ( result == null)
			throw new CIMException("CIM_ERR_FAILED");

		cv = new CIMValue(result);
		return(cv);
	}

}
