/*
 * Reruns every test inherited from InstanceOperationsTest on a server started with
 * usePersistence=true, so instances go to the disk store. It adds two tests of that store. The
 * first starts a second server process over the same data and reads back what the first server
 * stored. The second drives CIMOMInstanceStoreDisk directly and damages its instance list file.
 */
package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.assertOk;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.className;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.newClass;
import static org.ralraria.wbemcmd.cimom.TestServer.call;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcfg.GlobalConfig;

/** The tests of InstanceOperationsTest on the disk store, whose instances outlive the server. */
public class InstanceDiskStoreTest extends InstanceOperationsTest {

    /**
     * This method has the same name as the superclass's static start, so it shadows it. JUnit 4
     * then runs only this one, and the server starts with the disk store.
     */
    @BeforeClass
    public static void start() throws Exception {
        TestServer.start("usePersistence=true\n");
    }

    @Test
    public void instancesSurviveRestart() throws Exception {
        assertOk(call(NS, "CreateClass", newClass("T_Stay", null, prop("Id", "string", KEY, null)
                                                  + prop("V", "sint32", "", null))));
        assertOk(create(NS, "T_Stay", prop("Id", "string", "", "s") + prop("V", "sint32", "", "-4")));
        // The namespace "kept" is made under root/interop, so the check below on root must not
        // list it.
        assertOk(create("root/interop", "__Namespace", prop("Name", "string", "", "kept")));
        // startAgain launches another server process, whose port is in TestServer.secondPort. The
        // finally block destroys it even when an assertion fails.
        Process p = TestServer.startAgain();
        try {
            int port = TestServer.secondPort;
            assertEquals("Id=s V=-4", values(call(port, NS, "GetInstance",
                                                  param("InstanceName", path("T_Stay", "Id", "s")))));
            assertEquals("kept", keys(call(port, "root/interop", "EnumerateInstanceNames",
                                           className("__Namespace"))));
            // root still lists only cimv2 and interop after the restart, because "kept" lives one
            // level down.
            assertEquals("cimv2 interop", keys(call(port, "root", "EnumerateInstanceNames",
                                                    className("__Namespace"))));
        } finally {
            p.destroy();
        }
    }

    @Test
    public void missingOrUnreadableInstanceList() throws Exception {
        // The store is named "liststore", and the file path below shows where it keeps each
        // class's list: persistenceDir/instances/liststore/<class in lower case>/instancelist.
        CIMOMInstanceStoreDisk store = new CIMOMInstanceStoreDisk("liststore");
        CIMObjectPath a = new CIMObjectPath("T_List", "liststore");
        a.addKey("Id", new CIMValue("a"));
        assertFalse(store.isInstanceFound(a));
        CIMInstance ci = new CIMInstance();
        ci.setClassName("T_List");
        ci.setProperty("Id", new CIMValue("a"));
        store.createInstance(a, ci);
        // a list file that can't be read is not taken for a class without instances
        RandomAccessFile f = new RandomAccessFile(new File(GlobalConfig.persistenceDir,
                                                           "instances/liststore/t_list/instancelist"), "rw");
        // Resizing the list file to 20 bytes leaves it unreadable to the store.
        f.setLength(20);
        f.close();
        CIMObjectPath b = new CIMObjectPath("T_List", "liststore");
        b.addKey("Id", new CIMValue("b"));
        try {
            // A fresh store object reads the damaged list from disk. It must fail with
            // CIM_ERR_FAILED rather than treat the class as having no instances.
            new CIMOMInstanceStoreDisk("liststore").createInstance(b, ci);
            fail();
        } catch (CIMException e) {
            assertEquals(CIMException.CIM_ERR_FAILED, e.getID());
        }
    }
}
