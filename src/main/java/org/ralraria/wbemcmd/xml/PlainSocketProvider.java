/*
 * Unencrypted SocketProvider whose scheme is "http". Client and indication sockets are the same
 * plain TCP connection to the address's textual IP. Both server-socket methods bind identically
 * with the given backlog. Wrapping an existing socket is refused with an IOException.
 */
package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Unsecured socket provider
 */
public class PlainSocketProvider extends SocketProvider {
	
	/**
	 * A public no-argument constructor is needed because SocketProvider creates providers
	 * reflectively with newInstance, and it also builds this class directly as its fallback.
	 */
	public PlainSocketProvider()
	{

	}

	public String getHTTPType()
	{
		return("http");
	}

	public Socket createSocket (InetAddress addr, int port) throws IOException {
		return(new Socket(addr.getHostAddress(), port));
	}

	public Socket createIndicationSocket (InetAddress addr, int port) throws IOException {
		return(new Socket(addr.getHostAddress(), port));
	}

	public ServerSocket createServerSocket (int port, int backlog) throws IOException {
		return(new ServerSocket(port, backlog));
	}

	public ServerSocket createIndicationServerSocket (int port, int backlog) throws IOException {
		return(new ServerSocket(port, backlog));
	}

	public Socket createSocketWrapper(Socket s, String host, int port) throws IOException {
            throw(new IOException("Socket Wrapper not supported for plain sockets"));
        }
}
