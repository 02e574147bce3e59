package org.ralraria.wbemcmd.query;

import org.ralraria.wbem.cim.CIMInstance;

/**
 * The selected properties of a query.
 */
public class SelectList {

    /**
     * @return the instance narrowed to the selected properties
     */
    public CIMInstance apply(CIMInstance ci) {
        throw new UnsupportedOperationException("pending: query");
    }
}
