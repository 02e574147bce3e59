/*
 * Sends CIM-XML operation requests over HTTP. setHostAndPort, SetSSLMode and one of the
 * authenticate methods fix where and as whom to connect; each request is then built into shared
 * fields by setMethod, setObject and println and sent by send, while options sends an OPTIONS
 * request. Both go through exchange, which writes raw bytes on one kept socket and parses the
 * answer with an HTTPReader bound to it. connect opens socket, stream and reader together, and
 * disconnect clears them together on close, on a failure, or when the server asks to close.
 */
package org.ralraria.wbemcmd.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

/**
 * The default client transport: CIM-XML requests as HTTP POST over a plain or TLS socket. The
 * connection stays open between requests; when the server has closed it, the request is sent
 * once more on a new one.
 */
public class HTTPOutputSimple implements HTTPOutput {

    private String host = null;
    private int port = -1;
    /**
     * the mode given to SetSSLMode, -1 until then
     */
    private int sslMode = -1;
    /**
     * the mode the host names: 1 for https://, 2 for http://, 0 (the default provider) for none
     */
    private int hostMode = 0;
    /**
     * Authorization header value, sent with each later request until replaced.
     */
    private String authorization = null;
    private String cimMethod = null;
    private String cimObject = "";
    private StringBuffer body = new StringBuffer();

    /**
     * null while no connection is open; exchange uses this to tell a reused connection from a new
     * one.
     */
    private Socket socket = null;
    private OutputStream out = null;
    private HTTPReader reader = null;

    public HTTPOutputSimple() {
    }

    /**
     * @param host "http://h:5988", "https://h", "h:5988" or "h"
     * @param port the port, or -1 for the one in host, else 5989 for https and 5988 for http
     */
    public void setHostAndPort(String host, int port) {
        hostMode = 0;
        String url = host;
        if (url != null && url.indexOf("://") >= 0)
            hostMode = url.toLowerCase().startsWith("https://") ? 1 : 2;
        else
            url = "http://" + url;
        this.host = host;
        this.port = port;
        try {
            URL u = new URL(url);
            this.host = u.getHost();
            if (port == -1)
                this.port = u.getPort();
        } catch (MalformedURLException e) {
            // On a bad URL the raw text stays as host and the port as given.
            Log.println("HTTPOutputSimple: bad host " + host);
        }
    }

    public void SetSSLMode(int mode) {
        sslMode = mode;
    }

    public void authenticate(String user, String password) throws CIMException {
        try {
            authorization = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes("UTF-8"));
        } catch (IOException e) {
            throw new CIMException(CIMException.CIM_ERR_FAILED, e);
        }
    }

    public void cssiAuthenticate(String sessionToken) throws CIMException {
        authorization = "HPCSSI " + sessionToken;
    }

    public void setMethod(String cimMethodName) throws CIMException {
        // Drops body lines of the previous request but keeps the object from setObject.
        cimMethod = cimMethodName;
        body.setLength(0);
    }

    public void setObject(String cimObject) throws CIMException {
        this.cimObject = cimObject;
    }

    public void println(String line) throws CIMException {
        body.append(line).append("\n");
    }

    public XMLNode send() throws CIMException {
        try {
            // Content-Length counts UTF-8 bytes, not characters.
            byte[] content = body.toString().getBytes("UTF-8");
            // CIMObject is URL-encoded here, so root/cimv2 is sent as root%2Fcimv2.
            String head = "POST /cimom HTTP/1.1\r\n" + headers()
                + "Content-Type: application/xml; charset=\"utf-8\"\r\n"
                + "Content-Length: " + content.length + "\r\n"
                + "CIMOperation: MethodCall\r\n"
                + "CIMMethod: " + cimMethod + "\r\n"
                + "CIMObject: " + URLEncoder.encode(cimObject, "UTF-8") + "\r\n\r\n";
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            request.write(head.getBytes("UTF-8"));
            request.write(content);
            return exchange(request.toByteArray(), new Vector());
        } catch (IOException e) {
            throw new CIMException(CIMException.CIM_ERR_FAILED, e);
        }
    }

    public Vector options() throws CIMException {
        Vector answer = new Vector();
        try {
            // OPTIONS has no body; the answer headers are the result and the parsed body is
            // dropped.
            exchange(("OPTIONS * HTTP/1.1\r\n" + headers() + "\r\n").getBytes("UTF-8"), answer);
        } catch (IOException e) {
            throw new CIMException(CIMException.CIM_ERR_FAILED, e);
        }
        return answer;
    }

    public void close() throws CIMException {
        disconnect();
    }

    /**
     * @return the Host and Authorization header lines
     */
    private String headers() {
        String lines = "Host: " + host + "\r\n";
        if (authorization != null)
            lines += "Authorization: " + authorization + "\r\n";
        return lines;
    }

    /**
     * Sends a request and reads its answer, on a new connection when the open one fails.
     *
     * @param answerHeaders gets the header lines of the answer
     * @return the root element of the answer body, or null
     */
    private XMLNode exchange(byte[] request, Vector answerHeaders) throws CIMException {
        // Only a connection left open from an earlier request is retried, once, on a new
        // connection; a failure on a fresh one is reported at once.
        boolean reused = (socket != null);
        try {
            try {
                return exchangeOnce(request, answerHeaders);
            } catch (IOException e) {
                if (!reused)
                    throw e;
                Log.println("HTTPOutputSimple: connection to " + host + " lost, reconnecting: "
                            + e);
                disconnect();
                return exchangeOnce(request, answerHeaders);
            }
        } catch (IOException e) {
            // Any failure drops the connection, so the next request starts clean instead of
            // reading leftovers of this answer.
            disconnect();
            throw new CIMException(CIMException.CIM_ERR_FAILED, "Connection to " + host + ": " + e);
        } catch (HTTPException e) {
            disconnect();
            // 401 means the credentials were refused and becomes CIM_ERR_ACCESS_DENIED; other
            // statuses become CIM_ERR_FAILED.
            if (e.getStatus() == 401)
                throw new CIMException(CIMException.CIM_ERR_ACCESS_DENIED,
                                       "Login to " + host + " refused");
            throw new CIMException(CIMException.CIM_ERR_FAILED, e);
        }
    }

    private XMLNode exchangeOnce(byte[] request, Vector answerHeaders)
        throws IOException, HTTPException {
        if (socket == null)
            connect();
        out.write(request);
        out.flush();
        XMLNode root = reader.parseRequest(new Vector(), true, new StringBuffer());
        answerHeaders.addAll(reader.getHeaders());
        // When the answer asks to close, the connection is dropped so the next request connects
        // again.
        if (reader.isForceClose())
            disconnect();
        return root;
    }

    private void connect() throws IOException {
        // A mode from SetSSLMode wins over the one from the host's scheme; with port -1 an https
        // provider gets 5989 and any other 5988.
        int mode = (sslMode != -1) ? sslMode : hostMode;
        SocketProvider sp = GlobalConfig.GetSocketProvider(mode);
        if (sp == null)
            throw new IOException("No socket provider for SSL mode " + mode);
        int p = port;
        if (p == -1)
            p = sp.getHTTPType().equals("https") ? 5989 : 5988;
        socket = sp.createSocket(InetAddress.getByName(host), p);
        out = socket.getOutputStream();
        reader = new HTTPReader(socket);
    }

    private void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.println("HTTPOutputSimple: close failed: " + e);
            }
        }
        // Cleared even when close fails, so the next exchangeOnce connects anew.
        socket = null;
        out = null;
        reader = null;
    }
}
