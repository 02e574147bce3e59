package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.ralraria.wbemcmd.cimom.CIMOMEscape;
import org.ralraria.wbemcmd.xml.XMLCIM;
import org.ralraria.wbemcmd.xml.XMLClass;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.w3c.dom.Node;

/**
 * CIMObjectPath represents a representation of an object <b>path</b>.
 */

public class CIMObjectPath implements Serializable {
  static final long serialVersionUID = 4L;

	public static final String NOT_SET = "$$Not$$Set$$";
  public static final String protocol = "HTTP://";
  CIMNameSpace nameSpace = new CIMNameSpace(NOT_SET, NOT_SET);
	String hostNameString = NOT_SET;
	String namespaceString = NOT_SET;
	String objectName = NOT_SET;
	Vector keys = new Vector(); // List of CIMProperty


	/**
	 * Creates a new CIMObjectPath instance.
	 */
	public CIMObjectPath() {}

	/**
	 * Creates a new CIMObjectPath instance from an object name.
	 *
	 * @param on an object name (the class name).
	 */
	public CIMObjectPath(String on)
	{
		this(on, (String)null);
	}


	/**
	 * Creates a new CIMObjectPath instance from an object name and a name
	 * space.
	 *
	 * @param on an object name (the class name).
   * @param ns a namespace name.
	 */
	public CIMObjectPath(String on, String ns) {
		if (on != null) {
			setObjectName(on);
		}

    if (ns != null) {
      setNameSpace(ns);
    }
	}

	/**
	 * Creates a new CIMObjectPath instance from an object name and key
	 * values.
	 *
	 * @param iClassName an object name (the class name).
   * @param v a vector of CIMProperty instances indicating key values.
	 */
	public CIMObjectPath(String iClassName, Vector v) {
 		setObjectName(iClassName);
    // The caller's vector is stored directly, not copied, so later changes by either side are
    // shared.
    keys = v;
	}


  /**
   * Decodes DOM Node to CIMObjectPath.  Node is the parent of
	 * <code>LOCALINSTANCEPATH</code>, <code>CLASSPATH</code>,
	 * <code>INSTANCEPATH</code>, or <code>LOCALCLASSPATH</code>.
   *
   * @param inNode java.w3c.dom Node to decode.
   */

	public  CIMObjectPath(Node inNode) {
		XMLNode node = XMLNode.getXMLNode(inNode);
		try {
			// parse for instancepath or classpath
			final int token = node.getToken();
  		// Class paths give a namespace and a CLASSNAME; instance paths instead end in an
  		// INSTANCENAME, whose keys XMLClass.getInstanceName adds to this object.
  		if ((token == XMLNode.XML_ELEMENT_LOCALCLASSPATH) ||
					(token == XMLNode.XML_ELEMENT_CLASSPATH)) {
				boolean dolocal = false;
  			if (node.getToken() == XMLNode.XML_ELEMENT_LOCALCLASSPATH) {
  				dolocal = true;
				}
  			// node becomes the NAMESPACEPATH (or LOCALNAMESPACEPATH), which the CLASSNAME follows.
  			node = node.mustChildElement(dolocal ? XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH
					: XMLNode.XML_ELEMENT_NAMESPACEPATH);
  			XMLNode localNameNode = node;
  			if ( dolocal == false) {
  				localNameNode = node.mustChildElement  ( XMLNode.XML_ELEMENT_HOST);
  				setHost ( localNameNode.getUnescapeText());
  				localNameNode = localNameNode.mustNextElement(
					XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH );
  			}
        String readNS = XMLClass.getNameSpace(localNameNode.getChild());
				setNameSpace(  readNS );
  			node = node.mustNextElement( XMLNode.XML_ELEMENT_CLASSNAME);
  			final String className = node.mustGetAttribute("Name");
				setObjectName(  className );
			} else {
				boolean dolocal = false;
  			XMLNode nameSpaceNode;
				if (token == XMLNode.XML_ELEMENT_LOCALINSTANCEPATH) {
					dolocal = true;
					node = node.getChild();
					nameSpaceNode = node;
				} else if (token == XMLNode.XML_ELEMENT_INSTANCEPATH) {
					XMLNode pathNode;
					node = node.mustChildElement(XMLNode.XML_ELEMENT_NAMESPACEPATH );
					pathNode = node.getChild();
					pathNode.mustElement(XMLNode.XML_ELEMENT_HOST);
					setHost(  pathNode.getUnescapeText() );
					nameSpaceNode = pathNode.getNext();
				} else {
					// Any other element is rejected here, and CIMExceptions from parsing are also
					// rethrown as InstantiationError, so this constructor throws no checked
					// exception.
					throw new InstantiationError( "Required <INSTANCEPATH>"
					 + " or  <CLASSPATH>");
				}

    		if (nameSpaceNode == null) {
					throw new CIMException("CIM_ERR_FAILED",
										 "Required <LOCALNAMESPACEPATH>");
				}
    		if (node == null) {
					throw new CIMException("CIM_ERR_FAILED",
						"Required <INSTANCENAME>");
    		}
    		nameSpaceNode.mustElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
				setNameSpace( XMLClass.getNameSpace(nameSpaceNode.getChild()) );
    		node = node.mustNextElement( XMLNode.XML_ELEMENT_INSTANCENAME);
    		XMLClass.getInstanceName(node,this);
  		}
    } catch (CIMException ce) {
			throw new InstantiationError(ce.toString());
    }
	}


	/**
	 * Adds keys for the object
   *
	 * @param keyname String corresponding to the name of the key
	 * @param value CIMValue corresponding to the value of the key
	 */
	public void addKey(String keyname, CIMValue value) {
		// The key type is taken from the value, and toXml later uses it to choose the KEYVALUE
		// VALUETYPE.
		CIMProperty cp = new CIMProperty(keyname, value);
		cp.setType(value.getType());
		keys.addElement(cp);
	}

	/**
	 * Returns the keys for the object
	 *
	 * @return Vector containing each key as a CIMProperty.
	 */
  public Vector getKeys() {
		return keys;
	}

	/**
	 * Sets the keys for the object
	 *
	 * @param v Vector containing each key as a CIMProperty.
	 */
  public void setKeys(Vector v) {

    // A null argument empties the current vector in place rather than replacing it. Any caller
    // still holding the vector from getKeys sees it become empty.
    if (v != null) {
      this.keys = v;
    } else {
      this.keys.clear();
    }
  }

 public String getNameSpace() {
		return namespaceString;
	}

	public String getHost() {
    return hostNameString;
  }

	public String getObjectName() {
		return objectName;
	}


	/**
	 * Parses the specified string to create this CIMObjectPath object
   * @param instanceName String to be parsed
   * @exception CIMException if a parsing error occurs
	 */
  public void parse(String instanceName) throws CIMException {
    char values[];
		values = instanceName.toCharArray();
		Vector tmpkeys = new Vector();
		boolean inquote = false;
		int keystart = 0;
		int classNamePos = 0;
		boolean singleKey = true;
    boolean nstype = true;
		boolean nshdl = false;
	  String nameSpaceType = null,
			nameSpaceHdl = null;

		// Locate the namespace prefix and the class delimiter
    int i = 0;
		for (i=0; i < values.length; i++) {
			if (values[i] == '.' && !nshdl) {
				break;
			}

      if (values[i] == ':') {
        if (nstype) {
          nameSpaceType = new String(values, 0, i);
          classNamePos = i + 1;
          nstype = false;
					nshdl = true;
        } else {
				  nameSpaceHdl = new String(values, classNamePos, i - classNamePos);
          classNamePos = i + 1;
					nshdl = false;
				}
      }

		}
	  // Reaching the end means no class delimiter was found, so a bare class name with no keys is
	  // rejected here.
	  if (i == values.length) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER",
			 "Instance name \"" + instanceName +
			 "\" did not have a '.' as a class delimeter");
     }

    // Only one ':' was seen, so the namespace prefix has a type but no host and namespace part.
    if (!nstype && nshdl) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER",
			 "Instance name \"" + instanceName +
			 "\" did not have a namespace handle");
    }

		if ((nameSpaceType != null) && (! nameSpaceType.equalsIgnoreCase("HTTP"))) {
			throw new CIMException("CIM_ERR_INVALID_PARAMETER",
			 "Instance name \"" + instanceName +
			 "\" does not represent a HTTP namespace");
    }

    // The class name lies between the last ':' (or the start) and the '.'; i is then moved past
    // the '.' to the first key character.
    String className = new String(values, classNamePos, i - classNamePos);
    i++;
		int equalspos = 0;
		keystart = i;
		// Collect the key values
		for (; i < values.length; i++) {
			char ch = values[i];
			// A backslash makes the next character literal, so an escaped quote, comma or '=' does
			// not change the quote state or end a key. A trailing backslash is kept as an ordinary
			// character.
			if (i < values.length -1 && ch == '\\') {
				i++; // Just escaped char, bump past it
				continue;
			}

			if (ch == '"') {
				inquote = !inquote;
			}

			// Commas and '=' inside double quotes belong to the value.
			if (!inquote) {
				if (ch == '=') {
					// equalspos points at the first value character, just after '='.
					equalspos = i+1;
				}

        if (ch == ',' || i + 1 == values.length) {
				  // End of one or last key
					String keyprop, keyvalue;

          // A single unnamed value at the end of the path, such as "C.\"abc\"", becomes one key
          // holding the whole remainder, with its surrounding quotes removed.
          if (i + 1 == values.length && equalspos == 0 && singleKey == true) {
						CIMProperty cp = new CIMProperty();
        	  cp.setName("test it");
						if (values[keystart] != '"') {
              keyvalue = new String(values, keystart, i-keystart + 1);
						} else	{
						  keyvalue = new String(values, keystart + 1,
							 (i - keystart + 1) - 2);
						}
        	  cp.setValue(new CIMValue(keyvalue,
                   CIMDataType.getPredefinedType(9)));
        	  cp.setType(CIMDataType.getPredefinedType(9));
        	  tmpkeys.addElement(cp);
						break;	// done with this path
          }

					// At the last character there is no comma, so i is bumped so that the
					// substrings below include that character.
					if (i + 1 == values.length) {
						i++;
					}

					if (equalspos == 0) {
						throw new CIMException("CIM_ERR_NOT_FOUND",
							 "Bad key in string (" + instanceName + ")");
					}
					// The name excludes the '=', hence the extra minus one.
					keyprop = new String(values, keystart, equalspos - keystart - 1);
					if (values[equalspos] != '"') {
						keyvalue = new String(values, equalspos, i-equalspos);
					}
					else {
						// Quoted values have both quotes stripped before escapes are removed;
						// unquoted values are taken exactly as written.
						keyvalue = CIMOMEscape.unEscape(new String(values, equalspos + 1, (i-equalspos)-2));
					}
        	// Steps over the comma so the next key starts at its first character.
        	i += 1;
					equalspos = 0;
					keystart = i;
        	CIMProperty cp = new CIMProperty();
        	cp.setName(keyprop);
        	cp.setValue(new CIMValue(keyvalue,
                   CIMDataType.getPredefinedType(9)));
        	cp.setType(CIMDataType.getPredefinedType(9));
        	tmpkeys.addElement(cp);
					singleKey = false;
				}
			}
		}

    if (nameSpaceHdl != null) {
			String hostName = null;
			String newNameSpace = null;

      // The handle must begin with "//", as in "//host/root/cimv2".
      if (!nameSpaceHdl.startsWith("//")) {
				throw new CIMException("CIM_ERR_INVALID_PARAMETER",
			  "Instance name \"" + instanceName +
			  "\" does not specify a host");
      }

		  // Empty tokens are dropped, so "//host/root/cimv2" gives host "host" and namespace
		  // "root/cimv2". Any further segments are joined back with '/'.
		  StringTokenizer stok = new StringTokenizer(nameSpaceHdl, "/", false);
			int tokenNumber = 0;
      while(stok.hasMoreTokens()) {
      	String token = stok.nextToken();
				if (tokenNumber == 0) {
					hostName = token;
				} else if (tokenNumber == 1) {
					newNameSpace = token;
       	} else {
				newNameSpace = newNameSpace.concat("/" + token);
				}
				tokenNumber++;
     	 } // while stok

    	if (hostName == null) {
				throw new CIMException("CIM_ERR_INVALID_PARAMETER",
				 "Instance name \"" + instanceName +
				 "\" does not specify a host");
      }
			if (newNameSpace == null) {
				throw new CIMException("CIM_ERR_INVALID_PARAMETER",
				 "Instance name \"" + instanceName +
				 "\" does not specify a namespace");

     	}

			setNameSpace(newNameSpace);
			setHost(hostName);
		} else {
      // Without a handle only the CIMNameSpace object is reset; hostNameString and namespaceString
      // keep their earlier values.
      nameSpace = new CIMNameSpace(NOT_SET, NOT_SET);
 		}

		objectName = className;
		// Keys are replaced only after the whole string has parsed, so a CIMException leaves the
		// earlier keys in place.
		keys = tmpkeys;
	}

  /**
   * Sets the host info
   *
   * @param host a String corresponding to a hostname
   */
  public void setHost(String host) {
    if (host != null) {
      hostNameString = host;
      // The host string and the CIMNameSpace object are updated together so that toString and
      // getFullNameSpace agree. A null host is ignored.
      nameSpace.setHost(host);
    }
  }

 	 /**
		 * Sets the namespace info
		 * @param ns String defining a namespace
		 */
  public void setNameSpace(String ns) {
    if (ns != null) {
      namespaceString = ns;
      // A null namespace is ignored, so the previous value is kept.
      nameSpace.setNameSpace(ns);
    }
  }

  /**
   * Sets the object name (classname) info
   *
   * @param objectName a String corresponding name of class.
   */
  public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	/**
	 * Returns the full string representation of this CIMObjectPath
	 *
	 * @return String representation of object path.
	 */
	public String toString() {
    String ret = protocol + hostNameString + "/" + namespaceString +":" +
                 objectName;

		if (!keys.isEmpty()) {
			CIMProperty cp;

			for (int i = 0; i < keys.size(); i++) {
				cp = (CIMProperty) keys.elementAt(i);

				if (i > 0) {
					ret = ret.concat("," + cp.getName() + "=\"" +
          CIMOMEscape.escape(cp.getValue().getValue().toString()) + "\"");
        } else {
					ret = ret.concat("." + cp.getName() + "=\"" +
					 CIMOMEscape.escape((cp.getValue().getValue().toString())) +
					 "\"");
        }
      }
    }
		return ret;
	}

   /**
    * Returns the local string representation of this CIMObjectPath.
    *
    * @return String representation of object path.
    */
   public String getLocalPath() {
     String ret = namespaceString +":" + objectName;

     if (!keys.isEmpty()) {
       CIMProperty cp;

       for (int i = 0; i < keys.size(); i++) {
         cp = (CIMProperty) keys.elementAt(i);

         if (i > 0) {
           ret = ret.concat("," + cp.getName() + "=\"" +
           CIMOMEscape.escape(cp.getValue().getValue().toString()) + "\"");
         } else {
           ret = ret.concat("." + cp.getName() + "=\"" +
            CIMOMEscape.escape((cp.getValue().getValue().toString())) +
            "\"");
         }
       }
     }
     return ret;
   }


	/**
 	 * Returns the hash code for this CIMObjectPath
	 * @return CIM_SINT32 value corresponding to the hash code
 	 */
	public int hashCode() {
		// Case is folded the way equalsIgnoreCase folds it, as equals compares class names so.
		int h = 0;
		for (int i = 0; i < objectName.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(objectName.charAt(i)));
		}
		return h;
	};

	/**
 	 * Determines if the specified object is equal with this CIMObjectPath object
   *
 	 * @param o object to compare
 	 * @return true if so; false otherwise
 	 */
 	public boolean equals(Object o) {
    if(!(o instanceof CIMObjectPath)) {
      return false;
    }

    CIMObjectPath cop = (CIMObjectPath)o;

 		// Class names compare without regard to case.
 		if (!objectName.equalsIgnoreCase(cop.objectName)) {
 			return false;
    }
		// Equal only if both have no keys
		if (keys.isEmpty() || cop.keys.isEmpty()) {
			// Returns true only when both key lists are empty. One empty and one non-empty list is
			// unequal.
			return ( !(keys.isEmpty() ^ cop.keys.isEmpty()) );
		}


		if (keys.size() != cop.keys.size()) {
			return false;
		}

		// With one key on each side only the values are compared, not the key names.
		if (keys.size() == 1) {
  		CIMProperty cp1 = (CIMProperty) keys.elementAt(0);
  		CIMProperty cp2 = (CIMProperty) cop.keys.elementAt(0);

      CIMValue cv1 = cp1.getValue();
      CIMValue cv2 = cp2.getValue();

      if (cv1 == null && cv2 == null) {
        return true;
      } else if (cv1 != null && cv2 != null) {
        return cv1.toString().equals(cv2.toString());
			}

 			return false;
		}
		int maxNoKeys = keys.size();
		// Keys may be in any order. A name that does not match at the same position is looked up
		// across the other list, also ignoring case.
		for (int i = 0; i < maxNoKeys; i++) {
  		CIMProperty cp1 = (CIMProperty) keys.elementAt(i);
  		CIMProperty cp2 = (CIMProperty) cop.keys.elementAt(i);
			if (!cp1.getName().equalsIgnoreCase(cp2.getName())) {
				int j;
				for( j = 0; j < maxNoKeys; j++) {
  				cp2 = (CIMProperty) cop.keys.elementAt(j);
					if (cp1.getName().equalsIgnoreCase(cp2.getName())) {
						break;
					}
				}
				if (j == maxNoKeys) {
					return false;
				}
    	}


			CIMValue cv1 = cp1.getValue();
			CIMValue cv2 = cp2.getValue();
			// Two missing values count as equal. Otherwise values are compared through their
			// string forms.
			if (cv1 != null || cv2 != null) {
				if (cv1 == null || cv2 == null) {
					return false;
				}

				if (!cv1.toString().equals(cv2.toString())) {
 					return false;
				}
			}
		}

		return true;
	}

  /**
	 * Determines if the specified object is equal with this
	 * CIMObjectPath object
	 *
	 * @param o object to compare
	 * @param ignoreClassOrigins indicates whether classOrigin attributes should be ignored
 	 * @return true if so; false otherwise
   */
  public boolean equals(Object o, boolean ignoreClassOrigins) {
        // ignoreClassOrigins has no effect; this is the same comparison as equals(Object).
        return equals( o);
  }
	/**
 	 * Returns a representation of this CIMObjectPath as specified by CIM-XML DTD.
	 * @return a String with the specified representation
  	 */
	public String toXml() throws MalformedURLException {
		// <!ELEMENT INSTANCENAME (KEYBINDING* | KEYVALUE? | VALUE.REFERENCE?)>
		// <!ATTLIST INSTANCENAME
		//    %ClassName;
		StringBuffer ret = new StringBuffer( "<INSTANCENAME CLASSNAME=\"" + objectName + "\">" );
		// A path with no keys gives an empty INSTANCENAME element.
		if (keys == null || keys.size() == 0) {
  		// Path has not been set up actually
			ret = ret.append("</INSTANCENAME>");
  		return ret.toString();
		}
		 //
      // <!ELEMENT KEYBINDING (KEYVALUE | VALUE.REFERENCE)>
      // <!ATTLIST KEYBINDING
    	// %CIMName; >
    	// <!ELEMENT KEYVALUE (#PCDATA)>
    	// We have to figure the VALUETYPE for the KEYVALUE
      //
		int numkeys = keys.size();
  	if ( numkeys > 0) {
    	for (int i = 0; i < numkeys; i++) {
      	CIMProperty cp = (CIMProperty) keys.elementAt( i);
        String name = cp.getName();
  			ret=ret.append ( "<KEYBINDING NAME=\"" + name + "\">"
          + outputKEYVALUE( cp) + "</KEYBINDING>"
        );
    	}

		} else {
			if (numkeys != 1) {
    		throw new MalformedURLException( "No instance path because no keys");
			}
     	CIMProperty cp = (CIMProperty) keys.elementAt( 0);
			ret=ret.append( outputKEYVALUE( cp));
  	}
		ret=ret.append( "</INSTANCENAME>");
  	return ret.toString();

  }

  private String outputKEYVALUE( CIMProperty cp) throws MalformedURLException {
  	String type;
  	CIMDataType dtype = cp.getType();
  	// Array-typed keys cannot be written as a KEYVALUE, and reference keys are written as their
  	// own XML instead of a KEYVALUE.
  	if (dtype.isArrayType()) {
  		throw new MalformedURLException( "An array cannot be a KEY");
  	}
  	if (dtype.isReferenceType()) {
  		return cp.getValue().toXml();
  	}
		final int cd = dtype.getType();
  	if        (cd ==  9
             || cd ==  14
				     || cd ==  13) {
    	type = "string";
  	} else if (cd == 10) {
    	type = "boolean";
  	} else {
    	type = "numeric";
  	}
  	CIMValue keyCIMValue = cp.getValue();
  	// Every other key must carry a value, or no KEYVALUE can be produced.
  	if (keyCIMValue == null) {
    	throw new MalformedURLException("No key value");
  	}
  	String keyvalue = keyCIMValue.getValue().toString();
  	return "<KEYVALUE VALUETYPE=\"" + type + "\">" +
    	XMLCIM.xmlCIMEscape.XMLEscape( keyvalue) + "</KEYVALUE>";
  }

	/**
	 * Returns a representation of this CIMObjectPath's namespace.
	 * @return the CIMNameSpace of this path
  	 */
  public org.ralraria.wbem.cim.CIMNameSpace getFullNameSpace() {
    return nameSpace;
  }

     public static void main(String[] args1) throws Exception {
         String args[] = {
        "HPEVA_ConsistencySet.InstanceID=\"50001FE15000DDE0\\6005-08b4-0001-0288-0001-2000-004f-0000\""

             };

         for (int i = 0; i < args.length; i++) {
           System.err
         .println("Processing arg#" + i + " : " + args[i]);
         try {
           CIMObjectPath cop = new  CIMObjectPath();
           cop.setNameSpace( "\\root\\cimv2");
           cop.setHost("myHostName");
           cop.parse(args[i]) ;
           System.err.println("PATH=" + cop.toString());
					 org.ralraria.wbem.cim.CIMNameSpace ns = cop.getFullNameSpace();
					 System.err.println("NAMESPACE=" + ns.toString());
         } catch (CIMException e) {
           e.printStackTrace(System.err);
           System.err
         .println("XML parse failed:" + e);
         }
      }

			org.ralraria.wbem.cim.CIMObjectPath cop= new org.ralraria.wbem.cim.CIMObjectPath("TestClass", "root/CIMV2");
			// The embedded quote and backslash are escaped by toString, and parse must undo that
			// for the round trip below.
			cop.addKey("key1",new CIMValue("VALUE1\"VALUE2"));
			cop.addKey("key2",new CIMValue("VALUE3\\VALUE4"));

			System.err.println( "COP:"+cop);

			org.ralraria.wbem.cim.CIMObjectPath cop1=new org.ralraria.wbem.cim.CIMObjectPath();
			cop1.parse(cop.toString());

			System.err.println( "COP1:"+cop1.getObjectName());

    }
}
