package org.ralraria.wbemcmd.cimom;

/**
 * Backslash escaping of key values in object path strings.
 */
public class CIMOMEscape {

    /**
     * @return s with a backslash before each backslash and double quote
     */
    public static String escape(String s) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' || ch == '"')
                text.append('\\');
            text.append(ch);
        }
        return text.toString();
    }

    /**
     * The reverse of escape: an escaped backslash or double quote loses its backslash; any other
     * backslash stays.
     */
    public static String unEscape(String s) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // A trailing backslash, or one before any other character, is copied as it is, so
            // unEscape(escape(s)) equals s for every s.
            if (ch == '\\' && i + 1 < s.length()
                && (s.charAt(i + 1) == '\\' || s.charAt(i + 1) == '"'))
                ch = s.charAt(++i);
            text.append(ch);
        }
        return text.toString();
    }
}
