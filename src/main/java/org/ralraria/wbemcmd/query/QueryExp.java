package org.ralraria.wbemcmd.query;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;

/**
 * The WHERE clause of a query.
 */
public class QueryExp {

    /**
     * @return true when the instance satisfies the expression
     */
    public boolean apply(CIMInstance ci) throws CIMException {
        throw new UnsupportedOperationException("pending: query");
    }
}
