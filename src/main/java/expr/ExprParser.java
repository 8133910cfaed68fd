package expr;

/**
 * Compiles expressions whose names are the shared variables of Variable.of.
 */
public class ExprParser {
    public static Expression parse(String text) throws ParseException {
        return new Parser(text, null, true).parse();
    }
}
