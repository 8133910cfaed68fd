/*
 * Turns an expression string into a tree of Expression objects in one left-to-right pass, with p
 * as the read position that every method shares. sum handles + and -, product handles * / %, unary
 * handles signs and ^, and atom handles numbers, names, calls and brackets, so each level binds
 * tighter than the one that calls it. Names become variables either from Variable.of, when shared,
 * or from the given map, and evaluating the tree reads their values at that moment.
 */
package expr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Recursive-descent parser for numbers, variables, + - * / % ^, unary minus, parentheses and the
 * functions abs, sqrt, sin, cos, tan, floor, ceil, round, min and max (angles in radians).
 */
class Parser {
    private final String s;
    private final Map<String, Variable> vars;
    private final boolean shared;
    private int p = 0;

    Parser(String s, Map<String, Variable> vars, boolean shared) {
        this.s = s;
        this.vars = vars;
        this.shared = shared;
    }

    Expression parse() throws ParseException {
        Expression e = sum();
        skip();
        // Anything left after the longest valid expression, as in "2x", is an error rather than
        // being ignored.
        if (p != s.length()) {
            throw new ParseException("unexpected '" + s.charAt(p) + "' at " + p + " in " + s);
        }
        return e;
    }

    private void skip() {
        while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
    }

    /**
     * Consumes c only when it is the next non-space character; otherwise p stays just past the
     * skipped spaces.
     */
    private boolean eat(char c) {
        skip();
        if (p < s.length() && s.charAt(p) == c) {
            p++;
            return true;
        }
        return false;
    }

    private Expression sum() throws ParseException {
        Expression e = product();
        while (true) {
            // The loop builds a left-leaning tree, so 8 - 3 - 2 is (8 - 3) - 2 = 3.
            if (eat('+')) e = op('+', e, product());
            else if (eat('-')) e = op('-', e, product());
            else return e;
        }
    }

    private Expression product() throws ParseException {
        Expression e = unary();
        while (true) {
            if (eat('*')) e = op('*', e, unary());
            else if (eat('/')) e = op('/', e, unary());
            else if (eat('%')) e = op('%', e, unary());
            else return e;
        }
    }

    private Expression unary() throws ParseException {
        // The minus applies to everything unary returns, power included, so -2^2 gives -(2^2) =
        // -4.
        if (eat('-')) {
            final Expression e = unary();
            return new Expression() {
                @Override
                public float evaluate() {
                    return -e.evaluate();
                }
            };
        }
        if (eat('+')) return unary();
        Expression e = atom();
        // The right side of ^ is parsed by unary again, which makes it right-associative: 2^3^2 =
        // 2^9 = 512, and 2^-1 is allowed.
        if (eat('^')) e = op('^', e, unary());
        return e;
    }

    private Expression atom() throws ParseException {
        skip();
        if (eat('(')) {
            Expression e = sum();
            if (!eat(')')) throw new ParseException("missing ')' in " + s);
            return e;
        }
        int start = p;
        if (p < s.length() && (Character.isDigit(s.charAt(p)) || s.charAt(p) == '.')) {
            while (p < s.length() && (Character.isDigit(s.charAt(p)) || s.charAt(p) == '.')) p++;
            final float value;
            try {
                value = Float.parseFloat(s.substring(start, p));
            } catch (NumberFormatException ex) {
                throw new ParseException("bad number in " + s);
            }
            return new Expression() {
                @Override
                public float evaluate() {
                    return value;
                }
            };
        }
        while (p < s.length() && (Character.isLetterOrDigit(s.charAt(p)) || s.charAt(p) == '_')) p++;
        // Reached for empty input, a stray operator, or a closing bracket where a value belongs.
        if (start == p) throw new ParseException("unexpected end or character at " + p + " in " + s);
        String name = s.substring(start, p);
        if (eat('(')) {
            final List<Expression> args = new ArrayList<>();
            // An empty call parses here but then fails the argument count in function, since every
            // function needs at least one argument.
            if (!eat(')')) {
                do {
                    args.add(sum());
                } while (eat(','));
                if (!eat(')')) throw new ParseException("missing ')' in " + s);
            }
            return function(name, args);
        }
        // Variable.of creates a missing name, so only the map lookup can fail. The variable itself
        // is captured, not its value, so later setValue calls change the results.
        final Variable v = shared ? Variable.of(name) : vars.get(name);
        if (v == null) throw new ParseException("unknown variable " + name + " in " + s);
        return new Expression() {
            @Override
            public float evaluate() {
                return v.value;
            }
        };
    }

    private Expression function(final String name, final List<Expression> a) throws ParseException {
        // The count is checked before the name, so an unknown function with the wrong count, such
        // as foo(1, 2), is reported as taking 1 argument.
        int n = name.equals("min") || name.equals("max") ? 2 : 1;
        if (a.size() != n) throw new ParseException(name + " takes " + n + " argument(s) in " + s);
        switch (name) {
            case "abs": case "sqrt": case "sin": case "cos": case "tan":
            case "floor": case "ceil": case "round": case "min": case "max":
                break;
            default:
                throw new ParseException("unknown function " + name + " in " + s);
        }
        return new Expression() {
            @Override
            public float evaluate() {
                // The work is done in double and cast back to float; round yields a long, which is
                // then made a float.
                double x = a.get(0).evaluate();
                switch (name) {
                    case "abs": return (float) Math.abs(x);
                    case "sqrt": return (float) Math.sqrt(x);
                    case "sin": return (float) Math.sin(x);
                    case "cos": return (float) Math.cos(x);
                    case "tan": return (float) Math.tan(x);
                    case "floor": return (float) Math.floor(x);
                    case "ceil": return (float) Math.ceil(x);
                    case "round": return (float) Math.round(x);
                    case "min": return (float) Math.min(x, a.get(1).evaluate());
                    default: return (float) Math.max(x, a.get(1).evaluate());
                }
            }
        };
    }

    private static Expression op(final char o, final Expression l, final Expression r) {
        return new Expression() {
            @Override
            public float evaluate() {
                // Float arithmetic: dividing by 0 gives Infinity or NaN without an exception, and
                // % keeps the sign of the left side, so -7 % 3 = -1.
                float a = l.evaluate(), b = r.evaluate();
                switch (o) {
                    case '+': return a + b;
                    case '-': return a - b;
                    case '*': return a * b;
                    case '/': return a / b;
                    case '%': return a % b;
                    default: return (float) Math.pow(a, b);
                }
            }
        };
    }
}
