package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;

/** CIMOMHandleXML against the server of this JVM, one test per group of operations. */
public class CIMOMHandleXMLTest {
    static final String NS = "root/cimv2";
    static String host;
    static CIMOMHandleXML h;

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start("");
        host = "http://localhost:" + CIMServer.getActivePort();
        h = handle(host, TestServer.PASSWORD);
    }

    static CIMOMHandleXML handle(String host, String password) throws CIMException {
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

    static CIMProperty property(String name, int type) {
        CIMProperty p = new CIMProperty(name);
        p.setType(CIMDataType.getPredefinedType(type));
        return p;
    }

    static CIMClass newClass(String name, String sup, CIMProperty p) {
        CIMClass c = new CIMClass();
        c.setName(name);
        c.setSuperClass(sup);
        c.addProperty(p);
        return c;
    }

    /** the names of the classes, qualifier types or paths of an enumeration */
    static String names(Enumeration e) {
        StringBuffer sb = new StringBuffer(" ");
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            sb.append(o instanceof CIMClass ? ((CIMClass)o).getName()
                      : o instanceof CIMQualifierType ? ((CIMQualifierType)o).getName()
                      : ((CIMObjectPath)o).getObjectName()).append(' ');
        }
        return sb.toString();
    }

    static void assertCode(int code, CIMException e) {
        assertEquals(e.toString(), code, e.getXmlCode(e.getID()));
    }

    @Test
    public void classes() throws Exception {
        CIMProperty key = property("Name", 9);
        key.addQualifier(new CIMQualifier("Key", value(Boolean.TRUE, 10)));
        h.createClass(path("C_Base"), newClass("C_Base", null, key));
        h.createClass(path("C_Sub"), newClass("C_Sub", "C_Base", property("Size", 5)));
        try {
            h.createClass(path("C_Sub"), newClass("C_Sub", "C_Base", property("Size", 5)));
            fail();
        } catch (CIMException e) {
            assertCode(11, e);
        }
        CIMClass c = h.getClass(path("C_Sub"), false);
        assertEquals("C_Base", c.getSuperClass());
        assertNotNull(c.getProperty("Name"));
        assertNull(h.getClass(path("C_Sub"), true, true, false, null).getProperty("Name"));

        assertEquals(" C_Sub ", names(h.enumClass(path("C_Base"), true)));
        assertEquals(" C_Sub ", names(h.enumClass(path("C_Base"), true, false)));
        assertEquals(" C_Sub ", names(h.enumerateClasses(path("C_Base"), true, false, true, false)));
        assertTrue(names(h.enumClassNames(path(null), false)).contains(" C_Base "));
        assertTrue(names(h.enumClasses(path(null), true, false, true, false)).contains(" C_Sub "));
        assertTrue(names(h.enumerateClassNames(path(null), true)).contains(" C_Sub "));

        c.addProperty(property("Color", 9));
        h.setClass(path("C_Sub"), c);
        assertNotNull(h.getClass(path("C_Sub"), false).getProperty("Color"));
        h.deleteClass(path("C_Sub"));
        try {
            h.getClass(path("C_Sub"), false);
            fail();
        } catch (CIMException e) {
            assertCode(6, e);
        }
    }

    @Test
    public void qualifiers() throws Exception {
        CIMQualifierType qt = new CIMQualifierType();
        qt.setName("Q_Note");
        qt.setType(CIMDataType.getPredefinedType(9));
        qt.addScope("property");
        qt.setValue(value("none", 9));
        h.createQualifierType(path("Q_Note"), qt);
        assertEquals("none", h.getQualifierType(path("Q_Note")).getValue().getValue());
        qt.setValue(value("some", 9));
        h.setQualifierType(path("Q_Note"), qt);
        assertEquals("some", h.getQualifier(path("Q_Note")).getValue().getValue());
        assertTrue(names(h.enumQualifierTypes(path(null))).contains(" Q_Note "));
        h.deleteQualifierType(path("Q_Note"));
        try {
            h.deleteQualifier(path("Q_Note"));
            fail();
        } catch (CIMException e) {
            assertCode(6, e);
        }
    }

    @Test
    public void features() throws Exception {
        CIMFeatures f = h.getServerFeatures();
        assertEquals("1.0", f.getProtocolVersion());
        assertTrue(f.getSupportedFunctionalGroups().contains("instance-manipulation"));
        assertEquals("loosely-validating", f.getValidation());
        // a closed handle opens a new connection
        h.close();
        assertEquals("1.0", h.getServerFeatures().getProtocolVersion());
    }

    @Test(timeout = 20000)
    public void wrongPasswordIsAccessDenied() throws Exception {
        try {
            handle(host, "wrong").getClass(path("__Namespace"), false);
            fail();
        } catch (CIMException e) {
            assertEquals(CIMException.CIM_ERR_ACCESS_DENIED, e.getID());
        }
    }

    /** A server that closes the connection after each answer: the next request reconnects. */
    @Test(timeout = 20000)
    public void reconnectsWhenServerClosedConnection() throws Exception {
        final ServerSocket ss = new ServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 2; i++) {
                        Socket s = ss.accept();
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
        assertEquals("1.1", c.getServerFeatures().getProtocolVersion());
        ss.close();
    }
}
