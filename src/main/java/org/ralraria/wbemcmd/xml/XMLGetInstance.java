/*
 * Handles the CIM GetInstance operation in both directions. On the serving side, execute reads the
 * output flags, walks the IPARAMVALUE siblings until it finds the instance-name parameter, loads
 * that name into path, fetches the instance through the CIMOM handle and prints it. On the
 * requesting side, the two getInstance overloads send the instance key from instanceNameToKey as
 * extra text along with the flag parameters. They then accept either a named wrapper (INSTANCENAME
 * then INSTANCE), a VALUE.OBJECT, or a node from which an INSTANCE can be found.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLGetInstance extends XMLClass {
	static String commandName = "GetInstance";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException,
	MalformedURLException {
		boolean localOnly;
		boolean includeQualifiers;
		boolean includeClassOrigin;
		CIMInstance cimInstance;
		String name;
		String propertyList[] = null;

		propertyList = node.extractParameterStringArray(XMLP_PROPERTYLIST);
		localOnly        = node.extractParameterValue(XMLP_LOCAL, true);
		includeQualifiers  = node.extractParameterValue(XMLP_QUAL, false);
		includeClassOrigin = node.extractParameterValue(XMLP_ORIGIN, false);


		// Each IPARAMVALUE's name attribute is compared case-insensitively with XMLP_INSTANCENAME.
		// A miss moves node to its next sibling, and running past the last sibling makes node
		// null, which the check at the top reports as CIM_ERR_INVALID_PARAMETER.
		for ( ; ; ) {
			if ( node == null)
				throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not find a parameter named " + XMLP_INSTANCENAME);
			// Keep looking until we find the instance path
			node = node.mustFindElement(XMLNode.XML_ELEMENT_IPARAMVALUE);
			name = node.getAttribute(paramName);
			if (name != null && name.equalsIgnoreCase(XMLP_INSTANCENAME)) {
				// OK, we found the correct element!
				node = node.getChild();
				if ( node == null)
					throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not find an element with <IPARAMVALUE>");
				// The instance path must be loaded into path here, before the handle lookup reads
				// it.
				getInstanceName(node, path);

				// Only localOnly goes to the handle. The qualifier, class-origin and property-list
				// options apply only when writing the XML below.
				cimInstance = hdl.getInstance(path, localOnly);
				if ( cimInstance == null ) {
					throw new CIMException("CIM_ERR_NOT_FOUND", "Path=" + path); 
				}
				pw.println(cimInstance.toXml(null, localOnly, includeQualifiers, includeClassOrigin, 
					propertyList));

				return;
			}	
			// this wasn't it, so advance
			node = node.getNext();

		}
	}
	
	
	/**
	 * No ClassName parameter is built. The instance path travels as the extra string,
	 * IncludeQualifiers is always false, and IncludeClassOrigin is not sent.
	 */
	public static CIMInstance getInstance(HTTPOutput output, CIMObjectPath path, boolean localOnly)
	throws CIMException {
		Vector params = new Vector();

		output.setMethod(commandName);

		params.addElement(new Param(XMLP_LOCAL, localOnly));
		params.addElement(new Param(XMLP_QUAL, false));

		XMLNode result = intrinsicMethod(output, path, commandName, params, instanceNameToKey(path, "InstanceName"));
		
		if ( result == null)
			return(null);

		// A VALUE.NAMEDOBJECT or VALUE.NAMEDINSTANCE holds an <INSTANCENAME> followed by the instance
		if ( (result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT) || (result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE) ) {
			// The INSTANCENAME must be the wrapper's first child, and the instance is searched
			// from its next sibling. Each missing piece throws an XMLERROR CIMException. The
			// result is built from the INSTANCE node alone, whereas enumInstances also passes the
			// INSTANCENAME node.
			XMLNode lresult = result.getChild();
			if (lresult == null || lresult.getToken() != XMLNode.XML_ELEMENT_INSTANCENAME) {
				throw new CIMException("XMLERROR", "XMLGetInstance.getInstance", "Need <INSTANCENAME>");
			}

			lresult = lresult.getNext();	// Move past the <INSTANCENAME>
			if ( lresult == null)
				throw new CIMException("XMLERROR", "XMLGetInstance.getInstance", "Need <INSTANCE> - no node");
			lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
			if ( lresult == null)
				throw new CIMException("XMLERROR", "XMLGetInstance.getInstance", "Need <INSTANCE> - no node found");

			CIMInstance cimInstance = new CIMInstance(lresult);
			return(cimInstance);
		}
		if ( result == null)
			return(null);
		// A VALUE.OBJECT is unwrapped one level; any other node is searched from itself.
		if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
			result = result.getChild();
		}
		result = result.mustFindElement(XMLNode.XML_ELEMENT_INSTANCE);
		CIMInstance cimInstance = new CIMInstance(result);
		return(cimInstance);
	}

	
	/**
	 * Sends the same request as the overload above, plus caller-chosen qualifier and class-origin
	 * flags and an optional property list.
	 */
	public static CIMInstance getInstance(HTTPOutput output, CIMObjectPath path, boolean localOnly, 
			boolean includeQualifiers, boolean includeClassOrigin, String propertyList[])
	throws CIMException {
		Vector params = new Vector();
		String extra = "";

		output.setMethod(commandName);

		params.addElement(new Param(XMLP_LOCAL, localOnly));
		params.addElement(new Param(XMLP_QUAL, includeQualifiers));
		params.addElement(new Param(XMLP_ORIGIN, includeClassOrigin));

		// dump extra property list header if any given.
		if (propertyList != null) { // build property list, if any. 
			// The property-list XML is appended after the instance key text, so the key always
			// comes first. Example: {"Name"} adds one IPARAMVALUE holding a VALUE.ARRAY with
			// <VALUE>Name</VALUE>.
			extra = extra.concat("<IPARAMVALUE NAME=\"" + XMLP_PROPERTYLIST + "\"><VALUE.ARRAY>");
			for (int i=0; i<propertyList.length; i++) {
				extra = extra.concat("<VALUE>" + propertyList[i]+"</VALUE>");
			} // end for
			extra = extra.concat("</VALUE.ARRAY></IPARAMVALUE>"); // Terminating paren list
		} // end if (properyList != null)

		XMLNode result;
		result = intrinsicMethod(output, path, commandName, params, instanceNameToKey(path, "InstanceName") + extra);

		if ( result == null)
			return(null);

		// A VALUE.NAMEDOBJECT or VALUE.NAMEDINSTANCE holds an <INSTANCENAME> followed by the instance
		if ( (result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT) || (result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE) ) {
			XMLNode lresult = result.getChild();
			if (lresult == null || lresult.getToken() != XMLNode.XML_ELEMENT_INSTANCENAME) {
				throw new CIMException("XMLERROR", "XMLGetInstance.getInstance", "Need <INSTANCENAME>");
			}

			lresult = lresult.getNext();	// Move past the <INSTANCENAME>
			if ( lresult == null)
				throw new CIMException("XMLERROR", "XMLGetInstance.getInstance", "Need <INSTANCE> - no node");
			lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
			if ( lresult == null)
				throw new CIMException("XMLERROR", "XMLGetInstance.getInstance", "Need <INSTANCE> - no node found");

			CIMInstance cimInstance = new CIMInstance(lresult);
			return(cimInstance);
		}
		if ( result == null)
			return(null);
		if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
			result = result.getChild();
		}
		result = result.mustFindElement(XMLNode.XML_ELEMENT_INSTANCE);
		CIMInstance cimInstance = new CIMInstance(result);
		return(cimInstance);
	}

}
