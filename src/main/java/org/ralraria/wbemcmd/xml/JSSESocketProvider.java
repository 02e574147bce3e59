/*
 * Builds TLS socket factories once, when the class loads, and hands out client, indication and
 * server SSL sockets through the SocketProvider contract. Setup reads system properties and
 * creates two TLS contexts. The main context gets key managers from a JKS keystore when
 * javax.net.ssl.keyStore is set. The indication context never gets key managers. Both contexts
 * share an optional trust manager, built by reflection, and one SHA1PRNG random source. If any
 * setup step throws, isValid is cleared, and each socket-creating method calls assertValidity
 * first, so it fails with an IOException instead of using factories that were never assigned.
 */
package org.ralraria.wbemcmd.xml;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.ralraria.wbemcmd.utils.Log;

/**
 * Socket provider for JSSE
 */
public class JSSESocketProvider extends SocketProvider 
{
	
	/**
	 * Static and shared by every instance: sf comes from the context that may carry keystore key
	 * managers, sfInd from the context built without them.
	 */
	private static SSLSocketFactory sf, sfInd;
	private static SSLServerSocketFactory ssf, ssfInd;
	
        /**
         * Cleared only by the static initializer's outer catch; it is never set back to true.
         */
        private static boolean isValid = true;

	static {
            try {
                // Registers the JSSE provider before any TLS context is requested, so
                // SSLContext.getInstance("TLS") can resolve an implementation.
                Security.addProvider(new Provider());
		java.lang.String ksName = System.getProperty("javax.net.ssl.keyStore");
		java.lang.String ksPw = System.getProperty("javax.net.ssl.keyStorePassword");
				
                String trustManagerOption = null;
                // When this property is absent the trust manager array stays null, and
                // SSLContext.init then falls back to the installed default trust managers.
                trustManagerOption = System.getProperty("com.hp.smis.trustmanager");

                TrustManager hpSMIS_TM[] = null;
                TrustManager tm = null;
                if(trustManagerOption != null) {
                        Log.println("JSSESocketProvider: Using trust manager");
                    try {
                        Class tmClass = null;
                        // The named class needs an accessible no-argument constructor and must
                        // implement TrustManager; a missing class or a failed cast lands in the
                        // catch at 65 and leaves the array null, so setup goes on with default
                        // trust.
                        tmClass = Class.forName(trustManagerOption);

                        if(tmClass == null) {
                            System.out.println("Could not find trust manager class!");
                            throw new InstantiationError("Failed to load trust manager");
                        }
                        Log.println("TrustManager class name is - "+tmClass.getName());
                        tm = (TrustManager)tmClass.newInstance();
                        System.out.println("Successfully created instance of trust manager - " + tmClass.getName());
                        // SSLContext.init takes an array, so the single instance is wrapped as a
                        // one-element array.
                        hpSMIS_TM = new TrustManager[] {tm};
                    } catch(InstantiationException ie) {
                        Log.println("failed to instantiate "+ ie);
                    } catch(IllegalAccessException ie) {
                        Log.println("failed to instantiate (IllegalAccessException) "+ ie);
                    } catch(Exception e) {
                        Log.println("Failed to load class for trust manager:"+e);
                        e.printStackTrace();
                    }
                } else   {
                        Log.println("JSSESocketProvider: Not using implicit trust manager");
                }
                
                
		SSLContext sc, scInd;
	         	        
                // Two independent contexts let the indication factories stay free of key managers
                // even when a keystore is configured for the main one.
                sc = SSLContext.getInstance("TLS");
                scInd = SSLContext.getInstance("TLS");

                SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");

    		// With the property unset or empty, the main context is initialized exactly like the
    		// indication context at 96.
    		if (ksName == null || ksName.length() == 0) 
    		{
                    sc.init(null, hpSMIS_TM, sr);
    		}
    		else
    		{
                    KeyStore ks = KeyStore.getInstance("JKS");
                    // The password property must accompany the keystore path; if it is null,
                    // toCharArray throws, the outer catch clears isValid, and every later socket
                    // request fails.
                    ks.load(new FileInputStream(ksName), ksPw.toCharArray());
            
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                    // The same password unlocks both the store and the private keys inside it.
                    kmf.init(ks, ksPw.toCharArray());
            
                    sc.init(kmf.getKeyManagers(), hpSMIS_TM, sr);
    		}

                scInd.init(null, hpSMIS_TM, sr);
                sf = sc.getSocketFactory();
    	        sfInd = scInd.getSocketFactory();		
                ssf = sc.getServerSocketFactory();
    		ssfInd = sc.getServerSocketFactory();
            } catch(Exception exc) {
                // The class still finishes loading after this, so the failure only surfaces when a
                // socket is requested.
                System.err.println("JSSESocketProvider: Excountered exception:" + exc);
                exc.printStackTrace();
                isValid = false;
            }
	}
	
        void assertValidity() throws IOException {
            if (!isValid) {
                throw(new IOException("SSL Socket Factory Initialization Failed"));
            }
        }
        
	public String getHTTPType()
	{
		return "https";
	}
	
	public Socket createSocket (InetAddress addr, int port) throws IOException
	{
            assertValidity();
            // Connects at once to the textual IP form of addr; connect and handshake errors reach
            // the caller as IOException.
            return sf.createSocket(addr.getHostAddress(), port);
	}
	
	public Socket createIndicationSocket (InetAddress addr, int port) throws IOException {
            assertValidity();
            SSLSocket sock = (SSLSocket) sfInd.createSocket(addr.getHostAddress(), port);
            // Explicitly enables the factory's default cipher suites on the new socket before it
            // is returned.
            sock.setEnabledCipherSuites(sfInd.getDefaultCipherSuites());
            return(sock);
        }
        
	public ServerSocket createServerSocket (int port, int backlog)
		throws IOException
	{
            assertValidity();

            System.out.println("Creating regular secure serversocket");
            
            return ssf.createServerSocket (port, backlog);
	}
	
	public ServerSocket createIndicationServerSocket (int port, int backlog)
                throws IOException
	{
            assertValidity();

            System.out.println("Creating indication secure serversocket");

            SSLServerSocket sock = (SSLServerSocket) ssfInd.createServerSocket (port, backlog);
            // Same treatment as the client indication socket: the default cipher suites are set
            // explicitly on the listening socket.
            sock.setEnabledCipherSuites(ssfInd.getDefaultCipherSuites());
            return(sock);
        }


        public Socket createSocketWrapper(Socket s, String host, int port) throws IOException {
            assertValidity();
            // Layers TLS over an already connected socket s, using host and port as the peer
            // identity; passing true makes closing the returned socket also close s.
            return(sf.createSocket(s, host, port, true));
        }
}
