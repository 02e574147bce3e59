/*
 * Models one method of a CIM class: its return type, origin class, propagated flag, qualifiers and
 * parameters. The Node constructor fills these from a METHOD element of CIM-XML. clone makes an
 * independent copy of both lists. toMOF and toXml write the method back out, and toXml can leave
 * out propagated methods, qualifiers or the origin class.
 */
package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;
import org.w3c.dom.Node;

/**
 * A method of a CIM class: return type, qualifiers and parameters.
 */
public class CIMMethod extends CIMElement implements Cloneable, Serializable {
    static final long serialVersionUID = 4L;

    private CIMDataType type = null;
    private Vector qualifiers = new Vector();
    private Vector parameters = new Vector();
    private String originClass = null;
    private boolean propagated = false;

    /**
     * Used by clone, so the copy starts with empty lists before they are refilled.
     */
    private CIMMethod() {
    }

    /**
     * Reads a METHOD element: QUALIFIER children, then PARAMETER, PARAMETER.REFERENCE,
     * PARAMETER.ARRAY and PARAMETER.REFARRAY children.
     */
    public CIMMethod(Node node) throws CIMException {
        XMLNode mnode = XMLNode.getXMLNode(node).mustElement(XMLNode.XML_ELEMENT_METHOD);
        setName(mnode.mustGetAttribute(XMLParameters.paramName));
        String cimType = mnode.getAttribute(XMLParameters.paramType);
        // Without a TYPE attribute, type stays null. toMOF then writes "void" and toXml leaves
        // TYPE out.
        if (cimType != null)
            type = CIMDataType.getDataType(cimType);
        originClass = mnode.getAttribute(XMLParameters.paramClassOrigin);
        String prop = mnode.getAttribute(XMLParameters.paramPropagated);
        // Only "true", in any case, sets the flag. A missing attribute or any other text leaves it
        // false.
        propagated = (prop != null && prop.equalsIgnoreCase("true"));

        // mnode is reused as the cursor over the children. Each child that is not a QUALIFIER goes
        // to CIMParameter, so qualifiers and parameters may interleave. Each list keeps document
        // order.
        for (mnode = mnode.getChild(); mnode != null; mnode = mnode.getNext()) {
            if (mnode.getToken() == XMLNode.XML_ELEMENT_QUALIFIER)
                qualifiers.addElement(new CIMQualifier(mnode));
            else
                parameters.addElement(new CIMParameter(mnode));
        }
    }

    /**
     * @return the return type, or null for none
     */
    public CIMDataType getType() {
        return type;
    }

    /**
     * @return the CIMParameter elements
     */
    public Vector getParameters() {
        // Returns the live Vector, so edits by callers change this method.
        return parameters;
    }

    public Vector getQualifiers() {
        return qualifiers;
    }

    /**
     * @return the qualifier of that name, ignoring case, or null
     */
    public CIMQualifier getQualifier(String name) {
        // The scan is linear and the first match wins, so asking for "KEY" finds a qualifier named
        // "key".
        for (int i = 0; i < qualifiers.size(); i++) {
            CIMQualifier cq = (CIMQualifier)qualifiers.elementAt(i);
            if (cq.getName().equalsIgnoreCase(name))
                return cq;
        }
        return null;
    }

    public String getOriginClass() {
        return originClass;
    }

    public void setOriginClass(String originClass) {
        this.originClass = originClass;
    }

    public boolean getPropagated() {
        return propagated;
    }

    public void setPropagated(boolean value) {
        propagated = value;
    }

    /**
     * Qualifiers and parameters are copied one by one.
     */
    public Object clone() {
        // The type object is shared. Qualifiers and parameters are cloned, so editing the copy's
        // lists or elements leaves the original unchanged.
        CIMMethod cm = new CIMMethod();
        cm.setName(getName());
        cm.type = type;
        cm.originClass = originClass;
        cm.propagated = propagated;
        for (int i = 0; i < qualifiers.size(); i++)
            cm.qualifiers.addElement(((CIMQualifier)qualifiers.elementAt(i)).clone());
        for (int i = 0; i < parameters.size(); i++)
            cm.parameters.addElement(((CIMParameter)parameters.elementAt(i)).clone());
        return cm;
    }

    /**
     * @return "[qualifiers]type name(parameters);\n"
     */
    public String toMOF() {
        StringBuffer text = new StringBuffer();
        // The bracket block appears only when there is at least one qualifier.
        if (qualifiers.size() > 0) {
            text.append("[");
            for (int i = 0; i < qualifiers.size(); i++) {
                if (i > 0)
                    text.append(",");
                text.append(((CIMQualifier)qualifiers.elementAt(i)).toMOF());
            }
            text.append("]");
        }
        // With one qualifier and two parameters, the result has the shape "[Q]T name(P1,P2);\n".
        // Each piece comes from that element's own toMOF.
        text.append((type == null ? "void" : type.toMOF()) + " " + getName() + "(");
        for (int i = 0; i < parameters.size(); i++) {
            if (i > 0)
                text.append(",");
            text.append(((CIMParameter)parameters.elementAt(i)).toMOF());
        }
        text.append(");\n");
        return text.toString();
    }

    /**
     * @return the METHOD element, or "" for a propagated method when localOnly
     */
    public String toXml(boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin)
        throws MalformedURLException {
        // A method inherited from a superclass is left out entirely when only local members are
        // wanted.
        if (localOnly && propagated)
            return "";
        StringBuffer text = new StringBuffer("<METHOD NAME=\"" + getName() + "\"");
        if (type != null)
            text.append(" TYPE=\"" + type.toXml() + "\"");
        if (includeClassOrigin && originClass != null)
            text.append(" CLASSORIGIN=\"" + originClass + "\"");
        // PROPAGATED is written whenever it is set, even when includeClassOrigin is false.
        if (propagated)
            text.append(" PROPAGATED=\"true\"");
        text.append(">");
        // Qualifiers are optional, but every parameter is always written through its own toXml.
        if (includeQualifiers) {
            for (int i = 0; i < qualifiers.size(); i++)
                text.append(((CIMQualifier)qualifiers.elementAt(i)).toXml());
        }
        for (int i = 0; i < parameters.size(); i++)
            text.append(((CIMParameter)parameters.elementAt(i)).toXml());
        text.append("</METHOD>");
        return text.toString();
    }
}
