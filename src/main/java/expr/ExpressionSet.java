package expr;

import java.util.HashMap;
import java.util.Map;

/**
 * Compiles expressions over the variables added to this set. A name is bound when the expression
 * is compiled, so a variable must be added before the expressions that read it.
 */
public class ExpressionSet {
    private final Map<String, Variable> variables = new HashMap<>();

    public void add(Variable v) {
        variables.put(v.name, v);
    }

    public Expression compile(String text) throws ParseException {
        return new Parser(text, variables, false).parse();
    }
}
