/*
 * Exercises instance, namespace and association operations by posting CIM-XML through
 * TestServer.call to a server started with the memory store. It also holds the static helpers that
 * build request fragments and read answers, which ExecQueryTest and InstanceDiskStoreTest use too.
 * prop, ref, path, param and create build requests by string concatenation. found, keys and values
 * reduce answers to sorted, space-joined strings, so assertions do not depend on result order.
 * Every test shares one server, so each test in this file works with class names of its own.
 */
package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertEquals;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.assertError;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.assertOk;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.className;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.newClass;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.value;
import static org.ralraria.wbemcmd.cimom.TestServer.call;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbemcfg.GlobalConfig;

/**
 * Instance, namespace and association operations over HTTP, on the memory store
 * (InstanceDiskStoreTest runs them on the disk store).
 */
public class InstanceOperationsTest {
    /**
     * Namespace of the classes and instances made by most tests here.
     */
    static final String NS = "root/cimv2";
    /**
     * Key qualifier XML. Passed as the qualifiers of prop, it makes a property a key; ref adds it
     * to every reference property.
     */
    static final String KEY = "<QUALIFIER NAME=\"Key\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER>";

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start("usePersistence=false\n");
    }

    /**
     * qualifiers is raw XML placed before the value. A null value leaves out the VALUE element, as
     * the class declarations do. A value is inserted as text without escaping.
     */
    static String prop(String name, String type, String qualifiers, String value) {
        return "<PROPERTY NAME=\"" + name + "\" TYPE=\"" + type + "\">" + qualifiers
            + (value == null ? "" : "<VALUE>" + value + "</VALUE>") + "</PROPERTY>";
    }

    /**
     * Every reference carries KEY, so association instances are named by their references. A null
     * path gives the declaration form used in a class.
     */
    static String ref(String name, String cls, String path) {
        return "<PROPERTY.REFERENCE NAME=\"" + name + "\" REFERENCECLASS=\"" + cls + "\">" + KEY
            + (path == null ? "" : "<VALUE.REFERENCE>" + path + "</VALUE.REFERENCE>")
            + "</PROPERTY.REFERENCE>";
    }

    /**
     * Builds an instance name with exactly one key binding; id becomes the KEYVALUE text as given.
     */
    static String path(String cls, String key, String id) {
        return "<INSTANCENAME CLASSNAME=\"" + cls + "\"><KEYBINDING NAME=\"" + key + "\"><KEYVALUE>"
            + id + "</KEYVALUE></KEYBINDING></INSTANCENAME>";
    }

    static String param(String name, String xml) {
        return "<IPARAMVALUE NAME=\"" + name + "\">" + xml + "</IPARAMVALUE>";
    }

    /**
     * Returns the whole answer, so callers can assert either success or a particular error code.
     */
    static String create(String ns, String cls, String properties) throws Exception {
        return call(ns, "CreateInstance", param("NewInstance", "<INSTANCE CLASSNAME=\"" + cls + "\">"
                                                + properties + "</INSTANCE>"));
    }

    /** the matches of regex in an answer, their groups joined by '=', sorted */
    static String found(String answer, String regex) {
        // With two groups a match becomes "g1=g2", and any further groups are ignored. The sort is
        // by string, so values gives "Size=100 Size=7 Size=7", with 100 first. No match gives an
        // empty string.
        Matcher m = Pattern.compile(regex).matcher(answer);
        List<String> l = new ArrayList<String>();
        while (m.find())
            l.add(m.groupCount() == 1 ? m.group(1) : m.group(1) + "=" + m.group(2));
        Collections.sort(l);
        return String.join(" ", l);
    }

    static String keys(String answer) {
        // KEYVALUE tags with any attributes match anywhere in the answer, including key bindings
        // nested in reference values, as the "bob i2" check in associations shows.
        return found(answer, "<KEYVALUE[^>]*>([^<]*)<");
    }

    /** the values of the properties of the instances of an answer, as Name=value */
    static String values(String answer) {
        // Only properties whose VALUE follows directly after the start tag are counted; a property
        // with no value contributes nothing.
        return found(answer, "<PROPERTY NAME=\"(\\w+)\"[^>]*><VALUE>([^<]*)<");
    }

    /**
     * Instance name of d1, which instanceOperations reads, changes and deletes.
     */
    static final String DISK = path("T_Disk", "Id", "d1");

    @Test
    public void instanceOperations() throws Exception {
        // Size has the class default 7, which d2 and p1 carry since they set no Size of their own.
        assertOk(call(NS, "CreateClass", newClass("T_Disk", null, prop("Id", "string", KEY, null)
                                                  + prop("Size", "uint32", "", "7"))));
        assertOk(call(NS, "CreateClass", newClass("T_Part", "T_Disk", prop("Label", "string", "", null))));
        // The value " 100" has a leading space, and the checks below expect it to come back as
        // 100.
        String c = create(NS, "T_Disk", prop("Id", "string", "", "d1") + prop("Size", "uint32", "", " 100"));
        assertEquals("d1", keys(c));
        assertOk(create(NS, "T_Disk", prop("Id", "string", "", "d2")));
        assertOk(create(NS, "T_Part", prop("Id", "string", "", "p1") + prop("Label", "string", "", "boot")));
        // 11 is CIM_ERR_ALREADY_EXISTS, because d1 is already stored.
        assertError(11, create(NS, "T_Disk", prop("Id", "string", "", "d1")));

        // p1 is a T_Part and is listed under T_Disk.
        assertEquals("d1 d2 p1", keys(call(NS, "EnumerateInstanceNames", className("T_Disk"))));
        String all = className("T_Disk") + value("LocalOnly", "false");
        // Traced: d1 gives Id=d1 and Size=100; d2 gives Id=d2 and Size=7 by default; p1 gives
        // Id=p1, Label=boot and Size=7.
        assertEquals("Id=d1 Id=d2 Id=p1 Label=boot Size=100 Size=7 Size=7",
                     values(call(NS, "EnumerateInstances", all)));
        // With DeepInheritance false, the T_Part instance p1 is absent from the answer altogether.
        assertEquals("Id=d1 Id=d2 Size=100 Size=7", values(call(NS, "EnumerateInstances", all
                     + value("DeepInheritance", "false"))));
        // LocalOnly leaves out what T_Part inherits
        assertEquals("Id=d1 Id=d2 Label=boot Size=100 Size=7",
                     values(call(NS, "EnumerateInstances", className("T_Disk"))));
        // The list names "size" in lower case, yet Size is returned, one value per instance. The
        // Id values are left out.
        assertEquals("Size=100 Size=7 Size=7", values(call(NS, "EnumerateInstances", all
                     + param("PropertyList", "<VALUE.ARRAY><VALUE>size</VALUE></VALUE.ARRAY>"))));

        String in = param("InstanceName", DISK);
        assertEquals("Id=d1 Size=100", values(call(NS, "GetInstance", in)));
        // Only Size is sent; the key Id stays as the instance name gives it.
        assertOk(call(NS, "ModifyInstance", param("ModifiedInstance", "<VALUE.NAMEDINSTANCE>" + DISK
            + "<INSTANCE CLASSNAME=\"T_Disk\">" + prop("Size", "uint32", "", "200") + "</INSTANCE></VALUE.NAMEDINSTANCE>")));
        String size = in + value("PropertyName", "Size");
        // GetProperty answers with the bare VALUE of the property, which still shows the modified
        // 200.
        assertEquals("200", found(call(NS, "GetProperty", size), "<VALUE>(.*)</VALUE>"));
        assertOk(call(NS, "SetProperty", size + value("NewValue", "300")));
        assertEquals("Id=d1 Size=300", values(call(NS, "GetInstance", in)));
        assertOk(call(NS, "DeleteInstance", in));
        // 6 is CIM_ERR_NOT_FOUND after the delete.
        assertError(6, call(NS, "GetInstance", in));
        assertEquals("d2 p1", keys(call(NS, "EnumerateInstanceNames", className("T_Disk"))));
    }

    @Test
    public void instanceErrors() throws Exception {
        // N is a uint16 key, and S and C are plain properties, used below to provoke type and
        // missing-key errors.
        assertOk(call(NS, "CreateClass", newClass("T_Err", null, prop("N", "uint16", KEY, null)
                                                  + prop("S", "string", "", null) + prop("C", "uint16", "", null))));
        assertOk(create(NS, "T_Err", prop("N", "uint16", "", "1")));
        String in = param("InstanceName", path("T_Err", "N", "01"));
        // No instance with N=2 exists, so every operation on it must fail with not found.
        String none = param("InstanceName", path("T_Err", "N", "2"));
        // the key value is compared as the uint16 it is declared
        assertEquals("N=1", values(call(NS, "GetInstance", in)));
        assertError(6, call(NS, "GetInstance", none));
        assertError(6, call(NS, "DeleteInstance", none));
        assertError(6, call(NS, "GetProperty", none + value("PropertyName", "S")));
        assertError(6, call(NS, "SetProperty", none + value("PropertyName", "S")));
        assertError(6, call(NS, "ModifyInstance", param("ModifiedInstance", "<VALUE.NAMEDINSTANCE>"
            + path("T_Err", "N", "2") + "<INSTANCE CLASSNAME=\"T_Err\"></INSTANCE></VALUE.NAMEDINSTANCE>")));
        // 12 is CIM_ERR_NO_SUCH_PROPERTY, for a property X that the class does not declare, on
        // reads, writes and creation alike.
        assertError(12, call(NS, "GetProperty", in + value("PropertyName", "X")));
        assertError(12, call(NS, "SetProperty", in + value("PropertyName", "X")));
        assertError(12, create(NS, "T_Err", prop("N", "uint16", "", "3") + prop("X", "string", "", "x")));
        // 13 is CIM_ERR_TYPE_MISMATCH. "x" is not a uint16, and N sent as a string disagrees with
        // its uint16 declaration.
        assertError(13, call(NS, "SetProperty", in + value("PropertyName", "C") + value("NewValue", "x")));
        assertError(13, create(NS, "T_Err", prop("N", "string", "", "x")));
        // 4 is CIM_ERR_INVALID_PARAMETER, for an instance lacking its key N.
        assertError(4, create(NS, "T_Err", prop("S", "string", "", "no key")));
        // 5 is CIM_ERR_INVALID_CLASS, for any operation on the undeclared T_None.
        assertError(5, create(NS, "T_None", ""));
        assertError(5, call(NS, "EnumerateInstanceNames", className("T_None")));
        assertError(5, call(NS, "EnumerateInstances", className("T_None")));
        // a class goes with its instances
        assertOk(call(NS, "DeleteClass", className("T_Err")));
        assertOk(call(NS, "CreateClass", newClass("T_Err", null, prop("N", "uint16", KEY, null))));
        // The recreated class lists none of the instances stored before the delete.
        assertEquals("", keys(call(NS, "EnumerateInstanceNames", className("T_Err"))));
    }

    @Test
    public void namespaces() throws Exception {
        // A namespace is made by creating a __Namespace instance in its parent, here "test" under
        // root/cimv2.
        String child = "root/cimv2/test";
        String ns = prop("Name", "string", "", "test");
        assertOk(create(NS, "__Namespace", ns));
        assertOk(call(child, "CreateClass", newClass("T_In", null, prop("Id", "string", KEY, null))));
        assertOk(create(child, "T_In", prop("Id", "string", "", "a")));
        assertEquals("a", keys(call(child, "EnumerateInstanceNames", className("T_In"))));
        // root lists only its direct children, so "test" shows under root/cimv2 and not here.
        assertEquals("cimv2 interop", keys(call("root", "EnumerateInstanceNames", className("__Namespace"))));
        assertEquals("test", keys(call(NS, "EnumerateInstanceNames", className("__Namespace"))));
        assertError(11, create(NS, "__Namespace", ns));

        assertOk(call(NS, "DeleteInstance", param("InstanceName", path("__Namespace", "Name", "test"))));
        // 3 is CIM_ERR_INVALID_NAMESPACE, for the deleted namespace, along with the classes it
        // held.
        assertError(3, call(child, "EnumerateInstanceNames", className("T_In")));
        assertEquals("", keys(call(NS, "EnumerateInstanceNames", className("__Namespace"))));
        // made again, it holds nothing of the old one
        assertOk(create(NS, "__Namespace", ns));
        assertOk(call(child, "CreateClass", newClass("T_In", null, prop("Id", "string", KEY, null))));
        assertEquals("", keys(call(child, "EnumerateInstanceNames", className("T_In"))));
    }

    /**
     * Captures the class of each object path that follows a full namespace path, one per returned
     * object.
     */
    static String sourcePaths(String answer) {
        return found(answer, "</NAMESPACEPATH><INSTANCENAME CLASSNAME=\"(\\w+)\"");
    }

    @Test
    public void associations() throws Exception {
        assertOk(call(NS, "CreateClass", newClass("T_Item", null, prop("Id", "string", KEY, null))));
        assertOk(call(NS, "CreateClass", newClass("T_Box", "T_Item", "")));
        assertOk(call(NS, "CreateClass", newClass("T_Person", null, prop("Id", "string", KEY, null))));
        // T_Owns has the Association qualifier and T_Uses does not, yet the checks below also
        // reach i2 through T_Uses.
        assertOk(call(NS, "CreateClass", newClass("T_Owns", null, "<QUALIFIER NAME=\"Association\" "
            + "TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER>" + ref("Owner", "T_Person", null)
            + ref("Item", "T_Item", null))));
        assertOk(call(NS, "CreateClass", newClass("T_Uses", null, ref("User", "T_Person", null)
                                                  + ref("Item", "T_Item", null))));
        assertOk(create(NS, "T_Person", prop("Id", "string", "", "bob")));
        String bob = path("T_Person", "Id", "bob");
        // Each row gives the association class, bob's role in it, the item's class and the item's
        // Id. bob owns i1 and b1, and uses i2.
        String[][] links = {{"T_Owns", "Owner", "T_Item", "i1"}, {"T_Owns", "Owner", "T_Box", "b1"},
                            {"T_Uses", "User", "T_Item", "i2"}};
        for (int i = 0; i < links.length; i++) {
            assertOk(create(NS, links[i][2], prop("Id", "string", "", links[i][3])));
            // The Item reference declares T_Item but may point at the subclass T_Box, as it does
            // for b1.
            assertOk(create(NS, links[i][0], ref(links[i][1], "T_Person", bob)
                            + ref("Item", "T_Item", path(links[i][2], "Id", links[i][3]))));
        }

        String from = param("ObjectName", bob);
        assertEquals("b1 i1 i2", keys(call(NS, "AssociatorNames", from)));
        // AssocClass T_Owns drops i2, which is linked only through T_Uses.
        assertEquals("b1 i1", keys(call(NS, "AssociatorNames", from + param("AssocClass",
                                                                             "<CLASSNAME NAME=\"T_Owns\"/>"))));
        // ResultClass T_Box keeps b1 only, since i1 and i2 are plain T_Item instances.
        assertEquals("b1", keys(call(NS, "AssociatorNames", from + param("ResultClass",
                                                                          "<CLASSNAME NAME=\"T_Box\"/>"))));
        // Role names bob's own role. User gives i2, while Item is never bob's role and gives
        // nothing. ResultRole Owner names the far end, where no item is an owner.
        assertEquals("i2", keys(call(NS, "AssociatorNames", from + value("Role", "User"))));
        assertEquals("", keys(call(NS, "AssociatorNames", from + value("Role", "Item"))));
        assertEquals("", keys(call(NS, "AssociatorNames", from + value("ResultRole", "Owner"))));
        String a = call(NS, "Associators", from + value("Role", "Owner") + value("ResultRole", "Item"));
        assertEquals("T_Box T_Item", found(a, "<INSTANCE CLASSNAME=\"(\\w+)\""));
        // The lazy match runs from each object's instance name to its first KEYVALUE, so it takes
        // one key per returned associator.
        assertEquals("b1 i1", found(a, "</NAMESPACEPATH><INSTANCENAME.*?<KEYVALUE[^>]*>(\\w+)<"));

        // bob takes part in two T_Owns links and one T_Uses link.
        assertEquals("T_Owns T_Owns T_Uses", sourcePaths(call(NS, "ReferenceNames", from)));
        assertEquals("T_Uses", sourcePaths(call(NS, "ReferenceNames", from + param("ResultClass",
                                                                                    "<CLASSNAME NAME=\"T_Uses\"/>"))));
        assertEquals("T_Owns T_Owns", sourcePaths(call(NS, "ReferenceNames", from + value("Role", "Owner"))));
        String r = call(NS, "References", from + value("Role", "User"));
        assertEquals("T_Uses", found(r, "<INSTANCE CLASSNAME=\"(\\w+)\""));
        // The cut keeps only the instance, whose two reference values give bob and i2. Its path,
        // which repeats the same references as key bindings, is not counted.
        assertEquals("bob i2", keys(r.substring(r.indexOf("<INSTANCE "))));

        // from the other end
        String box = param("ObjectName", path("T_Box", "Id", "b1"));
        // From b1 the only associator is bob, through T_Owns.
        assertEquals("bob", keys(call(NS, "AssociatorNames", box)));
        assertEquals("T_Person", found(call(NS, "Associators", box), "<INSTANCE CLASSNAME=\"(\\w+)\""));
        assertEquals("T_Owns", sourcePaths(call(NS, "References", box + value("Role", "Item"))));
        // Role Owner is bob's role, never b1's, so b1 has no references with it.
        assertEquals("", sourcePaths(call(NS, "ReferenceNames", box + value("Role", "Owner"))));
        // ResultClass T_Item leaves out bob, a T_Person.
        assertEquals("", keys(call(NS, "AssociatorNames", box + param("ResultClass",
                                                                       "<CLASSNAME NAME=\"T_Item\"/>"))));
    }

    @Test
    public void storeFollowsUsePersistence() throws Exception {
        assertOk(call(NS, "CreateClass", newClass("T_Kept", null, prop("Id", "string", KEY, null))));
        assertOk(create(NS, "T_Kept", prop("Id", "string", "", "k")));
        // The class name appears in lower case in the disk layout. The directory exists only when
        // the disk store is in use, so this test passes under both the memory store here and the
        // disk store in InstanceDiskStoreTest.
        File kept = new File(TestServer.dir, "persistence/instances/root/cimv2/t_kept");
        assertEquals(GlobalConfig.usePersistence, kept.isDirectory());
    }
}
