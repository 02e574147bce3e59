package org.ralraria.wbemcmd.xml;

/**
 * The response of the server to one request.
 */
public class HTTPWriter {

    public void println(String text) {
        throw new UnsupportedOperationException("pending: server");
    }

    /**
     * Writes the start of the response up to the MESSAGE element.
     */
    public void makeHeader(String messageId) {
        throw new UnsupportedOperationException("pending: server");
    }

    /**
     * Drops what was written so far.
     */
    public void purge() {
        throw new UnsupportedOperationException("pending: server");
    }

    /**
     * Sends the response.
     */
    public void flush() throws HTTPException {
        throw new UnsupportedOperationException("pending: server");
    }
}
