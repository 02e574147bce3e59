package org.ralraria.wbemcmd.xml;

import java.util.StringTokenizer;

/**
 * Small helpers of the HTTP reader.
 */
public class Utils {

    /**
     * Splits a request or status line on white space.
     */
    public static String[] splitStr(String line) {
        // Runs of space, tab, newline, CR or form feed count as one separator, so no token is
        // empty; a blank line gives a zero-length array.
        StringTokenizer st = new StringTokenizer(line);
        String[] tokens = new String[st.countTokens()];
        for (int i = 0; i < tokens.length; i++)
            tokens[i] = st.nextToken();
        return tokens;
    }
}
