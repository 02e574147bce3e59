/*
 * Checks that class and qualifier declarations made through the server in this JVM are read back
 * by a second server process, which TestServer.startAgain starts in the same directory. The test
 * builds its requests with CIMServerTest's XML builders and sends them with TestServer.call, first
 * to the running server and then to TestServer.secondPort.
 */
package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertTrue;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.className;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.decl;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.names;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.newClass;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.property;
import static org.ralraria.wbemcmd.cimom.CIMServerTest.value;
import static org.ralraria.wbemcmd.cimom.TestServer.call;


import org.junit.Test;

/** Classes and qualifier declarations are still there when a new server starts in the directory. */
public class CIMServerRestartTest {

    @Test
    public void repositorySurvivesRestart() throws Exception {
        TestServer.start("");
        String ns = "root/cimv2";
        call(ns, "CreateClass", newClass("T_Kept", null, property("Id")));
        // T_KeptSub declares no properties of its own, so finding Id later shows that the
        // inheritance from T_Kept survived the restart as well.
        call(ns, "CreateClass", newClass("T_KeptSub", "T_Kept", ""));
        call(ns, "SetQualifier", decl("Kept", "yes"));

        Process p = TestServer.startAgain();
        try {
            int port = TestServer.secondPort;
            // LocalOnly false asks for inherited properties, which is the only way Id can appear
            // in the answer.
            String c = call(port, ns, "GetClass", className("T_KeptSub") + value("LocalOnly", "false"));
            assertTrue(c, names(c, "PROPERTY").equals("Id "));
            String q = call(port, ns, "GetQualifier", value("QualifierName", "Kept"));
            assertTrue(q, q.contains(">yes<"));
        } finally {
            // destroy sits in finally so that a failed assertion does not leave the second server
            // process running.
            p.destroy();
        }
    }
}
