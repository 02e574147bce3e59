package org.ralraria.wbemcmd.query;

import java.math.BigDecimal;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.UnsignedInt64;

/**
 * The WHERE clause of a query, or one part of it.
 */
public class QueryExp {

    static final int AND = 1;
    static final int OR = 2;
    static final int NOT = 3;
    static final int ISNULL = 4;
    static final int NOTNULL = 5;
    // the comparisons, in the order WQLParser lists them
    static final int EQ = 6;
    static final int NE = 7;
    static final int LT = 8;
    static final int LE = 9;
    static final int GT = 10;
    static final int GE = 11;

    private int op;
    /**
     * right is null for NOT. left and right are null on comparison and null-test nodes.
     */
    private QueryExp left = null;
    private QueryExp right = null;
    private String property = null;
    /**
     * Null for AND, OR, NOT, ISNULL and NOTNULL.
     */
    private Object literal = null;  // String, BigDecimal or Boolean

    QueryExp(int op, QueryExp left, QueryExp right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    QueryExp(int op, String property, Object literal) {
        this.op = op;
        this.property = property;
        this.literal = literal;
    }

    /**
     * A missing property or a null value is NULL, and a comparison with NULL
     * or with a value of another kind is false. A number compares numerically.
     *
     * @return true when the instance satisfies the expression
     */
    public boolean apply(CIMInstance ci) throws CIMException {
        // AND and OR short-circuit, so the right side may never be evaluated.
        switch (op) {
        case AND:
            return left.apply(ci) && right.apply(ci);
        case OR:
            return left.apply(ci) || right.apply(ci);
        case NOT:
            // This is two-valued logic. NOT of a comparison with NULL is true, because the
            // comparison itself is false.
            return !left.apply(ci);
        }

        Object v = null;
        CIMProperty cp = ci.getProperty(property);
        if (cp != null && cp.getValue() != null) {
            v = cp.getValue().getValue();
        }
        if (op == ISNULL || op == NOTNULL) {
            return (v == null) == (op == ISNULL);
        }
        if (v == null) {
            return false;
        }

        int c;
        // A Character value is compared as a one-character string. String order is case-sensitive,
        // by UTF-16 code units.
        if (literal instanceof String
            && (v instanceof String || v instanceof Character)) {
            c = v.toString().compareTo((String)literal);
        } else if (literal instanceof Boolean && v instanceof Boolean) {
            // false orders before true.
            c = ((Boolean)v).compareTo((Boolean)literal);
        } else if (literal instanceof BigDecimal
                   && (v instanceof Number || v instanceof UnsignedInt64 || v instanceof String)) {
            try {
                // Compares by value, ignoring scale: 1.50 equals 1.5. A string value such as "007"
                // compares as the number 7.
                c = new BigDecimal(v.toString()).compareTo((BigDecimal)literal);
            } catch (NumberFormatException nfe) {
                return false;  // NaN, infinity or text that is no number
            }
        } else {
            return false;
        }

        switch (op) {
        case EQ: return c == 0;
        case NE: return c != 0;
        case LT: return c < 0;
        case LE: return c <= 0;
        case GT: return c > 0;
        // Only GE remains here.
        default: return c >= 0;
        }
    }
}
