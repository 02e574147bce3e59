package org.ralraria.wbemcmd.xml;

/**
 * Decoder of the BASE64 credentials of an Authorization header.
 */
public class Base64Decoder {

    public Base64Decoder(String encoded) {
        throw new UnsupportedOperationException("pending: server");
    }

    /**
     * @return the decoded text
     */
    public String processString() throws Base64FormatException {
        throw new UnsupportedOperationException("pending: server");
    }
}
