/*
 * Evaluates a condition string with a recursive-descent parser that moves a single cursor, pos,
 * through the text field. parseOr handles ||, parseAnd handles && and parseUnary handles ! and
 * parenthesised groups, so ! binds tightest and || loosest. parseComparison handles one integer
 * comparison. Because text and pos live in the instance, one instance must not evaluate two
 * expressions at the same time.
 */
package zc;

/**
 * Evaluates the resource-config conditions, e.g. "125 >= 100 && 125 < 200" (after "appCode" is
 * replaced by the version code): integer comparisons (>, >=, <, <=, ==, !=) joined with &&, ||, !
 * and parentheses. Malformed input throws IllegalArgumentException.
 */
public class ExpressionEvaluator {
    private String text;
    private int pos;

    public boolean evaluate(String expression) {
        // A null expression becomes empty, which then fails with "Number expected at 0".
        text = expression == null ? "" : expression;
        pos = 0;
        boolean result = parseOr();
        skipSpaces();
        // Rejects leftover input such as the ")" in "1 > 0 )".
        if (pos != text.length()) {
            throw new IllegalArgumentException("Unexpected '" + text.substring(pos) + "'");
        }
        return result;
    }

    private boolean parseOr() {
        boolean value = parseAnd();
        while (consume("||")) {
            // The right side is always parsed, even when the value is already true, because the
            // cursor must move past it. The same holds for && in parseAnd.
            boolean right = parseAnd();
            value = value || right;
        }
        return value;
    }

    private boolean parseAnd() {
        boolean value = parseUnary();
        while (consume("&&")) {
            boolean right = parseUnary();
            value = value && right;
        }
        return value;
    }

    private boolean parseUnary() {
        // Negations can be stacked: "!!1" is true. A leading "!=" cannot reach this point, because
        // a comparison always starts with a number.
        if (consume("!") ) {
            return !parseUnary();
        }
        skipSpaces();
        int save = pos;
        if (consume("(")) {
            // "(" may open a boolean group or a number such as "(100)"; try the group first.
            try {
                boolean value = parseOr();
                // Example "(100) > 50": the group parses "100" as true and consumes ")", but
                // comparisonFollows sees ">". The cursor is then rewound and parseComparison reads
                // "(100)" as a number.
                if (consume(")") && !comparisonFollows()) {
                    return value;
                }
            } catch (IllegalArgumentException ignored) {
            }
            // Also reached when the group attempt threw, so "(" is read again, this time as the
            // start of a number.
            pos = save;
        }
        return parseComparison();
    }

    private boolean parseComparison() {
        long left = parseNumber();
        // Two-character operators are tried before ">" and "<", so ">=" is never split into ">"
        // followed by a number starting with "=". A single "=" also means equality.
        String[] ops = {">=", "<=", "==", "!=", ">", "<", "="};
        for (String op : ops) {
            if (consume(op)) {
                long right = parseNumber();
                switch (op) {
                    case ">=": return left >= right;
                    case "<=": return left <= right;
                    case ">": return left > right;
                    case "<": return left < right;
                    case "!=": return left != right;
                    default: return left == right;
                }
            }
        }
        // A bare number is true when it is not zero.
        return left != 0;
    }

    private long parseNumber() {
        skipSpaces();
        if (consume("(")) {
            long value = parseNumber();
            if (!consume(")")) {
                throw new IllegalArgumentException("Missing ')' at " + pos);
            }
            return value;
        }
        int start = pos;
        // An optional sign is allowed, so "-5" parses as -5.
        if (pos < text.length() && (text.charAt(pos) == '-' || text.charAt(pos) == '+')) {
            pos++;
        }
        while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
            pos++;
        }
        // Rejects an empty number and a lone sign such as "-".
        if (start == pos || (pos - start == 1 && !Character.isDigit(text.charAt(start)))) {
            throw new IllegalArgumentException("Number expected at " + start);
        }
        // Too many digits make parseLong throw NumberFormatException, which is a subclass of
        // IllegalArgumentException and so fits the class contract.
        return Long.parseLong(text.substring(start, pos));
    }

    private boolean consume(String token) {
        skipSpaces();
        if (text.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private boolean comparisonFollows() {
        skipSpaces();
        // Only the next character is checked, which is enough to tell a comparison operator from
        // ")", "&&" or "||".
        return pos < text.length() && "<>=!".indexOf(text.charAt(pos)) >= 0;
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }
}
