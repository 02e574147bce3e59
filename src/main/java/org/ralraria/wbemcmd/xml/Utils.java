package org.ralraria.wbemcmd.xml;

/**
 * Small helpers of the HTTP reader.
 */
public class Utils {

    /**
     * Splits a request or status line on white space.
     */
    public static String[] splitStr(String line) {
        throw new UnsupportedOperationException("pending: model");
    }
}
