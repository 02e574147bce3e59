package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.net.MalformedURLException;

import org.ralraria.wbemcmd.cimom.CIMOMCast;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;
import org.w3c.dom.Node;

/**
 * A qualifier with its value, on a class, instance, property or parameter.
 */
public class CIMQualifier extends CIMElement implements Cloneable, Serializable {
    static final long serialVersionUID = 4L;

    public static String CIM_QUAL_KEY = "key";

    private CIMValue value = null;
    private CIMDataType type = null;
    private boolean propagated = false;

    /**
     * the flavor attributes as read or set (CIMQualifierType.FLAVORS order), null when absent
     */
    private String[] flavors = new String[CIMQualifierType.FLAVORS.length];

    private CIMQualifier() {
    }

    /**
     * Reads a QUALIFIER element; its VALUE or VALUE.ARRAY is cast to the TYPE.
     */
    public CIMQualifier(Node node) throws CIMException {
        XMLNode qnode = XMLNode.getXMLNode(node).mustElement(XMLNode.XML_ELEMENT_QUALIFIER);
        setName(qnode.mustGetAttribute(XMLParameters.paramName));
        String cimType = qnode.getAttribute(XMLParameters.paramType);
        if (cimType != null)
            type = CIMDataType.getDataType(cimType);
        String prop = qnode.getAttribute(XMLParameters.paramPropagated);
        propagated = (prop != null && prop.equalsIgnoreCase("true"));
        readFlavors(qnode, flavors);

        // Only the first child is read as the value; a QUALIFIER with no child keeps value null.
        XMLNode valueNode = qnode.getChild();
        if (valueNode != null) {
            value = new CIMValue(valueNode);
            if (type != null) {
                // TYPE names the element type even for VALUE.ARRAY, so it is widened to its array
                // type before the cast.
                if (value.isArrayValue())
                    type = new CIMDataType(CIMDataType.findArrayType(type.getType()));
                value = CIMOMCast.castDataType(value, type);
            }
        }
    }

    /**
     * The type comes from the value; flavors stay null and propagated stays false.
     */
    public CIMQualifier(String name, CIMValue value) {
        setName(name);
        setValue(value);
    }

    /**
     * Reads the flavor attributes of a QUALIFIER or QUALIFIER.DECLARATION element.
     */
    static void readFlavors(XMLNode node, String[] flavors) {
        // A missing attribute stores null, which flavorsXml leaves out, so an absent flavor is
        // written back as absent rather than as a default.
        for (int i = 0; i < flavors.length; i++)
            flavors[i] = node.getAttribute(CIMQualifierType.FLAVORS[i]);
    }

    /**
     * @return the flavor attributes that are set, each with a leading space
     */
    static String flavorsXml(String[] flavors) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i] != null)
                text.append(" " + CIMQualifierType.FLAVORS[i] + "=\"" + flavors[i] + "\"");
        }
        return text.toString();
    }

    public CIMValue getValue() {
        return value;
    }

    /**
     * Sets the value; the qualifier takes its type.
     */
    public void setValue(CIMValue value) {
        this.value = value;
        // A null value, or one without a type, keeps the earlier type.
        if (value != null && value.getType() != null)
            type = value.getType();
    }

    public boolean getPropagated() {
        return propagated;
    }

    public void setPropagated(boolean value) {
        propagated = value;
    }

    /**
     * @return Name(value), Name{values} for an array, or the bare name without a value
     */
    public String toMOF() {
        // Both a null and an empty value print the bare name, as in "key".
        if (value == null || value.isEmpty())
            return getName();
        if (value.isArrayValue())
            return getName() + value.toMOF();
        return getName() + "(" + value.toMOF() + ")";
    }

    public String toXml() {
        return toXml(false);
    }

    /**
     * @return the QUALIFIER element, or "" for a propagated qualifier when localOnly
     */
    public String toXml(boolean localOnly) {
        if (localOnly && propagated)
            return "";
        StringBuffer text = new StringBuffer("<QUALIFIER NAME=\"" + getName() + "\"");
        if (type != null)
            text.append(" TYPE=\"" + type.toXml() + "\"");
        if (propagated)
            text.append(" PROPAGATED=\"true\"");
        text.append(flavorsXml(flavors));
        text.append(">");
        if (value != null) {
            try {
                text.append(value.toXml());
            } catch (MalformedURLException e) {
                // a qualifier value is never a reference array
            }
        }
        text.append("</QUALIFIER>");
        return text.toString();
    }

    /**
     * The copy shares the value, which is not changed in place.
     */
    public Object clone() {
        CIMQualifier cq = new CIMQualifier();
        cq.setName(getName());
        cq.value = value;
        cq.type = type;
        cq.propagated = propagated;
        // The copy gets its own flavors array, so writing flavors into one leaves the other as it
        // was.
        cq.flavors = flavors.clone();
        return cq;
    }
}
