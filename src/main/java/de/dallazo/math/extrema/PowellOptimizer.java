package de.dallazo.math.extrema;

import de.dallazo.math.Function;
import de.dallazo.math.lapack.LinearAlgebra;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Powell's direction set method: line minimizations along a set of directions,
 * starting with the unit vectors. After each sweep the direction of the largest
 * decrease gives way to the sweep's overall move.
 */
public class PowellOptimizer implements Optimizer {
    /** relative decrease of f below which a sweep ends the search */
    private static final double TOLERANCE = 1.0e-10;
    /** relative width of the bracket that ends a line minimization */
    private static final double LINE_TOLERANCE = 1.0e-8;
    /** absolute floor of both tolerances, for values near zero */
    private static final double TINY = 1.0e-20;
    /** most sweeps done */
    private static final int MAX_ITERATIONS = 1000;
    /** golden section ratio */
    private static final double GOLD = (Math.sqrt(5.0) - 1.0) / 2.0;

    /**
     * Copy on write, so listeners can be added or removed while a search in its own thread
     * iterates over them.
     */
    private final List<OptimizerListener> listeners = new CopyOnWriteArrayList<OptimizerListener>();
    /**
     * Volatile, since getTarget may be read from another thread than the asynchron search.
     */
    private volatile Function target;
    private boolean runningAsynchron = false;

    public void addListener(OptimizerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OptimizerListener listener) {
        listeners.remove(listener);
    }

    public Function getTarget() {
        return target;
    }

    public void setRunningAsynchron(boolean asynchron) {
        runningAsynchron = asynchron;
    }

    public double[] minimize(final Function fct, double... start) {
        target = fct;
        // The search moves x in place; working on a copy leaves the caller's start unchanged.
        final double[] x = LinearAlgebra.copy(start);
        if (!runningAsynchron) {
            return search(fct, x);
        }
        // Running asynchron, the result reaches callers only through optimizationFinished; as a
        // daemon the thread does not keep the program alive.
        Thread thread = new Thread(() -> search(fct, x), "PowellOptimizer");
        thread.setDaemon(true);
        thread.start();
        return null;
    }

    /**
     * Powell's iteration, moving x to the minimum.
     */
    private double[] search(Function fct, double[] x) {
        int n = x.length;
        double[][] directions = new double[n][n];
        for (int i = 0; i < n; i++) {
            directions[i][i] = 1.0;
        }
        double fx = fct.f(x);
        for (OptimizerListener l : listeners) {
            l.iterationFinished(0, x);
        }
        int step = 0;
        boolean done = false;
        while (!done && step < MAX_ITERATIONS) {
            step++;
            double[] x0 = LinearAlgebra.copy(x);
            double f0 = fx;
            int largest = 0;
            double decrease = 0.0;
            for (int i = 0; i < n; i++) {
                double before = fx;
                fx = lineMinimize(fct, x, fx, directions[i]);
                // Only a strict decrease counts; if no direction lowers f, largest stays 0.
                if (before - fx > decrease) {
                    decrease = before - fx;
                    largest = i;
                }
            }
            // Relative test: f0 = 3, fx = 3 - 1e-11 gives 2e-11 <= 1e-10 * 6 + 1e-20, so the
            // search ends. TINY ends it when both values are near zero.
            done = 2.0 * (f0 - fx) <= TOLERANCE * (Math.abs(f0) + Math.abs(fx)) + TINY;
            if (!done) {
                double[] move = new double[n];
                for (int i = 0; i < n; i++) {
                    move[i] = x[i] - x0[i];
                }
                // x is already at the sweep's end, so the line search along move starts from
                // there.
                directions[largest] = move;
                fx = lineMinimize(fct, x, fx, move);
            }
            // Called once per sweep, the last one included, with the shared x, which later sweeps
            // still change.
            for (OptimizerListener l : listeners) {
                l.iterationFinished(step, x);
            }
        }
        for (OptimizerListener l : listeners) {
            l.optimizationFinished(step, x);
        }
        return x;
    }

    /**
     * Move x to the minimum of f along the direction d by golden section search.
     * @param fx f(x)
     * @return f at the new x
     */
    private double lineMinimize(Function fct, double[] x, double fx, double[] d) {
        // bracket the minimum: f(b) below f(a) and f(c), b between them
        double a = 0.0, b = 1.0, fa = fx, fb = along(fct, x, d, b);
        // If a step of +1 rises, try -1; if that rises too, 0 is the lowest point known and the
        // bracket is widened from 1 through 0 to the negative side.
        if (fb > fa) {
            b = -1.0;
            fb = along(fct, x, d, b);
            if (fb > fa) {
                a = 1.0;
                b = 0.0;
                fb = fa;
            }
        }
        // Each outward step is 1/GOLD times the last: a = 0, b = 1 gives c = 1 + 1/0.618 ≈ 2.618.
        double c = b + (b - a) / GOLD;
        double fc = along(fct, x, d, c);
        while (fc < fb) {
            a = b;
            b = c;
            fb = fc;
            c = b + (b - a) / GOLD;
            fc = along(fct, x, d, c);
        }
        // Ordered, because the bracket may lie on the negative side of 0.
        double lo = Math.min(a, c), hi = Math.max(a, c);
        // Both inner points sit at the golden ratio, so each narrowing reuses one of them and
        // needs only one new evaluation.
        double t1 = hi - GOLD * (hi - lo), t2 = lo + GOLD * (hi - lo);
        double f1 = along(fct, x, d, t1), f2 = along(fct, x, d, t2);
        while (hi - lo > LINE_TOLERANCE * (Math.abs(t1) + Math.abs(t2)) + TINY) {
            if (f1 < f2) {
                hi = t2;
                t2 = t1;
                f2 = f1;
                t1 = hi - GOLD * (hi - lo);
                f1 = along(fct, x, d, t1);
            } else {
                lo = t1;
                t1 = t2;
                f1 = f2;
                t2 = lo + GOLD * (hi - lo);
                f2 = along(fct, x, d, t2);
            }
        }
        double t = f1 < f2 ? t1 : t2;
        double ft = Math.min(f1, f2);
        // Also true for NaN; x then stays where it was and the old value is returned.
        if (!(ft < fx)) {
            return fx;
        }
        for (int i = 0; i < x.length; i++) {
            x[i] += t * d[i];
        }
        return ft;
    }

    /** f(x + t d) */
    private static double along(Function fct, double[] x, double[] d, double t) {
        // A fresh point, so trial evaluations never move x.
        double[] p = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            p[i] = x[i] + t * d[i];
        }
        return fct.f(p);
    }
}
