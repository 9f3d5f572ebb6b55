/*
 * Tests the Powell optimizer on a quadratic bowl with a cross term. The synchronous run reaches
 * (1, -2) and leaves the start array untouched. It reports step 0 at the start and ends with a
 * finished call that carries the result, and a removed listener hears nothing. The asynchronous
 * run returns null at once and can end only after the test releases its listener.
 */
package de.dallazo.math.extrema;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dallazo.math.Function;
import de.dallazo.math.gof.Visitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PowellOptimizerTest {

    /** minimum at (1,-2), with a mixed term so the unit vectors alone are slow */
    static final Function BOWL = new Function() {
        public double f(double... x) {
            double a = x[0] - 1.0, b = x[1] + 2.0;
            // At the minimum a = b = 0, the value is 3. The a*b term tilts the elliptic contours,
            // so searching along x and then y does not land on (1, -2) in one sweep.
            return a * a + a * b + 2.0 * b * b + 3.0;
        }

        public void accept(Visitor<Function> v) {
            v.visit(this);
        }
    };

    /** records the listener calls as "step:x,y" */
    static class Recorder implements OptimizerListener {
        final List<String> calls = new ArrayList<String>();
        double[] result;

        public void iterationFinished(int step, double... x) {
            // Each call is recorded as a string, for example step 0 at (-1, 1) becomes
            // "0:-1.0,1.0".
            calls.add(step + ":" + x[0] + "," + x[1]);
        }

        public void optimizationFinished(int step, double... x) {
            calls.add("finished");
            // The result is copied, so later checks do not depend on the optimizer's array.
            result = x.clone();
        }
    }

    @Test
    public void minimizesAndReportsEachStep() {
        PowellOptimizer optimizer = new PowellOptimizer();
        Recorder recorder = new Recorder();
        optimizer.addListener(recorder);
        double[] start = { -1.0, 1.0 };
        double[] min = optimizer.minimize(BOWL, start);

        assertArrayEquals(new double[] { 1.0, -2.0 }, min, 1e-6);
        // minimize searches on a copy, so the caller's start stays at (-1, 1).
        assertArrayEquals(new double[] { -1.0, 1.0 }, start, 0.0);
        assertEquals("0:-1.0,1.0", recorder.calls.get(0));
        assertTrue(recorder.calls.size() > 2);
        assertEquals("finished", recorder.calls.get(recorder.calls.size() - 1));
        // The listener's copy and the returned array must hold exactly the same values.
        assertArrayEquals(min, recorder.result, 0.0);

        optimizer.removeListener(recorder);
        recorder.calls.clear();
        optimizer.minimize(BOWL, start);
        assertTrue(recorder.calls.isEmpty());
    }

    @Test(timeout = 10000)
    public void asynchronReturnsBeforeTheSearchEnds() throws Exception {
        PowellOptimizer optimizer = new PowellOptimizer();
        optimizer.setRunningAsynchron(true);
        CountDownLatch go = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(1);
        Recorder recorder = new Recorder() {
            public void iterationFinished(int step, double... x) {
                try {
                    // Each iteration callback blocks the search thread until go opens. This keeps
                    // the search unfinished while the test checks the return value.
                    go.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }

            public void optimizationFinished(int step, double... x) {
                super.optimizationFinished(step, x);
                finished.countDown();
            }
        };
        optimizer.addListener(recorder);

        // With asynchron set, minimize returns null. A finished count still at 1 shows the search
        // has not ended.
        assertNull(optimizer.minimize(BOWL, 0.0, 0.0));
        assertEquals(1, finished.getCount());
        go.countDown();
        // Once go is open, every later callback passes at once, and the search must finish within
        // 5 seconds.
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertArrayEquals(new double[] { 1.0, -2.0 }, recorder.result, 1e-6);
    }
}
