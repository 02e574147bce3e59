/*
 * Talks raw CIM-XML over HTTP to the CIMServer started in this JVM. Ordinary requests go through
 * TestServer.call, while TestServer.exchange or a plain Socket is used where headers or connection
 * reuse matter. Small builders produce IPARAMVALUE fragments, and names() pulls each element's
 * NAME attribute out of an answer with a regular expression, so most checks compare
 * space-delimited name lists. CIM errors arrive as HTTP 200 with an ERROR element, whereas
 * malformed bodies and bad logins get other HTTP statuses.
 */
package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.ralraria.wbemcmd.cimom.TestServer.call;

import java.io.FileInputStream;
import java.net.Socket;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The server in this JVM, over HTTP: class and qualifier operations, login, OPTIONS, errors. */
public class CIMServerTest {
    static final String NS = "root/cimv2";

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start("");
    }

    static String className(String name) {
        return "<IPARAMVALUE NAME=\"ClassName\"><CLASSNAME NAME=\"" + name + "\"/></IPARAMVALUE>";
    }

    static String value(String name, String value) {
        // The value is inserted without escaping, so callers must pass text that is already valid
        // XML.
        return "<IPARAMVALUE NAME=\"" + name + "\"><VALUE>" + value + "</VALUE></IPARAMVALUE>";
    }

    static String newClass(String name, String sup, String properties) {
        // A null sup omits the SUPERCLASS attribute; properties is ready-made PROPERTY XML and may
        // be empty.
        return "<IPARAMVALUE NAME=\"NewClass\"><CLASS NAME=\"" + name + "\""
            + (sup == null ? "" : " SUPERCLASS=\"" + sup + "\"") + ">" + properties
            + "</CLASS></IPARAMVALUE>";
    }

    static String property(String name) {
        return "<PROPERTY NAME=\"" + name + "\" TYPE=\"string\"></PROPERTY>";
    }

    /** the names of the elements of a kind in an answer, e.g. CLASSNAME */
    static String names(String answer, String element) {
        // A space must follow the element name, so CLASS does not match CLASSNAME and PROPERTY
        // does not match longer element names. The element name goes into the pattern unquoted, so
        // the dot in QUALIFIER.DECLARATION matches any character. Each name is followed by one
        // space, as in "Id Size ".
        Matcher m = Pattern.compile("<" + element + " NAME=\"([^\"]*)\"").matcher(answer);
        StringBuffer sb = new StringBuffer();
        while (m.find())
            sb.append(m.group(1)).append(' ');
        return sb.toString();
    }

    static void assertOk(String answer) {
        assertTrue(answer, answer.startsWith("HTTP/1.1 200 "));
        // Success at the CIM level means HTTP 200, a MethodResponse header and no ERROR element.
        assertTrue(answer, answer.contains("CIMOperation: MethodResponse"));
        assertFalse(answer, answer.contains("<ERROR"));
    }

    static void assertError(int code, String answer) {
        // A CIM error still arrives with HTTP 200; only the CODE attribute of the ERROR element
        // tells which error it is.
        assertTrue(answer, answer.startsWith("HTTP/1.1 200 "));
        assertTrue(answer, answer.contains("<ERROR CODE=\"" + code + "\""));
    }

    @Test
    public void writesStartupFile() throws Exception {
        Properties p = new Properties();
        p.load(new FileInputStream(new java.io.File(TestServer.dir, "cimom.startup")));
        assertEquals("false", p.getProperty("sslenabled"));
        // The port recorded in cimom.startup must equal the port the server reports it is
        // listening on.
        assertEquals("" + CIMServer.getActivePort(), p.getProperty("portstarted"));
        assertTrue(p.getProperty("ipaddress").length() > 0);
    }

    @Test
    public void classOperations() throws Exception {
        assertOk(call(NS, "CreateClass", newClass("T_Base", null, property("Id"))));
        assertOk(call(NS, "CreateClass", newClass("T_Sub", "T_Base", property("Size"))));
        // Three levels: T_Leaf declares nothing itself and inherits Size from T_Sub and Id from
        // T_Base.
        assertOk(call(NS, "CreateClass", newClass("T_Leaf", "T_Sub", "")));

        // inherited properties carry the class that declared them
        String c = call(NS, "GetClass", className("T_Leaf") + value("LocalOnly", "false")
                        + value("IncludeClassOrigin", "true"));
        assertOk(c);
        assertTrue(c, c.contains("CLASSORIGIN=\"T_Base\""));
        assertTrue(c, c.contains("CLASSORIGIN=\"T_Sub\""));
        assertEquals("Id Size ", sorted(names(c, "PROPERTY")));
        // Without LocalOnly false, only the class's own properties are returned, and T_Leaf
        // declares none.
        assertEquals("", names(call(NS, "GetClass", className("T_Leaf")), "PROPERTY"));

        // Without DeepInheritance only the direct subclass is listed; with it, T_Leaf is listed as
        // well.
        assertEquals("T_Sub ", names(call(NS, "EnumerateClassNames", className("T_Base")), "CLASSNAME"));
        assertEquals("T_Leaf T_Sub ", sorted(names(call(NS, "EnumerateClassNames", className("T_Base")
                                                        + value("DeepInheritance", "true")), "CLASSNAME")));
        String top = names(call(NS, "EnumerateClassNames", ""), "CLASSNAME");
        // An empty parameter list enumerates the top level of the namespace: T_Base and
        // __Namespace, but not the subclass T_Sub.
        assertTrue(top, top.contains("T_Base ") && top.contains("__Namespace ") && !top.contains("T_Sub"));
        assertEquals("T_Sub ", names(call(NS, "EnumerateClasses", className("T_Base")), "CLASS"));
        assertEquals("T_Leaf T_Sub ", sorted(names(call(NS, "EnumerateClasses", className("T_Base")
                                                       + value("DeepInheritance", "true")), "CLASS")));

        // The modified T_Sub declares Color in place of Size; the next GetClass shows Size gone
        // and Id still inherited, so ModifyClass replaces the class's own properties.
        assertOk(call(NS, "ModifyClass", "<IPARAMVALUE NAME=\"ModifiedClass\"><CLASS NAME=\"T_Sub\""
                      + " SUPERCLASS=\"T_Base\">" + property("Color") + "</CLASS></IPARAMVALUE>"));
        c = call(NS, "GetClass", className("T_Sub") + value("LocalOnly", "false"));
        assertEquals("Color Id ", sorted(names(c, "PROPERTY")));

        // the subclasses go with the class
        assertOk(call(NS, "DeleteClass", className("T_Base")));
        assertError(6, call(NS, "GetClass", className("T_Leaf")));
        // A second delete of T_Base finds nothing to remove and reports the same not-found code as
        // the lookup of T_Leaf.
        assertError(6, call(NS, "DeleteClass", className("T_Base")));
    }

    static String sorted(String names) {
        // split drops trailing empty strings, so "Size Id " sorts to "Id Size " with a trailing
        // space added back to match names(). An empty input becomes a single space.
        String[] a = names.split(" ");
        java.util.Arrays.sort(a);
        return String.join(" ", a) + " ";
    }

    static String decl(String name, String dflt) {
        // Builds a string-typed declaration scoped to classes, with dflt as its default value.
        return "<IPARAMVALUE NAME=\"QualifierDeclaration\"><QUALIFIER.DECLARATION NAME=\"" + name
            + "\" TYPE=\"string\"><SCOPE CLASS=\"true\"/><VALUE>" + dflt
            + "</VALUE></QUALIFIER.DECLARATION></IPARAMVALUE>";
    }

    @Test
    public void qualifierOperations() throws Exception {
        assertOk(call(NS, "SetQualifier", decl("Tag", "one")));
        // SetQualifier on an existing name replaces the declaration, so the value read back is
        // two.
        assertOk(call(NS, "SetQualifier", decl("Tag", "two")));
        String q = call(NS, "GetQualifier", value("QualifierName", "Tag"));
        assertOk(q);
        assertTrue(q, q.contains("<QUALIFIER.DECLARATION NAME=\"Tag\"") && q.contains(">two<"));
        assertOk(call(NS, "SetQualifier", decl("Note", "x")));
        assertEquals("Note Tag ", sorted(names(call(NS, "EnumerateQualifiers", ""),
                                               "QUALIFIER.DECLARATION")));
        assertOk(call(NS, "DeleteQualifier", value("QualifierName", "Tag")));
        // After the delete, GetQualifier returns no declaration element; only the DeleteQualifier
        // that follows must give code 6.
        assertEquals("", names(call(NS, "GetQualifier", value("QualifierName", "Tag")),
                               "QUALIFIER.DECLARATION"));
        assertError(6, call(NS, "DeleteQualifier", value("QualifierName", "Tag")));
    }

    @Test
    public void errors() throws Exception {
        // As checked below: a missing class gives 6, a duplicate 11, an unknown superclass 10,
        // enumerating under an unknown class 5, an unknown namespace 3, and an unknown operation
        // name 6.
        assertError(6, call(NS, "GetClass", className("T_None")));
        assertOk(call(NS, "CreateClass", newClass("T_Twice", null, "")));
        assertError(11, call(NS, "CreateClass", newClass("T_Twice", null, "")));
        assertError(10, call(NS, "CreateClass", newClass("T_Orphan", "T_None", "")));
        assertError(5, call(NS, "EnumerateClassNames", className("T_None")));
        assertError(3, call("root/none", "GetClass", className("T_Twice")));
        assertError(6, call(NS, "NoSuchOperation", ""));
        // a body that is no XML, and one that is no CIM request
        int port = CIMServer.getActivePort();
        String u = TestServer.USER, p = TestServer.PASSWORD;
        // Both bodies are rejected at the HTTP level with 400 rather than as a CIM ERROR inside a
        // 200 answer.
        assertTrue(TestServer.exchange(port, TestServer.post(u, p, NS, "GetClass", "<CIM", true))
                   .startsWith("HTTP/1.1 400 "));
        assertTrue(TestServer.exchange(port, TestServer.post(u, p, NS, "GetClass", "<A/>", true))
                   .startsWith("HTTP/1.1 400 "));
    }

    @Test
    public void newNamespaceHoldsNamespaceClass() throws Exception {
        // The namespace is created directly in the repository, without HTTP, and it still holds a
        // __Namespace class with the single property Name.
        CIMOMRepository.getRepository().createNameSpace("root/cimv2/t_new");
        String c = call("root/cimv2/t_new", "GetClass", className("__Namespace"));
        assertEquals("Name ", names(c, "PROPERTY"));
    }

    @Test
    public void wrongPasswordGets401WithoutBody() throws Exception {
        String a = TestServer.exchange(CIMServer.getActivePort(), TestServer.post(
            TestServer.USER, "wrong", NS, "GetClass", TestServer.imethod(NS, "GetClass",
                                                                          className("__Namespace")), false));
        // A wrong password must be answered with 401 and a Basic challenge, with no CIM answer
        // inside.
        assertTrue(a, a.startsWith("HTTP/1.1 401 "));
        assertTrue(a, a.contains("\r\nWWW-Authenticate: Basic "));
        // The answer ends right after Content-Length: 0 and the blank line, so no body bytes were
        // sent.
        assertTrue(a, a.endsWith("Content-Length: 0\r\n\r\n"));
    }

    @Test
    public void optionsThenRequestOnOneConnection() throws Exception {
        Socket s = new Socket("localhost", CIMServer.getActivePort());
        // The Basic credentials are user:password encoded in Base64, written by hand on a raw
        // socket so the same connection can carry a second request.
        s.getOutputStream().write(("OPTIONS /cimom HTTP/1.1\r\nHost: localhost\r\nAuthorization: Basic "
            + Base64.getEncoder().encodeToString((TestServer.USER + ":" + TestServer.PASSWORD).getBytes())
            + "\r\n\r\n").getBytes());
        String a = "";
        // Reads one byte at a time up to the blank line that ends the headers, so nothing of the
        // next answer is consumed; the OPTIONS answer is taken to have no body.
        while (!a.endsWith("\r\n\r\n"))
            a += (char)s.getInputStream().read();
        assertTrue(a, a.startsWith("HTTP/1.1 200 "));
        assertTrue(a, a.contains("\r\nCIMSupportedFunctionalGroups: basic-read, basic-write, "
                                 + "schema-manipulation, instance-manipulation, "
                                 + "qualifier-declaration, association-traversal\r\n"));
        assertTrue(a, a.contains("\r\nCIMProtocolVersion: 1.0\r\n"));
        // the connection stays open for the next request
        s.getOutputStream().write(TestServer.post(TestServer.USER, TestServer.PASSWORD, NS,
            "EnumerateQualifiers", TestServer.imethod(NS, "EnumerateQualifiers", ""), true).getBytes());
        // readAllBytes waits for the end of the stream, so it returns only after the server closes
        // the connection following this answer.
        a = new String(s.getInputStream().readAllBytes());
        s.close();
        assertTrue(a, a.contains("<IMETHODRESPONSE NAME=\"EnumerateQualifiers\">"));
    }
}
