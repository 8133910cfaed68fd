package expr;

/**
 * Thrown when an expression string cannot be compiled.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
