package org.ralraria.wbemcmd.xml;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;

/**
 * The client side transport of CIM-XML requests.
 */
public interface HTTPOutput {

    /**
     * Order of a request: setMethod, setObject, then println for each body line, then send.
     */
    public void setHostAndPort(String host, int port);

    /**
     * @param mode the mode of GlobalConfig.GetSocketProvider
     */
    public void SetSSLMode(int mode);

    /**
     * The credentials are kept and sent with every later request.
     */
    public void authenticate(String user, String password) throws CIMException;

    public void cssiAuthenticate(String sessionToken) throws CIMException;

    /**
     * Starts a new request, with this CIMMethod header and an empty body.
     */
    public void setMethod(String cimMethodName) throws CIMException;

    /**
     * Sets the CIMObject header of the request being built: the namespace, or the object path
     * of an extrinsic call, not yet URL-encoded.
     */
    public void setObject(String cimObject) throws CIMException;

    /**
     * Adds a line to the body of the request being built.
     */
    public void println(String line) throws CIMException;

    /**
     * Sends the request built since setMethod.
     *
     * @return the root element of the answer, or null when it has no body
     */
    public XMLNode send() throws CIMException;

    /**
     * Sends an OPTIONS request.
     *
     * @return the header lines ("name: value") of the answer
     */
    public Vector options() throws CIMException;

    /**
     * Closes the connection; a later request opens a new one.
     */
    public void close() throws CIMException;
}
