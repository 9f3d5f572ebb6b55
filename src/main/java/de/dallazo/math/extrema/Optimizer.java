package de.dallazo.math.extrema;

import de.dallazo.math.Function;

/**
 * Finds a local minimum of a function.
 */
public interface Optimizer {
    /**
     * @param listener to notify of each step
     */
    void addListener(OptimizerListener listener);

    /**
     * @param listener to notify no longer
     */
    void removeListener(OptimizerListener listener);

    /**
     * @return the function being minimized
     */
    Function getTarget();

    /**
     * @param asynchron true to let minimize return at once and search in a thread of its own
     */
    void setRunningAsynchron(boolean asynchron);

    /**
     * @param fct function to minimize
     * @param start point to start from, left unchanged
     * @return the minimum, or null when running asynchron
     */
    double[] minimize(Function fct, double... start);
}
