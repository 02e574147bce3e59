package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * Handles the EnumerateInstances operation on both sides: execute serves a request against a
 * CIMOMHandle, and the static methods build the request XML and parse the reply into a SimpleEnum
 * of CIMInstance objects.
 */
public class XMLEnumerateInstances extends XMLClass {
	static String commandName = "EnumerateInstances";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException,
	MalformedURLException {
		// searchInheritenceTree:=Query the entire inheritance tree under the class (from the root of the tree)
		boolean deep = true;
		// local:=only return the local properties (vs. inherited properties)
		boolean localOnly = false;
		// includeClassOrigin - not used very much, but it "identifies the class-origin attribute for properties and methods, if requested"
		boolean includeClassOrigin = false;
		// flag indicating whether to include CIMQualifier types in response
		boolean includeQualifiers = false;
		// optional list of properties to use in query
		String propertyList[] = null;
		// optional target class name
		String className;

		// The class name is mandatory; without it there is nothing to enumerate, so the request
		// fails with CIM_ERR_NOT_FOUND before any handle call.
		className = node.extractParameterValueAttr(XMLP_CLASSNAME, XMLNode.XML_ELEMENT_CLASSNAME, paramName);
		if ( className == null) {
			throw new CIMException("CIM_ERR_NOT_FOUND", "Class was null");
		}
		propertyList = node.extractParameterStringArray(XMLP_PROPERTYLIST);
		// The defaults here are used when the request omits a parameter: localOnly and deep
		// default to true, qualifiers and class origin to false, overriding the initial values set
		// above.
		localOnly = node.extractParameterValue(XMLP_LOCAL, true);
		deep = node.extractParameterValue(XMLP_DEEP, true);
		includeQualifiers  = node.extractParameterValue(XMLP_QUAL, false);
		includeClassOrigin = node.extractParameterValue(XMLP_ORIGIN, false);


		// Check that the class exists
		path.setObjectName(className);
		// Called only for its side effect of raising CIMException when the class does not exist;
		// the returned class is discarded.
		hdl.getClass(path, false);

		// The name is set again before enumerating so the path the handle sees is the class path,
		// in case the getClass call changed it.
		path.setObjectName(className);
		Enumeration enumeration = hdl.enumerateInstances(path, deep, localOnly, includeQualifiers, includeClassOrigin,
				propertyList);

		// Now, return the results
		while (enumeration.hasMoreElements()) {
			CIMInstance ci = (CIMInstance) enumeration.nextElement();

			// OK, handle the new XML Namedinstance class!
			CIMObjectPath cop = new CIMObjectPath(ci.getClassName(), ci.getKeyValuePairs());
			// The instance's own path carries no namespace, so the request namespace is copied in
			// before it is written out.
			cop.setNameSpace(path.getNameSpace());
			pw.println("<VALUE.NAMEDINSTANCE>");
			pw.println(cop.toXml());
			// The same localOnly, qualifier, origin and property list options are applied when
			// writing, so the output matches what was asked for.
			pw.println(ci.toXml(null, localOnly, includeQualifiers, includeClassOrigin, propertyList));
			pw.println("</VALUE.NAMEDINSTANCE>");
		}

	} // execute

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// Enumerate the instances of the class named in the path
	// 
	public static Enumeration enumInstances(HTTPOutput output, CIMObjectPath path,
			boolean deep, boolean localOnly)
	throws CIMException {

		// Need to construct the whole input XML
		String className = path.getObjectName();
		// An empty enumeration is returned, not null, when the server sends back no result.
		SimpleEnum se = new SimpleEnum();
		Vector params = new Vector();

		// The method name must be set on the output before the request is sent by intrinsicMethod.
		output.setMethod(commandName);

		if (className == null) 
			throw new CIMException("CIM_ERR_NOT_FOUND", "Class was null");

		// The class name is inserted into the XML as is, so it must not contain characters that
		// would break the attribute.
		params.addElement(new Param(XMLP_CLASSNAME, Param.VALUESET, "<CLASSNAME NAME=\"" + className + "\"/>"));
		params.addElement(new Param(XMLP_DEEP, deep));
		params.addElement(new Param(XMLP_LOCAL, localOnly));
		// This shorter form always asks for no qualifiers and no class origin.
		params.addElement(new Param(XMLP_QUAL, false));
		params.addElement(new Param(XMLP_ORIGIN, false));

		XMLNode result = intrinsicMethod(output, path, commandName, params);
		if ( result == null) {
			return(se);
		}

		// A VALUE.NAMEDOBJECT or VALUE.NAMEDINSTANCE carries an <INSTANCENAME> followed by
		// the instance; otherwise the instance is looked up directly.
		while (result != null) {

				// A named result carries the instance name first; that node is passed with the
				// instance so the created CIMInstance keeps its key.
				if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT || result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE) {
					XMLNode lresult = result.getChild();
					// Any other first child means the reply is malformed, and the whole
					// enumeration fails rather than skipping that entry.
					if (lresult == null || lresult.getToken() != XMLNode.XML_ELEMENT_INSTANCENAME) {
						throw new CIMException("XMLERROR", "XMLEnumerationInstances.enumInstances", "Need <INSTANCENAME>");
					}

					XMLNode instanceNameNode = lresult;
					lresult = lresult.getNext();	// Move past the <INSTANCENAME>
					if ( lresult == null)
						throw new CIMException("XMLERROR", "XMLEnumerationInstances.enumInstances", "Need <INSTANCE> - no node");
					lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
					if ( lresult == null)
						throw new CIMException("XMLERROR", "XMLEnumerationInstances.enumInstances", "Need <INSTANCE> - no node found");

					CIMInstance cimInstance = new CIMInstance(lresult, instanceNameNode);
					se.addElement(cimInstance);
					result = result.getNext();
					continue;
				}

				if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
					XMLNode lresult = result.getChild();
					// The search result is only used to test for presence; the instance is built
					// from the VALUE.OBJECT node itself, and a missing instance ends the
					// enumeration early with what has been gathered so far.
					lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
					if ( lresult == null)
						return(se);

					se.addElement(new CIMInstance(result));
					result = result.getNext();
					continue;
				}

			// For a bare result the next INSTANCE element is searched from here; if none is left
			// the loop ends and the instances found so far are returned.
			result = result.findElement(XMLNode.XML_ELEMENT_INSTANCE);
			if ( result == null)
				return(se);


			se.addElement(new CIMInstance(result));
			result = result.getNext();

		}

		return(se);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// Enumerate the instances of the class named in the path, with all request options
	// 
	public static Enumeration enumInstances(HTTPOutput output, CIMObjectPath path,
			boolean deepInheritance, boolean localOnly,  boolean includeQualifiers,
			boolean includeClassOrigin, String propertyList[])
	throws CIMException {

		// Need to construct the whole input XML
		String className = path.getObjectName();
		SimpleEnum se = new SimpleEnum();
		Vector params = new Vector();

		output.setMethod(commandName);

		if (className == null) 
			throw new CIMException("CIM_ERR_NOT_FOUND", "Class was null");

		params.addElement(new Param(XMLP_CLASSNAME, Param.VALUESET, "<CLASSNAME NAME=\"" + className + "\"/>"));
		params.addElement(new Param(XMLP_DEEP, deepInheritance));
		params.addElement(new Param(XMLP_LOCAL, localOnly));
		params.addElement(new Param(XMLP_QUAL, includeQualifiers));
		params.addElement(new Param(XMLP_ORIGIN, includeClassOrigin));

		// optional propertyList string. It is text of form <IPARAMVALUE NAME="PropertyList">value</IPARAMVALUE>
		String extra = "";
		// A null property list sends no PropertyList parameter; an empty array sends an empty
		// VALUE.ARRAY. For example {"Name","Size"} adds two VALUE elements.
		if (propertyList != null) { // build property list, if any. 
			extra =  "<IPARAMVALUE NAME=\"" + XMLP_PROPERTYLIST + "\"><VALUE.ARRAY>";
			for (int i=0; i<propertyList.length; i++) {
				// Property names are inserted without escaping.
				extra = extra.concat("<VALUE>" + propertyList[i]+"</VALUE>");
			} // end for
			extra = extra.concat("</VALUE.ARRAY></IPARAMVALUE>"); // Terminating paren list
		} // end if (properyList != null)


		XMLNode result = intrinsicMethod(output, path, commandName, params, extra);
		if ( result == null) {
			return(se);
		}

		// A VALUE.NAMEDOBJECT or VALUE.NAMEDINSTANCE carries an <INSTANCENAME> followed by
		// the instance; otherwise the instance is looked up directly.
		while (result != null) {

				if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDOBJECT || result.getToken() == XMLNode.XML_ELEMENT_VALUE_NAMEDINSTANCE) {
					XMLNode lresult = result.getChild();
					if (lresult == null || lresult.getToken() != XMLNode.XML_ELEMENT_INSTANCENAME) {
						throw new CIMException("XMLERROR", "XMLEnumerationInstances.enumInstances", "Need <INSTANCENAME>");
					}

					XMLNode instanceNameNode = lresult;
					lresult = lresult.getNext();	// Move past the <INSTANCENAME>
					if ( lresult == null)
						throw new CIMException("XMLERROR", "XMLEnumerationInstances.enumInstances", "Need <INSTANCE> - no node");
					lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
					if ( lresult == null)
						throw new CIMException("XMLERROR", "XMLEnumerationInstances.enumInstances", "Need <INSTANCE> - no node found");

					CIMInstance cimInstance = new CIMInstance(lresult, instanceNameNode);
					se.addElement(cimInstance);
					result = result.getNext();
					continue;
				}

				if (result.getToken() == XMLNode.XML_ELEMENT_VALUE_OBJECT) {
					XMLNode lresult = result.getChild();
					lresult = lresult.findElement(XMLNode.XML_ELEMENT_INSTANCE);
					if ( lresult == null)
						return(se);

					se.addElement(new CIMInstance(result));
					result = result.getNext();
					continue;
				}

			result = result.findElement(XMLNode.XML_ELEMENT_INSTANCE);
			if ( result == null)
				return(se);


			se.addElement(new CIMInstance(result));
			result = result.getNext();

		}

		return(se);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static Enumeration enumerateInstances(HTTPOutput output, CIMObjectPath path, boolean deepInheritance,
			boolean localOnly,  boolean includeQualifiers,
			boolean includeClassOrigin, String propertyList[]) 

	throws CIMException {
		// Alias for the full enumInstances form.
		return(enumInstances(output, path, deepInheritance, localOnly, includeQualifiers, includeClassOrigin, propertyList));
	}

}
