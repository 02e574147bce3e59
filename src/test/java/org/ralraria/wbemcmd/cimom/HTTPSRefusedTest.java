package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;

/**
 * A server on HTTPS started without a key store: a plain-HTTP client and a TLS handshake each
 * fail on their own connection, and the server goes on accepting.
 */
public class HTTPSRefusedTest {

    @BeforeClass
    public static void start() throws Exception {
        // the later line wins: HTTPS, the default
        TestServer.start("enableSSL=true\n");
    }

    @Test(timeout = 20000)
    public void plainClientAndHandshakeAreRefused() throws Exception {
        // Four connections alternate between http and https. Each must fail on its own, and each
        // later one shows the server still accepts after the earlier failures.
        for (int i = 0; i < 4; i++) {
            // http:// takes the plain socket provider, https:// the secure one
            CIMOMHandleXML h = new CIMOMHandleXML(new CIMNameSpace(
                (i % 2 == 0 ? "http" : "https") + "://localhost:" + CIMServer.getActivePort(),
                "root/cimv2"));
            h.authenticate(TestServer.USER, TestServer.PASSWORD);
            try {
                h.enumClass(new CIMObjectPath(null, "root/cimv2"), true);
                // Reached only if the request succeeded. The AssertionError from fail() is not a
                // CIMException, so the catch below does not swallow it.
                fail();
            } catch (CIMException e) {
            }
        }
    }
}
