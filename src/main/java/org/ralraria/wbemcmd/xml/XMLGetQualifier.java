/*
 * Handles the GetQualifier operation on both the serving and the requesting side. execute sets the
 * path's object name to the qualifier name read from the request node, asks the handle for that
 * qualifier type and prints its XML. getQualifier sends the request through intrinsicMethod and
 * rebuilds a CIMQualifierType from the reply.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.client.CIMOMHandle;

public class XMLGetQualifier extends XMLQualifier {

	static String commandName = "GetQualifier";


	public void execute(HTTPWriter pw, XMLNode node, 
			    CIMObjectPath path, CIMOMHandle hdl)
		throws CIMException, MalformedURLException
    {
	    path.setObjectName(getQualifierName(node));
	    CIMQualifierType qual = hdl.getQualifierType(path);
	    // When the handle finds no qualifier, nothing is written, so the response body stays
	    // empty.
	    if (qual != null)
		pw.println(qual.toXml());
    }

    public static CIMQualifierType getQualifier(HTTPOutput output,
			    CIMObjectPath path)
    throws CIMException
    {
	XMLNode result;
	CIMQualifierType	cqt;
	String qualName = path.getObjectName();
	Vector params = new Vector();

	output.setMethod(commandName);
	params.addElement(new Param(XML.XMLP_QUALIFIERNAME, qualName));
	// The reply must be a QUALIFIER.DECLARATION element. A missing reply or any other element ends
	// in CIM_ERR_FAILED.
	result = intrinsicMethod(output, path, commandName, params);
	if (result == null) {
	    throw new CIMException(CIMException.CIM_ERR_FAILED);
	}
	if(result != null && 
		result.getToken() == XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION) {
	    cqt = new CIMQualifierType();
	    processQualifierDecl(result, cqt);
	    return cqt;
	}
	else {
	    throw new CIMException(CIMException.CIM_ERR_FAILED);
	}
    }

}
