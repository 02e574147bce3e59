/*
 * Feeds bytes through a real loopback socket pair into HTTPReader: the test writes on the client
 * end, and the reader wraps the accepted end. It checks framing of CIM export messages with and
 * without Content-Length, UTF-8 decoding across a split write, and unsigned byte reads. It also
 * checks that a failed login yields 401 and leaves no user name on the thread. The timeouts turn a
 * reader blocked on the socket into a failure.
 */
package org.ralraria.wbemcmd.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbemcmd.utils.ThreadAttachUserName;

/** Requests and export messages read from a socket by HTTPReader. */
public class HTTPReaderTest {

    @BeforeClass
    public static void startupDir() throws IOException {
        // Every test in the class sees a new, empty startup directory.
        System.setProperty("org.ralraria.wbem.cimom.startup",
                           Files.createTempDirectory("cimom").toString());
    }

    @Test(timeout = 30000)
    public void readsExportMessagesUntilTheClientCloses() throws Exception {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">"
            + "<MESSAGE ID=\"7\" PROTOCOLVERSION=\"1.0\"><SIMPLEEXPREQ>"
            + "<EXPMETHODCALL NAME=\"ExportIndication\"><EXPPARAMVALUE NAME=\"NewIndication\">"
            + "<INSTANCE CLASSNAME=\"CIM_Alert\"/></EXPPARAMVALUE></EXPMETHODCALL>"
            + "</SIMPLEEXPREQ></MESSAGE></CIM>";
        // The body is ASCII, so body.length() also counts its bytes and the Content-Length is
        // exact.
        String message = "M-POST /cimlistener HTTP/1.1\r\nContent-Length: " + body.length()
            + "\r\nCIMExport: MethodRequest\r\n\r\n" + body;
        ServerSocket ss = new ServerSocket(0);
        Socket client = new Socket("localhost", ss.getLocalPort());
        // The client connects before accept is called, so accept returns at once with the pending
        // connection.
        HTTPReader reader = new HTTPReader(ss.accept());
        // two messages in one write, each ending right at </CIM>
        client.getOutputStream().write((message + message).getBytes("UTF-8"));
        // Each call must consume exactly one message and leave the second for the next call.
        for (int i = 0; i < 2; i++) {
            XMLNode node = reader.parseIndicationData(null)
                .mustElementChild(XMLNode.XML_ELEMENT_CIM)
                .mustElementChild(XMLNode.XML_ELEMENT_MESSAGE)
                .mustElementChild(XMLNode.XML_ELEMENT_SIMPLEEXPREQ);
            assertEquals("ExportIndication",
                         node.mustElement(XMLNode.XML_ELEMENT_EXPMETHODCALL).getAttribute("NAME"));
        }
        client.close();
        try {
            // Once the client has closed, a further read must end in IOException rather than
            // return a message.
            reader.parseIndicationData(null);
            fail("read past the end of the stream");
        } catch (IOException e) {
            // the connection ended
        }
        ss.close();
    }

    @Test(timeout = 30000)
    public void readsAnExportMessageWithoutContentLengthUntilTheClientCloses() throws Exception {
        // With no Content-Length, the body can only end when the client shuts its output.
        final byte[] message = ("M-POST /cimlistener HTTP/1.1\r\nCIMExport: MethodRequest\r\n\r\n"
            + "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">"
            + "<MESSAGE ID=\"8\" PROTOCOLVERSION=\"1.0\"><SIMPLEEXPREQ>"
            + "<EXPMETHODCALL NAME=\"ExportIndication\"><EXPPARAMVALUE NAME=\"NewIndication\">"
            + "<INSTANCE CLASSNAME=\"CIM_Alert\"><PROPERTY NAME=\"Message\" TYPE=\"string\">"
            + "<VALUE>L\u00fcfter</VALUE></PROPERTY></INSTANCE></EXPPARAMVALUE></EXPMETHODCALL>"
            + "</SIMPLEEXPREQ></MESSAGE></CIM>").getBytes("UTF-8");
        ServerSocket ss = new ServerSocket(0);
        final Socket client = new Socket("localhost", ss.getLocalPort());
        HTTPReader reader = new HTTPReader(ss.accept());
        // the message comes in two pieces, split inside the two bytes of the u umlaut
        final int cut = new String(message, "UTF-8").indexOf("\u00fc") + 1;
        new Thread() {
            public void run() {
                try {
                    OutputStream out = client.getOutputStream();
                    out.write(message, 0, cut);
                    Thread.sleep(300);
                    out.write(message, cut, message.length - cut);
                    client.shutdownOutput();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        XMLNode node = reader.parseIndicationData(null).mustElementChild(XMLNode.XML_ELEMENT_CIM)
            .mustElementChild(XMLNode.XML_ELEMENT_MESSAGE)
            .mustElementChild(XMLNode.XML_ELEMENT_SIMPLEEXPREQ)
            .mustElementChild(XMLNode.XML_ELEMENT_EXPMETHODCALL);
        // Three children down from EXPMETHODCALL (EXPPARAMVALUE, INSTANCE, PROPERTY), the value
        // must come back with ü whole.
        assertEquals("L\u00fcfter", node.getChild().getChild().getChild().getText());
        // A message framed by the end of the stream must mark the connection to be closed.
        assertTrue(reader.isForceClose());
        client.close();
        ss.close();
    }

    @Test(timeout = 30000)
    public void bodyBytesAreReadUnsignedAndAtTheGivenOffset() throws Exception {
        ServerSocket ss = new ServerSocket(0);
        Socket client = new Socket("localhost", ss.getLocalPort());
        HTTPReader reader = new HTTPReader(ss.accept());
        client.getOutputStream().write("\u00e9xy".getBytes("UTF-8"));
        // In UTF-8 the text is C3 A9 78 79; read() must return 0xc3 as 195, not as the signed byte
        // -61.
        assertEquals(0xc3, reader.read());
        byte[] b = new byte[5];
        // The remaining three bytes land at indexes 2 to 4, leaving indexes 0 and 1 untouched.
        assertEquals(3, reader.read(b, 2, 3));
        assertArrayEquals(new byte[] {0, 0, (byte)0xa9, 'x', 'y'}, b);
        client.close();
        ss.close();
    }

    @Test(timeout = 30000)
    public void aWrongPasswordLeavesNoUserNameOnTheThread() throws Exception {
        ServerSocket ss = new ServerSocket(0);
        Socket client = new Socket("localhost", ss.getLocalPort());
        HTTPReader reader = new HTTPReader(ss.accept());
        client.getOutputStream().write(("POST /cimom HTTP/1.1\r\nAuthorization: Basic "
            + Base64.getEncoder().encodeToString("alice:wrong".getBytes("UTF-8"))
            + "\r\nCIMObject: root%2Fcimv2\r\nContent-Length: 0\r\n\r\n").getBytes("UTF-8"));
        try {
            // The wrong password must end in an HTTPException with status 401.
            reader.parseRequest(new Vector(), false, new StringBuffer());
            fail("no login asked for");
        } catch (HTTPException e) {
            assertEquals(401, e.getStatus());
        }
        // The rejected user name must not stay attached to the reading thread.
        assertNull(ThreadAttachUserName.get());
        client.close();
        ss.close();
    }
}
