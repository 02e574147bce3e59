/*
 * Exercises SLPWrapper against a registry file in a temporary folder. One test walks a full cycle:
 * register, find the service by its abstract type, list types and attributes, parse a URL, escape
 * and unescape, deregister, and close the handle. The other test checks the error codes for
 * malformed URLs, bad escapes, and deregistering a URL that was never registered.
 */
package com.hp.wbemslp;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SLPWrapperTest {

    static final String URL = "service:wbem:http://127.0.0.1:5988";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    SLPHandle h = new SLPHandle();

    @Before
    public void open() throws Exception {
        // Each test gets a new empty registry file before the handle is opened.
        SLPWrapper.SLPSetProperty("slp.registry", tmp.newFile("registry").getPath());
        assertEquals(SLPConst.SLP_OK, SLPWrapper.SLPOpen("en", new SLPBoolean(SLPConst.SLP_FALSE), h));
    }

    @Test
    public void registerFindParseEscapeAndDeregister() {
        SLPRegReport rep = new SLPRegReport();
        assertEquals(SLPConst.SLP_OK, SLPWrapper.SLPReg(h, URL, 600, "", "(port=5988),(protocol=http),secure",
                                                      new SLPBoolean(SLPConst.SLP_TRUE), rep, "7"));
        // The report holds the cookie parsed from the string "7" and the same handle value that
        // was passed to SLPReg.
        assertEquals(7, rep.pvCookie);
        assertEquals(h.val, rep.hSLP.val);

        // the abstract type finds the concrete one
        SLPSrvURLCallback urls = new SLPSrvURLCallback();
        assertEquals(SLPConst.SLP_OK, SLPWrapper.SLPFindSrvs(h, "service:wbem", "", "", urls, 3));
        Vector expected = new Vector();
        expected.add(URL);
        assertEquals(expected, urls.pcSrvURL);
        // The callback records the lifetime given at registration and the cookie 3 passed to
        // SLPFindSrvs.
        assertEquals(600, urls.sLifetime);
        assertEquals(3, urls.pvCookie);

        SLPSrvTypeCallback types = new SLPSrvTypeCallback();
        assertEquals(SLPConst.SLP_OK, SLPWrapper.SLPFindSrvTypes(h, "*", "", types, "0"));
        // Service types come back one per line, each followed by a newline.
        assertEquals("service:wbem:http\n", types.pcSrvTypes.toString());

        SLPAttrCallback attrs = new SLPAttrCallback();
        assertEquals(SLPConst.SLP_OK, SLPWrapper.SLPFindAttrs(h, URL, "", "protocol,secure", attrs, "0"));
        // Only the requested tags are returned: the port attribute is left out, and the valueless
        // secure tag stays bare.
        assertEquals("(protocol=http),secure", attrs.pcAttrList.toString());

        SLPSrvURL u = new SLPSrvURL();
        assertEquals(SLPConst.SLP_OK, SLPWrapper.SLPParseSrvURL(URL + "/cimom", u));
        assertEquals("service:wbem:http", u.s_pcSrvType);
        assertEquals("127.0.0.1", u.s_pcHost);
        assertEquals(5988, u.s_iPort);
        // The text after host and port, here "/cimom", becomes the service part.
        assertEquals("/cimom", u.s_pcSrvPart);

        StringBuffer esc = new StringBuffer();
        StringBuffer back = new StringBuffer();
        assertEquals(SLPConst.SLP_OK, SLPWrapper.SLPEscape("a,b(c)=d", esc, new SLPBoolean(SLPConst.SLP_FALSE)));
        // Each reserved character becomes a backslash followed by two uppercase hex digits: ','
        // becomes 2C, '(' 28, ')' 29 and '=' 3D.
        assertEquals("a\\2Cb\\28c\\29\\3Dd", esc.toString());
        assertEquals(SLPConst.SLP_OK, SLPWrapper.SLPUnescape(esc.toString(), back, new SLPBoolean(SLPConst.SLP_FALSE)));
        assertEquals("a,b(c)=d", back.toString());

        assertEquals(SLPConst.SLP_OK, SLPWrapper.SLPDereg(h, URL, rep, "0"));
        urls = new SLPSrvURLCallback();
        assertEquals(SLPConst.SLP_OK, SLPWrapper.SLPFindSrvs(h, "service:wbem", "", "", urls, 0));
        assertEquals(0, urls.pcSrvURL.size());
        SLPWrapper.SLPClose(h);
        // Closing the handle sets its value to 0.
        assertEquals(0, h.val);
    }

    @Test
    public void malformedInputAndUnknownRegistration() {
        SLPSrvURL u = new SLPSrvURL();
        // This URL lacks the "://" separator and the next one has a non-numeric port; both fail to
        // parse.
        assertEquals(SLPConst.SLP_PARSE_ERROR, SLPWrapper.SLPParseSrvURL("service:wbem:http//127.0.0.1", u));
        assertEquals(SLPConst.SLP_PARSE_ERROR, SLPWrapper.SLPParseSrvURL("service:wbem:http://127.0.0.1:http", u));
        // A failed parse leaves the host unset.
        assertEquals(null, u.s_pcHost);

        // each report keeps its own code
        SLPRegReport ok = new SLPRegReport();
        assertEquals(SLPConst.SLP_OK, SLPWrapper.SLPReg(h, URL + "/other", 600, "", "", new SLPBoolean(SLPConst.SLP_TRUE), ok, "0"));
        SLPRegReport rep = new SLPRegReport();
        // Only URL + "/other" is registered, so deregistering the bare URL is an invalid
        // registration, and that code lands in this report alone.
        assertEquals(SLPConst.SLP_INVALID_REGISTRATION, SLPWrapper.SLPDereg(h, URL, rep, "0"));
        assertEquals(SLPConst.SLP_INVALID_REGISTRATION, rep.errCode.val);
        assertEquals(SLPConst.SLP_OK, ok.errCode.val);

        // a bad escape, and a character no tag may hold
        StringBuffer out = new StringBuffer();
        // "\2" has only one hex digit where two are needed.
        assertEquals(SLPConst.SLP_PARSE_ERROR, SLPWrapper.SLPUnescape("a\\2", out, new SLPBoolean(SLPConst.SLP_FALSE)));
        assertEquals(SLPConst.SLP_PARSE_ERROR, SLPWrapper.SLPEscape("a*b", out, new SLPBoolean(SLPConst.SLP_TRUE)));
        // Neither failing call wrote anything into the shared buffer.
        assertEquals("", out.toString());
    }
}
