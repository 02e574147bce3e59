package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The response of the server to one request: the CIM-XML text is gathered, then sent by flush
 * as an HTTP 200 answer with its Content-Length.
 */
public class HTTPWriter {

    private OutputStream out;
    private StringBuffer body = new StringBuffer();

    /**
     * true once a response went out
     */
    boolean sent = false;

    public HTTPWriter(OutputStream out) {
        this.out = out;
    }

    public void println(String text) {
        body.append(text).append('\n');
    }

    /**
     * Writes the start of the response up to the MESSAGE element.
     */
    public void makeHeader(String messageId) {
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
        body.append("<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">\n");
        body.append("<MESSAGE ID=\"" + XMLCIM.xmlCIMEscape.XMLEscape(messageId)
                    + "\" PROTOCOLVERSION=\"1.0\">\n");
    }

    /**
     * Drops what was written so far.
     */
    public void purge() {
        body.setLength(0);
    }

    /**
     * Sends the response.
     */
    public void flush() throws HTTPException {
        try {
            // Content-Length must count bytes, not characters, so it is taken from the UTF-8
            // array: "é" is one char but two bytes.
            byte[] content = body.toString().getBytes("UTF-8");
            String header = "HTTP/1.1 200 OK\r\n"
                + "Content-Type: application/xml; charset=\"utf-8\"\r\n"
                + "Content-Length: " + content.length + "\r\n"
                + "CIMOperation: MethodResponse\r\n\r\n";
            // The header holds only fixed text and a decimal number, so US-ASCII encodes all of
            // it; it must go out before the body.
            out.write(header.getBytes("US-ASCII"));
            out.write(content);
            out.flush();
            // Cleared only after every write succeeded, so a later flush never sends the same text
            // twice.
            body.setLength(0);
            sent = true;
        }
        catch (IOException e) {
            // The body is kept and sent stays false, so the request handler does not count this
            // response as sent.
            throw new HTTPException("HTTP_ERR_WRITE", 500);
        }
    }
}
