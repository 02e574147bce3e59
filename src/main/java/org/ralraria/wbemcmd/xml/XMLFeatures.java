package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcmd.cimom.CIMFeatures;

/**
 * The features of a server, read with an OPTIONS request.
 */
public class XMLFeatures extends CIMFeatures {

    public XMLFeatures() {
    }

    public void getFeatures(HTTPOutput out) throws CIMException {
        throw new UnsupportedOperationException("pending: client");
    }
}
