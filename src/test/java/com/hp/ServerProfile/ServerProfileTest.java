/*
 * Checks the root/interop Server Profile end to end by sending raw CIM-XML requests to a running
 * test server. It checks that each of the four classes has exactly one instance carrying the
 * provider's values. It checks that LocalOnly and PropertyList narrow what comes back. It checks
 * that the HP_NamespaceInManager association links the object manager to the interop namespace in
 * both directions and honours Role and ResultRole. The static helpers build IPARAMVALUE text,
 * count substrings in responses, and fetch an instance's name for use in later requests.
 */
package com.hp.ServerProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbemcmd.cimom.CIMServer;
import org.ralraria.wbemcmd.cimom.TestServer;

/** The Server Profile of root/interop, served by its providers, over a socket. */
public class ServerProfileTest {
    static final String NS = "root/interop";
    static final String[] CLASSES = {"HP_ObjectManager", "HP_CIMOMManagementStation",
                                     "HP_CIMXMLCommunicationMechanism", "HP_InteropNamespace"};

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start("");
    }

    static String call(String method, String params) throws Exception {
        String r = TestServer.call(NS, method, params);
        // Every request must answer with HTTP 200 and carry no ERROR element; the whole response
        // is the failure message, so a failed call shows what came back.
        assertTrue(r, r.startsWith("HTTP/1.1 200") && !r.contains("<ERROR"));
        return r;
    }

    static String param(String name, String xml) {
        return "<IPARAMVALUE NAME=\"" + name + "\">" + xml + "</IPARAMVALUE>";
    }

    static String className(String name, String c) {
        return param(name, "<CLASSNAME NAME=\"" + c + "\"/>");
    }

    static int count(String s, String part) {
        // The limit of -1 keeps trailing empty pieces, so the number of pieces minus one equals
        // the number of matches. For example, "a<X>b<X>" split on "<X>" gives "a", "b" and "",
        // which counts 2. Pattern.quote is needed because parts such as "<VALUE.NAMEDINSTANCE>"
        // contain the regex metacharacter '.'.
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** the INSTANCENAME of the one instance of the class */
    static String name(String c) throws Exception {
        String r = call("EnumerateInstanceNames", className("ClassName", c));
        assertEquals(r, 1, count(r, "<INSTANCENAME "));
        // Adding 15, the length of "</INSTANCENAME>", makes the substring end just after the
        // closing tag, so the whole element can be sent back as a parameter.
        return r.substring(r.indexOf("<INSTANCENAME "), r.indexOf("</INSTANCENAME>") + 15);
    }

    @Test
    public void oneInstanceOfEachClassWithTheProvidersValues() throws Exception {
        String all = "";
        for (int i = 0; i < CLASSES.length; i++) {
            String e = call("EnumerateInstances", className("ClassName", CLASSES[i])
                            + param("LocalOnly", "<VALUE>FALSE</VALUE>"));
            assertEquals(e, 1, count(e, "<VALUE.NAMEDINSTANCE>"));
            String g = call("GetInstance", param("InstanceName", name(CLASSES[i]))
                            + param("LocalOnly", "<VALUE>FALSE</VALUE>"));
            assertTrue(g, g.contains("<INSTANCE CLASSNAME=\"" + CLASSES[i] + "\">"));
            // Responses from all four classes are joined, so each expected value below only has to
            // appear somewhere in the combined text, not in a particular class.
            all += e + g;
        }
        String ip = Constants.CIMOM_MGMT_STATION_IPADDRESS;
        int port = CIMServer.getActivePort();
        // Several expected values depend on the management-station address constant and on the
        // port the server actually bound, so they are built at run time.
        String[] values = {"service:wbem:http://" + ip + ":" + port, "CIM Object Manager",
                           "<VALUE>2</VALUE><VALUE>11</VALUE>", "<VALUE>OK</VALUE>",
                           "CIMOMManagementStation." + ip, "<VALUE>3</VALUE><VALUE>14</VALUE>",
                           ip + ".XMLCommunicationMechanism", "<VALUE>Running</VALUE>",
                           "root/interop namespace", "<VALUE>" + ip + ":" + port + "</VALUE>"};
        for (int i = 0; i < values.length; i++)
            assertTrue(values[i], all.contains(values[i]));
    }

    @Test
    public void localOnlyAndPropertyListNarrowTheAnswer() throws Exception {
        String om = className("ClassName", "HP_ObjectManager");
        String l = call("EnumerateInstances", om + param("LocalOnly", "<VALUE>TRUE</VALUE>"));
        assertTrue(l, l.contains("\"CimomVersion\"") && l.contains("\"Started\""));
        // With LocalOnly TRUE the class's own properties are present and Caption and
        // OperationalStatus are not.
        assertFalse(l, l.contains("\"Caption\"") || l.contains("\"OperationalStatus\""));
        String list = param("PropertyList", "<VALUE.ARRAY><VALUE>ElementName</VALUE></VALUE.ARRAY>");
        list += param("LocalOnly", "<VALUE>FALSE</VALUE>");
        String p = call("EnumerateInstances", om + list);
        // A PropertyList naming only ElementName still leaves the Name key binding in the instance
        // path.
        assertTrue(p, p.contains("\"ElementName\"") && p.contains("<KEYBINDING NAME=\"Name\">"));
        assertFalse(p, p.contains("\"CimomVersion\"") || p.contains("\"Caption\""));
        // The same list, including LocalOnly FALSE, is reused for GetInstance, which must narrow
        // its answer the same way.
        String g = call("GetInstance", param("InstanceName", name("HP_ObjectManager")) + list);
        assertTrue(g, g.contains("\"ElementName\"") && !g.contains("\"Started\""));
    }

    @Test
    public void associationsBetweenObjectManagerAndNamespace() throws Exception {
        String om = param("ObjectName", name("HP_ObjectManager"));
        String ns = param("ObjectName", name("HP_InteropNamespace"));
        String assoc = className("AssocClass", "HP_NamespaceInManager");
        String r = call("AssociatorNames", om + assoc);
        assertEquals(r, 1, count(r, "<INSTANCENAME CLASSNAME=\"HP_InteropNamespace\">"));
        r = call("AssociatorNames", ns);
        assertEquals(r, 1, count(r, "<INSTANCENAME CLASSNAME=\"HP_ObjectManager\">"));
        r = call("Associators", om);
        assertTrue(r, r.contains("<INSTANCE CLASSNAME=\"HP_InteropNamespace\">")
                   && r.contains("root/interop namespace"));
        r = call("Associators", ns + assoc);
        assertTrue(r, r.contains("<INSTANCE CLASSNAME=\"HP_ObjectManager\">"));
        // The first pass starts from the object manager and the second from the namespace; each
        // end must find the single association instance with both of its key bindings.
        for (int i = 0; i < 2; i++) {
            String from = (i == 0) ? om : ns;
            r = call("ReferenceNames", from);
            assertEquals(r, 1, count(r, "<INSTANCENAME CLASSNAME=\"HP_NamespaceInManager\">"));
            assertTrue(r, r.contains("<KEYBINDING NAME=\"Antecedent\">")
                       && r.contains("<KEYBINDING NAME=\"Dependent\">"));
            r = call("References", from + className("ResultClass", "HP_NamespaceInManager"));
            assertEquals(r, 1, count(r, "<INSTANCE CLASSNAME=\"HP_NamespaceInManager\">"));
        }
        // roles narrow the answer: the object manager is the Antecedent only
        r = call("AssociatorNames", om + param("Role", "<VALUE>Dependent</VALUE>"));
        // Because the object manager plays the Antecedent role, asking with Role Dependent from it
        // finds no associators.
        assertEquals(r, 0, count(r, "<INSTANCENAME"));
        r = call("ReferenceNames", ns + param("Role", "<VALUE>Dependent</VALUE>"));
        // From the namespace, Role Dependent still matches the one association, since the
        // namespace plays that role.
        assertEquals(r, 1, count(r, "<INSTANCENAME CLASSNAME=\"HP_NamespaceInManager\">"));
        r = call("AssociatorNames", ns + param("ResultRole", "<VALUE>Dependent</VALUE>"));
        // With ResultRole Dependent, the far end seen from the namespace would have to be
        // Dependent, but the object manager is Antecedent, so nothing is returned.
        assertEquals(r, 0, count(r, "<INSTANCENAME"));
    }
}
