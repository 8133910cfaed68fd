package expr;

import java.util.HashMap;
import java.util.Map;

/**
 * A named value shared by every expression that mentions the name.
 */
public class Variable extends Expression {
    private static final Map<String, Variable> VARIABLES = new HashMap<>();

    private final String name;
    private float value;

    private Variable(String name) {
        this.name = name;
    }

    /** The one variable of this name. */
    public static synchronized Variable of(String name) {
        Variable v = VARIABLES.get(name);
        if (v == null) {
            v = new Variable(name);
            VARIABLES.put(name, v);
        }
        return v;
    }

    public void set(int value) {
        this.value = value;
    }

    @Override
    public float evaluate() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
