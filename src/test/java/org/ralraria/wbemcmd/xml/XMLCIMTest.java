package org.ralraria.wbemcmd.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class XMLCIMTest {

    @Test
    public void escapeAndUnescapeRoundTrip() {
        XMLCIM x = XMLCIM.xmlCIMEscape;
        String text = "a<b>c&d\"e'f";
        String escaped = x.XMLEscape(text);
        // All five special characters are escaped, including the apostrophe.
        assertEquals("a&lt;b&gt;c&amp;d&quot;e&apos;f", escaped);
        assertEquals(text, x.xmlCIMUnescape(escaped));
        // plain text is handed back as it is
        assertSame("plain text", x.XMLEscape("plain text"));
        // typographic quotes come back as apostrophes, newlines are dropped
        assertEquals("'x'", x.xmlCIMUnescape(x.XMLEscape("\u2018x\u2019")));
        // Newlines are removed on unescape.
        assertEquals("ab", x.xmlCIMUnescape("a\nb"));
        // quotes only, on a buffer not yet grown by longer text
        assertEquals("&quot;&apos;&quot;", new XMLCIM().XMLEscape("\"'\""));
    }
}
