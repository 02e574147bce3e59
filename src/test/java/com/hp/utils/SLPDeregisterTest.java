/*
 * Drives SLPDeregister.main against a registry in a temporary folder. Each test first registers
 * one URL through SLPWrapper. It then writes a log file, runs main with stdout captured, and
 * counts what remains registered.
 */
package com.hp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.wbemslp.SLPBoolean;
import com.hp.wbemslp.SLPConst;
import com.hp.wbemslp.SLPHandle;
import com.hp.wbemslp.SLPRegReport;
import com.hp.wbemslp.SLPSrvURLCallback;
import com.hp.wbemslp.SLPWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SLPDeregisterTest {

    static final String URL = "service:wbem:http://127.0.0.1:5988";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    SLPHandle h = new SLPHandle();
    File log;

    /** Registers URL through the native side; SLPDeregister works through the Java side. */
    @Before
    public void register() throws Exception {
        String registry = tmp.newFile("registry").getPath();
        // The system property and the wrapper property both point at the same per-test registry
        // file, so the registration here and the lookups below share state without touching any
        // other registry.
        System.setProperty("slp.registry", registry);
        SLPWrapper.SLPSetProperty("slp.registry", registry);
        SLPWrapper.SLPOpen("en", new SLPBoolean(SLPConst.SLP_FALSE), h);
        assertEquals(SLPConst.SLP_OK, SLPWrapper.SLPReg(h, URL, 600, "", "(port=5988)",
                                                      new SLPBoolean(SLPConst.SLP_TRUE), new SLPRegReport(), "0"));
        log = new File(tmp.getRoot(), "SLPDeregister.log");
        // SLPDeregister reads its log from this static field, which is set again before each test.
        SLPDeregister.m_logFilename = log.getPath();
    }

    String run(String lines) throws Exception {
        FileWriter w = new FileWriter(log);
        w.write(lines);
        w.close();
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is captured so that printed error messages can be checked; the finally block
        // restores stdout even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            SLPDeregister.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The log file must be gone after main returns, whether or not deregistration succeeded.
        assertFalse(log.exists());
        return buf.toString();
    }

    int registered() {
        SLPSrvURLCallback cb = new SLPSrvURLCallback();
        // Looks up the concrete http service type and returns how many URLs are still registered.
        SLPWrapper.SLPFindSrvs(h, "service:wbem:http", "", "", cb, 0);
        return cb.pcSrvURL.size();
    }

    @Test
    public void deregistersTheLastLoggedURL() throws Exception {
        // The log holds two entries and a blank line; only the registered URL's entry removes the
        // registration, leaving none.
        run("service:wbem:http://localhost:5989,60\n" + URL + ",600\n\n");
        assertEquals(0, registered());
    }

    @Test
    public void badLineOrUnknownURLLeavesTheRegistration() throws Exception {
        // "soon" is not a number, so reading the log fails, the error is printed, and the
        // registration stays.
        assertTrue(run(URL + ",soon\n").contains("getServiceURLFromLog: Caught Exception"));
        assertEquals(1, registered());
        // A well-formed entry for a URL that was never registered fails at deregistration and
        // leaves the existing one in place.
        assertTrue(run("service:wbem:http://localhost:5989,600\n")
                   .contains("deregisterWithSLP: Caught ServiceLocationException"));
        assertEquals(1, registered());
    }
}
