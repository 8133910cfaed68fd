package json;

/** A JSON text that could not be read into, or an object that could not be written as, JSON. */
public class JsonException extends Exception {
    public JsonException(Throwable cause) {
        super(cause);
    }
}
