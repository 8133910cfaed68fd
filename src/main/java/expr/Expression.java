package expr;

/**
 * A parsed arithmetic expression; evaluate() reads the current values of its variables.
 */
public abstract class Expression {
    public abstract float evaluate();
}
