package com.hp.xml;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes a parsed element back as XML text: the element, its attributes, text and child
 * elements; comments and processing instructions are left out.
 */
public class XMLWriter {

    private Writer out = null;

    public XMLWriter() {
    }

    public void setOutput(Writer out) {
	// Must be set before write, which uses out directly.
	this.out = out;
    }

    public void write(Node node) throws IOException {
	writeNode(node);
	// Flushes once, after the whole tree is written.
	out.flush();
    }

    private void writeNode(Node node) throws IOException {
	short type = node.getNodeType();
	if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
	    // CDATA is written as escaped text rather than as a CDATA section; it parses back to the
	    // same characters.
	    out.write(escape(node.getNodeValue(), false));
	    return;
	}
	// Every other node type is dropped, including entity references.
	if (type != Node.ELEMENT_NODE)
	    return;
	out.write("<" + node.getNodeName());
	NamedNodeMap attrs = node.getAttributes();
	for (int i = 0; i < attrs.getLength(); i++) {
	    Node a = attrs.item(i);
	    out.write(" " + a.getNodeName() + "=\"" + escape(a.getNodeValue(), true) + "\"");
	}
	Node child = node.getFirstChild();
	// An element with no children is written as "<a/>".
	if (child == null) {
	    out.write("/>");
	    return;
	}
	out.write(">");
	for ( ; child != null; child = child.getNextSibling())
	    writeNode(child);
	out.write("</" + node.getNodeName() + ">");
    }

    /**
     * Escapes the markup characters, and the characters the parser would change: a carriage
     * return, and in an attribute value also new lines and tabs.
     */
    private static String escape(String text, boolean attribute) {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    if (c == '&')
		sb.append("&amp;");
	    else if (c == '<')
		sb.append("&lt;");
	    else if (c == '>')
		sb.append("&gt;");
	    else if (c == '"' && attribute)
		sb.append("&quot;");
	    else if (c == '\r' || (c < ' ' && attribute))
		sb.append("&#" + (int)c + ";");
	    else
		sb.append(c);
	}
	return sb.toString();
    }
}
