package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMQualifierType;

/**
 * Base of the qualifier declaration operations.
 */
public abstract class XMLQualifier extends XMLClass {

    public XMLQualifier() {
    }

    /**
     * Fills target from a QUALIFIER.DECLARATION element.
     *
     * @return the element to go on from, or null
     */
    public static XMLNode processQualifierDecl(XMLNode declNode, CIMQualifierType target)
        throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }

    /**
     * @return the QualifierName parameter of a request
     */
    public static String getQualifierName(XMLNode firstParam) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }
}
