package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;
import org.w3c.dom.Node;

/**
 * CIM model class element. A class holds its own properties and methods and the inherited ones,
 * which are propagated and carry the class that declared them as their origin.
 */
public class CIMClass extends CIMElement implements Cloneable, Serializable {
    static final long serialVersionUID = 4L;

    private String superClass = null;
    private Vector qualifiers = new Vector();
    private Vector properties = new Vector();
    private Vector methods = new Vector();

    public CIMClass() {
    }

    /**
     * Construct a class from its CLASS element: NAME, SUPERCLASS, then QUALIFIER, PROPERTY,
     * PROPERTY.ARRAY, PROPERTY.REFERENCE and METHOD children. A bad element is reported as an
     * InstantiationError.
     */
    public CIMClass(Node node) {
        XMLNode cnode = XMLNode.getXMLNode(node);
        try {
            cnode.mustElement(XMLNode.XML_ELEMENT_CLASS);
            setName(cnode.mustGetAttribute(XMLParameters.paramName));
            superClass = cnode.getAttribute("SUPERCLASS");
            // Children are kept in document order within each list.
            for (cnode = cnode.getChild(); cnode != null; cnode = cnode.getNext()) {
                int token = cnode.getToken();
                if (token == XMLNode.XML_ELEMENT_QUALIFIER)
                    qualifiers.addElement(new CIMQualifier(cnode));
                else if (token == XMLNode.XML_ELEMENT_METHOD)
                    methods.addElement(new CIMMethod(cnode));
                else
                    properties.addElement(new CIMProperty(cnode));
            }
        } catch (CIMException ce) {
            // An Error, not an Exception, so callers catching Exception do not see it.
            throw new InstantiationError(ce.toString());
        }
    }

    /**
     * @return the superclass name, or null when there is none
     */
    public String getSuperClass() {
        return superClass;
    }

    public void setSuperClass(String superClass) {
        this.superClass = superClass;
    }

    /**
     * @return the CIMProperty elements, own and inherited
     */
    public Vector getProperties() {
        // This is the class's own vector; changes to it change the class.
        return properties;
    }

    /**
     * @return the property of that name, ignoring case, or null
     */
    public CIMProperty getProperty(String name) {
        for (int i = 0; i < properties.size(); i++) {
            CIMProperty cp = (CIMProperty)properties.elementAt(i);
            // The first match wins, so a later name differing only in case is never found.
            if (cp.getName().equalsIgnoreCase(name))
                return cp;
        }
        return null;
    }

    public void addProperty(CIMProperty cp) {
        // No duplicate check; getProperty then finds only the first.
        properties.addElement(cp);
    }

    public Vector getQualifiers() {
        return qualifiers;
    }

    /**
     * @return the qualifier of that name, ignoring case, or null
     */
    public CIMQualifier getQualifier(String name) {
        for (int i = 0; i < qualifiers.size(); i++) {
            CIMQualifier cq = (CIMQualifier)qualifiers.elementAt(i);
            if (cq.getName().equalsIgnoreCase(name))
                return cq;
        }
        return null;
    }

    public void addQualifier(CIMQualifier cq) {
        qualifiers.addElement(cq);
    }

    public Vector getMethods() {
        return methods;
    }

    /**
     * @return the method of that name, ignoring case, or null
     */
    public CIMMethod getMethod(String name) {
        for (int i = 0; i < methods.size(); i++) {
            CIMMethod cm = (CIMMethod)methods.elementAt(i);
            if (cm.getName().equalsIgnoreCase(name))
                return cm;
        }
        return null;
    }

    public void addMethod(CIMMethod cm) {
        methods.addElement(cm);
    }

    /**
     * @return the key properties
     */
    public Vector getKeys() {
        // A new vector each call, in property order.
        Vector keys = new Vector();
        for (int i = 0; i < properties.size(); i++) {
            CIMProperty cp = (CIMProperty)properties.elementAt(i);
            if (cp.isKey())
                keys.addElement(cp);
        }
        return keys;
    }

    /**
     * @return true when the Association qualifier is true
     */
    public boolean isAssociation() {
        CIMQualifier cq = getQualifier("Association");
        // The value is compared as text, so both Boolean.TRUE and "true" count.
        return cq != null && cq.getValue() != null && cq.getValue().getValue() != null
               && cq.getValue().getValue().toString().equalsIgnoreCase("true");
    }

    /**
     * @return a new instance of this class holding copies of its properties, with their
     * qualifiers and default values
     */
    public CIMInstance newInstance() {
        CIMInstance ci = new CIMInstance();
        ci.setClassName(getName());
        ci.setProperties(properties);
        return ci;
    }

    /**
     * A filtered copy of the class.
     *
     * @param propertyList the properties to keep, null for all
     * @param keepKeys true to keep every key property, with its qualifiers, whatever the list
     * and localOnly say
     * @param localOnly true to leave out propagated properties and methods
     */
    public CIMClass filterProperties(String[] propertyList, boolean includeQualifiers,
                                     boolean includeClassOrigin, boolean keepKeys,
                                     boolean localOnly) {
        CIMClass cc = new CIMClass();
        cc.setName(getName());
        cc.superClass = superClass;
        if (includeQualifiers) {
            for (int i = 0; i < qualifiers.size(); i++)
                cc.qualifiers.addElement(((CIMQualifier)qualifiers.elementAt(i)).clone());
        }
        for (int i = 0; i < properties.size(); i++) {
            CIMProperty cp = (CIMProperty)properties.elementAt(i);
            // keepKeys is checked first, so a propagated key survives localOnly. It is fully
            // cloned even when includeQualifiers is false.
            if (keepKeys && cp.isKey())
                cc.properties.addElement(cp.clone());
            else if (!(localOnly && cp.getPropagated()) && inList(cp.getName(), propertyList))
                cc.properties.addElement(cp.clone(includeQualifiers, includeClassOrigin));
        }
        // Methods ignore propertyList and are always cloned whole.
        for (int i = 0; i < methods.size(); i++) {
            CIMMethod cm = (CIMMethod)methods.elementAt(i);
            if (!(localOnly && cm.getPropagated()))
                cc.methods.addElement(cm.clone());
        }
        return cc;
    }

    /**
     * @return true when list is null or holds name, ignoring case
     */
    private static boolean inList(String name, String[] list) {
        // A null list means all; an empty array means none.
        if (list == null)
            return true;
        for (int i = 0; i < list.length; i++) {
            if (name.equalsIgnoreCase(list[i]))
                return true;
        }
        return false;
    }

    /**
     * @return the whole CLASS element, with class origins
     */
    public String toXml(boolean includeQualifiers) throws MalformedURLException {
        // Unlike the overload below, this passes MalformedURLException on to the caller.
        return xml(false, includeQualifiers, true, null);
    }

    /**
     * @return the CLASS element; a property list leaves out the properties it does not name.
     * A class that cannot be written (a property without name or type) gives an
     * IllegalStateException.
     */
    public String toXml(boolean localOnly, boolean includeQualifiers,
                        boolean includeClassOrigin, String[] propertyList) {
        try {
            return xml(localOnly, includeQualifiers, includeClassOrigin, propertyList);
        } catch (MalformedURLException e) {
            // Turns the checked exception into an unchecked one that names the class.
            throw new IllegalStateException("Class " + getName() + ": " + e.getMessage());
        }
    }

    private String xml(boolean localOnly, boolean includeQualifiers,
                       boolean includeClassOrigin, String[] propertyList)
        throws MalformedURLException {
        StringBuffer text = new StringBuffer("<CLASS NAME=\"" + getName() + "\"");
        if (superClass != null)
            text.append(" SUPERCLASS=\"" + superClass + "\"");
        text.append(">");
        if (includeQualifiers) {
            for (int i = 0; i < qualifiers.size(); i++)
                text.append(((CIMQualifier)qualifiers.elementAt(i)).toXml(localOnly));
        }
        for (int i = 0; i < properties.size(); i++) {
            CIMProperty cp = (CIMProperty)properties.elementAt(i);
            // Here keys are not kept on their own. For example, the list {"SizeMB"} on
            // Example_Disk leaves out the key Name.
            if (inList(cp.getName(), propertyList))
                text.append(cp.toXml(localOnly, includeQualifiers, includeClassOrigin));
        }
        // Methods are written even when a property list is given.
        for (int i = 0; i < methods.size(); i++) {
            text.append(((CIMMethod)methods.elementAt(i)).toXml(localOnly, includeQualifiers,
                                                                includeClassOrigin));
        }
        text.append("</CLASS>");
        return text.toString();
    }

    /**
     * @return "[qualifiers]\nclass Name : SuperClass\n{\n...};\n"
     */
    public String toMOF() {
        StringBuffer text = new StringBuffer();
        // The bracket block appears only when there are qualifiers, for example "[Q1,Q2]\n".
        if (qualifiers.size() > 0) {
            text.append("[");
            for (int i = 0; i < qualifiers.size(); i++) {
                if (i > 0)
                    text.append(",");
                text.append(((CIMQualifier)qualifiers.elementAt(i)).toMOF());
            }
            text.append("]\n");
        }
        text.append("class " + getName());
        if (superClass != null)
            text.append(" : " + superClass);
        text.append("\n{\n");
        for (int i = 0; i < properties.size(); i++)
            text.append(((CIMProperty)properties.elementAt(i)).toMOF());
        for (int i = 0; i < methods.size(); i++)
            text.append(((CIMMethod)methods.elementAt(i)).toMOF());
        text.append("};\n");
        return text.toString();
    }

    /**
     * A copy whose qualifier, property and method lists and their elements are new.
     */
    public Object clone() {
        // A null list and localOnly false let every property through, so keepKeys false drops
        // nothing.
        return filterProperties(null, true, true, false, false);
    }
}
