/*
 * Turns WQL text into a class name, a SelectList and a QueryExp tree, all at construction.
 * tokenize splits the text into a Vector of strings, and the constructor and parse methods walk it
 * through the shared index pos: peek looks at a token, while next and the must methods consume
 * one. Precedence comes from the call chain parseOr, parseAnd, parseNot, so NOT binds tightest and
 * OR loosest. Each syntax error becomes a CIM_ERR_INVALID_QUERY CIMException built by invalid.
 */
package org.ralraria.wbemcmd.query;

import java.math.BigDecimal;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;

/**
 * Parser of WQL queries: SELECT * or a property list FROM one class, with an
 * optional WHERE clause of comparisons, IS [NOT] NULL, AND, OR, NOT and
 * parentheses. Keywords and property names ignore case.
 */
public class WQLParser extends SelectExp {

    /**
     * The query language number of WQL, for CIMOMHandle.execQuery and InstanceProvider.execQuery
     */
    public static final int WQL = 0;

    /**
     * peek returns null once pos passes the last token, and the parse methods read that as end of
     * text.
     */
    private Vector tokens;     // tokens still being parsed, see tokenize
    private int pos = 0;
    private String className = null;
    private SelectList selectList = null;
    private QueryExp whereClause = null;

    private WQLParser(String query) throws CIMException {
        tokens = tokenize(query);
        mustKeyword("SELECT");
        Vector names = null;
        // A null names Vector stands for SELECT *; otherwise one or more names separated by
        // commas.
        if ("*".equals(peek())) {
            pos++;
        } else {
            names = new Vector();
            names.addElement(mustIdentifier());
            while (",".equals(peek())) {
                pos++;
                names.addElement(mustIdentifier());
            }
        }
        selectList = new SelectList(names);
        mustKeyword("FROM");
        className = mustIdentifier();
        // After the class name only a WHERE clause may follow, and after it nothing, so "SELECT *
        // FROM c x" fails at mustKeyword("WHERE").
        if (peek() != null) {
            mustKeyword("WHERE");
            whereClause = parseOr();
        }
        if (peek() != null) {
            throw invalid("unexpected " + peek());
        }
    }

    /**
     * Parses a WQL query.
     * @exception CIMException CIM_ERR_INVALID_QUERY if the text does not parse
     */
    public static WQLParser make(String query) throws CIMException {
        // Refused here because tokenize calls length on the text.
        if (query == null) {
            throw new CIMException(CIMException.CIM_ERR_INVALID_QUERY, "no query");
        }
        return new WQLParser(query);
    }

    /**
     * @return the name of the class the query selects from
     */
    public String getClassName() {
        return className;
    }

    /**
     * @return the WHERE clause, or null when the query has none
     */
    public QueryExp getWhereClause() {
        return whereClause;
    }

    /**
     * @return the selected properties; SELECT * keeps all of them
     */
    public SelectList getSelectList() {
        return selectList;
    }

    /**
     * Releases the tokens of the query text.
     */
    public void dispose() {
        tokens = null;
    }

    /**
     * Folds to the left: a OR b OR c becomes OR(OR(a,b),c), and each operand comes from parseAnd,
     * so AND binds tighter.
     */
    private QueryExp parseOr() throws CIMException {
        QueryExp qe = parseAnd();
        while (isKeyword("OR")) {
            pos++;
            qe = new QueryExp(QueryExp.OR, qe, parseAnd());
        }
        return qe;
    }

    private QueryExp parseAnd() throws CIMException {
        QueryExp qe = parseNot();
        while (isKeyword("AND")) {
            pos++;
            qe = new QueryExp(QueryExp.AND, qe, parseNot());
        }
        return qe;
    }

    /**
     * NOT recurses into itself, so NOT NOT a nests twice; a parenthesis restarts at parseOr, which
     * lets grouping override precedence, and at end of text next returns null, which fails the ")"
     * check.
     */
    private QueryExp parseNot() throws CIMException {
        if (isKeyword("NOT")) {
            pos++;
            return new QueryExp(QueryExp.NOT, parseNot(), null);
        }
        if ("(".equals(peek())) {
            pos++;
            QueryExp qe = parseOr();
            if (!")".equals(next())) {
                throw invalid("missing )");
            }
            return qe;
        }
        String property = mustIdentifier();
        if (isKeyword("IS")) {
            pos++;
            int op = QueryExp.ISNULL;
            if (isKeyword("NOT")) {
                pos++;
                op = QueryExp.NOTNULL;
            }
            mustKeyword("NULL");
            return new QueryExp(op, property, null);
        }
        // The order of ops matches EQ to GE in QueryExp, so for "<=" i is 3 and EQ + 3 gives LE;
        // null at end of text matches nothing and is refused.
        String op = next();
        String[] ops = { "=", "<>", "<", "<=", ">", ">=" };
        int i;
        for (i = 0; i < ops.length; i++) {
            if (ops[i].equals(op)) {
                break;
            }
        }
        if (i == ops.length) {
            throw invalid("expected a comparison after " + property);
        }
        return new QueryExp(QueryExp.EQ + i, property, literal());
    }

    /**
     * @return the next token as a String, BigDecimal or Boolean literal
     */
    private Object literal() throws CIMException {
        String t = next();
        if (t == null) {
            throw invalid("missing literal");
        }
        // tokenize makes no empty token, so charAt(0) finds a character; a quoted literal carries
        // a leading ' that substring drops, so 'abc' gives abc.
        char c = t.charAt(0);
        if (c == '\'') {
            return t.substring(1);
        }
        // Boolean.valueOf ignores case, so True and TRUE both give Boolean.TRUE.
        if (t.equalsIgnoreCase("TRUE") || t.equalsIgnoreCase("FALSE")) {
            return Boolean.valueOf(t);
        }
        // A bare name such as abc is no literal and fails below; 1e3 gives 1E+3, and QueryExp
        // compares it with compareTo, which ignores scale.
        if (Character.isDigit(c) || c == '-' || c == '+' || c == '.') {
            try {
                return new BigDecimal(t);
            } catch (NumberFormatException nfe) {
                throw invalid("bad number " + t);
            }
        }
        throw invalid("expected a literal, not " + t);
    }

    private String peek() {
        return pos < tokens.size() ? (String)tokens.elementAt(pos) : null;
    }

    private String next() {
        String t = peek();
        pos++;
        return t;
    }

    private boolean isKeyword(String keyword) {
        return keyword.equalsIgnoreCase(peek());
    }

    private void mustKeyword(String keyword) throws CIMException {
        if (!isKeyword(keyword)) {
            throw invalid("expected " + keyword);
        }
        pos++;
    }

    private String mustIdentifier() throws CIMException {
        String t = peek();
        if (t == null || !(Character.isLetter(t.charAt(0)) || t.charAt(0) == '_')) {
            throw invalid("expected a name");
        }
        pos++;
        return t;
    }

    private CIMException invalid(String why) {
        return new CIMException(CIMException.CIM_ERR_INVALID_QUERY, why);
    }

    /**
     * Splits the text into names, numbers, operators and string literals;
     * a string literal is kept as ' followed by its text.
     */
    private Vector tokenize(String s) throws CIMException {
        // start marks the first character of a token; each branch moves i past it and the
        // addElement at the end cuts it out, while whitespace and quoted text skip that step with
        // continue.
        Vector v = new Vector();
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // Either quote opens text that ends at the next same quote, with no escape sequence;
            // both kinds are stored with a leading ' so literal() can tell them from names.
            if (c == '\'' || c == '"') {
                int end = s.indexOf(c, i + 1);
                if (end < 0) {
                    throw invalid("unterminated string");
                }
                v.addElement("'" + s.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            if (Character.isLetter(c) || c == '_') {
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) {
                    i++;
                }
            } else if (Character.isDigit(c) || c == '.'
                       || ((c == '-' || c == '+') && i + 1 < n
                           && (Character.isDigit(s.charAt(i + 1)) || s.charAt(i + 1) == '.'))) {
                // A number starts with a digit, a dot, or a sign followed by either, and then
                // takes letters, digits, dots, and a sign only after E or e: "1.5e-3" is one
                // token, while "5-3" splits into "5" and "-3"; forms like 1x are left for
                // BigDecimal to refuse.
                i++;
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.'
                                 || ((s.charAt(i) == '-' || s.charAt(i) == '+')
                                     && Character.toUpperCase(s.charAt(i - 1)) == 'E'))) {
                    i++;
                }
            } else if ((c == '<' || c == '>') && i + 1 < n
                       && (s.charAt(i + 1) == '=' || (c == '<' && s.charAt(i + 1) == '>'))) {
                // Two-character operators are matched before the single ones, so "<=" stays one
                // token.
                i += 2;
            } else if ("=<>(),*".indexOf(c) >= 0) {
                i++;
            } else {
                throw invalid("unexpected character " + c);
            }
            v.addElement(s.substring(start, i));
        }
        return v;
    }
}
