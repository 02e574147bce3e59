package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.net.InetAddress;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbemcfg.GlobalConfig;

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
        for (int i = 0; i < 2; i++) {
            String answer = TestServer.call("root/cimv2", "EnumerateClassNames", "");
            assertFalse(answer, answer.startsWith("HTTP/"));
            SSLSocket s = (SSLSocket)GlobalConfig.GetSocketProvider(1).createSocket(
                InetAddress.getByName("localhost"), CIMServer.getActivePort());
            try {
                s.startHandshake();
                fail();
            } catch (SSLException e) {
            } finally {
                s.close();
            }
        }
    }
}
