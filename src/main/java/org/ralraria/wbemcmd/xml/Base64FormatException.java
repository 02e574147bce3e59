package org.ralraria.wbemcmd.xml;

/**
 * Text that is not valid BASE64.
 */
public class Base64FormatException extends Exception {
    /**
     * Explicit, so the serialized form does not depend on a computed default.
     */
    static final long serialVersionUID = 4L;

    public Base64FormatException(String message) {
        super(message);
    }
}
