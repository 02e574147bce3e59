package com.hp.ServerProfile;

import java.util.Vector;

import org.ralraria.wbemcmd.cimom.CIMServer;

/**
 * Values shared by the Server Profile providers.
 */
public class Constants {
    public static String INTEROP_NAMESPACE = CIMServer.m_INTEROP_NAMESPACE;
    public static String CIMOM_MGMT_STATION_IPADDRESS = null;

    /**
     * @return the elements of the array, in order
     */
    public static Vector convertArrayToVector(Object[] array) {
        throw new UnsupportedOperationException("pending: providers");
    }
}
