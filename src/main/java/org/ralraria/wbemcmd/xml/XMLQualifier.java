/*
 * Reads a QUALIFIER.DECLARATION element into a CIMQualifierType and fetches the QualifierName
 * parameter of a request. Both helpers are static, so the qualifier operations built on this class
 * call them without an instance.
 */
package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.cimom.CIMOMCast;

/**
 * Base of the qualifier declaration operations.
 */
public abstract class XMLQualifier extends XMLClass {

    public XMLQualifier() {
    }

    /**
     * Fills target from a QUALIFIER.DECLARATION element: NAME, TYPE, ISARRAY, ARRAYSIZE, the
     * flavors, the SCOPE and the default VALUE or VALUE.ARRAY, cast to the type.
     *
     * @return the element to go on from (the next sibling), or null
     */
    public static XMLNode processQualifierDecl(XMLNode declNode, CIMQualifierType target)
        throws CIMException {
        declNode.mustElement(XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION);
        target.setName(declNode.mustGetAttribute(paramName));
        CIMDataType type = CIMDataType.getDataType(declNode.mustGetAttribute(paramType));
        String isArray = declNode.getAttribute("ISARRAY");
        // ISARRAY is case-insensitive and only "true" makes an array; any other value, or none,
        // keeps the scalar type from TYPE.
        if (isArray != null && isArray.equalsIgnoreCase("true")) {
            String arraySize = declNode.getAttribute(paramArraySize);
            try {
                // A missing ARRAYSIZE gives size -1, so ISARRAY="true" with TYPE="string" and no
                // ARRAYSIZE becomes a string array of size -1, and ARRAYSIZE="3" gives size 3.
                type = new CIMDataType(CIMDataType.findArrayType(type.getType()),
                                       arraySize == null ? -1 : Integer.parseInt(arraySize));
            } catch (NumberFormatException e) {
                throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                                       "ARRAYSIZE " + arraySize);
            }
        }
        target.setType(type);
        // Each flavor attribute that is present is passed on as its raw text; absent flavors leave
        // the target as it was.
        for (int i = 0; i < CIMQualifierType.FLAVORS.length; i++) {
            String flavor = declNode.getAttribute(CIMQualifierType.FLAVORS[i]);
            if (flavor != null)
                target.setFlavor(CIMQualifierType.FLAVORS[i], flavor);
        }

        XMLNode node = declNode.getChild();
        // SCOPE is optional and is only recognised as the first child, so a SCOPE placed after the
        // value is not read as scopes.
        if (node != null && node.getToken() == XMLNode.XML_ELEMENT_SCOPE) {
            for (int i = 0; i < CIMQualifierType.SCOPES.length; i++) {
                String scope = node.getAttribute(CIMQualifierType.SCOPES[i]);
                if (scope != null && scope.equalsIgnoreCase("true"))
                    target.addScope(CIMQualifierType.SCOPES[i]);
            }
            node = node.getNext();
        }
        // Whatever child follows SCOPE is taken as the default value and cast to the final type,
        // so an array declaration casts it to the array type.
        if (node != null)
            target.setValue(CIMOMCast.castDataType(new CIMValue(node), type));
        // The next sibling is returned so a caller can walk a list of declarations one by one.
        return declNode.getNext();
    }

    /**
     * @return the QualifierName parameter of a request
     */
    public static String getQualifierName(XMLNode firstParam) throws CIMException {
        // A null firstParam means the request had no IPARAMVALUE at all.
        if (firstParam == null)
            throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                                   "Need <IPARAMVALUE NAME=\"" + XMLP_QUALIFIERNAME + "\">");
        return firstParam.mustExtractParameterValue(XMLP_QUALIFIERNAME);
    }
}
