package com.hp.ServerProfile;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import org.ralraria.wbemcmd.cimom.CIMServer;

/**
 * Values shared by the Server Profile providers.
 */
public class Constants {
    /**
     * Read once when Constants is loaded; later changes to CIMServer.m_INTEROP_NAMESPACE are not
     * seen here.
     */
    public static String INTEROP_NAMESPACE = CIMServer.m_INTEROP_NAMESPACE;
    /**
     * the address of this host, as cimom.startup records it
     */
    public static String CIMOM_MGMT_STATION_IPADDRESS = null;

    static {
        try {
            CIMOM_MGMT_STATION_IPADDRESS = InetAddress.getLocalHost().getHostAddress();
        }
        catch (UnknownHostException e) {
            // Falls back to the loopback address when the local host cannot be resolved.
            CIMOM_MGMT_STATION_IPADDRESS = InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    /**
     * @return the elements of the array, in order
     */
    public static Vector convertArrayToVector(Object[] array) {
        // A null array throws NullPointerException.
        Vector v = new Vector(array.length);
        for (int i = 0; i < array.length; i++)
            v.addElement(array[i]);
        return v;
    }
}
