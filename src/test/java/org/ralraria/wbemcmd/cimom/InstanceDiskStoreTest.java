package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertEquals;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.assertOk;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.className;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.newClass;
import static org.ralraria.wbemcmd.cimom.TestServer.call;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tests of InstanceOperationsTest on the disk store, whose instances outlive the server. */
public class InstanceDiskStoreTest extends InstanceOperationsTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.start("usePersistence=true\n");
    }

    @Test
    public void instancesSurviveRestart() throws Exception {
        assertOk(call(NS, "CreateClass", newClass("T_Stay", null, prop("Id", "string", KEY, null)
                                                  + prop("V", "sint32", "", null))));
        assertOk(create(NS, "T_Stay", prop("Id", "string", "", "s") + prop("V", "sint32", "", "-4")));
        assertOk(create("root/interop", "__Namespace", prop("Name", "string", "", "kept")));
        Process p = TestServer.startAgain();
        try {
            int port = TestServer.secondPort;
            assertEquals("Id=s V=-4", values(call(port, NS, "GetInstance",
                                                  param("InstanceName", path("T_Stay", "Id", "s")))));
            assertEquals("kept", keys(call(port, "root/interop", "EnumerateInstanceNames",
                                           className("__Namespace"))));
            assertEquals("cimv2 interop", keys(call(port, "root", "EnumerateInstanceNames",
                                                    className("__Namespace"))));
        } finally {
            p.destroy();
        }
    }
}
