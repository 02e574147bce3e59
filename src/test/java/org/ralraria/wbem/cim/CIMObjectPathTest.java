/*
 * Exercises CIMObjectPath in six independent tests: the samples its main method prints, a round
 * trip through toString and parse with key values that contain path syntax, rejection of malformed
 * path strings, building paths from CLASSPATH and LOCALCLASSPATH XML, a key value given without a
 * name, and hashing that ignores the case of the class name. Each test builds its own paths, so no
 * state is shared between tests. The only global side effect is the temporary swap of System.err
 * in the first test.
 */
package org.ralraria.wbem.cim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.HashSet;

import org.ralraria.wbemcmd.xml.XMLParse;
import org.junit.Test;

public class CIMObjectPathTest {

    @Test
    public void mainParsesItsSamples() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // main prints its samples to standard error, so that stream is pointed at an in-memory
        // buffer; the finally block puts the original stream back even when main throws, so later
        // tests still write to the real stderr.
        PrintStream err = System.err;
        System.setErr(new PrintStream(buf, true));
        try {
            CIMObjectPath.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        String out = buf.toString();
        // The Java literal adds one level of escaping: the expected text has single backslashes
        // between the namespace parts and a doubled backslash inside the quoted InstanceID value.
        assertTrue(out, out.contains("PATH=HTTP://myHostName/\\root\\cimv2:HPEVA_ConsistencySet"
                                     + ".InstanceID=\"50001FE15000DDE0\\\\6005-"));
        // This sample shows the escaped quote and the escaped backslash that toString writes
        // inside key values, next to the $$Not$$Set$$ host text.
        assertTrue(out, out.contains("NAMESPACE=") && out.contains("COP1:TestClass")
                   && out.contains("COP:HTTP://$$Not$$Set$$/root/CIMV2:TestClass"
                                   + ".key1=\"VALUE1\\\"VALUE2\",key2=\"VALUE3\\\\VALUE4\""));
        // A stack trace or exception message anywhere in the captured output fails the test, even
        // though main returned normally.
        assertTrue(out, !out.contains("Exception"));
    }

    @Test
    public void parseAndToStringWithEscapedKeys() throws Exception {
        CIMObjectPath cop = new CIMObjectPath("Test_Thing", "root/cimv2");
        cop.setHost("h1");
        // Key A holds a quote, a comma, an equals sign and a trailing backslash, all of which are
        // path syntax, so the round trip only works if toString escapes them and parse undoes that
        // escaping.
        cop.addKey("A", new CIMValue("q\"u,o=te\\"));
        cop.addKey("B", new CIMValue("plain"));
        CIMObjectPath back = new CIMObjectPath();
        back.parse(cop.toString());
        assertEquals(cop.toString(), back.toString());
        assertEquals("q\"u,o=te\\", ((CIMProperty)back.getKeys().elementAt(0)).getValue().getValue());
        assertEquals("h1", back.getFullNameSpace().getHost());
        assertEquals("root/cimv2", back.getFullNameSpace().getNameSpace());
        assertEquals("<LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/><NAMESPACE NAME=\"cimv2\"/>"
                     + "</LOCALNAMESPACEPATH>", back.getFullNameSpace().toXml(true));
    }

    @Test
    public void badPaths() {
        // In order, the bad paths have: no class delimiter, a scheme other than HTTP, HTTP:
        // without //, a host with no namespace before the colon, and a second key with no = value.
        String[] bad = { "NoClassDelimiter", "FTP://h/root:C.k=\"v\"", "HTTP:C.k=\"v\"",
                         "HTTP://h:C.k=\"v\"", "C.a=\"1\",key" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new CIMObjectPath().parse(bad[i]);
                fail(bad[i]);
            } catch (CIMException e) {
                // Only the CIM_ERR_ prefix is checked, so any kind of CIM error ID is accepted
                // here.
                assertTrue(e.getID().startsWith("CIM_ERR_"));
            }
        }
    }

    @Test
    public void classPathsFromXml() {
        String ns = "<LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/><NAMESPACE NAME=\"cimv2\"/>"
                    + "</LOCALNAMESPACEPATH>";
        CIMObjectPath full = new CIMObjectPath(new XMLParse(new StringReader(
            "<CLASSPATH><NAMESPACEPATH><HOST>h1</HOST>" + ns + "</NAMESPACEPATH>"
            + "<CLASSNAME NAME=\"C1\"/></CLASSPATH>")).parse());
        assertEquals("HTTP://h1/root/cimv2:C1", full.toString());
        CIMObjectPath local = new CIMObjectPath(new XMLParse(new StringReader(
            "<LOCALCLASSPATH>" + ns + "<CLASSNAME NAME=\"C1\"/></LOCALCLASSPATH>")).parse());
        assertEquals("root/cimv2:C1", local.getLocalPath());
        // LOCALCLASSPATH has no HOST element, so the host stays at the NOT_SET constant, while
        // getLocalPath omits the host part altogether.
        assertEquals(CIMObjectPath.NOT_SET, local.getHost());
    }

    @Test
    public void unnamedKeyValue() throws Exception {
        CIMObjectPath cop = new CIMObjectPath();
        // A quoted value with no key name before it is still accepted and stored as the first key.
        cop.parse("C.\"abc\"");
        assertEquals("C", cop.getObjectName());
        assertEquals("abc", ((CIMProperty)cop.getKeys().elementAt(0)).getValue().getValue());
    }

    @Test
    public void hashedIgnoringCaseOfClassName() {
        // contains only succeeds if equals and hashCode both ignore the case of the class name;
        // otherwise the two paths would fall into different buckets or fail the equality check.
        HashSet set = new HashSet();
        set.add(new CIMObjectPath("Test_Thing", "root/cimv2"));
        assertTrue(set.contains(new CIMObjectPath("TEST_THING", "root/cimv2")));
    }
}
