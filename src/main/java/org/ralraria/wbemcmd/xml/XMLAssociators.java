/*
 * Serves and issues the Associators operation, which returns whole instances rather than paths.
 * execute settles the source path the same way as the names variant and queries the CIMOMHandle.
 * It then writes each instance inside VALUE.OBJECTWITHPATH, with a path built from its class and
 * keys. getInstances sends the request with qualifier, class-origin and property-list options, and
 * the instances it returns carry the namespace and host taken from each returned path.
 */
package org.ralraria.wbemcmd.xml;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * Class: XMLAssociators
 */

public class XMLAssociators extends XMLClass {
	static String commandName="Associators";
	
  public XMLAssociators() {
      super();
  }

  public void execute(
  	HTTPWriter pw,
  	XMLNode child,
  	CIMObjectPath op,
  	CIMOMHandle hdl)
        throws CIMException,
                 MalformedURLException {
  	String role = child.extractParameterValue(XMLP_ROLE, null);
  	String resultRole =
           child.extractParameterValue(XMLP_RESULTROLE, null);
  	String[] propList = child.extractParameterStringArray(XMLP_PROPERTYLIST);
  	// Both flags fall back to false when the request does not supply them.
  	boolean qual = child.extractParameterValue(XMLP_QUAL, false);
  	boolean ori = child.extractParameterValue(XMLP_ORIGIN, false);

  	//
  	// Extract the object path fixup the op variable
  	//
  	XMLNode tmp = child;
  	// The same ObjectName scan as the names variant: the first matching IPARAMVALUE decides
  	// whether op becomes a class path or is passed to getInstanceName.
  	while(tmp != null) {
  	  //<IPARAMVALUE NAME="ObjectName">
  	  //  <CLASSNAME NAME="CIM_ReferencedProfile"/>
  	  //  or <INSTANCENAME CLASSNAME="CIM_AuthorizedPrivilege">
  	  if(tmp.getToken() == XMLNode.XML_ELEMENT_IPARAMVALUE) {
        String name = tmp.getAttribute(paramName);
  		if(name != null) {
  			if(name.equalsIgnoreCase(XMLP_OBJECTNAME)) {
  		      tmp = tmp.getChild(); // <CLASSNAME NAME="CIM_ReferencedProfile"/>
  		      if(tmp == null) {
  		      	  throw new CIMException(
  		      	  	  "CIM_ERR_FAILED",
  		      	  	  "Needed a child for <IPARAMVALUE> when handling AssociatorNames");
  		      }
  		      int tok = tmp.getToken();
  		      if(tok == XMLNode.XML_ELEMENT_CLASSNAME) {
  		          op = new CIMObjectPath(
  		          	tmp.mustGetAttribute("NAME"),
  		          	op.getNameSpace());
  		      	  break;
  		      }

  		      if(tok == XMLNode.XML_ELEMENT_INSTANCENAME) {
  		      	  getInstanceName(tmp,op);
  		      }
  		      break;
  		    } // if(name.equalsIgnoreCase(XMLP_OBJECTNAME)) {
  		} // if(name != null) {
  	  } // if(tmp.getToken() == XMLNode.XML_ELEMENT_IPARAMVALUE) {
  	  tmp = tmp.getNext();
      } // while(tmp != null) {

  	String resultClass = child.extractParameterValueAttr(
  		XMLP_RESULTCLASS,
  		XMLNode.XML_ELEMENT_CLASSNAME,
  		paramName);
  	String assocClass = child.extractParameterValueAttr(
  		XMLP_ASSOCCLASS,
  		XMLNode.XML_ELEMENT_CLASSNAME,
  		paramName);
    // The sixth argument is the constant true, while qual is applied only when each instance is
    // serialized below. ori is used in both places.
    Enumeration e = hdl.associators(
    	op,
    	assocClass,
    	resultClass,
    	role,
    	resultRole,
    	true,
    	ori,
    	propList);
    if(e == null) {
    	return;
    }

    while(e.hasMoreElements()) {
      CIMInstance ci = (CIMInstance) e.nextElement();
      pw.println("<VALUE.OBJECTWITHPATH>");
      // The object path is rebuilt from the instance's class name and key-value pairs rather than
      // taken from the handle.
      CIMObjectPath cop = new CIMObjectPath(
      	ci.getClassName(),
      	ci.getKeyValuePairs());
      // The sentinel namespace "$$Not$$Set$$" falls back to the request's namespace.
      // getNameSpace() must not return null here, or equalsIgnoreCase would throw.
      if(ci.getNameSpace().equalsIgnoreCase("$$Not$$Set$$")) {
      	cop.setNameSpace(op.getNameSpace());
      } else {
      	cop.setNameSpace(ci.getNameSpace());
      }
        // The host is this machine's IP address. If the lookup fails, the trace is printed, the
        // host is left unset and the instance is still written.
        try {
            cop.setHost(InetAddress.getLocalHost().getHostAddress());
        } catch(Exception ee) {
        	ee.printStackTrace();
        }
      pw.println(ci.toXml(cop,false,qual,ori,propList));
      pw.println("</VALUE.OBJECTWITHPATH>");
    }
  }
  public static Enumeration getInstances(
  	HTTPOutput xml,
    CIMObjectPath op,
    String assocClass,
    String resultClass,
    String role,
    String resultRole,
    boolean includeQualifiers,
    boolean includeClassOrigin,
    String[] propertyList)
    throws CIMException {
    Vector params = new Vector();
    // Starts empty because PropertyList is optional and every later parameter is appended with
    // concat.
    String extra = "";
    xml.setMethod(commandName);
    if(role != null) {
		params.addElement(new Param(XMLP_ROLE,role));
	}
	if(resultRole != null) {
		params.addElement(new Param(XMLP_RESULTROLE, resultRole));
	}

    // IncludeQualifiers and IncludeClassOrigin are always sent, whatever their value.
    params.addElement(new Param(XMLP_QUAL, includeQualifiers));
    params.addElement(new Param(XMLP_ORIGIN, includeClassOrigin));
    // A null list sends no PropertyList, while an empty array sends an empty VALUE.ARRAY. For
    // {"Name","Caption"} the result is <VALUE>Name</VALUE><VALUE>Caption</VALUE>.
    if(propertyList != null) {
    	extra =
    		"<IPARAMVALUE NAME=\"" + XMLP_PROPERTYLIST+ "\">" +
    			"<VALUE.ARRAY>";
    	for(int i = 0; i < propertyList.length; i ++) {
    		extra = extra.concat("<VALUE>" + propertyList[i] + "</VALUE>");
    	}

    	extra = extra.concat("</VALUE.ARRAY></IPARAMVALUE>");
    }

	// Same rule as getNames: a keyless path goes as CLASSNAME, and a keyed path as its own XML.
	if(op.getKeys() == null || op.getKeys().size() <= 0) {
		extra = extra.concat(
			"<IPARAMVALUE NAME=\""+ XMLP_OBJECTNAME + "\">" +
				"<CLASSNAME NAME=\"" + op.getObjectName()+ "\"/>" +
			"</IPARAMVALUE>");
	} else {
		try {
	  	  extra = extra.concat("<IPARAMVALUE NAME=\""+ XMLP_OBJECTNAME + "\">" +
			  op.toXml() +
			  "</IPARAMVALUE>");
		} catch(MalformedURLException mue) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", mue);
		}
	}

  	if(assocClass != null) {
  		extra = extra.concat(
  			"<IPARAMVALUE NAME=\""+ XMLP_ASSOCCLASS + "\">" +
  				"<CLASSNAME NAME=\"" + assocClass + "\"/>" +
  			"</IPARAMVALUE>");
  	}

  	if(resultClass != null) {
  		extra = extra.concat(
  			"<IPARAMVALUE NAME=\""+ XMLP_RESULTCLASS + "\">" +
  				"<CLASSNAME NAME=\"" + resultClass + "\"/>" +
  			"</IPARAMVALUE>");
  	}

  	XMLNode tree = intrinsicMethod(xml, op, commandName, params, extra);
    SimpleEnum se = new SimpleEnum();
    if(tree == null) {
    	return se;
    }
    XMLNode tmp = tree;

    // One vector is reused for every reply node, so it is cleared before each getObjectWithPath
    // call fills it.
    Vector v = new Vector();
    while(tmp != null) {
      	v.removeAllElements();
        CIMObjectPath cop = getObjectWithPath(tmp, v);
        // Nodes that yield no path or no value are skipped silently. More than one value fails the
        // call, and values that are not a CIMInstance are dropped.
        if(cop != null && v.size() > 0) {
        	if(v.size() > 1) {
        		throw new CIMException("CIM_ERR_FAILED", "getObjectWithPath returned multiple values");
        	}
        	Object obj = v.elementAt(0);
        	if(obj instanceof CIMInstance) {
        		CIMInstance ci = (CIMInstance) obj;
        		// Namespace and host are copied from the returned path only when present, so a
        		// reply without them leaves the instance's own values.
        		if(cop != null &&
        				cop.getFullNameSpace() != null &&
   				        cop.getFullNameSpace().getNameSpace() != null) {
        			ci.setNameSpace(cop.getFullNameSpace().getNameSpace());
        		}
        		if(cop != null &&
        				cop.getFullNameSpace() != null &&
   				        cop.getFullNameSpace().getHost() != null) {
        			ci.setHost(cop.getFullNameSpace().getHost());
        		}
   		        se.addElement(ci);
        	}
        } // if(cop != null && v.size() > 0) {
        tmp = tmp.getNext();
    } // while(tmp != null) 

    return se;
  }
}
