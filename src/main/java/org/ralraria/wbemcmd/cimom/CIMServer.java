package org.ralraria.wbemcmd.cimom;

/**
 * The CIM Object Manager: listens for CIM-XML requests over HTTP(S).
 */
public class CIMServer {
    public static String m_INTEROP_NAMESPACE = "root/interop";
    public static String m_LOCALHOST = null;
    public static String m_CIMOMNAME = null;
    public static String m_XMLVERSION = null;

    public static int getActivePort() {
        throw new UnsupportedOperationException("pending: server");
    }

    public static void main(String[] args) {
        throw new UnsupportedOperationException("pending: server");
    }
}
