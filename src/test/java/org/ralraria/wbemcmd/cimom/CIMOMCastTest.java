/*
 * Checks CIMOMCast.castDataType, which converts a CIMValue to a requested CIMDataType. It covers
 * text cast to each numeric, boolean, datetime and char type code, a Vector of text cast to an
 * array type, values that are returned as the same object, and inputs that must fail with
 * CIM_ERR_TYPE_MISMATCH. Every conversion goes through the cast helper, so each case differs only
 * in its input object and its target type code.
 */
package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.cim.UnsignedInt16;
import org.ralraria.wbem.cim.UnsignedInt32;
import org.ralraria.wbem.cim.UnsignedInt64;
import org.ralraria.wbem.cim.UnsignedInt8;

public class CIMOMCastTest {

    /**
     * A Vector is wrapped with predefined type 29; anything else gets the type the single-argument
     * CIMValue constructor picks. The wrapped value is then cast to a new CIMDataType built from
     * the given code.
     */
    static CIMValue cast(Object value, int type) throws CIMException {
        CIMValue v = (value instanceof Vector) ?
            new CIMValue((Vector)value, CIMDataType.getPredefinedType(29)) : new CIMValue(value);
        return CIMOMCast.castDataType(v, new CIMDataType(type));
    }

    @Test
    public void textToEachType() throws CIMException {
        // Each row gives the type code, the input text, the expected Java class of the result and
        // its toString. For example, type 6 trims " 42\n" to Integer 42, and type 12 turns 2.5e3
        // into 2500.0. Both type 13 forms, one with a sign before the offset and one with a colon,
        // stay as unchanged Strings.
        Object[][] ok = {
            { 1, "255", UnsignedInt8.class, "255" }, { 2, "-128", Byte.class, "-128" },
            { 3, "65535", UnsignedInt16.class, "65535" }, { 4, "-2", Short.class, "-2" },
            { 5, "4294967295", UnsignedInt32.class, "4294967295" },
            { 6, " 42\n", Integer.class, "42" },
            { 7, "18446744073709551615", UnsignedInt64.class, "18446744073709551615" },
            { 8, "-9", Long.class, "-9" }, { 10, "TRUE", Boolean.class, "true" },
            { 11, "1.5", Float.class, "1.5" }, { 12, "2.5e3", Double.class, "2500.0" },
            { 13, "20240131120000.000000+060", String.class, "20240131120000.000000+060" },
            { 13, "00000001020304.000000:000", String.class, "00000001020304.000000:000" },
            { 14, "x", Character.class, "x" } };
        for (int i = 0; i < ok.length; i++) {
            int type = ((Integer)ok[i][0]).intValue();
            CIMValue r = cast(ok[i][1], type);
            assertEquals(type, r.getType().getType());
            assertEquals(ok[i][2], r.getValue().getClass());
            assertEquals(ok[i][3], r.getValue().toString());
        }
        Vector texts = new Vector();
        texts.addElement("1");
        // A null element must come through the array cast as null rather than cause a failure.
        texts.addElement(null);
        // Type 23 turns the text "1" into an UnsignedInt16 inside the resulting Vector, as the
        // next assertions check.
        CIMValue r = cast(texts, 23);
        assertEquals(23, r.getType().getType());
        assertEquals(new UnsignedInt16(1), ((Vector)r.getValue()).elementAt(0));
        assertNull(((Vector)r.getValue()).elementAt(1));
    }

    @Test
    public void valuesPassedThrough() throws CIMException {
        // A null value gives null back. For the text value, a null target type and type 9 both
        // return the very same object. The reference value cast to a type named after class C is
        // returned unchanged, and so is the embedded instance cast to type 9.
        assertNull(CIMOMCast.castDataType(null, new CIMDataType(3)));
        CIMValue v = new CIMValue("text");
        assertSame(v, CIMOMCast.castDataType(v, null));
        assertSame(v, CIMOMCast.castDataType(v, new CIMDataType(9)));
        CIMValue ref = new CIMValue(new CIMObjectPath("C"));
        assertSame(ref, CIMOMCast.castDataType(ref, new CIMDataType("C")));
        CIMValue emb = new CIMValue(new CIMInstance("x"));
        assertSame(emb, CIMOMCast.castDataType(emb, new CIMDataType(9)));
    }

    @Test
    public void mismatches() {
        Vector badArray = new Vector();
        badArray.addElement("1");
        badArray.addElement("one");
        // Each row must fail with the mismatch ID. The cases are: numbers out of range (256 into
        // type 1, -1 into type 3), a fraction into type 8, empty text into type 12, yes into type
        // 10, a dashed date into type 13, two characters into type 14, a Boolean into a number, a
        // Vector with a non-numeric element, and a plain string into array type 23.
        Object[][] bad = { { "abc", 6 }, { "256", 1 }, { "-1", 3 }, { "1.5", 8 }, { "", 12 },
                           { "yes", 10 }, { "2024-01-31", 13 }, { "ab", 14 }, { "C.k=1", 41 },
                           { Boolean.TRUE, 3 }, { badArray, 23 }, { "1", 23 } };
        for (int i = 0; i < bad.length; i++) {
            try {
                cast(bad[i][0], ((Integer)bad[i][1]).intValue());
                // fail throws an AssertionError, not a CIMException, so the catch below does not
                // swallow it.
                fail(bad[i][0] + " to " + bad[i][1]);
            } catch (CIMException e) {
                assertEquals(CIMException.CIM_ERR_TYPE_MISMATCH, e.getID());
            }
        }
    }
}
