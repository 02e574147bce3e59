/*
 * Handles ModifyClass on both sides. execute checks that the IPARAMVALUE name equals
 * XMLP_MODIFIED_CLASS (case ignored), parses a class from its first child, points the path at that
 * class's name and stores the class through the handle. modifyClass sends the class XML inside an
 * IPARAMVALUE named ModifiedClass via intrinsicMethod; nothing is read from the reply.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLModifyClass extends XMLClass {

	static String commandName = "ModifyClass";


	public void execute(HTTPWriter pw, XMLNode node, 
			    CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException
    {
	String name = node.mustGetAttribute(paramName);
	if (!name.equalsIgnoreCase(XMLP_MODIFIED_CLASS)) {
	    throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
				   "Parameter name was " + name);
	}
	node = node.getChild();
        if (node == null) {
	    throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
				   "No element within <IPARAMVALUE>");
        }
        CIMClass cimClass = new CIMClass(node);
        // The object name comes from the parsed class rather than from the request path, so the
        // class is stored under its own name.
        path.setObjectName(cimClass.getName());
	hdl.setClass(path, cimClass);
    }

	public static void modifyClass(HTTPOutput output, CIMObjectPath path, CIMClass cimClass)
			throws CIMException
	{
		Vector params = new Vector();
		path.getObjectName();

		output.setMethod(commandName);

		try {
			intrinsicMethod(output, path, commandName, params,
							"<IPARAMVALUE NAME=\"ModifiedClass\">" +
							cimClass.toXml(true) +
							"</IPARAMVALUE>");
		}
		catch(MalformedURLException mue) {
			throw new CIMException(CIMException.CIM_ERR_FAILED);
		}
	}

}
