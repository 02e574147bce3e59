package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.query.WQLParser;

/**
 * Handles ExecQuery on both sides. WQL is the only query language.
 */
public class XMLQuery extends XMLClass {
	/**
	 * The same name is set as the method and used to build the request.
	 */
	static String commandName = "ExecQuery";

	/**
	 * Answers each matching instance as a VALUE.OBJECTWITHPATH.
	 *
	 * @exception CIMException CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED for a language other than WQL
	 */
	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException {
		String language = node.mustExtractParameterValue(XMLP_QUERYLANGUAGE);
		String query = node.mustExtractParameterValue(XMLP_QUERY);
		// The language is trimmed and compared ignoring case, so " wql " is accepted.
		if (!language.trim().equalsIgnoreCase("WQL"))
			throw new CIMException(CIMException.CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED, language);
		Enumeration e = hdl.execQuery(path, query, WQLParser.WQL);
		// Results are written without qualifiers, without class origin and with no property
		// filter.
		writeInstancesWithPath(pw, e, path, false, false, null);
	}

	/**
	 * Sends ExecQuery to the namespace of path.
	 *
	 * @return the matching instances, each with the namespace and host of its path
	 * @exception CIMException CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED unless queryLanguage is
	 * WQLParser.WQL
	 */
	public static Enumeration execQuery(HTTPOutput output, CIMObjectPath path, String query, int queryLanguage) throws CIMException {
		if (queryLanguage != WQLParser.WQL)
			throw new CIMException(CIMException.CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED, "" + queryLanguage);
		Vector params = new Vector();
		output.setMethod(commandName);
		// Always "WQL", since any other language was already rejected above.
		params.addElement(new Param(XMLP_QUERYLANGUAGE, "WQL"));
		// The query becomes element text, so characters such as the '<' in "WHERE a < 3" must be
		// escaped.
		params.addElement(new Param(XMLP_QUERY, XMLCIM.xmlCIMEscape.XMLEscape(query)));

		return getInstancesWithPath(intrinsicMethod(output, path, commandName, params));
	}
}
