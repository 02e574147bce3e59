package org.ralraria.wbemcmd.xml;

/**
 * Counts the HTTP requests being read.
 */
public class HTTPCounter {

    public HTTPCounter(int max) {
        throw new UnsupportedOperationException("pending: server");
    }
}
