package de.dallazo.math;

import de.dallazo.math.gof.Visitor;

/**
 * A real valued function of one or more variables.
 */
public interface Function {
    /**
     * @param x the point
     * @return the function value at x
     */
    double f(double... x);

    /**
     * visitor-pattern
     * @param v visitor to accept
     */
    void accept(Visitor<Function> v);
}
