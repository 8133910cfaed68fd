package json;

/**
 * An object that cannot be written as JSON.
 */
public class SerializeException extends Exception {
    public SerializeException(Throwable cause) {
        super(cause);
    }
}
