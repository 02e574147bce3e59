package org.ralraria.wbemcmd.xml;

import java.io.InputStream;
import java.io.Reader;

/**
 * Parser of CIM-XML text into an XMLNode tree.
 */
public class XMLParse {

    public XMLParse(InputStream in) {
        throw new UnsupportedOperationException("pending: model");
    }

    public XMLParse(Reader in) {
        throw new UnsupportedOperationException("pending: model");
    }

    /**
     * @return the root element
     */
    public XMLNode parse() {
        throw new UnsupportedOperationException("pending: model");
    }
}
