package org.ralraria.wbemcmd.xml;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcmd.cimom.CIMFeatures;

/**
 * The features of a server, read with an OPTIONS request.
 */
public class XMLFeatures extends CIMFeatures {

    public XMLFeatures() {
    }

    /**
     * Reads the CIMProtocolVersion, CIMSupportedFunctionalGroups and CIMValidation headers of the
     * server's OPTIONS answer, also in their "NN-" prefixed form.
     */
    public void getFeatures(HTTPOutput out) throws CIMException {
        Vector headers = out.options();
        for (int i = 0; i < headers.size(); i++) {
            String line = (String)headers.elementAt(i);
            // Lines without a colon, such as a status line, are skipped.
            int colon = line.indexOf(':');
            if (colon < 0)
                continue;
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            // Cuts through the first '-': "12-CIMValidation" gives "CIMValidation"; with no '-'
            // indexOf is -1, so the name is unchanged. A name like "Content-Type" becomes "Type".
            name = name.substring(name.indexOf('-') + 1);
            // When a header comes twice, the later value wins.
            if (name.equalsIgnoreCase("CIMProtocolVersion"))
                protocolVersion = value;
            else if (name.equalsIgnoreCase("CIMSupportedFunctionalGroups"))
                functionalGroups = value;
            else if (name.equalsIgnoreCase("CIMValidation"))
                validation = value;
        }
    }
}
