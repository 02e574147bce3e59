package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMException;

/**
 * The client side transport of CIM-XML requests.
 */
public interface HTTPOutput {

    public void setHostAndPort(String host, int port);

    /**
     * @param mode the mode of GlobalConfig.GetSocketProvider
     */
    public void SetSSLMode(int mode);

    public void authenticate(String user, String password) throws CIMException;

    public void cssiAuthenticate(String sessionToken) throws CIMException;

    /**
     * Sets the CIMMethod of the next request.
     */
    public void setMethod(String cimMethodName) throws CIMException;

    /**
     * Adds a line to the body of the request being built.
     */
    public void println(String line) throws CIMException;

    public void close() throws CIMException;
}
