package org.ralraria.wbemcmd.query;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMInstance;

/**
 * The selected properties of a query.
 */
public class SelectList {

    /**
     * A private copy, so later changes to the caller's Vector do not affect it.
     */
    private String[] names = null;  // null for SELECT *

    SelectList(Vector names) {
        if (names != null) {
            this.names = new String[names.size()];
            names.copyInto(this.names);
        }
    }

    /**
     * @return a copy of the instance narrowed to the selected properties
     */
    public CIMInstance apply(CIMInstance ci) {
        return ci.filterProperties(names, true, true);
    }
}
