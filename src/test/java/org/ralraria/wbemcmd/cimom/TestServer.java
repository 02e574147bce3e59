package org.ralraria.wbemcmd.cimom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

import org.ralraria.wbemcmd.utils.Crypt;

/**
 * Shared setup of the server tests: a CIMServer on a free port of this JVM, in a new startup
 * directory with enableSSL=false and a passwords file, and CIM-XML requests posted to it over a
 * socket.
 */
public class TestServer {
    /**
     * These are written into the passwords file by start and sent by call.
     */
    public static final String USER = "alice", PASSWORD = "secret1";

    /** the startup directory of the server */
    public static File dir;

    /**
     * Starts the server; call it before anything loads GlobalConfig.
     *
     * @param properties more lines of cim.properties
     */
    public static File start(String properties) throws Exception {
        // Each start gets a new temporary directory, so files from earlier runs cannot leak in.
        dir = Files.createTempDirectory("cimom").toFile();
        // Caller lines come after enableSSL=false.
        write("cim.properties", ("enableSSL=false\n" + properties).getBytes());
        // The user line follows the GROUP label, so USER is listed under Administrator.
        writePasswords("GROUP:Administrator\n" + USER + ":" + PASSWORD + "\n");
        // This must be set before the server thread starts, because it decides where the server
        // reads its files.
        System.setProperty("org.ralraria.wbem.cimom.startup", dir.getPath());
        Thread t = new Thread() {
            public void run() {
                try {
                    // Port 0 lets the server take any free port; CIMServer.getActivePort reports
                    // it.
                    CIMServer.main(new String[] {"0"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A daemon thread, so the test JVM can exit while the server still runs.
        t.setDaemon(true);
        t.start();
        // cimom.startup is written after the port is bound; its last line is the address
        File startup = new File(dir, "cimom.startup");
        // Polls every 50 ms, at most 400 times (20 s). On timeout it returns without error, so a
        // server that never started shows up as a failing call.
        for (int i = 0; i < 400 && !(startup.exists()
                                     && new String(Files.readAllBytes(startup.toPath())).contains("ipaddress=")); i++)
            Thread.sleep(50);
        return dir;
    }

    /** the port of the server startAgain started */
    public static int secondPort;

    /**
     * Starts another server in a new JVM on the same startup directory and waits until it
     * listens on secondPort; the caller destroys the process.
     */
    public static Process startAgain() throws Exception {
        File startup = new File(dir, "cimom.startup");
        // Removes the first server's file, so the wait below only sees what the new process
        // writes.
        startup.delete();
        // Uses the same java and class path as this JVM. The startup property is passed on the
        // command line because a new JVM does not inherit it.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                                       "-Dorg.ralraria.wbem.cimom.startup=" + dir, "-cp",
                                       System.getProperty("java.class.path"),
                                       CIMServer.class.getName(), "0")
            .redirectErrorStream(true).redirectOutput(new File(dir, "second.out")).start();
        Properties props = new Properties();
        // Polls every 50 ms, at most 600 times (30 s), reloading the file until portstarted
        // appears.
        for (int i = 0; i < 600 && props.getProperty("portstarted") == null; i++) {
            Thread.sleep(50);
            if (startup.exists())
                props.load(new FileInputStream(startup));
        }
        // If portstarted never appeared, parseInt(null) throws NumberFormatException.
        secondPort = Integer.parseInt(props.getProperty("portstarted"));
        return p;
    }

    public static void write(String name, byte[] content) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(content);
        out.close();
    }

    /** Writes the passwords file with the login module's seed. */
    public static void writePasswords(String text) throws Exception {
        // SEED is read by reflection from the login module, so the file decrypts with the key the
        // server uses.
        Field seed = Class.forName("com.hp.wbemjaas.HPPasswordFileParser").getField("SEED");
        seed.setAccessible(true);
        byte[] b = text.getBytes();
        // Encrypts the whole array in place.
        new Crypt((String)seed.get(null)).encrypt(b, b.length);
        write("passwords", b);
    }

    /** Sends raw HTTP to a port and returns all the answer, up to the close of the connection. */
    public static String exchange(int port, String http) throws IOException {
        Socket s = new Socket("localhost", port);
        try {
            s.getOutputStream().write(http.getBytes("UTF-8"));
            // Reads until the server closes the connection, so the request must ask for
            // Connection: close or this blocks.
            return new String(s.getInputStream().readAllBytes(), "UTF-8");
        } finally {
            s.close();
        }
    }

    /** A CIM-XML POST with the DSP0200 headers and Basic credentials. */
    public static String post(String user, String password, String ns, String method, String xml,
                              boolean close) throws IOException {
        // Content-Length counts UTF-8 bytes, not chars; "é" counts as 2.
        byte[] body = xml.getBytes("UTF-8");
        // Slashes in the namespace are percent-encoded in CIMObject: "root/cimv2" becomes
        // "root%2Fcimv2".
        return "POST /cimom HTTP/1.1\r\nHost: localhost\r\n"
            + "Content-Type: application/xml; charset=\"utf-8\"\r\n"
            + "Content-Length: " + body.length + "\r\n"
            + "Authorization: Basic "
            + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8")) + "\r\n"
            + "CIMOperation: MethodCall\r\nCIMMethod: " + method + "\r\n"
            + "CIMObject: " + ns.replace("/", "%2F") + "\r\n"
            + (close ? "Connection: close\r\n" : "") + "\r\n" + xml;
    }

    /** The CIM-XML request of an intrinsic method. */
    public static String imethod(String ns, String method, String params) {
        // Each path segment becomes its own NAMESPACE element: "root/cimv2" gives NAME="root" then
        // NAME="cimv2". params is inserted as raw XML.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">"
            + "<MESSAGE ID=\"1001\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ><IMETHODCALL NAME=\""
            + method + "\"><LOCALNAMESPACEPATH><NAMESPACE NAME=\"" + ns.replace("/", "\"/><NAMESPACE NAME=\"")
            + "\"/></LOCALNAMESPACEPATH>" + params + "</IMETHODCALL></SIMPLEREQ></MESSAGE></CIM>";
    }

    /** Calls an intrinsic method on a port as USER; returns the whole HTTP answer. */
    public static String call(int port, String ns, String method, String params) throws IOException {
        // close is true so that exchange's read ends.
        return exchange(port, post(USER, PASSWORD, ns, method, imethod(ns, method, params), true));
    }

    /** Calls an intrinsic method on the server of this JVM. */
    public static String call(String ns, String method, String params) throws IOException {
        // Only valid after start has launched the server in this JVM.
        return call(CIMServer.getActivePort(), ns, method, params);
    }
}
