package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLCIM;
import org.ralraria.wbemcmd.xml.XMLClass;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.w3c.dom.Node;

/** This class provide support for the CIMValue element.  The values are stored using the specified conversion types. For most
    primitive types, the Java object uses the equivalent of the primitive type. Strings are stored as type java.lang.String. 
    Reference values are stored as type org.ralraria.wbem.cim.CIMObjectPath.
    <P>Arrays are stored as java.util.Vector objects with the same conversions used for the scalar types.
*/
public class CIMValue implements Serializable { 
    
    /**
     * Changing this value makes previously serialized CIMValue objects unreadable.
     */
    static final long serialVersionUID = 4L;

    /**
     * A null dataType is what isNullValue tests. The constructors that accept null input leave
     * both fields null.
     */
    private CIMDataType dataType = null;
    private Object objValue = null;  // holds the value. 
    
    /** Default True value CIMValue object
     */
    final public static CIMValue TRUE = new CIMValue(Boolean.TRUE, new CIMDataType(10));
    /** Default False value CIMValue object
     */
    final public static CIMValue FALSE = new CIMValue(Boolean.FALSE, new CIMDataType(10));
    
    /** Construct a CIMValue object providing a generic Object and a predefined CIMDataType object.<br>
      * The CIMDataType should be predefined to eliminate additional parsing of the Object for
      * data type determination.<br>
      * If the CIMDataType is a reference type, the Object value MUST be a CIMObjectPath
      * @param inObj Object containing value requested to use 
      * @param inDataType CIMDataType to assign to the value in inObj
      */
    public CIMValue(Object inObj, CIMDataType inDataType) {
        // The check runs after assignment, but a throw discards the object, so the order has no
        // visible effect. Reference types need a CIMObjectPath, and a null inObj fails too, since
        // null is never an instance. Other types are stored without checking the object against
        // the type. The thrown ExceptionInInitializerError is an Error, so catch (Exception) does
        // not see it.
        objValue = inObj;
        dataType = inDataType;
        if (inDataType.isReferenceType() && (!(inObj instanceof CIMObjectPath))) {
            throw new ExceptionInInitializerError("A ref type must be represented with an object path");            
        }

    }
    
    /** Construct a CIMValue object providing a Vector of values and a predefined CIMDataType object. This
      * one supports a single vector object rather than individual entries<br>
      * @param inVect Vector containing an array of values. Must be an array type
      * @param inDataType CIMDataType to assign to the value in inObj. Must be an array
      */
    public CIMValue(Vector inVect, CIMDataType inDataType) {
        // A Vector whose static type is Vector picks this constructor. Passed as Object it goes to
        // CIMValue(Object) instead, which rejects empty vectors and derives the type. Here an
        // empty Vector is accepted and its elements are not checked.
        if (!inDataType.isArrayType()) {
            throw new ExceptionInInitializerError("CIMValue created with non array type " +
                 "on wrong constructor (" + inVect + ")");
        }
        objValue = inVect;
        dataType = inDataType;
    }
    
    /** Construct a CIMValue object providing a generic Object.<br>
    Note that a CIMDataType is generated from the Object. For those situations where a CIMDataType is 
    already available, it is wiser to use the method CIMValue(Object inValue, CIMDataType cdt). <br>
     <li>Note that Vectors with a null value at position 0 are given data type 29
    @param inObj Object containing value requested to use for the CIMValue
    */
    public CIMValue(Object inObj) {
        if (inObj == null) {
            objValue = null;
            dataType = null;
            return;
        }
        
        //if the input is a vector, ensure it is not empty!
        if (inObj instanceof Vector) {
            Vector inVector = (Vector)inObj;
            
            // Empty vectors are rejected because the array type is taken from the first element.
            if (inVector.isEmpty()) {
                throw new ExceptionInInitializerError("An empty Vector was passed in");
                
            }
            objValue = inVector;
            
            //find type of object
            Object o = inVector.elementAt(0);
            
            //a null first element cannot be typed, use type 29
            if (o == null) {
                // Type 29 is the same code the Node constructor uses for arrays whose element type
                // is unknown.
                dataType = new CIMDataType(29, inVector.size());
                return;
            }
            
            //get the type of the vector
            int k = CIMDataType.findType(o);

            // Only element 0 decides the type; later elements are not checked against it.
            if (k != 0) {
                dataType = new CIMDataType(CIMDataType.findArrayType(k),inVector.size()); 
            } else { //invalid data type
                objValue = null;
                throw new ExceptionInInitializerError("Vector element is an invalid type object of " 
                        + o.getClass().getName());
            }
            
        } else { // not a vector, not null
            //get the class of this object
            Class c = inObj.getClass();
          
            //if an array, use the array type of its component type
            if (c.isArray()) {
                // For a primitive array such as int[] the component name is the primitive name
                // "int"; for String[] it is "java.lang.String". Unlike the Vector branch, no size
                // is passed to the data type.
                String classStr = c.getComponentType().getName();
                CIMDataType cdt;
                try {
                    //get data type
                    cdt = CIMDataType.getDataType(classStr);
                    dataType = new CIMDataType(CIMDataType.findArrayType(cdt.getType()));
                    objValue = inObj;
                } catch (CIMException ce) {
                    // A CIMException from the type lookup is rethrown as an Error carrying its
                    // text.
                    throw new ExceptionInInitializerError(ce.toString());                    
                }
              
            } else {      
                //get type of class  
                int k = CIMDataType.findType(inObj);           
                
                //if invalid type
                if (k==0) {
                    // findType returned 0, meaning the class has no CIM type; both fields are
                    // cleared before the throw.
                    objValue = null;
                    dataType = null;
                    throw new ExceptionInInitializerError("Failed to determine CIMDataType of " 
                            +  c.getName());
                }
                dataType = CIMDataType.getPredefinedType(k);
                objValue = inObj;
            }
        }
    }
    
    /** Construct a CIMValue object providing an XML Value Node.<br>
    @param inNode XMLNode containing an XML VALUE, VALUE.KEY, VALUE.ARRAY or VALUE.REFERENCE. The node must be the current node.
    */
    public CIMValue(Node inNode) {
        
        //If empty node or property
        if (inNode == null) {
            // A null node yields a null value, the same as CIMValue(null).
            objValue = null;
            dataType = null;
            return;
        }
        
        XMLNode node = XMLNode.getXMLNode(inNode);
        //get the elements token
        int token = node.getToken();
                
        try {
            //if token is VALUE or VALUE.KEY, get unescaped text as the value
            //the parent node can determine the data type using a different constructor
            if (token == XMLNode.XML_ELEMENT_VALUE || token == XMLNode.XML_ELEMENT_KEYVALUE) {
                // The text is kept as a String with type 9, the type toMOF quotes as a string.
                // Conversion to the property's real type is left to the caller.
                objValue = node.getUnescapeText();
                dataType = CIMDataType.getPredefinedType(9);
            
                //The <VALUE/> tag indicates an empty string. The logic for <VALUE/> needs to be 
                //here since <VALUE> with unescape text is null which could also imply 
                // this was a method value with no IN or OUT parameters.
                //<!ELEMENT VALUE (#PCDATA)> <--- parses to null IF <VALUE> & </VALUE> pairs
                if (token == XMLNode.XML_ELEMENT_VALUE) {
                    // Only VALUE gets an empty string. A VALUE.KEY with no text keeps objValue
                    // null while dataType is set, so isNullValue is false but isEmpty is true.
                    if (objValue == null) {
                        objValue = new String();
                    }
                }
                
                return;    
            }
            
            //if array, create array and copy values.
            if (token == XMLNode.XML_ELEMENT_VALUE_ARRAY) {
                //get array data type is unknown
                Vector<String> v = new Vector();
                
                XMLNode child = node.getChild();
                
                //process all nodes with similar XML elements
                while (child != null) {
                    // Children other than VALUE are skipped. Each element stays an unconverted
                    // String.
                    if (child.getToken() == XMLNode.XML_ELEMENT_VALUE) {
                        v.addElement(child.getUnescapeText());
                    }
                    child = child.getNext();
                }
                
                //set object value, data type is unknown
                objValue = v;
                // Type 29 marks an array whose element type is unknown. No size is given here,
                // unlike CIMValue(Object) with a Vector.
                dataType = CIMDataType.getPredefinedType(29);
                return;
            }
            
            //handle value reference
            if (token == XMLNode.XML_ELEMENT_VALUE_REFERENCE) {

                //go down one node to get the path element
                XMLNode childNode = node.getChild();
                token = childNode.getToken();
                
                CIMObjectPath op;
                
                // Full paths are parsed by CIMObjectPath itself. CLASSNAME sets only the object
                // name, and INSTANCENAME fills the path through XMLClass.
                if (token == XMLNode.XML_ELEMENT_CLASSPATH ||
                    token == XMLNode.XML_ELEMENT_LOCALCLASSPATH ||
                    token == XMLNode.XML_ELEMENT_INSTANCEPATH ||
                    token == XMLNode.XML_ELEMENT_LOCALINSTANCEPATH) {
                    //construct the CIMObjectPath from the path element
                    op = new CIMObjectPath(childNode);
                } else if (token == XMLNode.XML_ELEMENT_CLASSNAME) {
                    op = new CIMObjectPath();
                    op.setObjectName(childNode.mustGetAttribute("Name"));
                } else if (token == XMLNode.XML_ELEMENT_INSTANCENAME) {
                    op = new CIMObjectPath();                    
                    XMLClass.getInstanceName(childNode,op);
                } else {
                    // The catch below turns this into an InstantiationError.
                    throw new CIMException("CIM_ERR_FAILED","Attempting to extract object path");
                }
                
                objValue = op;
                dataType = CIMDataType.getPredefinedType(CIMDataType.REFERENCE);
                return;                
            }            
           
            // InstantiationError is not a CIMException, so it passes through the catch unchanged.
            throw new InstantiationError("Not a value node:" + token);
                     
        } catch (CIMException ce) {
            throw new InstantiationError(ce.toString());
        }
    }
    
    /** Is this value an array?
    @return true if the value is an array
    */
    public boolean isArrayValue() {
        // Call only on a non-null value: dataType is null then and this throws
        // NullPointerException.
        return dataType.isArrayType();
    }
    
    /** Is this value is null, i.e. no value is present? 
    @return true if there is no value
    */
    public boolean isNullValue() {
        // Tests only dataType; see isEmpty for a value that has a type but no object.
        return (dataType == null);
    }
    
    /** Convert to a MOF string.<br>
     * 
    */
    public String toMOF() {
        //check for null values
        if (objValue == null) {
            // A null value writes nothing.
            return "";
        }
        
        // Only a Vector or a plain Java array value takes the array branch below.
        int type = dataType.getType();
        
        //if array
        if ((dataType.isArrayType()) && 
            (objValue instanceof Vector || objValue.getClass().isArray())) {
            
            //cast to a vector, or copy a plain array into one
            Vector vect = new Vector();
            if (objValue instanceof Vector) {
                vect = (Vector)objValue;
            } else {
                for (int i=0; i < Array.getLength(objValue); i++) {
                    vect.addElement(Array.get(objValue, i));
                }
            }
            
            //force to a single entry type
            type = CIMDataType.findSimpleType(type);
            
            //preprend with {
            String ret = new String("{");
            
            //add each entry
            for (int i=0; i < vect.size(); i++) {
                // A comma goes before every entry but the first. For a string array holding a and
                // b the result is {"a","b"}; for integers 1 and 2 it is {1,2}.
                if (i > 0) {
                    ret = ret.concat(",");
                }
                
                // A null entry is written as the MOF null value, without quotes.
                if (vect.elementAt(i) == null) {
                    ret = ret.concat("NULL");
                    continue;
                }
                
                //handle strings
                if (type == 9) {
                    ret = ret.concat("\"");
                }
                
                //get toString
                ret = ret.concat(vect.elementAt(i).toString());
                
                if (type == 9) {
                    ret = ret.concat("\"");
                }
                
            }
            
            //add trailing }            
            ret = ret.concat("}");
            
            //return the mof
            return ret;
        }
        
        String ret = new String();
        
        //handle a scalar
        if (type == 9) {
            ret = ret.concat("\"");
        }
        
        ret = ret.concat(objValue.toString());
        
        if (type == 9) {
            ret = ret.concat("\"");
        }
        
        return ret;
    }
    
    /**
     * Return a string value of the object providing a human readable format.
     * @return string of value. Returns "null" if null
     */
    public String toString() {
        // Returns "null" for a null value or type 0. Type 41 gives the path's text only when the
        // object is a CIMObjectPath, otherwise still "null".
        String retVal = "null";
        
        if (objValue == null ||
            dataType == null ||
            dataType.getType() == 0) {
            return retVal;
        }
        
        int inType = dataType.getType();
        if (inType == CIMDataType.REFERENCE) {            
            //if this is a Object path
            if (objValue instanceof CIMObjectPath) {
                retVal = objValue.toString();
            }
        } else if (dataType.isArrayType()) {
            // A plain Java array is copied into a Vector first. Null elements print as null, e.g.
            // [1, null, 3].
            Vector v = new Vector();
            if (objValue instanceof Vector) {
                v = (Vector)objValue;
            } else {
                for (int i=0; i < Array.getLength(objValue); i++) {
                    v.addElement(Array.get(objValue, i));
                }
            }
            StringBuffer buf = new StringBuffer();
            buf.append("[");
            
            for (int i=0; i<v.size() ; i++) {
                if (v.elementAt(i) != null) {
                    buf.append(v.elementAt(i).toString());
                } else {
                    buf.append("null");
                }
                
                if (i < v.size()-1) {
                    buf.append(", ");
                }
            }
            
            buf.append("]");
            retVal = buf.toString();
        } else {
            retVal = objValue.toString();
        }        
        
        return retVal;
    }
    
    /** Does the stored value equal the specified object?
     * Uses Object.equals on the stored value
    @param obj Object to compare the stored value with
    @return true if the stored value equals the object
    */
    public boolean contains(Object obj) {
        // Compares the whole stored value, not its elements: for a Vector value, passing one
        // element gives false. Throws NullPointerException on a null value.
        return objValue.equals(obj);
    }
    
    /** Is this value empty?
    @return true if the value is null
    */    
    public boolean isEmpty() {
        // Also true when a type is set but no object, as after an empty VALUE.KEY.
        return (dataType == null ||
                 objValue == null);
    }
    
    /** Get the number of elements the value has, as given by the data type.
    @return number of entries. Returns 0 for null value
    */
    public int size() {
        // Taken from the data type, not from the stored object.
        if (dataType == null) {
            return 0;
        }
        return dataType.getSize();
    }
    
    /** Returns the Object value of the current CIMValue Object. The data type is returned by getType.
    @return Internal Object value used to store the CIM value
    */
    public Object getValue() {
        return objValue;
    }
    
    /** Returns the CIMDataType of the present value in the CIMValue
    @return CIMDataType of the current value
    */
    public CIMDataType getType() {
        return dataType;
    }
    
    /** Override of default equals method for class CIMValue. This test the value of the object
     rather than the reference. If they have different data types, it returns false.
    @param obj Object to compare this object to
    */
    public boolean equals(Object obj) {
        // Data type and value must both match; a missing type or object matches only a missing
        // one.
        if (!(obj instanceof CIMValue)) {
            return false;
        }
        
        //convert to a CIMValue
        CIMValue cv = (CIMValue)obj;
        
        return ((cv.dataType == null ? dataType == null : cv.dataType.equals(dataType)) &&
                (cv.objValue == null ? objValue == null : cv.objValue.equals(objValue)));

    }
    
    /** Hash code built from the data type and the value, which equals compares.
    @return the hash code
    */
    public int hashCode() {
        return (dataType == null ? 0 : dataType.hashCode()) * 31 +
               (objValue == null ? 0 : objValue.hashCode());
    }
    
    /**
     * Returns an XML string representing this CIMValue object
     * @return String containing an XML fragment
     */
    public String toXml() throws MalformedURLException {        
        // A null value produces no XML.
        if (objValue == null) {
            return "";
        }
        
        //array types
        if (dataType.isArrayType()) {
            // References cannot be array elements; the checked MalformedURLException is how this
            // method reports it.
            if(dataType.isReferenceType()){
                throw new MalformedURLException("Arrays of references are not valid");
            }
            StringBuffer arrayValues = new StringBuffer("<VALUE.ARRAY>");

            //for Vector objects
            if (objValue instanceof Vector) {
                //convert to a vector
                Vector vect = (Vector)objValue;

                //add each element
                for (int i=0; i < vect.size(); i++) {
                    Object obj = vect.elementAt(i);
                    // A null element is written as an empty VALUE element, so element positions
                    // are kept.
                    if (obj == null) {
                        //apart from Strings should be a null value or invalid XML is produced 
                        arrayValues = arrayValues.append("<VALUE></VALUE>");
                    } else {
                        arrayValues = arrayValues.append("<VALUE>" +  
                            XMLCIM.xmlCIMEscape.XMLEscape(obj.toString())+ "</VALUE>");
                    }
                }

            } else { //passed an array object
                //get length and add all values
                int length = Array.getLength(objValue);
                // Plain Java arrays, including primitive ones, are read through reflection;
                // primitives come back boxed.
                for (int i=0; i< length; i++) {
                    Object ele = Array.get(objValue, i);
                    if (ele == null) {  
                        //apart from Strings should be a null value or invalid XML is produced
                        arrayValues = arrayValues.append("<VALUE></VALUE>");                                    
                    } else {
                        arrayValues = arrayValues.append("<VALUE>" + 
                            XMLCIM.xmlCIMEscape.XMLEscape(ele.toString()) + "</VALUE>");
                    }
                }
            }              
            arrayValues = arrayValues.append("</VALUE.ARRAY>");
            
            return arrayValues.toString();
        } else if (dataType.isReferenceType()) {
            //for references, format as appropriate
            CIMObjectPath refObj = (CIMObjectPath)objValue;
            // The constructors here pair a reference type with a CIMObjectPath. A path without a
            // host is written as a local instance path.
            CIMNameSpace ns = refObj.getFullNameSpace();
            
            //if no hostname, then local
            if (ns.getHost() == null) {
                return ("<VALUE.REFERENCE><LOCALINSTANCEPATH>" + 
                    ns.toXml(true) + refObj.toXml() + "</LOCALINSTANCEPATH></VALUE.REFERENCE>");
            } else {
                return ("<VALUE.REFERENCE><INSTANCEPATH>" + 
                    ns.toXml(false) + refObj.toXml() + "</INSTANCEPATH></VALUE.REFERENCE>");
            }
        } else if (CIMDataType.findType(objValue) == CIMDataType.EMBEDDED_INSTANCE  || 
                   (objValue instanceof org.ralraria.wbem.cim.CIMInstance)) {
            // This text goes in without XML escaping, unlike the scalar case below.
            return "<VALUE>" + objValue.toString() + "</VALUE>";
        }
        
                    
        //must be a scalar primitive type
        return "<VALUE>" + XMLCIM.xmlCIMEscape.XMLEscape(objValue.toString()) + "</VALUE>";
    }
}
