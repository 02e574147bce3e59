/*
 * Decodes BASE64 text to a UTF-8 string and reports every decoder failure as
 * Base64FormatException.
 */
package org.ralraria.wbemcmd.xml;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * Decoder of the BASE64 credentials of an Authorization header.
 */
public class Base64Decoder {

    private String encoded;

    public Base64Decoder(String encoded) {
        this.encoded = encoded;
    }

    /**
     * @return the decoded text
     */
    public String processString() throws Base64FormatException {
        if (encoded == null)
            throw new Base64FormatException("No BASE64 text");
        try {
            // Only surrounding whitespace is trimmed; the basic decoder still refuses inner line
            // breaks and any character outside its alphabet.
            return new String(Base64.getDecoder().decode(encoded.trim()), "UTF-8");
        }
        catch (IllegalArgumentException e) {
            throw new Base64FormatException(e.getMessage());
        }
        catch (UnsupportedEncodingException e) {
            throw new Base64FormatException(e.getMessage());
        }
    }
}
