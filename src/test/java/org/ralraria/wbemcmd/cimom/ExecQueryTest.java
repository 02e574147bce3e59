/*
 * Runs WQL ExecQuery requests against a test server started once for the class. Requests go both
 * as raw CIM-XML through TestServer.call and through the CIMOMHandleXML client. Setup creates
 * T_Disk and its subclass T_BigDisk in root/cimv2 and stores four instances, which every query
 * test reads without changing. The helpers that build requests and read answers come from
 * CIMServerTest and InstanceOperationsTest.
 */
package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.assertError;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.assertOk;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.newClass;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.value;
import static org.ralraria.wbemcmd.cimom.InstanceOperationsTest.KEY;
import static org.ralraria.wbemcmd.cimom.InstanceOperationsTest.create;
import static org.ralraria.wbemcmd.cimom.InstanceOperationsTest.found;
import static org.ralraria.wbemcmd.cimom.InstanceOperationsTest.keys;
import static org.ralraria.wbemcmd.cimom.InstanceOperationsTest.prop;
import static org.ralraria.wbemcmd.cimom.TestServer.call;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbemcmd.query.WQLParser;

/** ExecQuery over HTTP: stored instances, a provider class, errors, and CIMOMHandleXML. */
public class ExecQueryTest {
    /**
     * The namespace where setup creates the classes and instances that the queries read.
     */
    static final String NS = "root/cimv2";
    /**
     * Traced over the four disks of the setup: a (Size 5) fails Size > 10, and b (50) fails Name
     * <> 'b'. Only c (20, a T_Disk) and d (30, a T_BigDisk) match, and both tests that use this
     * query expect that pair.
     */
    static final String WHERE = "SELECT * FROM T_Disk WHERE Size > 10 AND Name <> 'b'";

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start("");
        // Name carries the Key qualifier, so each instance is named by its Name alone.
        assertOk(call(NS, "CreateClass", newClass("T_Disk", null, prop("Name", "string", KEY, null)
            + prop("Size", "uint32", "", null) + prop("Label", "string", "", null))));
        // T_BigDisk declares no properties and inherits Name, Size and Label, so a query on T_Disk
        // also reaches its instance.
        assertOk(call(NS, "CreateClass", newClass("T_BigDisk", "T_Disk", "")));
        // Each entry is "class name size", split on spaces below; every instance gets the Label
        // "x".
        String[] disks = {"T_Disk a 5", "T_Disk b 50", "T_Disk c 20", "T_BigDisk d 30"};
        for (int i = 0; i < disks.length; i++) {
            String[] d = disks[i].split(" ");
            assertOk(create(NS, d[0], prop("Name", "string", "", d[1])
                            + prop("Size", "uint32", "", d[2]) + prop("Label", "string", "", "x")));
        }
    }

    /**
     * The query text goes inside a VALUE element, so < and > are escaped; without this, operators
     * such as < and <> would break the XML of the request.
     */
    static String query(String ns, String language, String query) throws Exception {
        return call(ns, "ExecQuery", value("QueryLanguage", language)
                    + value("Query", query.replace("<", "&lt;").replace(">", "&gt;")));
    }

    @Test
    public void whereOverStoredInstancesAndSubclasses() throws Exception {
        String answer = query(NS, "WQL", WHERE);
        assertOk(answer);
        // keys sorts the key values, so the order in which the server returns instances does not
        // matter.
        assertEquals("c d", keys(answer));
        // The lazy match stops at the last NAMESPACE before </LOCALNAMESPACEPATH>, so root/cimv2
        // yields "cimv2". There is one match per returned instance, and each path carries a HOST.
        assertEquals("cimv2 cimv2", found(answer, "<VALUE.OBJECTWITHPATH>\\s*<INSTANCEPATH><NAMESPACEPATH>"
                                          + "<HOST>[^<]+</HOST><LOCALNAMESPACEPATH>.*?NAME=\"(\\w+)\"/></L"));
    }

    @Test
    public void selectListKeepsOnlyThoseProperties() throws Exception {
        // The language is given in lower case, and the request is still expected to succeed.
        String answer = query(NS, "wql", "SELECT Name, Size FROM T_Disk");
        assertOk(answer);
        assertEquals("a b c d", found(answer, "<PROPERTY NAME=\"Name\"[^>]*><VALUE>(\\w+)<"));
        // The property names of all four instances go into a TreeSet, which drops duplicates.
        // Label is declared but must not appear.
        assertEquals("[Name, Size]", new TreeSet(Arrays.asList(
            found(answer, "<PROPERTY NAME=\"(\\w+)\"").split(" "))).toString());
    }

    @Test
    public void providerClassInInterop() throws Exception {
        // root/interop holds the HP_ObjectManager instance, and the query runs over it like stored
        // instances.
        String all = query("root/interop", "WQL", "SELECT * FROM HP_ObjectManager");
        assertOk(all);
        assertEquals("HP_ObjectManager", found(all, "<INSTANCE CLASSNAME=\"(\\w+)\""));
        String where = query("root/interop", "WQL",
                             "SELECT Started FROM HP_ObjectManager WHERE Started = TRUE AND Name IS NOT NULL");
        // The select list leaves Started as the only property in the instance.
        assertEquals("Started", found(where, "<PROPERTY NAME=\"(\\w+)\""));
        // the path keeps each key once
        assertEquals("CreationClassName Name SystemCreationClassName SystemName",
                     found(where, "<KEYBINDING NAME=\"(\\w+)\""));
        // The group captures one "C" per returned instance, so an empty string means that no
        // instance has Started = FALSE.
        assertEquals("", found(query("root/interop", "WQL",
                                     "SELECT * FROM HP_ObjectManager WHERE Started = FALSE"), "<INSTANCE (C)"));
    }

    @Test
    public void errors() throws Exception {
        // The DMTF error codes are 15 for an invalid query, 14 for an unsupported query language,
        // and 5 for an invalid class.
        assertError(15, query(NS, "WQL", "SELECT FROM T_Disk"));
        assertError(15, query(NS, "WQL", "SELECT * FROM T_Disk WHERE Size >"));
        assertError(14, query(NS, "CQL", "SELECT * FROM T_Disk"));
        assertError(5, query(NS, "WQL", "SELECT * FROM T_None"));
    }

    @Test
    public void clientGetsTheSameInstances() throws Exception {
        CIMOMHandleXML h = new CIMOMHandleXML(
            new CIMNameSpace("http://localhost:" + CIMServer.getActivePort(), NS));
        h.authenticate(TestServer.USER, TestServer.PASSWORD);
        // The path carries only the namespace and no class name; the class comes from the FROM
        // clause.
        CIMObjectPath path = new CIMObjectPath(null, NS);
        TreeSet names = new TreeSet();
        for (Enumeration e = h.execQuery(path, WHERE, WQLParser.WQL); e.hasMoreElements();) {
            CIMInstance ci = (CIMInstance)e.nextElement();
            // Each entry joins class name, Name, Size and namespace. The TreeSet sorts the
            // entries, so the expected string does not depend on the order of results.
            names.add(ci.getClassName() + " " + ci.getProperty("Name").getValue().getValue() + " "
                      + ci.getProperty("Size").getValue().getValue() + " " + ci.getNameSpace());
        }
        assertEquals("[T_BigDisk d 30 root/cimv2, T_Disk c 20 root/cimv2]", names.toString());
        try {
            // Appending 1 to WQLParser.WQL gives a language other than WQL, which the client must
            // report with an exception.
            h.execQuery(path, WHERE, WQLParser.WQL + 1);
            fail();
        } catch (CIMException e) {
            assertEquals(CIMException.CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED, e.getID());
        }
    }
}
