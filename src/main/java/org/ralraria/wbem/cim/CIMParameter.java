package org.ralraria.wbem.cim;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;
import org.w3c.dom.Node;

/**
 * This is the CIMParameter class.
 * 
 * CIMParameter conforms to the following DMTF Specifications:<ul>
 *
 * <li>DSP0004 - CIM Infrastructure Specification 2.2</li>
 *
 * <li>DSP0200 - CIM Operations over HTTP 1.2</li></ul>
 */

public class CIMParameter extends CIMElement implements Cloneable{
	/**
	 * Both fields stay null for objects built by the no-argument or name constructors; only the
	 * DOM constructor always creates the qualifier vector.
	 */
	CIMDataType datatype = null;
	Vector qualifiers = null;

	/**
	 * Construct a CIMParameter object.
	 */
	public CIMParameter() {
	}

	/**
	 * Construct a CIMParameter object.
	 *
	 * @param name The name of the Parameter
	 */
	public CIMParameter(String name) {
		setName(name);
	}

	/**
	 * Construct a CIMParameter object.
	 *
	 * @param node - A DOM node.
	 *
	 * @exception InstantiationError
	 *
	 */
	public CIMParameter(Node node) {
		// Only the four PARAMETER element kinds are accepted; any other element fails with
		// InstantiationError before any attribute is read.
		XMLNode qnode = XMLNode.getXMLNode(node);
		int paramToken = qnode.getToken();
		if(paramToken != XMLNode.XML_ELEMENT_PARAMETER &&
		paramToken != XMLNode.XML_ELEMENT_PARAMETER_REFERENCE &&
		paramToken != XMLNode.XML_ELEMENT_PARAMETER_ARRAY &&
		paramToken != XMLNode.XML_ELEMENT_PARAMETER_REFARRAY ) {
			throw new InstantiationError("Not a parameter node");
		}
		try {
			//Get the parameter name
			String parameterName = qnode.getAttribute(XMLParameters.paramName);
     		setName(parameterName);
			//Sort out Array & Reference Types
			if(paramToken == XMLNode.XML_ELEMENT_PARAMETER) {
				String cimType = qnode.getAttribute(XMLParameters.paramType);
				this.datatype = CIMDataType.getDataType(cimType);
			}
			else if(paramToken == XMLNode.XML_ELEMENT_PARAMETER_REFERENCE) {
				// A reference parameter takes its type from the reference class name, not from a
				// TYPE attribute.
				String cimType = qnode.getAttribute(XMLParameters.paramReferenceClass);
				this.datatype = new CIMDataType(cimType);
			}
			else if(paramToken == XMLNode.XML_ELEMENT_PARAMETER_ARRAY) {
				String cimType = qnode.getAttribute(XMLParameters.paramType);
				this.datatype = CIMDataType.getDataType(cimType);
		 		// With ARRAYSIZE the array type carries that fixed size; without it the type
		 		// becomes an unsized array. A non-numeric ARRAYSIZE raises NumberFormatException,
		 		// which the catch below does not convert.
		 		String arraySize = qnode.getAttribute(XMLParameters.paramArraySize);
		        if ( arraySize != null ) {
		      		this.datatype = new CIMDataType(CIMDataType.findArrayType(this.datatype.getType()),(new Integer(arraySize)).intValue());
			    }else {
		      		this.datatype = new CIMDataType(CIMDataType.findArrayType(this.datatype.getType()));
			    }
			}
			else if(paramToken == XMLNode.XML_ELEMENT_PARAMETER_REFARRAY) {
				String cimType = qnode.getAttribute(XMLParameters.paramReferenceClass);
				this.datatype = new CIMDataType(cimType);
		 		String arraySize = qnode.getAttribute(XMLParameters.paramArraySize);
		        if ( arraySize != null ) {
		      		this.datatype = new CIMDataType(CIMDataType.findArrayType(this.datatype.getType()),(new Integer(arraySize)).intValue());
				}else 
		      		this.datatype = new CIMDataType(CIMDataType.findArrayType(this.datatype.getType()));
			}
			else
				throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Could not decode parameter");

			// Only the leading QUALIFIER children are collected; the loop stops at the first child
			// of any other kind.
			qualifiers = new Vector();
			qnode = qnode.getChild();
			if (qnode != null)
		        while ( qnode != null && qnode.getToken() == XMLNode.XML_ELEMENT_QUALIFIER ) {
					qualifiers.addElement(new CIMQualifier(qnode));
					qnode = qnode.getNext();
				}
		}catch (CIMException ce2) {
			// Callers of this constructor see parsing failures only as InstantiationError, never
			// as CIMException.
			throw new InstantiationError("Not a parameter node");
			}
	}

	/**
	 * Set the qualifiers for this CIMParameter.
	 *
	 * @param list A list of qualifiers for the CIMParmeter.
	 *
 	 */
	public void setQualifiers(Vector list) {
		// If any element is not a CIMQualifier, the call returns and leaves the current qualifiers
		// unchanged. Otherwise the given vector itself is kept, so later changes to it show
		// through here. A null list throws NullPointerException.
		int tsize = list.size();
		for(int i = 0; i < tsize; i++) {
			if(!(list.elementAt(i) instanceof CIMQualifier))
				return;
		}
		this.qualifiers = list;
    }

	/**
	 * Get the qualifiers for this CIMParameter.
	 *
	 * @return A list of qualifiers for the CIMParmeter.
	 *
 	 */
	public Vector getQualifiers() {
		// Returns the live vector, which may be null.
		return this.qualifiers;
	}

    /**
	 * Set the CIMDataType of this CIMParameter.
	 *
	 * @param type The CIMDataType
	 *
     */
	public void setType(CIMDataType type) {
		datatype = type;
	}

    /**
	 * Get the CIMDataType of this CIMParameter.
	 *
	 * @return The CIMDataType
	 *
     */
	public CIMDataType getType() {
		return datatype;
	}

    /**
	 * Get the Size of this CIMParameter.
	 *
	 * @return The Size value
	 *
     */
	public int getSize() {
		// A data type must be set; otherwise this throws NullPointerException.
		return datatype.getSize();
	}

	/**
	 * Returns a string representation of the CIMParameter object.
	 *
	 * @return A string version of this CIMParameter 
	 *
 	 */
	public String toString() {
		return ("CIMParameter("+getName()+")");
	}

	/**
	 * Writes the qualifiers in brackets, comma separated, then the type and the name. With
	 * qualifiers A and B this gives "[A,B]type name". The data type must be set.
	 */
	public String toMOF() {
		String ret = new String();
		if(this.qualifiers != null && this.qualifiers.size() > 0) {
			ret = ret.concat("[");
			for(int i=0; i < this.qualifiers.size(); i++) {
				CIMQualifier nq = (CIMQualifier) this.qualifiers.elementAt(i);
				if(i > 0) ret = ret.concat(",");
				ret = ret.concat(nq.toMOF());
			}
			ret = ret.concat("]");
		}
		ret = ret.concat(datatype.toMOF());
		ret = ret.concat(" ");
		ret = ret.concat(getName());
		return ret;
	}

	/**
	 * The data type and each qualifier object are shared with the original; only the qualifier
	 * vector is new.
	 */
	public Object clone() {
	  	CIMParameter cp = new CIMParameter();
		cp.setName(getName());
		cp.datatype = this.datatype;
		if(this.qualifiers != null) {
			cp.qualifiers = new Vector();
			for(int i = 0; i < qualifiers.size(); i++)
				cp.qualifiers.addElement(this.qualifiers.elementAt(i));
		}
	 return cp;
    }

	public String toXml() throws MalformedURLException {
		StringBuffer qualifierText = new StringBuffer();
		StringBuffer text = new StringBuffer();
        String cimType = new  String();
        String classref = new String();

		boolean isArray = false;

		String cimName = getName();

		// Name and data type are mandatory, and their absence is reported as
		// MalformedURLException.
		if (cimName == null) {
		   throw new MalformedURLException ("parameter must have name");
	       }

		//Qualifiers
		if(this.qualifiers != null) {
			int tsize = qualifiers.size();
			for(int i = 0; i < tsize; i++) {
				CIMQualifier cq = (CIMQualifier) qualifiers.elementAt(i);
				qualifierText.append(cq.toXml());
			}
		}
		//Get the datatype

		if (datatype == null) {
		   throw new MalformedURLException ("parameter must have datatype");
		   }

		isArray = datatype.isArrayType();

		// For arrays, the element type name is written, found by reducing the array type to its
		// simple type.
		if (isArray) {
			//strip the array from the datatype so that the base
			//type can be determined
		 cimType = CIMDataType.getPredefinedType(CIMDataType.findSimpleType(datatype.getType())).toXml();
		}
		else {
		  	//Simple type get the string version
		 cimType = datatype.toXml();
		}

		// This check also covers reference parameters, because the type name is computed before
		// the reference test.
		if (cimType == null) {
		   throw new MalformedURLException ("parameter must have string datatype thats not null");
		   }

		if (datatype.isReferenceType()) {
	 	 classref = datatype.getRefClassName();
		 // The REFERENCECLASS attribute is left out entirely when no class name is known.
		 if (classref != null)
	        classref = "REFERENCECLASS=\"" + classref + "\"";
		 else
	        classref = "";
		if (isArray)
		  if (datatype.getSize() == -1) {
		 	text = text.append("<PARAMETER.REFARRAY ").append(classref).append(" NAME=\"").append(cimName).append("\">").append(qualifierText).append("</PARAMETER.REFARRAY>");
			}else {
		 	text = text.append("<PARAMETER.REFARRAY ").append(classref).append(" NAME=\"").append(cimName).append("\"").append(" ARRAYSIZE=\"").append(datatype.getSize()).append("\">").append(qualifierText).append("</PARAMETER.REFARRAY>");
			}
		else
		 	text = text.append("<PARAMETER.REFERENCE ").append(classref).append(" NAME=\"").append(cimName).append("\">").append(qualifierText).append("</PARAMETER.REFERENCE>");
	    }
		else {
			if (isArray) {
		  		if (datatype.getSize() == -1)
			 	text = text.append("<PARAMETER.ARRAY TYPE=\"").append(cimType).append("\" NAME=\"").append(cimName).append("\">").append(qualifierText).append("</PARAMETER.ARRAY>");
		  		else
		        text = text.append("<PARAMETER.ARRAY TYPE=\"").append(cimType).append("\" NAME=\"").append(cimName).append("\"").append(" ARRAYSIZE=\"").append(datatype.getSize()).append("\">").append(qualifierText).append("</PARAMETER.ARRAY>");
				}		  
		     else
        	text = text.append("<PARAMETER TYPE=\"").append(cimType).append("\"  NAME=\"").append(cimName).append("\"").append(">").append(qualifierText).append("</PARAMETER>");
	         }

		return text.toString();
    }

	/**
	 * Names match ignoring case, and the first hit is returned; null when nothing matches or no
	 * qualifiers are set.
	 */
	public CIMQualifier getQualifier(String name) {
		if(qualifiers != null) {
			int tsize = qualifiers.size();
			for(int i = 0; i < tsize; i++) {
				CIMQualifier nq = (CIMQualifier) this.qualifiers.elementAt(i);
				if(nq.getName().equalsIgnoreCase(name)) 
					return (CIMQualifier) qualifiers.elementAt(i);
			}
		}
		return null;
	}
}
