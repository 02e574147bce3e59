/*
 * Round-trips CIM-XML through the model. Text is parsed with XMLParse into classes, instances and
 * qualifier declarations, serialized with toXml, then parsed and serialized again, and the second
 * output must equal the first. Alongside the round trips it checks lookups, LocalOnly and property
 * filtering, type checks on properties, local elements, value formatting, equality and hashing.
 */
package org.ralraria.wbem.cim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParse;
import org.ralraria.wbemcmd.xml.XMLQualifier;
import org.junit.Test;

/**
 * CIM-XML written by the model and read back through XMLParse gives the same XML.
 */
public class CIMModelXmlTest {

    /**
     * The class covers qualifiers with flavours and escaped entities, and plain, array and
     * reference properties, one with a default value. It also has an embedded-object property and
     * a method with plain, array and reference parameters.
     */
    static final String CLASS_XML =
        "<CLASS NAME=\"Test_Thing\" SUPERCLASS=\"Test_Base\">"
        + "<QUALIFIER NAME=\"Description\" TYPE=\"string\" TRANSLATABLE=\"true\">"
        + "<VALUE>A &quot;thing&quot; &lt;1&gt;</VALUE></QUALIFIER>"
        + "<QUALIFIER NAME=\"Version\" TYPE=\"string\" PROPAGATED=\"true\" OVERRIDABLE=\"false\">"
        + "<VALUE>1.0</VALUE></QUALIFIER>"
        + "<PROPERTY NAME=\"Id\" TYPE=\"uint16\" CLASSORIGIN=\"Test_Thing\">"
        + "<QUALIFIER NAME=\"Key\" TYPE=\"boolean\" OVERRIDABLE=\"false\"><VALUE>TRUE</VALUE>"
        + "</QUALIFIER></PROPERTY>"
        + "<PROPERTY NAME=\"Caption\" TYPE=\"string\" CLASSORIGIN=\"Test_Base\" PROPAGATED=\"true\">"
        + "<VALUE>none</VALUE></PROPERTY>"
        + "<PROPERTY.ARRAY NAME=\"Codes\" TYPE=\"uint16\" ARRAYSIZE=\"3\" CLASSORIGIN=\"Test_Thing\">"
        + "<QUALIFIER NAME=\"ValueMap\" TYPE=\"string\"><VALUE.ARRAY><VALUE>1</VALUE>"
        + "<VALUE>2</VALUE></VALUE.ARRAY></QUALIFIER></PROPERTY.ARRAY>"
        + "<PROPERTY.ARRAY NAME=\"Names\" TYPE=\"string\" CLASSORIGIN=\"Test_Thing\"/>"
        + "<PROPERTY.REFERENCE NAME=\"Peer\" REFERENCECLASS=\"Test_Base\" CLASSORIGIN=\"Test_Thing\"/>"
        + "<PROPERTY NAME=\"Emb\" TYPE=\"string\" CLASSORIGIN=\"Test_Thing\">"
        + "<QUALIFIER NAME=\"EmbeddedObject\" TYPE=\"boolean\"><VALUE>true</VALUE></QUALIFIER>"
        + "</PROPERTY>"
        + "<METHOD NAME=\"Reset\" TYPE=\"uint32\" CLASSORIGIN=\"Test_Thing\">"
        + "<QUALIFIER NAME=\"Description\" TYPE=\"string\"><VALUE>reset</VALUE></QUALIFIER>"
        + "<PARAMETER NAME=\"Mode\" TYPE=\"uint16\"><QUALIFIER NAME=\"In\" TYPE=\"boolean\">"
        + "<VALUE>true</VALUE></QUALIFIER></PARAMETER>"
        + "<PARAMETER.ARRAY NAME=\"Tags\" TYPE=\"string\" ARRAYSIZE=\"2\"/>"
        + "<PARAMETER.REFERENCE NAME=\"Target\" REFERENCECLASS=\"Test_Base\"/>"
        + "</METHOD></CLASS>";

    static XMLNode parse(String xml) {
        return new XMLParse(new StringReader(xml)).parse();
    }

    @Test
    public void classRoundTrip() throws Exception {
        CIMClass c = new CIMClass(parse(CLASS_XML));
        String xml = c.toXml(true);
        // The comparison is between two serializations and not against CLASS_XML, because the
        // writer may order attributes differently, for example TYPE before NAME in
        // PARAMETER.ARRAY.
        assertEquals(xml, new CIMClass(parse(xml)).toXml(true));

        assertEquals("Test_Base", c.getSuperClass());
        assertFalse(c.isAssociation());
        assertEquals(1, c.getKeys().size());
        // Lookups by lower-case names "id", "key" and "description" still find the elements
        // declared as Id, Key and Description.
        assertSame(Boolean.TRUE, c.getProperty("id").getQualifier("key").getValue().getValue());
        assertEquals("A \"thing\" <1>", c.getQualifier("description").getValue().getValue());
        assertEquals(23, c.getProperty("Codes").getType().getType());
        assertEquals(3, c.getProperty("Codes").getType().getSize());
        assertEquals("Test_Base", c.getProperty("Peer").getType().getRefClassName());
        Vector params = c.getMethod("reset").getParameters();
        // Reset has three parameters: Mode, Tags and Target.
        assertEquals(3, params.size());
        assertTrue(xml.contains("<PARAMETER.ARRAY TYPE=\"string\" NAME=\"Tags\" ARRAYSIZE=\"2\">"));
        assertTrue(xml.contains("<QUALIFIER NAME=\"Key\" TYPE=\"boolean\" OVERRIDABLE=\"false\">"));
        assertNull(c.getMethod("Missing"));

        // localOnly leaves out the propagated qualifier and property
        String local = c.toXml(true, true, true, null);
        assertFalse(local.contains("Version") || local.contains("Caption"));
        // a filtered copy keeps the key with its qualifiers, whatever the list says
        CIMClass f = c.filterProperties(new String[] { "Names" }, false, false, true, false);
        assertEquals(2, f.getProperties().size());
        assertTrue(f.getProperty("Id").isKey());
        assertEquals(0, f.getProperty("Names").getQualifiers().size());
        // The source class is unchanged by filtering: 6 properties plus 2 class qualifiers make 8.
        assertEquals(8, c.getProperties().size() + c.getQualifiers().size());
    }

    @Test
    public void instanceRoundTrip() throws Exception {
        CIMClass c = new CIMClass(parse(CLASS_XML));
        CIMInstance inner = new CIMInstance();
        inner.setClassName("Test_Inner");
        // The embedded instance's value holds '<' and ']', and the key value below holds a double
        // quote, so escaping inside nested XML is exercised.
        inner.setProperty("V", new CIMValue("x<y]"));
        CIMObjectPath peer = new CIMObjectPath("Test_Base", "root/cimv2");
        peer.addKey("Name", new CIMValue("a\"b"));
        Vector codes = new Vector();
        codes.addElement("4");
        codes.addElement("5");

        CIMInstance ci = c.newInstance();
        ci.setProperty("Id", new CIMValue("7"));
        ci.setProperty("Codes", new CIMValue(codes, new CIMDataType(29)));
        ci.setProperty("Names", new CIMValue(new String[] { "p", "q" }));
        ci.setProperty("Peer", new CIMValue(peer));
        ci.setProperty("Emb", new CIMValue(inner));
        String xml = ci.toXml();
        CIMInstance back = new CIMInstance(parse(xml));
        assertEquals(xml, back.toXml());

        CIMProperty key = (CIMProperty)back.getKeyValuePairs().elementAt(0);
        // Id was set from the string "7" but reads back as UnsignedInt16 7 after the round trip,
        // in line with the class's uint16 declaration; the Codes strings come back as
        // UnsignedInt16 values in the same way.
        assertEquals(new UnsignedInt16(7), key.getValue().getValue());
        assertEquals(new UnsignedInt16(5), ((Vector)back.getProperty("Codes").getValue().getValue())
                     .elementAt(1));
        CIMObjectPath ref = (CIMObjectPath)back.getProperty("Peer").getValue().getValue();
        assertEquals(peer, ref);
        // The reference keeps its namespace through the round trip.
        assertEquals("root/cimv2", ref.getNameSpace());
        CIMInstance emb = (CIMInstance)back.getProperty("Emb").getValue().getValue();
        assertEquals("x<y]", emb.getProperty("V").getValue().getValue());
    }

    @Test
    public void qualifierDeclarationRoundTrip() throws Exception {
        String decls = "<DECLGROUP>"
            + "<QUALIFIER.DECLARATION NAME=\"ValueMap\" TYPE=\"string\" ISARRAY=\"true\""
            + " TOSUBCLASS=\"true\" OVERRIDABLE=\"true\"><SCOPE PROPERTY=\"true\" METHOD=\"true\""
            + " CLASS=\"false\"/><VALUE.ARRAY><VALUE>a</VALUE><VALUE>b</VALUE></VALUE.ARRAY>"
            + "</QUALIFIER.DECLARATION>"
            + "<QUALIFIER.DECLARATION NAME=\"Key\" TYPE=\"boolean\" OVERRIDABLE=\"false\">"
            + "<SCOPE REFERENCE=\"true\" PROPERTY=\"true\"/><VALUE>false</VALUE>"
            + "</QUALIFIER.DECLARATION></DECLGROUP>";
        // processQualifierDecl returns the sibling after the declaration it read, so the calls
        // chain from one declaration to the next, and the call on the last declaration returns
        // null.
        XMLNode node = parse(decls).getChild();
        CIMQualifierType map = new CIMQualifierType();
        node = XMLQualifier.processQualifierDecl(node, map);
        CIMQualifierType key = new CIMQualifierType();
        assertNull(XMLQualifier.processQualifierDecl(node, key));

        String xml = map.toXml() + key.toXml();
        CIMQualifierType map2 = new CIMQualifierType();
        CIMQualifierType key2 = new CIMQualifierType();
        XMLQualifier.processQualifierDecl(XMLQualifier.processQualifierDecl(
            parse("<DECLGROUP>" + xml + "</DECLGROUP>").getChild(), map2), key2);
        assertEquals(xml, map2.toXml() + key2.toXml());

        // The written form puts OVERRIDABLE before TOSUBCLASS and leaves out the scope set to
        // false.
        assertEquals("<QUALIFIER.DECLARATION NAME=\"ValueMap\" TYPE=\"string\" ISARRAY=\"true\""
                     + " OVERRIDABLE=\"true\" TOSUBCLASS=\"true\"><SCOPE PROPERTY=\"true\""
                     + " METHOD=\"true\"/><VALUE.ARRAY><VALUE>a</VALUE><VALUE>b</VALUE>"
                     + "</VALUE.ARRAY></QUALIFIER.DECLARATION>", map.toXml());
        assertTrue(map.getType().isArrayType());
        assertEquals("Key", key.getName());
        assertSame(Boolean.FALSE, key.getValue().getValue());
    }

    @Test
    public void propertyWithoutTypeIsRejected() {
        try {
            // A PROPERTY without a TYPE fails with an InstantiationError whose message names the
            // property.
            new CIMProperty(parse("<PROPERTY NAME=\"Size\"><VALUE>7</VALUE></PROPERTY>"));
            fail();
        } catch (InstantiationError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Size"));
        }
    }

    @Test
    public void localElementsSkipsPropertyWithoutOrigin() {
        CIMInstance ci = new CIMInstance();
        ci.setClassName("Test_Thing");
        ci.setProperty("A", new CIMValue("a"));
        ci.setProperty("B", new CIMValue("b"));
        ci.getProperty("A").setOriginClass("Test_Thing");
        // A property with no origin class is not counted as local, so only A is returned.
        ci.getProperty("B").setOriginClass(null);
        Vector local = ci.localElements().getProperties();
        assertEquals(1, local.size());
        assertEquals("A", ((CIMProperty)local.elementAt(0)).getName());
    }

    @Test
    public void arrayValuesAsText() {
        // toString uses bracketed, comma-and-space text, while toMOF uses braces with bare commas.
        assertEquals("[1, 2]", new CIMValue(new int[] { 1, 2 }).toString());
        assertEquals("{1,2}", new CIMValue(new int[] { 1, 2 }).toMOF());
        Vector v = new Vector();
        v.addElement("a");
        v.addElement(null);
        // In MOF, strings are quoted and a null element is written as NULL.
        assertEquals("{\"a\",NULL}", new CIMValue(v).toMOF());
    }

    @Test
    public void valuesCompareAndHash() {
        CIMValue key = new CIMValue(parse("<KEYVALUE/>"));
        // A string value equals neither the value read from an empty KEYVALUE nor a value holding
        // null.
        assertFalse(new CIMValue("a").equals(key)
                    || new CIMValue("a").equals(new CIMValue((Object)null)));
        HashSet set = new HashSet();
        set.add(new CIMValue("a"));
        set.add(new UnsignedInt64("5"));
        assertTrue(set.contains(new CIMValue("a")) && set.contains(new UnsignedInt64("5")));
        // 18446744073709551615 is the largest uint64, and it must compare as greater than 5 rather
        // than wrapping to a negative number.
        assertTrue(new UnsignedInt64("5").compareTo(new UnsignedInt64("18446744073709551615")) < 0);
    }
}
