package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;

/** The server on HTTPS with a key store made by keytool, and CIMOMHandleXML over it. */
public class HTTPSTest {

    @BeforeClass
    public static void start() throws Exception {
        // A fresh temp directory each run means keytool never meets an alias that already exists.
        String ks = Files.createTempDirectory("tls").resolve("cimom.p12").toString();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
            "-genkeypair", "-alias", "cimom", "-keyalg", "RSA", "-dname", "CN=localhost",
            "-keystore", ks, "-storepass", "changeit").inheritIO().start();
        // Without a zero exit there is no key store, and the server start below would fail in a
        // way that hides the real cause.
        assertEquals(0, p.waitFor());
        // the server's key store is the client's trust store too
        System.setProperty("javax.net.ssl.keyStore", ks);
        // These properties are set before the server starts, because the first TLS connection of
        // either side reads them.
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStore", ks);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // the later line wins: HTTPS, the default
        TestServer.start("enableSSL=true\n");
    }

    /** SSL mode 1: classes, instances and the object manager's https service URL over TLS. */
    @Test(timeout = 30000)
    public void roundTrip() throws Exception {
        // The host has no scheme here. The second argument, 1, selects SSL mode 1.
        CIMOMHandleXML h = new CIMOMHandleXML(new CIMNameSpace(
            "localhost:" + CIMServer.getActivePort(), "root"), 1);
        h.authenticate(TestServer.USER, TestServer.PASSWORD);
        Enumeration e = h.enumClass(new CIMObjectPath(null, "root"), true);
        assertEquals("__Namespace", ((CIMObjectPath)e.nextElement()).getObjectName());
        StringBuffer names = new StringBuffer();
        e = h.enumInstances(new CIMObjectPath("__Namespace", "root"), true, false);
        while (e.hasMoreElements())
            names.append(((CIMInstance)e.nextElement()).getProperty("Name").getValue().getValue())
                .append(' ');
        // The trailing space makes "interop" match as a whole name.
        assertTrue(names.toString(), names.toString().contains("interop "));
        e = h.enumInstances(new CIMObjectPath("HP_ObjectManager", "root/interop"), true, false);
        String name = (String)((CIMInstance)e.nextElement()).getProperty("Name").getValue()
            .getValue();
        // The service URL reports https because enableSSL is on.
        assertTrue(name, name.startsWith("service:wbem:https://"));
        // written before the first connection is accepted
        String startup = new String(Files.readAllBytes(new File(TestServer.dir, "cimom.startup")
                                                       .toPath()));
        assertTrue(startup, startup.contains("sslenabled=true"));
    }
}
