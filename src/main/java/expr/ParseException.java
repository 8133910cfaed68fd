package expr;

/**
 * Expression text that cannot be parsed.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
