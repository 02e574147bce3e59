/*
 * Exercises XMLParse and the XMLNode navigation and parameter helpers on a GetClass request,
 * walking it as the server would. REQ mixes a boolean, the non-boolean value maybe, an empty VALUE
 * and an entity-escaped array. Other tests require missing elements or attributes to raise
 * CIM_ERR_INVALID_PARAMETER and malformed text to parse to null. They also require a DOCTYPE
 * naming a DTD to parse, with an external entity expanding to nothing.
 */
package org.ralraria.wbemcmd.xml;

import static org.junit.Assert.*;

import com.hp.xml.XMLWriter;
import java.io.*;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMException;
import org.w3c.dom.NamedNodeMap;

public class XMLParseTest {
    static final String REQ = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
        + "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"1001\" PROTOCOLVERSION=\"1.0\">\n"
        + " <SIMPLEREQ>\n  <IMETHODCALL NAME=\"GetClass\">\n"
        + "   <LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/><NAMESPACE NAME=\"cimv2\"/></LOCALNAMESPACEPATH>\n"
        + "   <IPARAMVALUE NAME=\"ClassName\"><CLASSNAME NAME=\"CIM_Foo\"/></IPARAMVALUE>\n"
        + "   <IPARAMVALUE NAME=\"LocalOnly\"><VALUE>false</VALUE></IPARAMVALUE>\n"
        + "   <IPARAMVALUE NAME=\"DeepInheritance\"><VALUE>maybe</VALUE></IPARAMVALUE>\n"
        + "   <IPARAMVALUE NAME=\"Role\"><VALUE></VALUE></IPARAMVALUE>\n"
        + "   <IPARAMVALUE NAME=\"PropertyList\"><VALUE.ARRAY><VALUE>Name</VALUE>"
        + "<VALUE>a&amp;b &lt;&#233;&gt;</VALUE></VALUE.ARRAY></IPARAMVALUE>\n"
        + "  </IMETHODCALL>\n </SIMPLEREQ>\n</MESSAGE></CIM>\n";

    @BeforeClass
    public static void startupDir() throws IOException {
        System.setProperty("org.ralraria.wbem.cimom.startup",
                           Files.createTempDirectory("xmlparse").toString());
    }

    /** Serves at most 7 bytes a read, always from offset 0 of b. */
    static InputStream slow(final byte[] data) {
        // Each read copies at most 7 bytes into b starting at index 0, whatever off is, so the
        // parser must assemble REQ from many short chunks. REQ is all ASCII, so the signed
        // single-byte read never returns a negative value.
        return new InputStream() {
            int pos = 0;
            public int read() { return pos < data.length ? data[pos++] : -1; }
            public int read(byte[] b, int off, int len) {
                if (pos >= data.length) return -1;
                int n = Math.min(7, Math.min(len, data.length - pos));
                System.arraycopy(data, pos, b, 0, n);
                pos += n;
                return n;
            }
        };
    }

    static XMLNode parse(String s) {
        // Parses from a character stream; the result is null when the text is not well formed.
        return new XMLParse(new StringReader(s)).parse();
    }

    @Test
    public void requestIsWalkedAsTheServerDoes() throws Exception {
        XMLNode node = new XMLParse(slow(REQ.getBytes("UTF-8"))).parse()
            .mustElementChild(XMLNode.XML_ELEMENT_CIM).mustFindElement(XMLNode.XML_ELEMENT_MESSAGE);
        // Attribute lookups ignore case: id finds ID here, and Name finds NAME below.
        assertEquals("1001", node.mustGetAttribute("id"));
        node = node.mustChildFindElementChild(XMLNode.XML_ELEMENT_SIMPLEREQ);
        assertNull(node.findElement(XMLNode.XML_ELEMENT_METHODCALL));
        XMLNode call = node.findElement(XMLNode.XML_ELEMENT_IMETHODCALL);
        assertEquals("GetClass", call.mustGetAttribute("NAME"));
        XMLNode ns = call.getChild().mustElementChild(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
        // ns is the first NAMESPACE, root, and mustNextElement steps to its sibling, cimv2.
        assertEquals("cimv2", ns.mustNextElement(XMLNode.XML_ELEMENT_NAMESPACE).getAttribute("Name"));
        XMLNode p = call.getChild().getNext().mustFindElement(XMLNode.XML_ELEMENT_IPARAMVALUE);

        assertEquals("CIM_Foo", p.extractParameterValueAttr(XML.XMLP_CLASSNAME,
                         XMLNode.XML_ELEMENT_CLASSNAME, XMLParameters.paramName));
        // LocalOnly's false wins over the default true; for XMLP_QUAL and XMLP_RESULTROLE the test
        // expects the given default back.
        assertFalse(p.extractParameterValue(XML.XMLP_LOCAL, true));
        assertTrue(p.extractParameterValue(XML.XMLP_QUAL, true));
        assertEquals("dflt", p.extractParameterValue(XML.XMLP_RESULTROLE, "dflt"));
        // Parameter names match in any case, and both named and numeric entities are unescaped,
        // &#233; becoming é.
        assertArrayEquals(new String[] { "Name", "a&b <\u00e9>" },
                          p.extractParameterStringArray("propertylist"));
        // For XMLP_ROLE, which finds a node here, both the array and the unescaped text are
        // expected to be null.
        assertNull(p.extractParameterStringArray(XML.XMLP_ROLE));
        assertNull(p.findElementAndParameter(XML.XMLP_ROLE).getUnescapeText());

        // the log line of WBEMInput parses back to the same tree
        StringWriter text = new StringWriter();
        XMLWriter writer = new XMLWriter();
        writer.setOutput(text);
        // Writes the node back out as text so its reparse can be compared with the tree.
        writer.write(node);
        same(node, parse(text.toString()));
    }

    static void same(XMLNode a, XMLNode b) {
        // Walks both sibling chains in step and recurses into children, comparing name, text and
        // every attribute; the final check fails if b has extra siblings.
        for ( ; a != null; a = a.getNext(), b = b.getNext()) {
            assertEquals(a.getNodeName(), b.getNodeName());
            assertEquals(a.getText(), b.getText());
            NamedNodeMap attrs = a.getAttributes();
            assertEquals(attrs.getLength(), b.getAttributes().getLength());
            for (int i = 0; i < attrs.getLength(); i++)
                assertEquals(attrs.item(i).getNodeValue(), b.getAttribute(attrs.item(i).getNodeName()));
            same(a.getChild(), b.getChild());
        }
        assertNull(b);
    }

    interface Call { void run() throws CIMException; }

    static void invalid(Call c) {
        try {
            c.run();
            fail("no CIMException");
        } catch (CIMException e) {
            assertEquals(CIMException.CIM_ERR_INVALID_PARAMETER, e.getID());
        }
    }

    @Test
    public void missingElementsAndParametersAreInvalidParameters() throws Exception {
        // The path runs CIM, MESSAGE, SIMPLEREQ, IMETHODCALL, LOCALNAMESPACEPATH, then that node's
        // sibling, the ClassName IPARAMVALUE.
        XMLNode p = parse(REQ).getChild().getChild().getChild().getChild().getNext();
        invalid(() -> p.mustExtractParameterValue(XML.XMLP_PROPERTYNAME));
        // REQ gives DeepInheritance the value maybe, and the test expects rejection here rather
        // than the default false.
        invalid(() -> p.extractParameterValue(XML.XMLP_DEEP, false));
        // The CLASSNAME child has no following VALUE.
        invalid(() -> p.getChild().mustNextElement(XMLNode.XML_ELEMENT_VALUE));
        invalid(() -> p.mustChildElement(XMLNode.XML_ELEMENT_INSTANCENAME));
        invalid(() -> p.mustFindElement(XMLNode.XML_ELEMENT_PARAMVALUE));
        invalid(() -> p.mustGetAttribute("TYPE"));
        // An element the parser does not know gets token 0.
        assertEquals(0, parse("<CIM><X/></CIM>").getChild().getToken());
    }

    @Test
    public void badTextGivesNullAndNoOutsideFileIsRead() {
        // MESSAGE is never closed, so parse returns null.
        assertNull(parse("<CIM><MESSAGE></CIM>"));
        XMLNode n = parse("<!DOCTYPE CIM SYSTEM \"CIM_DTD_V20.dtd\"><CIM>x</CIM>");
        assertEquals("x", n.getText());
        n = parse("<!DOCTYPE CIM [<!ENTITY e SYSTEM \"file:///etc/hostname\">]><CIM>&e;</CIM>");
        // The external entity expands to empty text, so the named file's content never appears.
        assertEquals("", n.getText());
        // splitStr skips leading whitespace and treats a run of spaces and tabs as one separator.
        assertArrayEquals(new String[] { "POST", "/cimom", "HTTP/1.1" },
                          Utils.splitStr(" POST  /cimom\tHTTP/1.1"));
    }
}
