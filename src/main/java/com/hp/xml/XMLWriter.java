package com.hp.xml;

import java.io.Writer;

import org.w3c.dom.Node;

/**
 * Writes a parsed element back as XML text.
 */
public class XMLWriter {

    public XMLWriter() {
    }

    public void setOutput(Writer out) {
        throw new UnsupportedOperationException("pending: model");
    }

    public void write(Node node) throws Exception {
        throw new UnsupportedOperationException("pending: model");
    }
}
