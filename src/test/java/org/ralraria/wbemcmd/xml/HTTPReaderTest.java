package org.ralraria.wbemcmd.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

/** Export messages read from a socket by parseIndicationData. */
public class HTTPReaderTest {

    @Test(timeout = 30000)
    public void readsExportMessagesUntilTheClientCloses() throws Exception {
        System.setProperty("org.ralraria.wbem.cimom.startup",
                           Files.createTempDirectory("cimom").toString());
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">"
            + "<MESSAGE ID=\"7\" PROTOCOLVERSION=\"1.0\"><SIMPLEEXPREQ>"
            + "<EXPMETHODCALL NAME=\"ExportIndication\"><EXPPARAMVALUE NAME=\"NewIndication\">"
            + "<INSTANCE CLASSNAME=\"CIM_Alert\"/></EXPPARAMVALUE></EXPMETHODCALL>"
            + "</SIMPLEEXPREQ></MESSAGE></CIM>";
        String message = "M-POST /cimlistener HTTP/1.1\r\nContent-Length: " + body.length()
            + "\r\nCIMExport: MethodRequest\r\n\r\n" + body;
        ServerSocket ss = new ServerSocket(0);
        Socket client = new Socket("localhost", ss.getLocalPort());
        HTTPReader reader = new HTTPReader(ss.accept());
        // two messages in one write, each ending right at </CIM>
        client.getOutputStream().write((message + message).getBytes("UTF-8"));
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
            reader.parseIndicationData(null);
            fail("read past the end of the stream");
        } catch (IOException e) {
            // the connection ended
        }
        ss.close();
    }
}
