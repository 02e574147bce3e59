/*
 * Starts the object manager: it resolves the host name, loads the shared class repository and
 * binds a server socket from the configured socket provider. It then hands each accepted
 * connection to a WBEMRequestHandler. With threads off, handlers run one at a time on the
 * accepting thread; otherwise each runs on its own thread. threadLock and threadCount keep at most
 * GlobalConfig.maxThreadCounter of those threads running at once.
 */
package org.ralraria.wbemcmd.cimom;

import com.hp.wbem.cimom.Startup;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.xml.WBEMRequestHandler;

/**
 * The CIM Object Manager: listens for CIM-XML requests over HTTP(S).
 */
public class CIMServer {
    public static String m_INTEROP_NAMESPACE = "root/interop";
    /**
     * Stays null until main sets it.
     */
    public static String m_LOCALHOST = null;
    public static String m_CIMOMNAME = "CIM Object Manager";
    public static String m_XMLVERSION = "1.0";

    /**
     * the port listened on, 0 until bound
     */
    private static volatile int activePort = 0;

    /**
     * connections being served on their own thread
     */
    private static int threadCount = 0;
    private static Object threadLock = new Object();

    public static int getActivePort() {
        return activePort;
    }

    /**
     * Starts the server and serves connections until the process ends.
     *
     * @param args the port, optional: 5989 with SSL, else 5988; 0 takes a free port
     */
    public static void main(String[] args) throws IOException, CIMException {
        // A port argument that is not a number ends main with NumberFormatException.
        int port = GlobalConfig.sslenabled ? 5989 : 5988;
        if (args.length > 0)
            port = Integer.parseInt(args[0]);
        try {
            m_LOCALHOST = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e) {
            m_LOCALHOST = "localhost";
        }
        // Loading before binding means a missing or broken schema ends main before any connection
        // is accepted.
        CIMOMRepository.getRepository();

        ServerSocket ss = GlobalConfig.GetSocketProvider(0).createServerSocket(port, 50);
        // Reads back the bound port, which is the one the system picked when the argument was 0.
        activePort = ss.getLocalPort();
        new Startup().write();
        Log.println("CIMOM listening on port " + activePort
                    + (GlobalConfig.sslenabled ? " (https)" : " (http)"));

        while (true) {
            Socket s = ss.accept();
            final WBEMRequestHandler handler = new WBEMRequestHandler(s);
            if (!GlobalConfig.useThreads) {
                handler.run();
                continue;
            }
            synchronized (threadLock) {
                // When the cap is reached, the next connection is already accepted but waits here
                // until a handler thread finishes; an interrupt ends main.
                while (threadCount >= GlobalConfig.maxThreadCounter) {
                    try {
                        threadLock.wait();
                    }
                    catch (InterruptedException e) {
                        return;
                    }
                }
                threadCount++;
            }
            new Thread() {
                public void run() {
                    try {
                        handler.run();
                    }
                    finally {
                        synchronized (threadLock) {
                            threadCount--;
                            // Only main waits on threadLock, so notify wakes the accept loop.
                            threadLock.notify();
                        }
                    }
                }
            }.start();
        }
    }
}
