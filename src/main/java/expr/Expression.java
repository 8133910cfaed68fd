package expr;

/**
 * A compiled arithmetic expression; evaluate reads the current variable values.
 */
public abstract class Expression {
    public abstract float evaluate();
}
