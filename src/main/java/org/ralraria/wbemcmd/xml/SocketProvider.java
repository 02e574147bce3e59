/*
 * Defines the contract for creating client, indication and server sockets, and keeps a
 * process-wide set of three provider instances chosen once when the class loads. Class names come
 * from GlobalConfig: the default provider from socketProviderName, a secure one from
 * GetSocketProviderName(1) and a plain one from GetSocketProviderName(2). Each is instantiated by
 * reflection. Callers reach them only through the three static getters.
 */
package org.ralraria.wbemcmd.xml;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

/**
 * Base class of the socket providers
 */
public abstract class SocketProvider {
    
	/**
	 * Never null after class initialization, because the fallback at 307 assigns a plain provider.
	 */
	private static SocketProvider sp;
	/**
	 * Null when no provider name is configured or when loading fails before this assignment.
	 */
	private static SocketProvider securesp;
	/**
	 * Has no fallback, so it can stay null just like securesp.
	 */
	private static SocketProvider plainsp;
	
	static {
		if (GlobalConfig.socketProviderName != null)
		{
			// All three loads share one try, so a failure stops the rest; for example, if the
			// secure class fails to load, sp is already set but securesp and plainsp stay null.
			try {
				Class spClass = Class.forName(GlobalConfig.socketProviderName);
				sp = (SocketProvider) spClass.newInstance();
				
				spClass = Class.forName(GlobalConfig.GetSocketProviderName(1));
				securesp = (SocketProvider) spClass.newInstance();
				
				spClass = Class.forName(GlobalConfig.GetSocketProviderName(2));
				plainsp = (SocketProvider) spClass.newInstance();
				
			} catch(Exception exc) {
				// The error is only logged; class initialization continues into the fallback
				// below.
				Log.println("Error loading SocketProvider \"" + GlobalConfig.socketProviderName + "\", message : " + exc.getLocalizedMessage());
			}
		}
		if (sp == null) 
		{
			sp = new PlainSocketProvider();
		}
	}

	public static SocketProvider getProvider()
	{
		return(sp);
	}

	public static SocketProvider getSecureProvider()
	{
		// May return null; see securesp.
		return(securesp);
	}

	public static SocketProvider getPlainProvider()
	{
		return(plainsp);
	}


	public abstract String getHTTPType();

	public abstract Socket createSocket (InetAddress addr, int port) throws IOException;

	public abstract Socket createIndicationSocket (InetAddress addr, int port) throws IOException;

	public abstract ServerSocket createServerSocket (int port, int backlog) throws IOException;

	public abstract ServerSocket createIndicationServerSocket (int port, int backlog) throws IOException;

        public abstract Socket createSocketWrapper (Socket s, String host, int port) throws IOException;
}
