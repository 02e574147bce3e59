/*
 * Serves and issues the AssociatorNames operation of CIM-XML. On the server side, execute reads
 * the request's parameter nodes, settles the source path, asks the CIMOMHandle for associated
 * paths and writes each one back as OBJECTPATH XML. On the client side, getNames sends Role and
 * ResultRole as parameters and ObjectName, AssocClass and ResultClass as raw IPARAMVALUE XML
 * through intrinsicMethod. It then turns each returned element into a CIMObjectPath, and the
 * results are collected in a SimpleEnum.
 */
package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.cimom.CIMServer;
import org.ralraria.wbemcmd.utils.SimpleEnum;

public class XMLAssociatorNames extends XMLClass {

	/**
	 * Passed both to xml.setMethod and to intrinsicMethod, so the request method and the intrinsic
	 * call carry the same name.
	 */
	static String commandName="AssociatorNames";
	
	public XMLAssociatorNames() {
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

  	//
  	// Extract the object path fixup the op variable
  	//
  	XMLNode tmp = child;
  	// Walks the sibling chain from child to find the first IPARAMVALUE whose name matches
  	// ObjectName, ignoring case, and stops there.
  	while(tmp != null) {
  	  //<IPARAMVALUE NAME="ObjectName">
  	  //  <CLASSNAME NAME="CIM_ReferencedProfile"/>
  	  //  or <INSTANCENAME CLASSNAME="CIM_AuthorizedPrivilege">
  	  if(tmp.getToken() == XMLNode.XML_ELEMENT_IPARAMVALUE) {
        String name = tmp.getAttribute(paramName);
  		if(name != null) {
  			if(name.equalsIgnoreCase(XMLP_OBJECTNAME)) {
  		      // tmp now points into the parameter's subtree, so every path out of this branch must
  		      // break rather than carry on over the child's siblings.
  		      tmp = tmp.getChild(); // <CLASSNAME NAME="CIM_ReferencedProfile"/>
  		      if(tmp == null) {
  		      	  throw new CIMException(
  		      	  	  "CIM_ERR_FAILED",
  		      	  	  "Needed a child for <IPARAMVALUE> when handling AssociatorNames");
  		      }
  		      int tok = tmp.getToken();
  		      if(tok == XMLNode.XML_ELEMENT_CLASSNAME) {
  		          // A CLASSNAME child replaces op with a keyless class path but keeps the
  		          // namespace of the incoming op.
  		          op = new CIMObjectPath(
  		          	tmp.mustGetAttribute("NAME"),
  		          	op.getNameSpace());
  		      	  break;
  		      }

  		      if(tok == XMLNode.XML_ELEMENT_INSTANCENAME) {
  		      	  // An INSTANCENAME child is handed to getInstanceName together with the current
  		      	  // op, and op itself is not reassigned here.
  		      	  getInstanceName(tmp,op);
  		      }
  		      // Any other child token leaves op as it came in.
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
    Enumeration e = hdl.associatorNames(
    	op,
    	assocClass,
    	resultClass,
    	role,
    	resultRole);
    // A null enumeration writes nothing at all, not even an empty result.
    if(e == null) {
    	return;
    }
    
    while(e.hasMoreElements()) {
        CIMObjectPath tmpOP = (CIMObjectPath) e.nextElement();
        // The host is set before getFullNameSpace is read, so the branch below sees the namespace
        // after this assignment.
        tmpOP.setHost(CIMServer.m_LOCALHOST);
        CIMNameSpace ns = tmpOP.getFullNameSpace();
        // A namespace without a host is written as LOCALINSTANCEPATH with ns.toXml(true), and one
        // with a host as INSTANCEPATH with ns.toXml(false).
        if(ns.getHost() == null) {
        	pw.println("<OBJECTPATH>" +
        		"<LOCALINSTANCEPATH>" +ns.toXml(true) + tmpOP.toXml() +
        		"</LOCALINSTANCEPATH></OBJECTPATH>");
        } else {
  	        pw.println(
  		      "<OBJECTPATH>" +
  		      "<INSTANCEPATH>" +
  			  ns.toXml(false) +
  			  tmpOP.toXml() +
  	          "</INSTANCEPATH></OBJECTPATH>");
        }
    }
  } // public void execute() {

  public static Enumeration getNames(
  	HTTPOutput xml,
    CIMObjectPath op,
    String assocClass,
    String resultClass,
    String role,
    String resultRole)
    throws CIMException {
  	
  	// extra gets its first value from one of the two ObjectName branches below, and the later
  	// parameters are appended to it.
  	String extra; 
    Vector params = new Vector();
    xml.setMethod(commandName);
    if(role != null) {
		params.addElement(new Param(XMLP_ROLE,role));
	}
	if(resultRole != null) {
		params.addElement(new Param(XMLP_RESULTROLE, resultRole));
	}
	// A path with no keys (null or empty) is sent as CLASSNAME using op.getObjectName(). Otherwise
	// op.toXml() is embedded, and a MalformedURLException becomes CIM_ERR_INVALID_PARAMETER.
	if(op.getKeys() == null || op.getKeys().size() <= 0) {
		extra =
			"<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\">" +
				"<CLASSNAME NAME=\"" + op.getObjectName()+ "\"/>" +
			"</IPARAMVALUE>";
	} else {
		try {
	  	  extra = "<IPARAMVALUE NAME=\"" + XMLP_OBJECTNAME + "\">" +
			  op.toXml() +
			  "</IPARAMVALUE>";
		} catch(MalformedURLException mue) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", mue);
		}
	}

  	// AssocClass and ResultClass are appended only when non-null, so the server sees them as
  	// absent otherwise.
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

  	XMLNode tree = intrinsicMethod(
  		xml,
  		op,
  		commandName,
  		params,
  		extra);
    SimpleEnum se = new SimpleEnum();
    // A null reply tree gives an empty enumeration, not null.
    if(tree == null) {
    	return se;
    }
    XMLNode tmp = tree;
    // Each sibling is converted by its token. OBJECTPATH is parsed from its child, INSTANCEPATH
    // directly, and CLASSNAME becomes a class path in op's namespace. INSTANCENAME gets a fresh
    // path seeded with op's namespace and host.
    while(tmp != null) {
      int tok = tmp.getToken();
      CIMObjectPath tmpOP;

      if(tok == XMLNode.XML_ELEMENT_OBJECTPATH) {
        XMLNode pathNode = tmp.getChild();
        if(pathNode == null) {
        	// The cursor must advance before continue, or the loop would revisit the same
        	// childless OBJECTPATH forever.
        	tmp = tmp.getNext();
        	continue;
        }
        tmpOP = new CIMObjectPath(pathNode);
      } else if(tok == XMLNode.XML_ELEMENT_INSTANCEPATH) {
        tmpOP = new CIMObjectPath(tmp);
      } else if(tok == XMLNode.XML_ELEMENT_CLASSNAME) {
      	tmpOP = new CIMObjectPath(
      		tmp.mustGetAttribute("NAME"),
      		op.getNameSpace());
      } else if(tok == XMLNode.XML_ELEMENT_INSTANCENAME) {
      	tmpOP = new CIMObjectPath();
      	if(op != null && op.getNameSpace() != null) {
      		tmpOP.setNameSpace(op.getNameSpace());
      	}
      	if(op != null && op.getHost() != null) {
      		tmpOP.setHost(op.getHost());
      	}
      	getInstanceName(tmp,tmpOP);
      } else {
     	// Any other element aborts the whole call, and the paths already gathered are discarded.
     	throw new CIMException(
     		"XMLERROR",
     		"XMLReferenceNames.getNames",
     		"Element cannot be used to extract a path");
      }
      se.addElement(tmpOP);
      tmp = tmp.getNext();
    }
    return se;
  }

	
}
