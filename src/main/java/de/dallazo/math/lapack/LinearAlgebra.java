package de.dallazo.math.lapack;

/**
 * Vector operations.
 */
public final class LinearAlgebra {

    private LinearAlgebra() {
    }

    /**
     * @param x vector
     * @return a new vector holding the values of x
     */
    public static double[] copy(double[] x) {
        // A new array, so changes to it never reach x; a null x throws NullPointerException.
        return x.clone();
    }
}
