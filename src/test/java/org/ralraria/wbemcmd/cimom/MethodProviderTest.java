/*
 * Checks extrinsic method calls by defining classes whose Provider qualifier names
 * TestMethodProvider or DerivedProvider. Calls are posted as METHODCALL requests directly and
 * through CIMOMHandleXML, and the audit logs in the test server's directory are read back. Setup
 * order matters: the interop .provider file is written and read into GlobalConfig before any class
 * is made or method called, and calls in root/interop are expected in their own log file.
 * AuditLogSMIS is also tested alone, for an unopenable file and for concurrent writers.
 */
package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import com.hp.utils.AuditLogSMIS;
import com.hp.wbem.provider.HPInstanceProvider;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.cim.UnsignedInt32;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.MethodProvider;
import org.ralraria.wbemcfg.GlobalConfig;

/** Extrinsic methods served by a MethodProvider, with the audit log, over a socket. */
public class MethodProviderTest {
    /**
     * The Provider qualifier names TestMethodProvider. Add takes uint32 A and B, returns a uint32,
     * and has an Out parameter Text. Test_Plain takes only the part from <METHOD on, so it has no
     * provider.
     */
    static final String CLASS = "<QUALIFIER NAME=\"Provider\" TYPE=\"string\"><VALUE>"
        + TestMethodProvider.class.getName() + "</VALUE></QUALIFIER>"
        + "<METHOD NAME=\"Add\" TYPE=\"uint32\"><PARAMETER NAME=\"A\" TYPE=\"uint32\"/>"
        + "<PARAMETER NAME=\"B\" TYPE=\"uint32\"/><PARAMETER NAME=\"Text\" TYPE=\"string\">"
        + "<QUALIFIER NAME=\"Out\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER></PARAMETER>"
        + "</METHOD>";

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start("");
        // the audit log of root/interop goes where its .provider file says
        TestServer.write("interop.provider", ("NAMESPACE=root/interop\n"
            + "AUDIT_LOGGER=com.hp.utils.AuditLogSMIS\nAUDIT_LOG_FILENAME="
            + new File(TestServer.dir, "interop-audit.log") + "\n").getBytes());
        // Loads the file written just above, which must exist before it is read.
        GlobalConfig.readProviderConfig("interop.provider");
        createClass("root/cimv2", "Test_Calculator", null, CLASS);
        // Test_SubCalculator declares nothing and relies on the Provider qualifier and Add
        // inherited from Test_Calculator.
        createClass("root/cimv2", "Test_SubCalculator", "Test_Calculator", "");
        createClass("root/cimv2", "Test_Plain", null, CLASS.substring(CLASS.indexOf("<METHOD")));
        // The same class in root/interop sends its calls to the audit log of that namespace.
        createClass("root/interop", "Test_Calculator", null, CLASS);
        // Test_Base names DerivedProvider and an Id key, and Test_Derived adds Reset only.
        createClass("root/cimv2", "Test_Base", null, "<QUALIFIER NAME=\"Provider\" TYPE=\"string\"><VALUE>"
            + DerivedProvider.class.getName() + "</VALUE></QUALIFIER><PROPERTY NAME=\"Id\" TYPE=\"string\">"
            + "<QUALIFIER NAME=\"Key\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER></PROPERTY>");
        createClass("root/cimv2", "Test_Derived", "Test_Base", "<METHOD NAME=\"Reset\" TYPE=\"uint32\"/>");
    }

    /** Any Test_Base path names its one instance, of Test_Derived, whose Reset returns nothing. */
    public static class DerivedProvider extends HPInstanceProvider implements MethodProvider {
        public void initialize(CIMOMHandle cimom) {
        }

        public Vector enumInstances(CIMObjectPath op, boolean deep, CIMClass cc) {
            return new Vector();
        }

        /**
         * Ignores the path it is given and answers with the same Test_Derived instance, Id 1, for
         * any request.
         */
        public CIMInstance getInstance(CIMObjectPath op, CIMClass cc, boolean localOnly) {
            CIMInstance ci = new CIMInstance();
            ci.setClassName("Test_Derived");
            ci.setProperty("Id", new CIMValue("1"));
            return ci;
        }

        /**
         * Returning null is what the last test expects the client to receive.
         */
        public CIMValue invokeMethod(CIMObjectPath op, String methodName, Vector inParams,
                                     Vector outParams) {
            return null;
        }
    }

    static void createClass(String ns, String name, String sup, String body) throws Exception {
        // A null sup leaves out the SUPERCLASS attribute.
        String r = TestServer.call(ns, "CreateClass", "<IPARAMVALUE NAME=\"NewClass\"><CLASS NAME=\""
            + name + (sup == null ? "" : "\" SUPERCLASS=\"" + sup) + "\">" + body + "</CLASS></IPARAMVALUE>");
        // Both the HTTP status and the absence of an ERROR element are checked, since a CIM error
        // can come inside a 200 answer.
        assertTrue(r, r.startsWith("HTTP/1.1 200") && !r.contains("<ERROR"));
    }

    /** Calls a class method with A=3 and B=4; returns the whole HTTP answer. */
    static String add(String ns, String className, String method) throws Exception {
        // The namespace becomes one NAMESPACE element per segment, so root/cimv2 gives NAME="root"
        // then NAME="cimv2". A and B are sent as untyped VALUE text.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">"
            + "<MESSAGE ID=\"7\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ><METHODCALL NAME=\"" + method
            + "\"><LOCALCLASSPATH><LOCALNAMESPACEPATH><NAMESPACE NAME=\""
            + ns.replace("/", "\"/><NAMESPACE NAME=\"") + "\"/></LOCALNAMESPACEPATH><CLASSNAME NAME=\""
            + className + "\"/></LOCALCLASSPATH><PARAMVALUE NAME=\"A\"><VALUE>3</VALUE></PARAMVALUE>"
            + "<PARAMVALUE NAME=\"B\"><VALUE>4</VALUE></PARAMVALUE></METHODCALL></SIMPLEREQ></MESSAGE></CIM>";
        return TestServer.exchange(CIMServer.getActivePort(),
            TestServer.post(TestServer.USER, TestServer.PASSWORD, ns, method, xml, true));
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(TestServer.dir, name).toPath()));
    }

    @Test
    public void methodCallReturnsValueAndOutParametersAndIsAudited() throws Exception {
        // the subclass inherits the Provider qualifier
        String r = add("root/cimv2", "Test_SubCalculator", "Add");
        // 3 + 4 gives the return value 7, and Text carries the class name and the sum.
        assertTrue(r, r.contains("<RETURNVALUE PARAMTYPE=\"uint32\">") && r.contains("<VALUE>7</VALUE>"));
        assertTrue(r, r.contains("<PARAMVALUE NAME=\"Text\" PARAMTYPE=\"string\"><VALUE>Test_SubCalculator 7</VALUE>"));
        // Calls in root/cimv2 go to audit.log in the server's directory. The record names user,
        // function, namespace and each typed parameter.
        String log = read("audit.log");
        assertTrue(log, log.contains("User : " + TestServer.USER) && log.contains("Function : Add")
                   && log.contains("Namespace : root/cimv2") && log.contains("uint32:A=3")
                   && log.contains("uint32:B=4"));

        r = add("root/interop", "Test_Calculator", "Add");
        assertTrue(r, r.contains("<VALUE>Test_Calculator 7</VALUE>"));
        log = read("interop-audit.log");
        assertTrue(log, log.contains("Namespace : root/interop") && log.contains("uint32:B=4"));
        // The root/interop call appears only in its own log.
        assertTrue(!read("audit.log").contains("root/interop"));
        // one provider object for the server
        assertEquals(1, TestMethodProvider.initialized);
    }

    @Test
    public void unknownMethodOrNoProvider() throws Exception {
        // 17 is CIM_ERR_METHOD_NOT_FOUND, since Subtract is not declared.
        String r = add("root/cimv2", "Test_Calculator", "Subtract");
        assertTrue(r, r.contains("<ERROR CODE=\"17\""));
        r = add("root/cimv2", "Test_Plain", "Add");
        // 7 is CIM_ERR_NOT_SUPPORTED, for Test_Plain, which declares Add but names no provider.
        assertTrue(r, r.contains("<ERROR CODE=\"7\""));
    }

    @Test
    public void clientHandleGetsTheSameResult() throws Exception {
        CIMOMHandleXML h = new CIMOMHandleXML(
            new CIMNameSpace("http://localhost:" + CIMServer.getActivePort(), "root/cimv2"));
        h.authenticate(TestServer.USER, TestServer.PASSWORD);
        CIMObjectPath op = new CIMObjectPath("Test_SubCalculator", "root/cimv2");
        // In parameters are CIMProperty objects with typed values, and the call fills out with the
        // Out parameters.
        Vector in = new Vector(), out = new Vector();
        in.addElement(new CIMProperty("A", new CIMValue(new UnsignedInt32(3))));
        in.addElement(new CIMProperty("B", new CIMValue(new UnsignedInt32(4))));
        assertEquals("7", h.invokeMethod(op, "Add", in, out).getValue().toString());
        // Text is the only Out parameter, so it is the first element of out.
        assertEquals("Test_SubCalculator 7", ((CIMProperty)out.elementAt(0)).getValue().getValue());
        try {
            h.invokeMethod(op, "Subtract", in, out);
            fail();
        } catch (CIMException e) {
            assertEquals(CIMException.CIM_ERR_METHOD_NOT_FOUND, e.getID());
        }
    }

    @Test
    public void auditLogKeepsEveryRecordOrFailsAlone() throws Exception {
        // a log that cannot be opened loses its record without failing the caller
        new AuditLogSMIS(new File(TestServer.dir, "missing/audit.log").getPath())
            .log("root/cimv2", "u", "t", "Add", 0, new Vector());
        // calls of several threads, as from several connections, each keep their record
        final AuditLogSMIS al = new AuditLogSMIS(new File(TestServer.dir, "shared-audit.log").getPath());
        // 8 threads of 100 calls each should leave 800 records.
        Thread[] t = new Thread[8];
        for (int i = 0; i < t.length; i++) {
            t[i] = new Thread() {
                public void run() {
                    for (int j = 0; j < 100; j++)
                        al.log("root/cimv2", "u", getName(), "Add", 0, new Vector());
                }
            };
            t[i].start();
        }
        for (int i = 0; i < t.length; i++)
            t[i].join();
        // Splitting on the marker and taking one less than the number of parts counts its
        // occurrences, so 800 means no record was lost.
        assertEquals(800, read("shared-audit.log").split("Function : Add").length - 1);
    }

    @Test
    public void subclassMethodReturningNothingOnTheClassAndThroughTheSuperclassPath() throws Exception {
        CIMOMHandleXML h = new CIMOMHandleXML(
            new CIMNameSpace("http://localhost:" + CIMServer.getActivePort(), "root/cimv2"));
        h.authenticate(TestServer.USER, TestServer.PASSWORD);
        // Reset is reached through the provider that Test_Derived inherits from Test_Base, and its
        // null result reaches the client as null.
        assertNull(h.invokeMethod(new CIMObjectPath("Test_Derived", "root/cimv2"), "Reset",
                                  new Vector(), new Vector()));
        // Reset is declared only on Test_Derived, yet a call on a Test_Base instance path is
        // expected to succeed too; DerivedProvider answers that path with its Test_Derived
        // instance.
        CIMObjectPath op = new CIMObjectPath("Test_Base", "root/cimv2");
        op.addKey("Id", new CIMValue("1"));
        assertNull(h.invokeMethod(op, "Reset", new Vector(), new Vector()));
    }
}
