package org.ralraria.wbemcmd.query;

/**
 * A parsed SELECT statement, as event filters hold it.
 */
public class SelectExp {
}
