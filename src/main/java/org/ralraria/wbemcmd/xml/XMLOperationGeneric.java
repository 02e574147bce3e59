package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMException;

/**
 * Helpers shared by the request handling.
 */
public class XMLOperationGeneric {

    /**
     * @return the first element inside the CIM element of a parsed request, where the MESSAGE
     * is looked for; CIM_ERR_INVALID_PARAMETER when the document is something else
     */
    public static XMLNode XMLGetCIMElement(XMLNode root) throws CIMException {
        // A CIM element with no child element is answered with CIM_ERR_INVALID_PARAMETER.
        XMLNode node = root.mustElementChild(XMLNode.XML_ELEMENT_CIM);
        if (node == null)
            throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER, "Empty <CIM> element");
        return node;
    }
}
