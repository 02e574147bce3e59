package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.cimom.CIMOMCast;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;
import org.ralraria.wbemcmd.xml.XMLParse;
import org.w3c.dom.Node;

/**
 * This is the CIMProperty class.
 *
 * CIMProperty conforms to the following DMTF Specifications:<ul>
 *
 * <li>DSP0004 - CIM Infrastructure Specification 2.2</li>
 *
 * <li>DSP0200 - CIM Operations over HTTP 1.2</li></ul>
 */

public class CIMProperty extends CIMElement implements Cloneable,Serializable {
	final static long serialVersionUID = 4;
	private static  String noOriginClass = "";
	Vector qualifiers = new Vector();
	CIMDataType propertyDataType = null;
	/**
	 * The size is kept apart from the data type. Only setSize changes it, and getSize returns it
	 * rather than the data type's array size.
	 */
	int sizeDataType = -1;
	String override = null;
	String originClass = noOriginClass;
	CIMValue cimValue = null;
	boolean propagated = false;

	/**
     * Construct a CIMProperty object.
	 */
	public CIMProperty() {
	}

	/**
     * Construct a CIMProperty object.
	 *
	 * @param name The name of the CIMProperty
	 */
	public CIMProperty(String name) {
		setName(name);
	}

	/**
	 * Construct a CIMProperty object with a name/value pair.
	 *
	 * @param name - The name of the CIMProperty.
	 * @param val - The CIMValue of the CIMProperty.
	 */
    public CIMProperty(String name, CIMValue val) {
		setName(name);
		this.cimValue = val;
		// val must be non-null; the property adopts its type.
		propertyDataType = val.getType();
	}

	/**
	 * Construct a CIMProperty object.
	 *
	 * @param node - A DOM node.
	 *
	 * @exception InstantiationError
	 *
	 */
	public CIMProperty(Node node) {
		// Only PROPERTY, PROPERTY.ARRAY and PROPERTY.REFERENCE elements are accepted.
		XMLNode qnode = XMLNode.getXMLNode(node);
		int token = qnode.getToken();

		if(token != XMLNode.XML_ELEMENT_PROPERTY &&
			 token != XMLNode.XML_ELEMENT_PROPERTY_ARRAY &&
			 token != XMLNode.XML_ELEMENT_PROPERTY_REF)
			throw new InstantiationError("Not a property node");

		try {

		 String propName = qnode.getAttribute(XMLParameters.paramName);
		 String cimType  = qnode.getAttribute(XMLParameters.paramType);
     String classOrigin = qnode.getAttribute(XMLParameters.paramClassOrigin);
     String propagate = qnode.getAttribute(XMLParameters.paramPropagated);

		// A missing NAME attribute fails the whole construction.
		if ( propName ==  null )
		  throw(new CIMException("CIM_ERR_INVALID_PARAMETER", "No property name"));

     // Reference properties take their type from the reference class attribute. Other kinds keep a
     // null type when TYPE is absent, which fails the property below.
     if(token == XMLNode.XML_ELEMENT_PROPERTY_REF) {
		  String refClass = qnode.getAttribute(XMLParameters.paramReferenceClass);
		  propertyDataType = new CIMDataType(refClass);
     }
		 else {
		  if (cimType != null)
			  propertyDataType  = CIMDataType.getDataType(cimType);
	   }

     if(token == XMLNode.XML_ELEMENT_PROPERTY_ARRAY) {
		  String arraySize = qnode.getAttribute(XMLParameters.paramArraySize);
              // With ARRAYSIZE the array type gets that fixed size; otherwise it is unsized. A
              // non-numeric size raises NumberFormatException, which is not converted below.
              if ( arraySize != null ) {
		    propertyDataType = new CIMDataType(
				CIMDataType.findArrayType(propertyDataType.getType()),
				    (new Integer(arraySize)).intValue() );
	          }else {
					 propertyDataType = new CIMDataType(CIMDataType.findArrayType(propertyDataType.getType()));
		  }
	   }


		if(propertyDataType == null)
			throw new CIMException("CIM_ERR_FAILED", "Property was null datatype "+propName);

		setName(propName);

    if(classOrigin != null)
		 setOriginClass(classOrigin);

    // Only the value "true", in any case, sets propagated; a missing or different value clears it.
    if(propagate != null && propagate.equalsIgnoreCase("true"))
		 setPropagated(true);
		else
		 setPropagated(false);

	    // parse the qualifiers
			boolean embedded = false;
			// Qualifiers are read in document order up to the first non-qualifier child. An
			// EmbeddedObject qualifier, matched ignoring case, marks the value as embedded XML.
			qnode = qnode.getChild();
			while ( qnode != null && qnode.getToken() == XMLNode.XML_ELEMENT_QUALIFIER)
			{
				CIMQualifier qual = new CIMQualifier(qnode);
				if(qual.getName().equalsIgnoreCase("embeddedobject"))
					embedded = true;
				qualifiers.addElement(	qual );
					qnode = qnode.getNext();
	   	}

      // parse the property's value (if a value exists)
      // try to cast the value to the datatype of this property
			if(qnode != null) {
				// if this is embedded object, create cim object
				CIMValue propValue = new CIMValue(qnode);
				// The first non-qualifier child is the value. An embedded object is reparsed from
				// its string form instead of being cast.
				if(embedded) {
					String xml = null;
					XMLParse embXml = null;
					XMLNode embNode = null;

					xml = propValue.toString();
					if(xml.startsWith("<![CDATA[")) {
						// Strips the 9-character "<![CDATA[" prefix and the 3-character "]]>"
						// suffix, so "<![CDATA[<INSTANCE/>]]>" becomes "<INSTANCE/>".
						xml = xml.substring(9, xml.length()-3);
					}
					embXml = new XMLParse(new StringReader(xml));
					embNode = embXml.parse();
					// An instance gets type code 43 and a class gets 42, the same codes toXml
					// tests for. Text that starts any other way leaves the value null.
					if(xml.startsWith("<I")) 
						cimValue = new CIMValue(new CIMInstance(embNode),
														CIMDataType.getPredefinedType(CIMDataType.EMBEDDED_INSTANCE));
					else if(xml.startsWith("<C")) 
						cimValue = new CIMValue(new CIMClass(embNode),
														CIMDataType.getPredefinedType(CIMDataType.EMBEDDED_CLASS));
				} // property is an embedded object
				else {
					// A value that is not embedded is cast to the declared type.
					cimValue = CIMOMCast.castDataType(propValue, propertyDataType);
				}
			}
		} catch (CIMException ce) {
          // The InstantiationError message carries the CIMException text.
          throw new InstantiationError(ce.toString());
        }
	}

    /**
	 * Returns the CIM Qualifiers of the CIMProperty
	 *
 	 * @return A vector of CIMQualifiers
	 *
     */
	public Vector getQualifiers() {
		return qualifiers;
	}

    /**
	 * Sets the CIM Qualifiers for the CIMProperty
	 *
	 * @param q - A vector of CIMQualifers
	 *
     */
	public void setQualifiers(Vector q) {
		// The first non-qualifier element rejects the whole vector with an Error. An accepted
		// vector is stored as given, not copied.
		int tsize = q.size();
		for(int i = 0; i < tsize; i++) {
			Object nq = q.elementAt(i);
			if(!(nq instanceof CIMQualifier))
				throw new Error(nq.toString()+" is not a qualifier");
		}
		qualifiers = q;
	}

    /**
	 * Returns the class origin of the CIMProperty
	 *
	 * @return The class origin of the the CIMProperty
	 *
     */
	public String getOriginClass() {
		return originClass;
	}

    /**
	 * Sets the class origin for the CIMProperty
	 *
	 * @param ioriginClass - The class origin of the CIMProperty
	 *
     */
	public void setOriginClass(String ioriginClass) {
		originClass = ioriginClass;
	}

    /**
	 * Sets the value of the CIMProperty
	 *
	 * @param aValue - The CIMValue of the CIMProperty
	 *
     */
	public void setValue(CIMValue aValue) {
		// With a known type, the value is cast to it, and a failed cast leaves the value null
		// without reporting an error. Without a type, the value is stored as given and its type
		// becomes the property's type.
		try {			
			if(propertyDataType != null)
        	cimValue = CIMOMCast.castDataType(aValue, propertyDataType);
			else {
				cimValue = aValue;
	        if(propertyDataType == null)
	    			propertyDataType = aValue.getType();
			}
		}
		catch(CIMException ce) {
			cimValue = null;
		}
	}

    /**
	 * Returns the value of the CIMProperty
	 *
	 * @return The CIMValue of the the CIMProperty
	 *
     */
	public CIMValue getValue() {
		return cimValue;
	}

    /**
	 * Sets the data type of the CIMProperty
	 *
	 * @param aType - The CIMDataType of the CIMProperty
	 *
     */
	public void setType(CIMDataType aType) {
		propertyDataType = aType;
	}

    /**
	 * Returns the datatype of the CIMProperty
	 *
	 * @return The CIMDataType of the the CIMProperty
	 *
     */
	public CIMDataType getType() {
		return propertyDataType;
	}

    /**
	 * Returns the size of the CIMProperty
	 *
	 * @return The size of the the CIMProperty
	 *
     */
	public int getSize() {
		return sizeDataType;
	}

    /**
	 * Sets the size of the CIMProperty
	 *
	 * @param isize - The size of the CIMProperty
	 *
     */
	public void setSize(int isize) {
		sizeDataType = isize;
	}

    /**
	 * Sets the class property that this CIMProperty overrides
	 *
	 * @param op - The class CIMProperty that is overriden 
	 *
     */
	public void setOverridingProperty(String op) {
		override = op;
	}

    /**
	 * Returns the class property that this CIMProperty overrides
	 *
	 * @return The overriden class CIMProperty 
	 *
     */
	public String getOverridingProperty() {
		return override;
	}

    /**
	 * Tests the CIMProperty to see if it is a reference
	 *
	 * @return boolean
	 *
     */
	public boolean isReference() {
		// A type must be set; otherwise this throws NullPointerException.
		return propertyDataType.isReferenceType();
	}

	public CIMQualifier getQualifier(String name) {
		int tsize = qualifiers.size();
		for(int i = 0; i < tsize; i++) {
			CIMQualifier nq = (CIMQualifier) this.qualifiers.elementAt(i);
			if(nq.getName().equalsIgnoreCase(name))
				return (CIMQualifier) qualifiers.elementAt(i);
		}
		return null;
	}

	/**
	 * Replaces the first qualifier with the same name, ignoring case, and keeps its position;
	 * throws CIM_ERR_NOT_FOUND if there is none.
	 */
	public CIMQualifier setQualifier(CIMQualifier cq) throws CIMException {
		int tsize = qualifiers.size();
		for(int i = 0; i < tsize; i++) {
			CIMQualifier nq = (CIMQualifier) this.qualifiers.elementAt(i);
			if(nq.getName().equalsIgnoreCase(cq.getName())) {
				qualifiers.setElementAt(cq,i);
				return cq; 
			}
		}
    throw new CIMException("CIM_ERR_NOT_FOUND",
			"Qualifier "+cq.getName()+" not found");
	}

	/**
	 * Names are compared ignoring case, so "Key" and "KEY" count as duplicates.
	 */
	public void addQualifier(CIMQualifier cq) throws CIMException {
		int tsize = qualifiers.size();
		for(int i = 0; i < tsize; i++) {
			CIMQualifier nq = (CIMQualifier) this.qualifiers.elementAt(i);
			if(nq.getName().equalsIgnoreCase(cq.getName())) 
    		throw new CIMException("CIM_ERR_ALREADY_EXISTS",
					"Qualifier "+cq.getName()+" already exists");
		}
		qualifiers.addElement(cq);
	}

	/**
	 * Only the first matching qualifier is removed.
	 */
	public boolean removeQualifier(String name) {
		int tsize = qualifiers.size();
		for(int i = 0; i < tsize; i++) {
			CIMQualifier nq = (CIMQualifier) this.qualifiers.elementAt(i);
			if(nq.getName().equalsIgnoreCase(name)) {
				qualifiers.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	// Any failure while reading the fields is caught so that the default
	// placeholder values are returned instead of an exception.
	public String toString() {
		String dataType = "$$Not$$Set$$";;
		String tempName = "$$Not$$Set$$";
		String tempValue = "null";
    if (propertyDataType != null){
       try {
		 	   dataType = propertyDataType.toString();
         }
       catch (Exception e) {
       // leave dataType at its initial value
       }
    }

    try {
       tempName = getName();
       }
    catch (Exception e) {
          tempName="$$Not$$Set$$";
          }
    try { if (cimValue != null && cimValue.getValue() != null)
	  							tempValue = cimValue.getValue().toString();
       }
    catch (Exception e) {
          tempValue="null";
          }
		return (dataType +":"+ tempName +"="+ tempValue);
	}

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
		// The output is the qualifiers, type, name and an optional "=value", ending in ";\n", e.g.
		// "[A,B]type name=value;\n". The type must be set.
		ret = ret.concat(propertyDataType.toMOF());
		ret = ret.concat(" ");
		ret = ret.concat(getName());
		if(this.cimValue != null) {
			ret = ret.concat("=");
			ret = ret.concat(cimValue.toMOF());
		}
		ret = ret.concat(";\n");
		return ret; 
	}

	public Object clone() {
		return clone(true, true);
	}

	/**
	 * Qualifiers are cloned one by one; when they are excluded, the copy keeps the empty vector
	 * from its field initializer. The data type is shared, and the value is rewrapped in a new
	 * CIMValue that holds the same object.
	 */
	public Object clone(boolean includeQualifier, 
											boolean includeClassOrigin) {
	  CIMProperty cp = new CIMProperty();

		if(includeQualifier && qualifiers != null) {
			cp.qualifiers = new Vector();
			int tsize = qualifiers.size();
			for(int i = 0; i < tsize; i++) {
        CIMQualifier cq = (CIMQualifier) this.qualifiers.elementAt(i);
        cp.qualifiers.addElement(cq.clone());
			}
		}
		
		cp.propertyDataType = this.propertyDataType;
		cp.sizeDataType = this.sizeDataType;
		cp.setName(getName());

		if(this.override != null)
			cp.override = this.override;

		if (includeClassOrigin)
			cp.originClass = this.originClass;

		if(this.cimValue != null)
    	cp.cimValue = new CIMValue(this.cimValue.getValue(),
        	this.cimValue.getType());

		cp.propagated = this.propagated; 

		return cp;
	}

	/**
	 * A qualifier named CIM_QUAL_KEY, ignoring case, is enough; its value is not examined.
	 */
	public boolean isKey() {
	 	int tsize = qualifiers.size();

		for(int j = 0; j < tsize ; j++) {
    	CIMQualifier cq = (CIMQualifier) qualifiers.elementAt(j);
		if(cq.getName().equalsIgnoreCase(CIMQualifier.CIM_QUAL_KEY))
			return true;
		}

	  return false;
	}

	public String toXml() throws MalformedURLException {
    // Full output: propagated properties are included, with qualifiers and class origin.
    return this.toXml(false, true, true);
  }

  public String toXml(boolean localOnly, boolean includeQualifiers,
			boolean includeClassOrigin) throws MalformedURLException {
		StringBuffer text = new StringBuffer();

		boolean isArray = false;
    boolean isRef = false;

		String cimName = getName();

		// A missing name throws even for a propagated property under localOnly; otherwise that
		// case yields an empty string.
		if (cimName == null) {
		   throw new MalformedURLException ("property must have name");
	  }

    // check to see if local only is set, and if prop is propagated
    if(localOnly && this.propagated)
      return "";

    if (propertyDataType == null)
      throw new MalformedURLException("Property "+
				cimName+" has no type defined");

    // Array is tested before reference, so an array of references is written as PROPERTY.ARRAY
    // with its element type name.
    isArray = propertyDataType.isArrayType();
    isRef = propertyDataType.isReferenceType();

    if (isArray) {
          //strip the array from the datatype so that the base
			//type can be determined
      text = text.append( "<PROPERTY.ARRAY NAME=\""+
			cimName+"\" "+
				"TYPE=\""+CIMDataType.getPredefinedType((CIMDataType.findSimpleType(propertyDataType.getType()))).toXml()+"\" ");
			// A size of -1 marks an unsized array, and ARRAYSIZE is then omitted.
			int size = propertyDataType.getSize();
			if(size != -1)
				text = text.append("ARRAYSIZE=\""+size +"\" ");
		}
		else if (isRef) {
      text = text.append("<PROPERTY.REFERENCE NAME=\""+
			cimName+"\" "+
				"REFERENCECLASS=\""+propertyDataType.getRefClassName() +"\" ");
		}
		else {
      text = text.append( "<PROPERTY NAME=\"" +cimName+"\" "+
				"TYPE=\""+propertyDataType.toXml()+"\" ");
		}

		// Class origin
		if(includeClassOrigin && originClass != null)
			text = text.append("CLASSORIGIN=\""+originClass+"\" ");

		// Propagated
		if(this.propagated)
			text = text.append("PROPAGATED=\"true\" ");

		// Every attribute is written with a trailing space, so the tag closes after a space.
		text = text.append(">");

		// Qualifiers
		if(qualifiers != null && includeQualifiers) {
			for(int i=0; i < qualifiers.size(); i++) {
				CIMQualifier cq = (CIMQualifier) qualifiers.elementAt(i);
				text = text.append(cq.toXml());
			}
		}

		if(cimValue != null) {
			// Embedded instances (43) and classes (42) are wrapped in CDATA, the reverse of what
			// the DOM constructor strips. A value with either code that holds some other object
			// type writes no VALUE element.
			if(cimValue.getType().getType() == CIMDataType.EMBEDDED_INSTANCE) {
				Object o = cimValue.getValue();
				String xml = null;

				if(o instanceof CIMInstance) {
					CIMInstance ei = (CIMInstance) cimValue.getValue();
					xml = "<![CDATA["+ei.toXml()+"]]>";
					xml = "<VALUE>"+xml+"</VALUE>"; 
					text = text.append(xml);
				}
			}
			else if(cimValue.getType().getType() == CIMDataType.EMBEDDED_CLASS) {
				Object o = cimValue.getValue();
				String xml = null;

				if(o instanceof CIMClass) {
					CIMClass ec = (CIMClass) cimValue.getValue();
					xml = "<![CDATA["+ec.toXml(true)+"]]>";
					CIMValue nv = new CIMValue(xml);
					text = text.append(nv.toXml());
				}
			}
			else {
				text = text.append(cimValue.toXml());
			}
		}
			if(isArray)   text.append("</PROPERTY.ARRAY>");
			else if(isRef)text.append("</PROPERTY.REFERENCE>");
	    else         			text.append("</PROPERTY>");
    return text.toString();
	}

  /**
   * Returns null, not an empty copy, when localOnly is set and the property is propagated.
   * Otherwise it builds a copy like clone, with qualifiers cloned only when includeQualifiers is
   * true.
   */
  public CIMProperty filter(boolean localOnly, boolean includeQualifiers) {
    // if local, just return null
    if(localOnly && this.propagated)
      return null;
        
  	CIMProperty cp = new CIMProperty();
    cp.propertyDataType = this.propertyDataType;
		cp.sizeDataType = this.sizeDataType;
    cp.setName(getName());

    if(this.override != null)
    	cp.override = this.override;
        
    if(cp.originClass != null)
      cp.originClass = this.originClass;

    if(this.cimValue != null)
      cp.cimValue = new CIMValue(this.cimValue.getValue(),
          this.cimValue.getType());

			cp.propagated = this.propagated;
 
			if(qualifiers != null && includeQualifiers) {
				cp.qualifiers = new Vector();
      	for(int i=0; i < qualifiers.size(); i++) {
					CIMQualifier cq = (CIMQualifier) qualifiers.elementAt(i);
					cp.qualifiers.addElement(cq.clone());
		    }
			}
    	return cp;
		}

  public void setPropagated(boolean value) {
    propagated = value;
	}
  
  public boolean getPropagated() {
    return propagated;
  }
}
