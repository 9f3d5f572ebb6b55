/*
 * Runs the optimizer demo applet to its end, then checks where the search stopped and how many
 * blue and red pixels its panel paints. A second test drives a panel on its own over a small grid
 * and counts the polyline points it draws.
 */
package de.dallazo.math.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dallazo.math.Function;
import de.dallazo.math.extrema.OptimizerListener;
import de.dallazo.math.extrema.PowellOptimizer;
import de.dallazo.math.gof.Visitor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.DebugGraphics;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class OptimizerAppletTest {

    @Test(timeout = 60000)
    public void demoEndsNearTheMinimumAndDrawsTheContour() throws Exception {
        OptimizerApplet app = new OptimizerApplet();
        app.init();
        AtomicReference<double[]> last = new AtomicReference<double[]>();
        app.getOptimizer().addListener(new OptimizerListener() {
            public void iterationFinished(int step, double... x) {
            }

            public void optimizationFinished(int step, double... x) {
                last.set(x.clone());
            }
        });
        app.execute();
        OptimizerPanel panel = app.opanel;
        // Every 10 ms this wakes any thread waiting on the panel's monitor. It stops once the
        // panel reports it is finished and the listener holds the result. The 60-second timeout
        // bounds the loop.
        while (!panel.isFinished() || last.get() == null) {
            synchronized (panel) {
                panel.notifyAll();
            }
            Thread.sleep(10);
        }
        assertEquals(1.0, last.get()[0], 1e-3);
        assertEquals(1.0, last.get()[1], 1e-3);

        BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> panel.paint(image.getGraphics()));
        int blue = 0, red = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Forcing full alpha makes the pixel comparable with the opaque getRGB values of
                // Color.BLUE and Color.RED.
                int rgb = image.getRGB(x, y) | 0xff000000;
                blue += rgb == Color.BLUE.getRGB() ? 1 : 0;
                red += rgb == Color.RED.getRGB() ? 1 : 0;
            }
        }
        // every level of the contour is drawn, not only the history's squares and lines
        int area = image.getWidth() * image.getHeight();
        // The shares are fixed at more than 1/16 of the area for blue and 1/25 for red. Squares
        // and lines alone would not reach them.
        assertTrue("blue " + blue, blue > area / 16);
        assertTrue("red " + red, red > area / 25);
    }

    @Test
    public void aLevelDrawsEveryCrossingOfItsLine() {
        PowellOptimizer optimizer = new PowellOptimizer();
        // The synchronous minimize sets the optimizer's target to x0 squared. The start (0, 0) is
        // already a minimum, so the search ends at once.
        optimizer.minimize(new Function() {
            public double f(double... x) {
                return x[0] * x[0];
            }

            public void accept(Visitor<Function> v) {
                v.visit(this);
            }
        }, 0.0, 0.0);
        OptimizerPanel panel = new OptimizerPanel(optimizer);
        panel.isoPoints = 3;
        panel.isoLines = 1;
        // Adds a single history point at the origin before painting.
        panel.iterationFinished(0, 0.0, 0.0);
        panel.setBounds(0, 0, 300, 300);
        int[] drawn = new int[1];
        Graphics g = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).getGraphics();
        // This DebugGraphics subclass counts the points passed to drawPolyline instead of drawing
        // them. Other drawing calls still reach g.
        panel.paint(new DebugGraphics(g) {
            public void drawPolyline(int[] x, int[] y, int n) {
                drawn[0] += n;
            }
        });
        // the grid's columns hold 16/9, 0, 16/9; the levels 0.35 (mean - sigma) and 1.19 (mean)
        // cross the x edge and the diagonal of all four cells, the level 0 crosses none: 16
        // points, and the history's one
        assertEquals(17, drawn[0]);
    }
}
