package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMException;

/**
 * Helpers shared by the request handling.
 */
public class XMLOperationGeneric {

    /**
     * @return the CIM element of a parsed request
     */
    public static XMLNode XMLGetCIMElement(XMLNode root) throws CIMException {
        throw new UnsupportedOperationException("pending: server");
    }
}
