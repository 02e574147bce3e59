package org.ralraria.wbemcmd.xml;

/**
 * Counts the HTTP requests being read.
 */
public class HTTPCounter {

    /**
     * the most requests read at the same time
     */
    private int max;

    /**
     * Stores max, the most requests read at the same time.
     */
    public HTTPCounter(int max) {
        this.max = max;
    }
}
