package parser;

/**
 * JSON text that does not fit the class it is read into.
 */
public class ConfigParseException extends Exception {
    public ConfigParseException(Throwable cause) {
        super(cause);
    }
}
