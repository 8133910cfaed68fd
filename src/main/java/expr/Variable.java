package expr;

import java.util.HashMap;
import java.util.Map;

/**
 * A named value read by compiled expressions. named() makes a new variable for an ExpressionSet;
 * of() returns the one shared variable of that name that ExprParser expressions read.
 */
public class Variable {
    private static final Map<String, Variable> shared = new HashMap<>();

    final String name;
    float value;

    private Variable(String name) {
        this.name = name;
    }

    public static Variable named(String name) {
        return new Variable(name);
    }

    public static synchronized Variable of(String name) {
        Variable v = shared.get(name);
        if (v == null) {
            v = new Variable(name);
            shared.put(name, v);
        }
        return v;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void set(float value) {
        this.value = value;
    }
}
