/*
 * Handles ModifyInstance on both sides. execute requires an IPARAMVALUE named ModifiedInstance
 * (any case), reads the instance name into path from inside its VALUE.NAMEDINSTANCE, parses the
 * instance from the next sibling and stores it through the handle. Both modifyInstance overloads
 * write the request directly between intrinsicMethodHeader and intrinsicMethodTail, nesting the
 * path and instance XML in VALUE.NAMEDINSTANCE. The second overload also sends the qualifier flag
 * and an optional property list.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLModifyInstance extends XMLClass {

	static String commandName = "ModifyInstance";
	static String XMLP_MODIFIED_INSTANCE = "ModifiedInstance";


	public void execute(HTTPWriter pw, XMLNode node,
						CIMObjectPath path, CIMOMHandle hdl)
			throws CIMException, MalformedURLException
	{
		System.out.println("\n\nModify Instance called\n");
		String name = node.getAttribute(paramName);

		if (name == null || !name.equalsIgnoreCase(XMLP_MODIFIED_INSTANCE)) {
		throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
							   "Parameter name was " + name);
		}
		// The node reached here is read as the instance name, and its next sibling as the instance
		// itself.
		node = node.mustChildElementChild(XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE);

				getInstanceName(node, path);
				node = node.getNext();

		CIMInstance cimInstance = new CIMInstance(node);

		hdl.setInstance(path,cimInstance);
	}

	public static void modifyInstance(HTTPOutput output, CIMObjectPath path,
									  CIMInstance cimInstance)
			throws CIMException
	{
		path.getNameSpace();
		path.getObjectName();
		output.setMethod(commandName);

		try {
			// The message id returned by the header is handed to intrinsicMethodTail, which closes
			// the request opened here.
			String msgid = intrinsicMethodHeader(output, path, commandName);
			output.println("<IPARAMVALUE NAME=\"" + XMLP_MODIFIED_INSTANCE + "\">");
				output.println("<VALUE.NAMEDINSTANCE>");

					output.println(path.toXml());
					output.println(cimInstance.toXml(null));
				output.println("</VALUE.NAMEDINSTANCE>");
			output.println("</IPARAMVALUE>");
			intrinsicMethodTail(output, commandName, msgid);
		}
		catch(MalformedURLException mue) {
			throw new CIMException(CIMException.CIM_ERR_FAILED);
		}
	}

	public static void modifyInstance(HTTPOutput output, CIMObjectPath path,
									  CIMInstance modifiedInstance, boolean includeQualifiers,
									  String[] propertyList)
			throws CIMException
	{
		path.getNameSpace();
		path.getObjectName();
		output.setMethod(commandName);
		try {
			String msgid = intrinsicMethodHeader(output, path, commandName);
			output.println("<IPARAMVALUE NAME=\"" + XMLP_MODIFIED_INSTANCE + "\">");
			output.println("<VALUE.NAMEDINSTANCE>");
			output.println(path.toXml());
			output.println(modifiedInstance.toXml(null));
			output.println("</VALUE.NAMEDINSTANCE>");
			output.println("</IPARAMVALUE>");
			// The qualifier flag is always sent, in whatever form Param renders it.
			Param p = new Param(XML.XMLP_QUAL, includeQualifiers);
			output.println("<IPARAMVALUE NAME=\"" + p.getArgName() +
						   "\">" + p.getArgValue() +
						   "</IPARAMVALUE>");

			// A null propertyList leaves the parameter out entirely, while an empty array sends an
			// empty VALUE.ARRAY. The names are written into VALUE elements without escaping.
			if (propertyList != null) {
				output.println("<IPARAMVALUE NAME=\"" + XMLP_PROPERTYLIST + "\"><VALUE.ARRAY>");
				for (int i = 0; i < propertyList.length; i++) {
					output.println("<VALUE>" + propertyList[i] + "</VALUE>");
				}
				output.println("</VALUE.ARRAY></IPARAMVALUE>");
			}

			intrinsicMethodTail(output, commandName, msgid);
		}
		catch(MalformedURLException mue) {
			throw new CIMException(CIMException.CIM_ERR_FAILED);
		}
	}

}
