/*
 * Drives the CIMOMHandleXML client over HTTP against the CIMServer that TestServer starts in this
 * JVM. There is one test per group of operations: classes, qualifier types, instances and
 * properties, namespaces, associations and server features, plus not-found errors, a rejected
 * password and reconnection after the server closes its socket. All tests share the static handle
 * h, created once in start, and each uses class names of its own, because the server keeps
 * whatever earlier tests created. Helpers build paths, typed values, key properties and classes,
 * and names() turns any enumeration result into a sorted string of names that is easy to compare.
 */
package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.cim.UnsignedInt32;

/** CIMOMHandleXML against the server of this JVM, one test per group of operations. */
public class CIMOMHandleXMLTest {
    static final String NS = "root/cimv2";
    static final CIMDataType STRING = CIMDataType.getPredefinedType(9);
    static final CIMDataType UINT32 = CIMDataType.getPredefinedType(5);
    /**
     * Both are set once in start: host is the base URL carrying the port the running server
     * reports, and h is the handle that every test except the password and reconnect tests uses.
     */
    static String host;
    static CIMOMHandleXML h;

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start("");
        // getActivePort is read only after start, so the URL uses the port the server actually
        // bound.
        host = "http://localhost:" + CIMServer.getActivePort();
        h = handle(host, TestServer.PASSWORD);
    }

    static CIMOMHandleXML handle(String host, String password) throws CIMException {
        // The handle is bound to namespace NS at the given base URL, and the test user is
        // authenticated with whatever password the caller passes.
        CIMOMHandleXML h = new CIMOMHandleXML(new CIMNameSpace(host, NS));
        h.authenticate(TestServer.USER, password);
        return h;
    }

    static CIMObjectPath path(String name) {
        return new CIMObjectPath(name, NS);
    }

    static CIMValue value(Object v, int type) {
        return new CIMValue(v, CIMDataType.getPredefinedType(type));
    }

    static CIMProperty property(String name, CIMDataType type) {
        CIMProperty p = new CIMProperty(name);
        p.setType(type);
        return p;
    }

    static CIMProperty key(String name, CIMDataType type) throws CIMException {
        CIMProperty p = property(name, type);
        // A Key qualifier set to boolean true makes the property a key, which create, instance and
        // names() depend on to identify instances.
        p.addQualifier(new CIMQualifier("Key", value(Boolean.TRUE, 10)));
        return p;
    }

    /**
     * sup may be null for a root class; only the one property passed in is added, and callers add
     * any further properties themselves.
     */
    static CIMClass newClass(String name, String sup, CIMProperty p) {
        CIMClass c = new CIMClass();
        c.setName(name);
        c.setSuperClass(sup);
        c.addProperty(p);
        return c;
    }

    /**
     * Builds the path of one instance from a single string key in NS, without contacting the
     * server.
     */
    static CIMObjectPath instance(String cls, String key, String id) {
        Vector keys = new Vector();
        keys.addElement(new CIMProperty(key, value(id, 9)));
        CIMObjectPath op = new CIMObjectPath(cls, keys);
        op.setNameSpace(NS);
        return op;
    }

    /** creates an instance from the class the server has; k2 may be null */
    static CIMObjectPath create(String cls, String k1, CIMValue v1, String k2, CIMValue v2)
        throws CIMException {
        // Starting from the server's copy of the class, fetched with false so inherited properties
        // are included (as classes shows), gives the new instance every declared property before
        // the given values are set.
        CIMInstance ci = h.getClass(path(cls), false).newInstance();
        ci.setProperty(k1, v1);
        if (k2 != null)
            ci.setProperty(k2, v2);
        // Returns the path the server assigns; callers compare it with expected text or use it as
        // a reference value in associations.
        return h.createInstance(path(cls), ci);
    }

    /**
     * the names of the classes, qualifier types, namespaces, paths or instances of an
     * enumeration, sorted; with ".id" for an Id key
     */
    static String names(Enumeration e) {
        // Classes and qualifier types become their names. Instances become the class name plus the
        // value of their Id property, and paths become the object name plus their Id key value;
        // anything else, such as a namespace string, is kept as it is. For example, the path
        // I_Disk with key Id=d1 becomes I_Disk.d1.
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            Vector keys = new Vector();
            if (o instanceof CIMClass)
                o = ((CIMClass)o).getName();
            else if (o instanceof CIMQualifierType)
                o = ((CIMQualifierType)o).getName();
            else if (o instanceof CIMInstance) {
                keys.addElement(((CIMInstance)o).getProperty("Id"));
                o = ((CIMInstance)o).getClassName();
            } else if (o instanceof CIMObjectPath) {
                keys = ((CIMObjectPath)o).getKeys();
                o = ((CIMObjectPath)o).getObjectName();
            }
            for (int i = 0; i < keys.size(); i++) {
                CIMProperty k = (CIMProperty)keys.elementAt(i);
                // getProperty gives null when an instance has no Id property, hence the null
                // check; keys other than Id are ignored.
                if (k != null && k.getName().equals("Id"))
                    o = o + "." + k.getValue().getValue();
            }
            v.addElement(o);
        }
        // Sorting removes any dependence on the server's order. The leading and trailing spaces
        // let callers check membership with contains(" Name ") without also matching a longer name
        // that starts the same way.
        Collections.sort(v);
        StringBuffer sb = new StringBuffer(" ");
        for (int i = 0; i < v.size(); i++)
            sb.append(v.elementAt(i)).append(' ');
        return sb.toString();
    }

    static void assertCode(int code, CIMException e) {
        // The exception's string ID is mapped to its numeric XML code so it can be compared with
        // the code sent on the wire; the exception text serves as the failure message.
        assertEquals(e.toString(), code, e.getXmlCode(e.getID()));
    }

    @Test
    public void classes() throws Exception {
        h.createClass(path("C_Base"), newClass("C_Base", null, key("Name", STRING)));
        h.createClass(path("C_Sub"), newClass("C_Sub", "C_Base", property("Size", UINT32)));
        try {
            // Creating C_Sub a second time must fail with code 11, the same code
            // CIMServerTest.errors expects for a duplicate class.
            h.createClass(path("C_Sub"), newClass("C_Sub", "C_Base", property("Size", UINT32)));
            fail();
        } catch (CIMException e) {
            assertCode(11, e);
        }
        CIMClass c = h.getClass(path("C_Sub"), false);
        assertEquals("C_Base", c.getSuperClass());
        assertNotNull(c.getProperty("Name"));
        // getClass with false includes the inherited Name property, while this five-argument form,
        // with its second argument true, leaves it out.
        assertNull(h.getClass(path("C_Sub"), true, true, false, null).getProperty("Name"));

        // C_Base has exactly one child, so all three enumeration overloads must return C_Sub
        // alone.
        assertEquals(" C_Sub ", names(h.enumClass(path("C_Base"), true)));
        assertEquals(" C_Sub ", names(h.enumClass(path("C_Base"), true, false)));
        assertEquals(" C_Sub ",
                     names(h.enumerateClasses(path("C_Base"), true, false, true, false)));
        // path(null) names no class, so enumeration starts at the top of the namespace; contains
        // is used because other tests add classes to the same namespace.
        assertTrue(names(h.enumClassNames(path(null), false)).contains(" C_Base "));
        assertTrue(names(h.enumClasses(path(null), true, false, true, false)).contains(" C_Sub "));
        assertTrue(names(h.enumerateClassNames(path(null), true)).contains(" C_Sub "));

        c.addProperty(property("Color", STRING));
        // setClass writes back the local copy c, which still holds the inherited Name property as
        // well as the new Color.
        h.setClass(path("C_Sub"), c);
        assertNotNull(h.getClass(path("C_Sub"), false).getProperty("Color"));
        h.deleteClass(path("C_Sub"));
        try {
            h.getClass(path("C_Sub"), false);
            fail();
        } catch (CIMException e) {
            // After deleteClass, the lookup fails with code 6, the not-found code also expected in
            // qualifiers and missingInstanceIsNotFound.
            assertCode(6, e);
        }
    }

    @Test
    public void qualifiers() throws Exception {
        CIMQualifierType qt = new CIMQualifierType();
        qt.setName("Q_Note");
        qt.setType(STRING);
        qt.addScope("property");
        qt.setValue(value("none", 9));
        h.createQualifierType(path("Q_Note"), qt);
        assertEquals("none", h.getQualifierType(path("Q_Note")).getValue().getValue());
        qt.setValue(value("some", 9));
        h.setQualifierType(path("Q_Note"), qt);
        // getQualifier reads the same declaration as getQualifierType and sees the default value
        // that setQualifierType replaced.
        assertEquals("some", h.getQualifier(path("Q_Note")).getValue().getValue());
        assertTrue(names(h.enumQualifierTypes(path(null))).contains(" Q_Note "));
        h.deleteQualifierType(path("Q_Note"));
        try {
            // Deleting Q_Note a second time has nothing to remove, so it must report not found.
            h.deleteQualifier(path("Q_Note"));
            fail();
        } catch (CIMException e) {
            assertCode(6, e);
        }
    }

    @Test
    public void instancesAndProperties() throws Exception {
        // Id is the key that names() and instance() rely on, which makes strings like I_Disk.d1
        // identify each instance.
        CIMClass c = newClass("I_Disk", null, key("Id", STRING));
        c.addProperty(property("Size", UINT32));
        h.createClass(path("I_Disk"), c);
        // Each create returns the local path; for i=1 that is root/cimv2:I_Disk.Id="d1", with Size
        // set to UnsignedInt32 1.
        for (int i = 1; i <= 2; i++)
            assertEquals("root/cimv2:I_Disk.Id=\"d" + i + "\"",
                         create("I_Disk", "Id", value("d" + i, 9), "Size",
                                value(new UnsignedInt32(i), 5)).getLocalPath());
        assertEquals(" I_Disk.d1 I_Disk.d2 ", names(h.enumInstanceNames(path("I_Disk"))));
        assertEquals(" I_Disk.d1 I_Disk.d2 ",
                     names(h.enumerateInstances(path("I_Disk"), true, false, false, false, null)));
        CIMObjectPath d1 = instance("I_Disk", "Id", "d1");
        CIMInstance ci = h.getInstance(d1, false);
        assertEquals("1", ci.getProperty("Size").getValue().getValue().toString());
        // A property list holding only Id leaves Size out of the returned instance.
        assertNull(h.getInstance(d1, false, false, false, new String[] {"Id"}).getProperty("Size"));

        h.setProperty(d1, "Size", value(new UnsignedInt32(9), 5));
        assertEquals("9", h.getProperty(d1, "Size").getValue().toString());
        ci.setProperty("Size", value(new UnsignedInt32(4), 5));
        // setInstance writes back the whole earlier copy ci, so Size ends at 4, overwriting the 9
        // set by setProperty just before.
        h.setInstance(d1, ci);
        assertEquals("4", h.getProperty(d1, "Size").getValue().toString());
        h.deleteInstance(instance("I_Disk", "Id", "d2"));
        assertEquals(" I_Disk.d1 ", names(h.enumInstances(path("I_Disk"), true, false)));
    }

    /**
     * The timeout fails the test instead of letting it hang if the server never answers.
     */
    @Test(timeout = 20000)
    public void missingInstanceIsNotFound() throws Exception {
        try {
            // No test creates a __Namespace instance with this Name, so the lookup must end in not
            // found.
            h.getInstance(instance("__Namespace", "Name", "none"), false);
            fail();
        } catch (CIMException e) {
            assertCode(6, e);
        }
    }

    @Test
    public void namespaces() throws Exception {
        h.createNameSpace(new CIMNameSpace(null, NS + "/n1"));
        // Namespace strings pass through names() unchanged, and the listing under NS includes NS
        // itself as well as the new child.
        assertEquals(" root/cimv2 root/cimv2/n1 ", names(h.enumNameSpace(path(null), false)));
        h.createClass(new CIMObjectPath("N_Class", NS + "/n1"),
                      newClass("N_Class", null, key("Id", STRING)));
        // The delete succeeds even though N_Class was created inside n1, and afterwards n1 no
        // longer appears in the listing.
        h.deleteNameSpace(new CIMNameSpace(null, NS + "/n1"));
        assertEquals(" root/cimv2 ", names(h.enumNameSpace(path(null), true)));
    }

    @Test
    public void associations() throws Exception {
        h.createClass(path("A_Person"), newClass("A_Person", null, key("Id", STRING)));
        h.createClass(path("A_Item"), newClass("A_Item", null, key("Id", STRING)));
        // These reference types name the class they point to, so the two keys of A_Owns identify
        // one owner and one item.
        CIMDataType toPerson = new CIMDataType("A_Person"), toItem = new CIMDataType("A_Item");
        CIMClass owns = newClass("A_Owns", null, key("Owner", toPerson));
        owns.addProperty(key("Item", toItem));
        owns.addQualifier(new CIMQualifier("Association", value(Boolean.TRUE, 10)));
        h.createClass(path("A_Owns"), owns);
        CIMObjectPath bob = create("A_Person", "Id", value("bob", 9), null, null);
        // bob owns i1 and i2: each loop pass creates an item, then an A_Owns instance whose Owner
        // is bob's path and whose Item is the path returned for that item.
        for (int i = 1; i <= 2; i++)
            create("A_Owns", "Owner", new CIMValue(bob, toPerson), "Item",
                   new CIMValue(create("A_Item", "Id", value("i" + i, 9), null, null), toItem));

        String items = " A_Item.i1 A_Item.i2 ";
        assertEquals(items, names(h.associatorNames(bob, null, null, null, null)));
        // Filtering by association class, result class and both roles must give the same two items
        // as the unfiltered call.
        assertEquals(items, names(h.associators(bob, "A_Owns", "A_Item", "Owner", "Item", false,
                                                false, null)));
        // bob fills only the Owner role, so filtering by Owner returns both links and filtering by
        // Item returns none. The two entries print identically because names() adds only Id keys,
        // and A_Owns has none.
        assertEquals(" A_Owns A_Owns ", names(h.referenceNames(bob, null, "Owner")));
        assertEquals(" ", names(h.referenceNames(bob, null, "Item")));
        CIMObjectPath i1 = instance("A_Item", "Id", "i1");
        // From the item's side, i1 takes part in exactly one link.
        assertEquals(" A_Owns ", names(h.references(i1, "A_Owns", "Item", false, false, null)));
    }

    @Test
    public void features() throws Exception {
        CIMFeatures f = h.getServerFeatures();
        assertEquals("1.0", f.getProtocolVersion());
        assertTrue(f.getSupportedFunctionalGroups().contains("instance-manipulation"));
        assertEquals("loosely-validating", f.getValidation());
        // a closed handle opens a new connection
        h.close();
        // Later tests keep using the shared h after this close, which works because the next call
        // opens a new connection.
        assertEquals("1.0", h.getServerFeatures().getProtocolVersion());
    }

    @Test(timeout = 20000)
    public void wrongPasswordIsAccessDenied() throws Exception {
        try {
            // A fresh handle with a wrong password; the first operation must be rejected with
            // CIM_ERR_ACCESS_DENIED.
            handle(host, "wrong").getClass(path("__Namespace"), false);
            fail();
        } catch (CIMException e) {
            assertEquals(CIMException.CIM_ERR_ACCESS_DENIED, e.getID());
        }
    }

    /** A server that closes the connection after each answer: the next request reconnects. */
    @Test(timeout = 20000)
    public void reconnectsWhenServerClosedConnection() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later with getLocalPort.
        final ServerSocket ss = new ServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    // The thread serves exactly two connections. Each one answers with protocol
                    // version 1.0 and then 1.1 before closing, so each answer shows which
                    // connection served it.
                    for (int i = 0; i < 2; i++) {
                        Socket s = ss.accept();
                        // A single read of up to 4096 bytes is taken as the whole request, and its
                        // content is never inspected.
                        s.getInputStream().read(new byte[4096]);
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nCIMProtocolVersion: 1." + i
                                                   + "\r\nContent-Length: 0\r\n\r\n").getBytes());
                        s.close();
                    }
                } catch (IOException e) {
                }
            }
        }.start();
        CIMOMHandleXML c = handle("http://localhost:" + ss.getLocalPort(), "x");
        assertEquals("1.0", c.getServerFeatures().getProtocolVersion());
        // Receiving 1.1 shows that the second call opened a new connection after the server closed
        // the first.
        assertEquals("1.1", c.getServerFeatures().getProtocolVersion());
        ss.close();
    }
}
