/*
 * Handles the CIM EnumerateQualifiers operation in both directions. On the serving side, execute
 * asks the CIMOM handle for the qualifier types under the path and writes each one's XML. On the
 * requesting side, enumQualifierTypes and enumerateQualifiers send the intrinsic call with no
 * parameters and gather every QUALIFIER.DECLARATION in the reply into a SimpleEnum. The two
 * requesting methods have identical bodies.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

public class XMLEnumerateQualifiers extends XMLQualifier {
	static String commandName = "EnumerateQualifiers";

	public void execute(HTTPWriter pw, XMLNode node, CIMObjectPath path, CIMOMHandle hdl) throws CIMException,
	MalformedURLException {

		Enumeration enumeration = hdl.enumQualifierTypes(path);

		// Now, return the results
		while (enumeration.hasMoreElements()) {
			CIMQualifierType qual = (CIMQualifierType) enumeration.nextElement();
			pw.println(qual.toXml());
		}

	} // execute

	public static Enumeration enumQualifierTypes(HTTPOutput output, CIMObjectPath path) 
	throws CIMException {
		path.getObjectName();
		CIMQualifierType cqt;
		SimpleEnum se = new SimpleEnum();
		XMLNode result;

		output.setMethod(commandName);
		result = intrinsicMethod(output, path, commandName, (String)null);

			while (result != null) {
				// Each pass searches onward from the current node. processQualifierDecl fills cqt
				// and returns the node to resume from, so a reply with two declarations yields two
				// entries, and the next search returning null ends the scan.
				result = result.findElement(XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION);
				if ( result == null)
					return(se);

				cqt = new CIMQualifierType();					
				result = processQualifierDecl(result, cqt);
				se.addElement(cqt);
			}

		return(se);
	}
	
	
	public static Enumeration enumerateQualifiers(HTTPOutput output, CIMObjectPath path) 
	throws CIMException {
		path.getObjectName();
		CIMQualifierType cqt;
		SimpleEnum se = new SimpleEnum();
		XMLNode result;

		output.setMethod(commandName);
		result = intrinsicMethod(output, path, commandName, (String)null);

			while (result != null) {
				result = result.findElement(XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION);
				if ( result == null)
					return(se);

				cqt = new CIMQualifierType();					
				result = processQualifierDecl(result, cqt);
				se.addElement(cqt);
			}

		return(se);
	}

}
