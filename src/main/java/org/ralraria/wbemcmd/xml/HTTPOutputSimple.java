package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMException;

/**
 * The default client transport: CIM-XML requests as HTTP POST over a plain or TLS socket.
 */
public class HTTPOutputSimple implements HTTPOutput {

    public HTTPOutputSimple() {
    }

    public void setHostAndPort(String host, int port) {
        throw new UnsupportedOperationException("pending: client");
    }

    public void SetSSLMode(int mode) {
        throw new UnsupportedOperationException("pending: client");
    }

    public void authenticate(String user, String password) throws CIMException {
        throw new UnsupportedOperationException("pending: client");
    }

    public void cssiAuthenticate(String sessionToken) throws CIMException {
        throw new UnsupportedOperationException("pending: client");
    }

    public void setMethod(String cimMethodName) throws CIMException {
        throw new UnsupportedOperationException("pending: client");
    }

    public void println(String line) throws CIMException {
        throw new UnsupportedOperationException("pending: client");
    }

    public void close() throws CIMException {
        throw new UnsupportedOperationException("pending: client");
    }
}
