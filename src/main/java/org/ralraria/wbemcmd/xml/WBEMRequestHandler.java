package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import javax.net.ssl.SSLException;

import org.ralraria.wbemcmd.cimom.CIMServer;
import org.ralraria.wbemcmd.utils.Log;

/**
 * Serves the CIM-XML requests of one connection, one after the other, until the client asks to
 * close it or a request cannot be read to its end.
 */
public class WBEMRequestHandler extends WBEMInput implements Runnable {

    private Socket socket;

    public WBEMRequestHandler(Socket s) {
        socket = s;
    }

    public void run() {
        try {
            HTTPReader reader = new HTTPReader(socket, CIMServer.m_LOCALHOST,
                                               CIMServer.getActivePort());
            OutputStream os = socket.getOutputStream();
            // One buffer is passed to every parseRequest of this connection, so what one request
            // leaves in it is seen by the next.
            StringBuffer namespace = new StringBuffer();
            boolean close = false;
            while (!close) {
                // Fresh headers and writer for each request, so headers of one answer never carry
                // into the next.
                Vector headers = new Vector();
                HTTPWriter out = new HTTPWriter(os);
                try {
                    XMLNode node = reader.parseRequest(headers, false, namespace);
                    if (node != null)
                        executeXML(node, out, true, null, null);
                    // Read after the request ran, so an answer already flushed is not cut short.
                    close = reader.isForceClose();
                    // sent is true only when flush wrote the whole response, so a failed flush
                    // also ends in 400 and closes.
                    if (!out.sent) {
                        // no body, or one that is not a CIM request
                        close = true;
                        answer(os, "400 Bad Request", headers, close);
                    }
                }
                catch (HTTPException he) {
                    close = reader.isForceClose();
                    if (he.getStatus() == 401) {
                        // the request body is left unread, so the connection ends here
                        close = true;
                        answer(os, "401 Unauthorized", headers, close);
                    }
                    else if (he.getStatus() == 202) {
                        // A 202 from the reader is answered as 200 OK with these headers; the
                        // connection stays open unless the client asked to close it.
                        headers.addElement("CIMProtocolVersion: 1.0");
                        headers.addElement("CIMSupportedFunctionalGroups: "
                                           + SUPPORTED_CIM_FUNCTIONAL_GROUPS);
                        headers.addElement("CIMValidation: " + SUPPORTED_CIM_VALIDATION);
                        answer(os, "200 OK", headers, close);
                    }
                    else {
                        // Any other status closes the connection, since the rest of the request
                        // may still be unread.
                        close = true;
                        answer(os, "400 Bad Request", headers, close);
                    }
                }
            }
        }
        catch (IOException e) {
            // the client went away, or (HTTPS) the handshake or a TLS record failed
            if (e instanceof SSLException)
                Log.println("Closed TLS connection from " + socket.getInetAddress() + ": " + e);
        }
        finally {
            try {
                // Runs on every way out of the loop, including an IOException while answering.
                socket.close();
            }
            catch (IOException e) {
                Log.println("Failed to close connection: " + e);
            }
        }
    }

    /**
     * Sends an answer without body.
     */
    private void answer(OutputStream os, String status, Vector headers, boolean close)
        throws IOException {
        // Always an empty body, so Content-Length 0 tells the client where this answer ends when
        // the connection stays open.
        StringBuffer sb = new StringBuffer("HTTP/1.1 " + status + "\r\n");
        for (int i = 0; i < headers.size(); i++)
            sb.append(headers.elementAt(i)).append("\r\n");
        if (close)
            sb.append("Connection: close\r\n");
        sb.append("Content-Length: 0\r\n\r\n");
        os.write(sb.toString().getBytes("US-ASCII"));
        os.flush();
    }
}
