package org.ralraria.wbemcmd.cimom;

/**
 * Backslash escaping of key values in object path strings.
 */
public class CIMOMEscape {

    public static String escape(String s) {
        throw new UnsupportedOperationException("pending: model");
    }

    public static String unEscape(String s) {
        throw new UnsupportedOperationException("pending: model");
    }
}
