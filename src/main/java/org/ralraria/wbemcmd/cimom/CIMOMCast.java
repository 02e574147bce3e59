package org.ralraria.wbemcmd.cimom;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.cim.UnsignedInt16;
import org.ralraria.wbem.cim.UnsignedInt32;
import org.ralraria.wbem.cim.UnsignedInt64;
import org.ralraria.wbem.cim.UnsignedInt8;

/**
 * Conversion of values, mostly text read from CIM-XML, into a declared CIM type.
 */
public class CIMOMCast {

    /**
     * Casts a value to a type. A null value gives null; a value without type or object, a null
     * type, a value already of that type and a reference for a reference type are returned as
     * they are, and so is an embedded object for a string type. Text (type 9) becomes the
     * number, boolean, real, datetime or char16 of the type, a text array (type 29) the array
     * of it.
     *
     * @exception CIMException CIM_ERR_TYPE_MISMATCH when the value cannot be cast
     */
    public static CIMValue castDataType(CIMValue value, CIMDataType type) throws CIMException {
        if (value == null)
            return null;
        CIMDataType from = value.getType();
        // A value with no type or no object is passed through unchanged rather than rejected, and
        // so is any reference cast to any reference type, whatever class either one names.
        if (type == null || from == null || value.getValue() == null
            || from.getType() == type.getType()
            || (from.isReferenceType() && type.isReferenceType()))
            return value;
        int to = type.getType();
        // Types 42 and 43 are left as they are when a string is asked for, as the method comment
        // states for an embedded object.
        if (to == 9 && (from.getType() == 42 || from.getType() == 43))
            return value;
        if (from.getType() == 9 && !type.isArrayType())
            return new CIMValue(castText(value.getValue().toString(), to), type);
        if (from.getType() == 29 && type.isArrayType() && value.getValue() instanceof Vector) {
            Vector texts = (Vector)value.getValue();
            Vector v = new Vector();
            // Each element is cast to the simple type of the array type. A null element stays null
            // instead of failing the whole array.
            int simple = CIMDataType.findSimpleType(to);
            for (int i = 0; i < texts.size(); i++) {
                Object text = texts.elementAt(i);
                v.addElement(text == null ? null : castText(text.toString(), simple));
            }
            return new CIMValue(v, type);
        }
        throw new CIMException(CIMException.CIM_ERR_TYPE_MISMATCH,
                               "Cannot cast " + from + " to " + type);
    }

    /**
     * @return the Java value of the text for a simple type code
     */
    private static Object castText(String text, int type) throws CIMException {
        // Numbers, booleans and datetimes are read from the trimmed text, but a string (9) and a
        // char16 (14) use the text as given, so " a" is not a char16.
        String t = text.trim();
        try {
            switch (type) {
            case 1: return new UnsignedInt8(t);
            case 2: return Byte.valueOf(t);
            case 3: return new UnsignedInt16(t);
            case 4: return Short.valueOf(t);
            case 5: return new UnsignedInt32(t);
            case 6: return Integer.valueOf(t);
            case 7: return new UnsignedInt64(t);
            case 8: return Long.valueOf(t);
            case 9: return text;
            case 10:
                if (t.equalsIgnoreCase("true"))
                    return Boolean.TRUE;
                if (t.equalsIgnoreCase("false"))
                    return Boolean.FALSE;
                // A break in any case falls through to the mismatch exception below, as does any
                // type code not listed.
                break;
            case 11: return Float.valueOf(t);
            case 12: return Double.valueOf(t);
            case 13:
                if (isDateTime(t))
                    return t;
                break;
            case 14:
                if (text.length() == 1)
                    return Character.valueOf(text.charAt(0));
                break;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new CIMException(CIMException.CIM_ERR_TYPE_MISMATCH,
                               "\"" + text + "\" is not a " + CIMDataType.getPredefinedType(type));
    }

    /**
     * A datetime (DSP0004) is yyyymmddhhmmss.mmmmmmsutc with s '+' or '-', or an interval
     * ddddddddhhmmss.mmmmmm:000; '*' may stand for a digit.
     */
    private static boolean isDateTime(String t) {
        // Only the layout is checked: 25 characters, '.' at index 14, '+', '-' or ':' at index 21,
        // and a digit or '*' everywhere else. Field ranges are not checked.
        if (t.length() != 25 || t.charAt(14) != '.' || "+-:".indexOf(t.charAt(21)) < 0)
            return false;
        for (int i = 0; i < 25; i++) {
            char ch = t.charAt(i);
            if (i != 14 && i != 21 && ch != '*' && (ch < '0' || ch > '9'))
                return false;
        }
        return true;
    }
}
