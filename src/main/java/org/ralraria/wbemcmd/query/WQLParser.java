package org.ralraria.wbemcmd.query;

import org.ralraria.wbem.cim.CIMException;

/**
 * Parser of WQL queries.
 */
public class WQLParser {

    public static WQLParser make(String query) throws CIMException {
        throw new UnsupportedOperationException("pending: query");
    }

    /**
     * @return the WHERE clause, or null when the query has none
     */
    public QueryExp getWhereClause() {
        throw new UnsupportedOperationException("pending: query");
    }

    public SelectList getSelectList() {
        throw new UnsupportedOperationException("pending: query");
    }

    public void dispose() {
        throw new UnsupportedOperationException("pending: query");
    }
}
