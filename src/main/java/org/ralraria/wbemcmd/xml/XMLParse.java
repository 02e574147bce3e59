package org.ralraria.wbemcmd.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ralraria.wbemcmd.utils.Log;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parser of CIM-XML text into an XMLNode tree. The whole input is read first, with
 * read(buf, 0, buf.length) calls until the end, then parsed by the JDK's DOM parser, which
 * loads no DTD and no external entity.
 */
public class XMLParse {

    /**
     * Only one of in and reader is set, by the constructor used; parse() reads in when it is set,
     * otherwise reader.
     */
    private InputStream in = null;
    private Reader reader = null;

    /**
     * A parse error ends the parse; warnings and validity errors are left alone.
     */
    private static ErrorHandler errors = new ErrorHandler() {
	    // Warnings and validity errors are dropped, so only a fatal error stops the parse.
	    public void warning(SAXParseException e) {
	    }
	    public void error(SAXParseException e) {
	    }
	    // Rethrown so that parse() catches it as a SAXException and returns null.
	    public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	    }
	};

    public XMLParse(InputStream in) {
	this.in = in;
    }

    public XMLParse(Reader in) {
	reader = in;
    }

    /**
     * @return the root element, or null when the input can't be read or is not well-formed XML
     */
    public XMLNode parse() {
	try {
	    InputSource source;
	    if (in != null) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int cnt;
		// The whole body is held in memory before parsing starts.
		while ((cnt = in.read(buf, 0, buf.length)) != -1)
		    bytes.write(buf, 0, cnt);
		source = new InputSource(new ByteArrayInputStream(bytes.toByteArray()));
	    }
	    else {
		StringBuffer text = new StringBuffer();
		char[] buf = new char[8192];
		int cnt;
		while ((cnt = reader.read(buf, 0, buf.length)) != -1)
		    text.append(buf, 0, cnt);
		source = new InputSource(new StringReader(text.toString()));
	    }
	    Document doc = newBuilder().parse(source);
	    return new XMLNode(doc.getDocumentElement());
	}
	catch (SAXException e) {
	    Log.println("XMLParse: not well-formed XML: " + e.getMessage());
	}
	catch (IOException e) {
	    Log.println("XMLParse: failed to read the XML text: " + e);
	}
	catch (ParserConfigurationException e) {
	    Log.println("XMLParse: no XML parser: " + e);
	}
	// Every read, parse or setup failure ends here, so callers must check for null.
	return null;
    }

    private static DocumentBuilder newBuilder() throws ParserConfigurationException {
	DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
	// This block keeps the parser from fetching any DTD, schema, XInclude or external entity; an
	// empty access list allows no protocol.
	factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
	factory.setXIncludeAware(false);
	// Entities declared inside the document are replaced by their text; the secure processing
	// feature caps how far that expansion may grow.
	factory.setExpandEntityReferences(true);
	DocumentBuilder builder = factory.newDocumentBuilder();
	builder.setErrorHandler(errors);
	return builder;
    }
}
