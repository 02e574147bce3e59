/*
 * Runs WQLParser.make on queries over Test_Disk and applies the resulting where clause or select
 * list to a fixed instance. The tests pin down operator precedence and how each literal kind
 * compares with each property type. They also cover null and absent properties, check that
 * selection returns a narrowed copy, and require malformed text to fail with
 * CIM_ERR_INVALID_QUERY.
 */
package org.ralraria.wbemcmd.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import org.junit.Test;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.cim.UnsignedInt64;
import org.ralraria.wbem.cim.UnsignedInt8;

public class WQLParserTest {

    /**
     * Eight properties, the count the select-list test checks; Gone has a null value of a declared
     * type, and Missing, used by the null tests, is never set. Big lies beyond the range of long
     * and Small above a signed byte, so comparisons must treat both as unsigned.
     */
    private static CIMInstance instance() {
        CIMInstance ci = new CIMInstance();
        ci.setClassName("Test_Disk");
        ci.setProperty("Name", new CIMValue("a"));
        ci.setProperty("Size", new CIMValue(Integer.valueOf(20)));
        ci.setProperty("Big", new CIMValue(new UnsignedInt64(new BigInteger("18446744073709551615"))));
        ci.setProperty("Small", new CIMValue(new UnsignedInt8((short)200)));
        ci.setProperty("Ratio", new CIMValue(Double.valueOf(0.5)));
        ci.setProperty("Letter", new CIMValue(Character.valueOf('x')));
        ci.setProperty("On", new CIMValue(Boolean.TRUE));
        ci.setProperty("Gone", new CIMValue((Object)null, new CIMDataType(9)));
        return ci;
    }

    /**
     * Only the condition varies between calls, and each call evaluates it on a new instance.
     */
    private static boolean where(String clause) throws CIMException {
        return WQLParser.make("SELECT * FROM Test_Disk WHERE " + clause).getWhereClause().apply(instance());
    }

    /**
     * Trace: the first query is 20 = 20 OR (false AND false), which is true; with the parentheses
     * it becomes true AND false, which is false. NOT covers only the next comparison unless
     * parenthesised, and it may repeat.
     */
    @Test
    public void andBindsTighterThanOrAndNotTighterThanAnd() throws CIMException {
        assertTrue(where("Size = 20 OR Size = 1 AND Name = 'b'"));
        assertFalse(where("(Size = 20 OR Size = 1) AND Name = 'b'"));
        assertTrue(where("not Name = 'b' and Size = 20"));
        assertFalse(where("NOT (Name = 'a' AND Size = 20)"));
        assertTrue(where("NOT NOT Size = 20"));
    }

    @Test
    public void comparisonsOfEachKindOfLiteral() throws CIMException {
        // Property names and TRUE/FALSE match in any case, strings take either quote, and numbers
        // may carry a fraction, an exponent (2e1 is 20), a leading dot or a sign; a char property
        // compares with a one-letter string.
        String[] yes = { "Size = 20", "Size <> 21", "Size < 21", "Size <= 20", "Size > 19.5", "Size >= 20",
                         "Size>=2e1", "Size > -5", "Big > 18446744073709551614", "Small = 200", "Ratio = .5",
                         "name = \"a\"", "NAME < 'b'", "Name >= 'a'", "Letter = 'x'", "On = TRUE", "On <> false" };
        // String values compare case-sensitively. The last four mix literal and property kinds and
        // must evaluate to false rather than throw.
        String[] no = { "Size <> 20", "Size < 20", "Size <= 19", "Size > 20", "Size >= 21", "Big < 1",
                        "Name = 'A'", "Name > 'a'", "On = FALSE",
                        "Name = 1", "Size = '20'", "On = 1", "Size = TRUE" };
        for (int i = 0; i < yes.length; i++)
            assertTrue(yes[i], where(yes[i]));
        for (int i = 0; i < no.length; i++)
            assertFalse(no[i], where(no[i]));
    }

    @Test
    public void nullValuesAndMissingProperties() throws CIMException {
        // IS NULL holds alike for a null value and for a property the instance lacks.
        assertTrue(where("Gone IS NULL"));
        assertTrue(where("Missing is null"));
        assertTrue(where("Size IS NOT NULL"));
        assertFalse(where("Gone IS NOT NULL"));
        assertFalse(where("Size IS NULL"));
        // a comparison with NULL is false whichever way it is put
        assertFalse(where("Gone = 1"));
        assertFalse(where("Gone <> 1"));
        // A comparison with an absent property fails even with <>, the same as with a null value.
        assertFalse(where("Missing <> 'a'"));
    }

    @Test
    public void selectListNarrowsACopyAndNoWhereKeepsAll() throws CIMException {
        // Select-list names match without regard to case, so name and SIZE pick Name and Size.
        WQLParser wp = WQLParser.make("select name, SIZE from Test_Disk");
        assertEquals("Test_Disk", wp.getClassName());
        // With no WHERE the clause is null, not one that accepts everything, so a caller must test
        // for null before apply.
        assertNull(wp.getWhereClause());
        CIMInstance ci = instance();
        CIMInstance narrowed = wp.getSelectList().apply(ci);
        assertEquals(2, narrowed.getProperties().size());
        assertEquals("a", narrowed.getProperty("Name").getValue().getValue());
        assertEquals(Integer.valueOf(20), narrowed.getProperty("Size").getValue().getValue());
        // The source instance keeps its eight properties: apply narrows a copy.
        assertEquals(8, ci.getProperties().size());
        wp.dispose();

        wp = WQLParser.make("SELECT * FROM Test_Disk");
        assertEquals(8, wp.getSelectList().apply(ci).getProperties().size());
    }

    @Test
    public void textThatDoesNotParseIsAnInvalidQuery() {
        // Each entry must fail inside make itself, including null and empty text, a dangling WHERE
        // or AND, unbalanced parentheses, an unterminated string, a bare word as a value, and the
        // unknown operators == and !.
        String[] bad = { null, "", "DELETE FROM Test_Disk", "SELECT FROM Test_Disk", "SELECT * Test_Disk",
                         "SELECT Name, FROM Test_Disk", "SELECT * FROM", "SELECT * FROM Test_Disk WHERE",
                         "SELECT * FROM Test_Disk Size = 1", "SELECT * FROM Test_Disk WHERE Size >",
                         "SELECT * FROM Test_Disk WHERE Size == 1", "SELECT * FROM Test_Disk WHERE Size = 1x",
                         "SELECT * FROM Test_Disk WHERE (Size = 1", "SELECT * FROM Test_Disk WHERE Size = 1)",
                         "SELECT * FROM Test_Disk WHERE Name = 'a", "SELECT * FROM Test_Disk WHERE Name = b",
                         "SELECT * FROM Test_Disk WHERE Size = 1 Name = 'a'", "SELECT * FROM Test_Disk WHERE Gone IS 1",
                         "SELECT * FROM Test_Disk WHERE Size = 1 AND", "SELECT * FROM Test_Disk WHERE Size ! 1" };
        for (int i = 0; i < bad.length; i++) {
            try {
                WQLParser.make(bad[i]);
                fail(bad[i]);
            } catch (CIMException ce) {
                // getXmlCode must map this ID to 15.
                assertEquals(bad[i], "CIM_ERR_INVALID_QUERY", ce.getID());
                assertEquals(15, ce.getXmlCode(ce.getID()));
            }
        }
    }
}
