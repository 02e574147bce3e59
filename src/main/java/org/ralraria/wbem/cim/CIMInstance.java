package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.cimom.CIMOMEscape;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;
import org.w3c.dom.Node;

/**
 * CIM model instance element
 *
 */
public class CIMInstance extends CIMElement implements Serializable {
    static final long serialVersionUID = 4L;

    /**
     * namespace name of this instance
     */
    private String namespace = "$$Not$$Set$$";
    
    /**
     * set the namespace of this instance
     */
    public void setNameSpace(String nameSpace) {
        namespace = nameSpace;
    }

    /**
     * return the namespace of this instance
     */
    public String getNameSpace() {
        return namespace;
    }

    /**
     * key value pairs
     */
    private Vector keys = null;

    /**
     * the name of the owning class for this instance
     */
    private String owningClassName = null;

    /**
     * The properties making up the instance
     */
    private Vector properties = new Vector();

    /**
     * any qualifiers that apply
     */
    private Vector qualifiers = new Vector();

    /**
     * Alias name for the class qualifier
     */
    private String aliasName = null;

    /**
     * simple constructor
     */
    public CIMInstance(){
        super();
    }

    public CIMInstance(String name) {
        super();
        setName(name);
    }

    /**
     * Construct an instance from an XML representation
     * @param node the XML representation of the instance
     */
    public CIMInstance(Node node) {
        XMLNode result = XMLNode.getXMLNode(node);
        // Only an INSTANCE element is accepted; any other token ends construction with an
        // InstantiationError rather than a checked exception.
        if (result.getToken() != XMLNode.XML_ELEMENT_INSTANCE) {
            throw new InstantiationError("Not an instance node");
        }
        try {
            String inClassName;
            inClassName = result.mustGetAttribute(XMLParameters.classParamName);
            setClassName(inClassName);
            // Children are read in a fixed order: all leading QUALIFIER elements first, then
            // PROPERTY, PROPERTY.ARRAY or PROPERTY.REFERENCE elements. A qualifier that follows a
            // property is not read.
            result = result.getChild();

            // now get any qualifiers

            while (result != null &&
                   result.getToken() == XMLNode.XML_ELEMENT_QUALIFIER) {
                qualifiers.addElement(new CIMQualifier(result));
                result = result.getNext();
            }
            // have a controlled drop through here.

            while (result != null) {
                int token = result.getToken();
                // The first child that is not a property element stops the scan; it and any
                // siblings after it are ignored.
                if ((token != XMLNode.XML_ELEMENT_PROPERTY) &&
                    (token != XMLNode.XML_ELEMENT_PROPERTY_ARRAY) &&
                    (token != XMLNode.XML_ELEMENT_PROPERTY_REF))
                    break;

                CIMProperty cp = new CIMProperty(result);

                // A property whose qualifier list carries "key", or a reference, as in
                // getKeyValuePairs, is registered as a key while parsing, so getKeyValuePairs
                // returns these without a rescan.
                if (cp.getQualifier("key") != null || cp.isReference()) {
                    addKey(cp);
                }

                properties.addElement(cp);
                result = result.getNext();
            }
        } catch (CIMException ce) {
            // Parse failures are rethrown as an InstantiationError, so callers of this constructor
            // see no checked CIMException.
            throw new InstantiationError(ce.toString());
        }
    }

    /**
     * Construct an CIM Instance from 2 XML representations
     * @param iNode An instance node
     * @param inNode An instance name node
     */

    public CIMInstance(Node iNode, Node inNode) throws CIMException {
        XMLNode instanceNode = XMLNode.getXMLNode(iNode);
        XMLNode instanceNameNode = XMLNode.getXMLNode(inNode);
        if (instanceNode.getToken() != XMLNode.XML_ELEMENT_INSTANCE) {
            throw new InstantiationError("Not an instance node");
        }

        try {
            String inClassName;
            inClassName = instanceNode.mustGetAttribute(XMLParameters.classParamName);
            setClassName(inClassName);
            instanceNode = instanceNode.getChild();

            // now get any qualifiers

            while (instanceNode != null && instanceNode.getToken() ==
                    XMLNode.XML_ELEMENT_QUALIFIER) {
                qualifiers.addElement(new CIMQualifier(instanceNode));
                instanceNode = instanceNode.getNext();
            }
            // have a controlled drop through here.
            CIMProperty cp = null;
            while (instanceNode != null){
                int token = instanceNode.getToken();
                if ( (token != XMLNode.XML_ELEMENT_PROPERTY) &&
                         (token != XMLNode.XML_ELEMENT_PROPERTY_ARRAY) &&
                         (token != XMLNode.XML_ELEMENT_PROPERTY_REF))
                    break;
                // Unlike the single-node constructor, key qualifiers are not checked here; keys
                // come only from the instance name node below.
                cp = new CIMProperty(instanceNode);
                properties.addElement(cp);
                instanceNode = instanceNode.getNext();
            }
        } catch (CIMException ce) {
            throw new InstantiationError(ce.toString());
        }

        // now handle the instance name
        XMLNode keyValNode = null, nextNode = instanceNameNode.getChild();
        String keyName = null;
        CIMValue cimVal = null;
        CIMProperty cp = null;
        while (nextNode != null){
            int token = nextNode.getToken();
            if (token != XMLNode.XML_ELEMENT_KEYBINDING)
                break;
            keyName = nextNode.getAttribute("Name");
            keyValNode = nextNode.getChild();
            // A KEYBINDING with no child makes keyValNode null, so getToken here fails with a
            // NullPointerException rather than the CIMException below.
            token = keyValNode.getToken();
            if ((token != XMLNode.XML_ELEMENT_KEYVALUE)
                && (token != XMLNode.XML_ELEMENT_VALUE_REFERENCE)) {
                throw new CIMException(
                    "CIM_ERR_FAILED", "Missing keyvalue/value reference element in object");
            }
            cimVal = new CIMValue(keyValNode);
            // Key properties built here are added to keys but not to properties, so they appear in
            // getCIMObjectPath and not in toXml or toMOF.
            cp = new CIMProperty(keyName,cimVal);
            addKey(cp);
            nextNode = nextNode.getNext();
        }
    }

    /**
     * overridden the toString() operator.
     *
     * @returns the instance in a string
     */
    @Override
	public String toString() {
        StringBuffer temp = new StringBuffer("instance of " + owningClassName + " {\n");
        for (int i = 0; i < properties.size(); i++) {
            CIMProperty cp = (CIMProperty)properties.elementAt(i);
            CIMValue val = cp.getValue();
            String outVal;
            if (val == null)
                outVal = "null";
            else
                outVal = val.toString();
            temp.append(cp.getName() + " = " + outVal + ";\n");
        }
        temp.append("}\n");
        return temp.toString();
    }

    /**
     * Generate MOF text for the instance.
     * @return MOF representation of this CIM Instance
     */
    public String toMOF() {
        String ret = new String();

        if (qualifiers.size() != 0) {
            ret = ret.concat("[\n");
            for (int i = 0; i < qualifiers.size(); i++) {
                // Qualifiers are joined with a comma and no newline, for example "[\nQ1,Q2]\n".
                if (i > 0)
                    ret = ret.concat(",");

                ret = ret.concat(((CIMQualifier)
                                  qualifiers.
                                  elementAt(i)).
                                 toMOF());
            }
            ret = ret.concat("]\n");
        }
        ret = ret.concat("INSTANCE OF ");
        ret = ret.concat(owningClassName);
        if (aliasName != null) {
            ret = ret.concat(" AS ");
            ret = ret.concat(aliasName);
        }

        ret = ret.concat("\n{\n");
        for (int i = 0; i < properties.size(); i++) {
            ret = ret.concat(((CIMProperty)
                              properties.elementAt(i)).
                             toMOF());
        }
        ret = ret.concat("};\n");
        return ret;
    }

    /**
     * returns the name of the owning class
     *
     * @returns the classname
     */
    public String getClassName() {
        return owningClassName;
    }

    /**
     * sets the name of the owning class
     *
     * @param iclassName the class name to applly to the instance
     */
    public void setClassName(String iclassName) {
        owningClassName = iclassName;
    }

    /**
     * returns the list of qualifiers on the CIM Instance
     *
     * @returns the list of qualifiers as a java Vector
     */
    public Vector getQualifiers() {
        return qualifiers;
    }

    /**
     * Applies a list of qualifiers to the class.
     *
     * @param table a vector that MUST contain CIM Qualifier elements.
     */
    public void setQualifiers(Vector table) {
        int tsize = table.size();
        for (int i = 0; i < tsize; i++) {
            if (! (table.elementAt(i) instanceof CIMQualifier))
                return;
        }

        // The caller's vector is kept, so later changes to it show through getQualifiers. A vector
        // with any non-qualifier element is rejected silently.
        qualifiers = table; // the vector is shared, not copied
    }

    /**
     * Return the properties associated with the instance
     *
     * @returns avector of type elements
     */
    public Vector getProperties() {
        return properties;
    }

    /**
     * Set the property list for the instance
     *
     * @param itable - the vector to replace the existing table
     */
    public void setProperties(Vector itable) {

        int tsize = itable.size();
        properties = new Vector();

        for (int i = 0; i < tsize; i++) {
            // Each property is cloned, so later changes to the caller's vector or its properties
            // do not reach this instance.
            properties.addElement(((CIMProperty)itable.elementAt(i)).clone());
        }
        // Dropping the cached keys makes getKeyValuePairs rebuild them from the new properties on
        // its next call.
        keys = null; // now recalculate the key values if needed

    }

    /**
     * This fetches a property by only using and name and originclass.
     *
     * @param name The name of the property
     * @param originClass the origin class to apply (must be valid)
     *
     * @returns a property in the format elementData
     */
    public CIMProperty getProperty(String name, String originClass) {
        int tsize = properties.size();
        if (name == null || originClass == null)
            return null;

        for (int i = 0; i < tsize; i++) {
            CIMProperty cp = (CIMProperty)
                             properties.elementAt(i);

            if (originClass.equalsIgnoreCase(cp.getOriginClass())) {
                if (name.equalsIgnoreCase(cp.getName())) {
                    return cp;
                    // perfect match
                }
            }
        }
        return null;
    }

    /**
     * Allows us to fetch an element ignoring the local/elattor flags
     *
     * @param propertyName The name of the property to return
     *
     * @returns the property of the instance or null
     */
    public CIMProperty getProperty(String propertyName) {
        if (propertyName == null)
            return null;

        int tsize = properties.size();
        for (int i = 0; i < tsize; i++) {
            CIMProperty cp =
                    (CIMProperty) properties.elementAt(i);

            String pname = cp.getName();
            if (pname != null) {
                if (propertyName.equalsIgnoreCase(pname))
                    return cp;
            }
        }
        return null;

    }

    /**
     * Returns the current alias for the instance element.
     *
     * @returns the name of the alias name
     */
    public String getAlias() {
        return aliasName;
    }

    /**
     * Sets the alias name of the instance element
     *
     * @param ialiasName the new alias name of the element
     */
    public void setAlias(String ialiasName) {
        if (ialiasName != null)
            aliasName = new String(ialiasName);
        else
            aliasName = null;
    }

    /**
     * Returns the instance name for the instance element
     *
     * @returns the instance name
     */

    public String getName() {

        // A name set explicitly or built on an earlier call is returned as is. A generated name is
        // cached and is not rebuilt when properties change later.
        String retString = super.getName();
        if (retString == null) {
            // no name yet, build it from the key and reference properties

            boolean hasdone = false;

            // For class "C" with key "Id" = 3 and reference "R" = "p", the result is C.Id=3,R="p".
            // Only reference values are quoted and escaped.
            retString = owningClassName + ".";
            for (int i = 0; i < properties.size(); i++) {
                CIMProperty cp =
                        (CIMProperty) properties.elementAt(i);

                if (cp.getType().isReferenceType()) {

                    if (hasdone) {
                        retString = retString.concat(",");
                    }

                    CIMValue cv = cp.getValue();
                    // One reference property with no value gives a null name, and nothing is
                    // cached in that case.
                    if (cv == null)
                        return null;

                    retString = retString.concat(cp.getName() + "=\"" + CIMOMEscape.escape(cv.getValue().toString()) +
                                                 "\"");
                    hasdone = true;
                } else {
                    Vector cv = cp.getQualifiers();
                    for (int j = 0; j < cv.size(); j++) {
                        CIMQualifier cq = (CIMQualifier)cv.elementAt(j);
                        if (cq.getName().equalsIgnoreCase(CIMQualifier.CIM_QUAL_KEY)) {
// ok this is a key.
                            if (hasdone) {
                                retString = retString.concat(",");
                            }
                            retString = retString.concat(cp.getName() + "=" + cp.getValue());
                            hasdone = true;
                        }
                    }
                }
            }
            super.setName(retString);
        }

        return retString;
    }

    /**
     * Returns the intance key valyes (eleatives etc)
     *
     * @ returns the key values for the instance
     */
    public Vector getKeyValuePairs() {
        // The cached vector is returned as is, so keys added through addKey or the constructors
        // hide any key properties added since.
        if (keys != null) {
            return keys;
        }

        keys = new Vector();
        int tsize = properties.size();
        for (int i = 0; i < tsize; i++) {
            CIMProperty cp =
                    (CIMProperty) properties.elementAt(i);

            if (cp.getQualifier("key") != null) {
                addKey(cp);
            }
            else {
                // Reference-typed properties count as keys even without a key qualifier, matching
                // how getName builds the instance name.
                if (cp.getType().isReferenceType()) {
                    addKey(cp);
                }
            }

        }
        return keys;
    }

    /**
     * Update individuial properties in the instance eelement
     *
     * @ param v the propewrties to apply to the instance.
     */
    public void updatePropertyValues(Vector v) {
        int tsize = v.size();

        for (int i = 0; i < tsize; i++) {
            updatePropertyValue((CIMProperty) v.elementAt(i));
        }
    }

    /**
     * Update an individual propert
     * @param pe the property to update in the instance element
     */
    public void updatePropertyValue(CIMProperty pe) {
        String name = pe.getName();

        int tsize = properties.size();

        for (int i = 0; i < tsize; i++) {
            CIMProperty cp =
                    (CIMProperty) properties.elementAt(i);

            String rname = cp.getName();
            if (rname != null) {
                // Only the first property with a matching name, ignoring case, is updated. A name
                // that matches no property is ignored silently.
                if (rname.equalsIgnoreCase(name)) {
                    cp.setValue(pe.getValue());
                    // Dropping the cache makes the next getKeyValuePairs call rebuild the keys
                    // with the new value.
                    if (keys != null && cp.getQualifier("key") != null)
                        keys = null; // indicate keys have changed
                    return;
                }
            }
        }
    }

    /**
     * sets the value of a property. creates it if it does not exiset
     *
     * @param name the name of the property to set
     * @param cv the CIM Value to use in the property
     */

    public void setProperty(String name, CIMValue cv) {
        int tsize = properties.size();

        for (int i = 0; i < tsize; i++) {
            CIMProperty cp =
                    (CIMProperty) properties.elementAt(i);

            String rname = cp.getName();
            if (rname != null) {
                if (rname.equalsIgnoreCase(name)) {
                    if (keys != null && (cp.getQualifier("key") != null)) {
                        keys = null; // key set null
                    }
                    cp.setValue(cv);
                    return;
                }
            }
        }

        // Create a new property then
        CIMProperty cp = new CIMProperty();
        cp.setName(name);
        cp.setValue(cv);
        // cv must not be null here, because its type is read to type the new property.
        cp.setType(cv.getType());

        properties.addElement(cp);
        // A freshly created property has no qualifiers set here, so this check normally leaves the
        // key cache alone.
        if (cp.getQualifier("key") != null)
            keys = null; // key set null
    }

    /**
     * Returns the instance in XML, without an instance path
     *
     * @ returns the instance as an XML string
     */
    public String toXml() throws MalformedURLException {
        return toXml(null, false, true, true, null);
    }

    public String toXml(CIMObjectPath cop) throws MalformedURLException {
        return toXml(cop, false, true, true, null);
    }

    public String toXml(CIMObjectPath cop, boolean localOnly,
                        boolean includeQualifiers,
                        boolean includeClassOrigin, String[] propertyList) throws
            MalformedURLException {
        StringBuffer text;
        if (cop != null) {
            CIMNameSpace ns = cop.getFullNameSpace();
            text =
                    new StringBuffer("<INSTANCEPATH>" + ns.toXml(false) + cop.toXml() + "</INSTANCEPATH>");
        }
        else {
            text = new StringBuffer();
        }
        // The path prefix is built before this check, but a missing class name still fails the
        // whole call.
        if (owningClassName == null) {
            throw new MalformedURLException("instance has no class name");
        }

        text = text.append("<INSTANCE CLASSNAME=\"" + owningClassName + "\">");

        if (includeQualifiers && qualifiers != null) {
            for (int i = 0; i < qualifiers.size(); i++) {
                CIMQualifier qual = (CIMQualifier)qualifiers.elementAt(i);
                text = text.append(qual.toXml(localOnly));
            }
        }

        if (properties != null) {
            for (int i = 0; i < properties.size(); i++) {
                CIMProperty prop = (CIMProperty)properties.elementAt(i);

                // With a property list, only properties whose names match an entry, ignoring case,
                // are written. A null list writes all properties and an empty list writes none.
                if (propertyList != null) {
                    String pName = prop.getName();
                    int j;
                    for (j = 0; j < propertyList.length; j++) {
                        if (pName.equalsIgnoreCase(propertyList[j])) {
                            break;
                        }
                    }

                    if (j == propertyList.length) {
                        continue;
                    }
                }
                text = text.append(prop.toXml(localOnly, includeQualifiers,
                                              includeClassOrigin));
            }
        }
        text = text.append("</INSTANCE>");
        return text.toString();
    }

    /**
     * Creates a copy of this instance that contains only the properties
     * whose origin class is the owning class.
     *
     * @returns a new instance containing only local elements
     */

    public CIMInstance localElements() {
        CIMInstance ci = new CIMInstance();
        ci.owningClassName = owningClassName;
        ci.aliasName = aliasName;
        if (qualifiers != null)
            ci.setQualifiers(qualifiers);

        if (properties != null) {
            for (int i = 0; i < properties.size(); i++) {
                CIMProperty prop = (CIMProperty)properties.elementAt(i);
                // A property with a null origin class is not local. The copy shares this
                // instance's qualifier vector.
                if (prop.getOriginClass() != null
                    && prop.getOriginClass().equalsIgnoreCase(owningClassName)) {
                    ci.properties.addElement(prop.clone());
                }
            }
        }
        return ci;

    }
    /**
     * Filters the properties of this instance in place, removing those
     * not in the filter list, and records the key properties.
     *
     * @param propertyList the list of properties to retain
     * @param includeQualifiers - true to retain qualifiers on the properties.
     * @param includeClassOrigin - true to retain class origin elements
     *
     */
    public void filterAndChangeKeyProperties(String[] propertyList,
                                             boolean includeQualifiers,
                                             boolean includeClassOrigin) {
        if (this.properties != null) {
            for (int i = 0; i < this.properties.size(); i++) {
                CIMProperty prop = (CIMProperty)properties.elementAt(i);

                // Every key property is registered in keys before filtering, so keys can still
                // name properties that the list removes.
                if (prop.getQualifier("key") != null) {
                    addKey(prop);
                }

                if (propertyList != null) {
                    String pName = prop.getName();
                    int j;
                    for (j = 0; j < propertyList.length; j++) {
                        if (pName.equalsIgnoreCase(propertyList[j])) {
                            break;
                        }
                    }

                    if (j == propertyList.length) {
                        // Stepping i back after removal keeps the next element from being skipped.
                        properties.removeElementAt(i--);
                        continue;
                    }
                }
                properties.setElementAt(prop.clone(includeQualifiers,
                                                    includeClassOrigin),
                                         i);
            }
        }
    }

    public CIMInstance filterProperties(String[] propertyList,
                               boolean includeQualifiers,
                               boolean includeClassOrigin) {
        CIMInstance ci = new CIMInstance();
        ci.owningClassName = owningClassName;
        ci.aliasName = aliasName;
        // The copy starts with a copy of this instance's key vector, so ci.addKey below does not
        // add to this instance's keys.
        ci.keys = (keys == null) ? null : (Vector)keys.clone();
        ci.setNameSpace(namespace);

        if (includeQualifiers && qualifiers != null) {
            ci.setQualifiers(qualifiers);
        }

        if (properties != null) {
            for (int i = 0; i < properties.size(); i++) {
                CIMProperty prop = (CIMProperty)properties.elementAt(i);

                if (prop.getQualifier("key") != null) {
                    ci.addKey(prop);
                }

                if (propertyList != null) {
                    String pName = prop.getName();
                    int j;
                    for (j = 0; j < propertyList.length; j++) {
                        if (pName.equalsIgnoreCase(propertyList[j])) {
                            break;
                        }
                    }

                    if (j == propertyList.length) {
                        continue;
                    }
                }

                ci.properties.addElement(prop.clone(includeQualifiers,
                        includeClassOrigin));
            }
        }
        return ci;

    }

    /**
     * This method takes a property and adds it to the key list if not
     *
     * already in the list.
     *
     * @param prop property to add
     */

    public void addKey(CIMProperty prop) {
        if (keys == null) {
            keys = new Vector();
        }
        // A key of the same name is a duplicate, also when it is another object (a clone).
        for (int i = 0; i < keys.size(); i++) {
            if (((CIMProperty)keys.elementAt(i)).getName().equalsIgnoreCase(prop.getName())) {
                return;
            }
        }
        keys.addElement(prop);
    }

    public CIMObjectPath getCIMObjectPath() throws CIMException {

      CIMObjectPath cop = new CIMObjectPath(this.getClassName(),this.getNameSpace());

      // This local shadows the field. Calling getKeyValuePairs builds the key list if nothing has
      // cached it yet.
      Vector keys = this.getKeyValuePairs();

      // Check to see if there are any keys
      if(keys.size() == 0){
          // An instance with no key or reference properties has no object path.
          throw new CIMInstanceException(CIMInstanceException.CIM_ERR_MISSING_KEY);
      }

      for(int i=0; i<keys.size(); i++){

          CIMProperty property = (CIMProperty)keys.elementAt(i);
          cop.addKey(property.getName(), property.getValue());

      }

      return cop;
    }

    private String hostName = "$$Not$$Set$$";

    public void setHost(String host) {
       hostName = host;
    }

    public String getHost() {
       return hostName;
    }
}
