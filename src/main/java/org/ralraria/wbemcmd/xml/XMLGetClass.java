/*
 * Handles the CIM GetClass operation in both directions. On the serving side, execute reads the
 * class name and flags from the request node, resolves the class through the CIMOM handle and
 * prints its XML. On the requesting side, the two getClass overloads build the ClassName and flag
 * parameters, send the intrinsic call, and turn the CLASS element of the reply into a CIMClass.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLGetClass extends XMLClass {
	static String commandName = "GetClass";
	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException,
	MalformedURLException {
		String className = null;
		boolean localOnly = true, includeQualifiers = true, includeClassOrigin = false;
		CIMClass cimClass;
		String propertyList[] = null;

		className = node.extractParameterValueAttr(XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, paramName);
		if ( className == null )
			throw new CIMException("CIM_ERR_INVALID_CLASS");
		// this is a class - does not need to be have instances. verify by pulling it.

		propertyList = node.extractParameterStringArray(XMLP_PROPERTYLIST);
		// LocalOnly and IncludeQualifiers are extracted with true as the second argument, and
		// IncludeClassOrigin with false.
		localOnly = node.extractParameterValue(XMLP_LOCAL, true);
		includeQualifiers  = node.extractParameterValue(XMLP_QUAL, true);
		includeClassOrigin = node.extractParameterValue(XMLP_ORIGIN, false);

		// Need to reset objectpath/classpath
		path.setObjectName(className);

		// Get the class, and check to make sure it existed
		cimClass = hdl.getClass(path, localOnly);
		// A null class becomes CIM_ERR_NOT_FOUND, with the full path text in the message.
		if ( cimClass == null) {
			throw new CIMException("CIM_ERR_NOT_FOUND", "Path=" + path);
		}

		// localOnly reaches both the handle lookup and the XML output. Qualifiers, class origin
		// and the property list only shape the output.
		pw.println(cimClass.toXml(localOnly, includeQualifiers, includeClassOrigin, propertyList));

	}

	/**
	 * This overload always requests qualifiers and class origin and sends no property list.
	 */
	public static CIMClass getClass(HTTPOutput output, CIMObjectPath path, 
			boolean localOnly)
	throws CIMException {
		CIMClass cimClass;
		Vector params = new Vector();
		String className = path.getObjectName();

		output.setMethod(commandName);

		if ( className == null )
			throw new CIMException("CIM_ERR_INVALID_CLASS");

		params.addElement(new Param(XMLP_CLASSNAME, Param.VALUESET, "<CLASSNAME NAME=\"" + className + "\"/>"));
		params.addElement(new Param(XMLP_LOCAL, localOnly));
		params.addElement(new Param(XMLP_QUAL, true));
		params.addElement(new Param(XMLP_ORIGIN, true));

		XMLNode result = intrinsicMethod(output, path, commandName, params);
		// An empty reply gives null to the caller, while a reply without a CLASS element throws
		// CIM_ERR_FAILED.
		if ( result == null)
			return(null);
		// Do not know if its a classname or a class - check the types
		if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT) {
			result = result.getChild();
		}
		else if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
			result = result.getChild();
		}
		// A VALUE.NAMEDOBJECT or VALUE.OBJECT wrapper has just been replaced by its child. Either
		// way, the CLASS search starts here, and a wrapper with no child leaves result null and
		// falls through to CIM_ERR_FAILED.
		if (result != null)
			result = result.findElement(XMLNode.XML_ELEMENT_CLASS);
		if ( result == null)
			throw new CIMException("CIM_ERR_FAILED");

		cimClass = new CIMClass(result);
		return(cimClass);
	}

	/**
	 * Unlike the overload above, the caller chooses the qualifier and class-origin flags and may
	 * restrict the properties.
	 */
	public static CIMClass getClass(HTTPOutput output, CIMObjectPath path, 
			boolean localOnly, boolean includeQualifiers,
			boolean includeClassOrigin, String propertyList[])
	throws CIMException {
		CIMClass cimClass;
		Vector params = new Vector();
		String className = path.getObjectName();
		String extra = "";

		output.setMethod(commandName);

		if ( className == null )
			throw new CIMException("CIM_ERR_INVALID_CLASS");

		params.addElement(new Param(XMLP_CLASSNAME, Param.VALUESET, "<CLASSNAME NAME=\"" + className + "\"/>"));
		params.addElement(new Param(XMLP_LOCAL, localOnly));
		params.addElement(new Param(XMLP_QUAL, includeQualifiers));
		params.addElement(new Param(XMLP_ORIGIN, includeClassOrigin));

		// Example: {"Name","Size"} gives one IPARAMVALUE named XMLP_PROPERTYLIST wrapping a
		// VALUE.ARRAY with <VALUE>Name</VALUE><VALUE>Size</VALUE>. An empty array sends an empty
		// VALUE.ARRAY, and null leaves extra empty.
		if (propertyList != null) { // build property list, if any. 
			extra =  "<IPARAMVALUE NAME=\"" + XMLP_PROPERTYLIST + "\"><VALUE.ARRAY>";
			for (int i=0; i<propertyList.length; i++) {
				extra = extra.concat("<VALUE>" + propertyList[i]+"</VALUE>");
			} // end for
			extra = extra.concat("</VALUE.ARRAY></IPARAMVALUE>"); // Terminating paren list
		} // end if (properyList != null)
		
		XMLNode result = intrinsicMethod(output, path, commandName, params, extra);
		if ( result == null)
			return(null);
		// Do not know if its a classname or a class - check the types
		if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT) {
			result = result.getChild();
		}
		else if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
			result = result.getChild();
		}
		if (result != null)
			result = result.findElement(XMLNode.XML_ELEMENT_CLASS);
		if ( result == null)
			throw new CIMException("CIM_ERR_FAILED");

		cimClass = new CIMClass(result);
		return(cimClass);
	}


}
