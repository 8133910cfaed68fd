/*
 * Wraps a string array; the reference is stored as passed, not copied.
 */
package app.model;

public class StringArrayHolder {
    public final String[] values;

    public StringArrayHolder(String[] values) {
        this.values = values;
    }
}
