package de.dallazo.math.gof;

/**
 * Visitor of the visitor-pattern.
 * @param <T> type of the visited objects
 */
public interface Visitor<T> {
    /**
     * @param t the visited object
     */
    void visit(T t);
}
