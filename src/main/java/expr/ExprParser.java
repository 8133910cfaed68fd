package expr;

/**
 * Parses arithmetic text: numbers, variable names, + - * / %, unary minus and parentheses,
 * with the usual precedence.
 */
public class ExprParser {
    private final String text;
    private int pos;

    private ExprParser(String text) {
        this.text = text;
    }

    public static Expression parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("no expression");
        }
        ExprParser parser = new ExprParser(text);
        Expression e = parser.sum();
        parser.skipSpaces();
        if (parser.pos < text.length()) {
            throw new ParseException("unexpected '" + text.charAt(parser.pos) + "' at " + parser.pos + " in " + text);
        }
        return e;
    }

    private Expression sum() throws ParseException {
        Expression left = product();
        while (true) {
            char op = peek();
            if (op != '+' && op != '-') return left;
            pos++;
            left = binary(op, left, product());
        }
    }

    private Expression product() throws ParseException {
        Expression left = unary();
        while (true) {
            char op = peek();
            if (op != '*' && op != '/' && op != '%') return left;
            pos++;
            left = binary(op, left, unary());
        }
    }

    private Expression unary() throws ParseException {
        if (peek() == '-') {
            pos++;
            final Expression operand = unary();
            return new Expression() {
                @Override
                public float evaluate() {
                    return -operand.evaluate();
                }
            };
        }
        return atom();
    }

    private Expression atom() throws ParseException {
        char c = peek();
        if (c == '(') {
            pos++;
            Expression inner = sum();
            if (peek() != ')') throw new ParseException("missing ) in " + text);
            pos++;
            return inner;
        }
        int start = pos;
        if (Character.isDigit(c) || c == '.') {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
            final float number;
            try {
                number = Float.parseFloat(text.substring(start, pos));
            } catch (NumberFormatException e) {
                throw new ParseException("bad number in " + text);
            }
            return new Expression() {
                @Override
                public float evaluate() {
                    return number;
                }
            };
        }
        if (Character.isLetter(c) || c == '_') {
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
            return Variable.of(text.substring(start, pos));
        }
        throw new ParseException("unexpected " + (pos < text.length() ? "'" + c + "'" : "end") + " in " + text);
    }

    private static Expression binary(final char op, final Expression a, final Expression b) {
        return new Expression() {
            @Override
            public float evaluate() {
                float x = a.evaluate();
                float y = b.evaluate();
                switch (op) {
                    case '+': return x + y;
                    case '-': return x - y;
                    case '*': return x * y;
                    case '/': return x / y;
                    default: return x % y;
                }
            }
        };
    }

    private char peek() {
        skipSpaces();
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }
}
