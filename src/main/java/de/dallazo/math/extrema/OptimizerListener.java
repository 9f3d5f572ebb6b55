package de.dallazo.math.extrema;

/**
 * Follows the progress of an Optimizer.
 */
public interface OptimizerListener {
    /**
     * @param step number of the finished iteration, 0 for the start point
     * @param x the point reached
     */
    void iterationFinished(int step, double... x);

    /**
     * @param step number of the last iteration
     * @param x the minimum found
     */
    void optimizationFinished(int step, double... x);
}
