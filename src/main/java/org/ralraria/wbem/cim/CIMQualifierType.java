package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Vector;

/**
 * A qualifier declaration (QUALIFIER.DECLARATION): name, type, default value, scope and flavors.
 */
public class CIMQualifierType implements Serializable {
    static final long serialVersionUID = 4L;

    /**
     * the flavor attributes of QUALIFIER and QUALIFIER.DECLARATION (DSP0201)
     */
    public static final String[] FLAVORS = { "OVERRIDABLE", "TOSUBCLASS", "TOINSTANCE",
                                             "TRANSLATABLE" };

    /**
     * the attributes of SCOPE (DSP0201), in the order they are written
     */
    public static final String[] SCOPES = { "CLASS", "ASSOCIATION", "REFERENCE", "PROPERTY",
                                            "METHOD", "PARAMETER", "INDICATION" };

    private String name = null;
    private CIMDataType type = null;
    private CIMValue value = null;
    private Vector scopes = new Vector();
    /**
     * Indexed like FLAVORS; a null entry is left out of the XML.
     */
    private String[] flavors = new String[FLAVORS.length];

    public CIMQualifierType() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the type; an array type for an ISARRAY declaration
     */
    public CIMDataType getType() {
        return type;
    }

    public void setType(CIMDataType type) {
        this.type = type;
    }

    /**
     * @return the default value, or null
     */
    public CIMValue getValue() {
        return value;
    }

    public void setValue(CIMValue value) {
        this.value = value;
    }

    /**
     * Adds a scope, one of SCOPES (case is ignored).
     */
    public void addScope(String scope) {
        for (int i = 0; i < SCOPES.length; i++) {
            // Unknown names are ignored and a repeat adds nothing; the canonical upper-case name
            // is stored, so "property" is kept as "PROPERTY".
            if (SCOPES[i].equalsIgnoreCase(scope) && !scopes.contains(SCOPES[i]))
                scopes.addElement(SCOPES[i]);
        }
    }

    /**
     * Sets a flavor attribute, one of FLAVORS (case is ignored), to its text ("true", "false").
     */
    public void setFlavor(String flavor, String text) {
        for (int i = 0; i < FLAVORS.length; i++) {
            // Unknown flavors are ignored and a later call overwrites an earlier one; null text
            // removes the attribute from the XML.
            if (FLAVORS[i].equalsIgnoreCase(flavor))
                flavors[i] = text;
        }
    }

    public String toXml() {
        StringBuffer text = new StringBuffer("<QUALIFIER.DECLARATION NAME=\"" + name + "\"");
        if (type != null) {
            text.append(" TYPE=\"" + type.toXml() + "\"");
            if (type.isArrayType()) {
                text.append(" ISARRAY=\"true\"");
                // A size of -1 writes no ARRAYSIZE.
                if (type.getSize() != -1)
                    text.append(" ARRAYSIZE=\"" + type.getSize() + "\"");
            }
        }
        text.append(CIMQualifier.flavorsXml(flavors));
        text.append(">");
        if (!scopes.isEmpty()) {
            text.append("<SCOPE");
            // Scopes are written in SCOPES order, not the order they were added, so the output is
            // the same however they were added.
            for (int i = 0; i < SCOPES.length; i++) {
                if (scopes.contains(SCOPES[i]))
                    text.append(" " + SCOPES[i] + "=\"true\"");
            }
            text.append("/>");
        }
        if (value != null) {
            try {
                text.append(value.toXml());
            } catch (MalformedURLException e) {
                // a qualifier value is never a reference array
            }
        }
        text.append("</QUALIFIER.DECLARATION>");
        return text.toString();
    }
}
