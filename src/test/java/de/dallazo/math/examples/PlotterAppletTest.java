/*
 * Drives the plotter applet's view through its package fields. Typed definitions add curves, while
 * blank or malformed input leaves the plot as it was. The clear button empties the plot. A click
 * on the canvas opens a settings dialog, where cancel discards edits and ok writes them to the
 * Plot. The last test checks that the split pane, status bar and tree are built.
 */
package de.dallazo.math.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dallazo.math.examples.L4MPlotterView.CustomizeDialog;
import de.dallazo.math.view.SwingPlotterCanvas;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PlotterAppletTest {

    /** the pixels drawn in a colour, not in white, black or grey */
    static int curvePixels(SwingPlotterCanvas canvas) throws Exception {
        // The canvas is painted into an image on the event thread, so the count comes from one
        // full paint and not from the screen.
        BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> canvas.paint(image.getGraphics()));
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                // A pixel counts when its channels differ. White, black and light grey have equal
                // red, green and blue, so only curve colours remain. For example, blue (0,0,255)
                // counts and grey (192,192,192) does not.
                n += r != g || g != b ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void plotsTypedFunctionsAndClears() throws Exception {
        PlotterApplet app = new PlotterApplet();
        app.init();
        L4MPlotterView view = app.view;
        view.setInput("f(x) = sin(x)");
        int one = curvePixels(view.canvas);
        // The sine curve must colour more pixels than half the canvas width.
        assertTrue(one > view.canvas.getWidth() / 2);

        view.setInput("g(x) = x^2 - 1");
        int two = curvePixels(view.canvas);
        // The second curve must add more than a quarter of the width.
        assertTrue(two > one + view.canvas.getWidth() / 4);

        // Blank input and an unclosed call are both ignored. The function count stays at 2 and the
        // picture matches the earlier one pixel for pixel.
        view.setInput("");
        view.setInput("h(x) = sin(");
        assertEquals(2, view.plot.getFunctions().size());
        assertEquals(two, curvePixels(view.canvas));

        view.clear.doClick();
        // After clear, no coloured pixel remains, since axes, ticks and labels are black and the
        // grid is grey.
        assertEquals(0, curvePixels(view.canvas));
    }

    @Test
    public void clickOpensSettingsThatOkWritesBack() throws Exception {
        PlotterApplet app = new PlotterApplet();
        app.init();
        L4MPlotterView view = app.view;
        // A single click at (10, 10) is dispatched on the event thread. The dialog is then looked
        // up among all visible windows.
        SwingUtilities.invokeAndWait(() -> view.canvas.dispatchEvent(
                new MouseEvent(view.canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false)));
        CustomizeDialog dialog = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof CustomizeDialog && w.isVisible()) {
                dialog = (CustomizeDialog) w;
            }
        }
        // The fields start from the view's initial plot: x from -3.5, y up to 1.2, and format
        // %.1f.
        assertEquals("-3.5", dialog.x0.getText());
        assertEquals("1.2", dialog.y1.getText());
        assertEquals("%.1f", dialog.fmtX.getText());

        // These edits include an unparsable y0. Cancel must leave xmin and the grid flag
        // unchanged.
        dialog.x0.setText("-10");
        dialog.y0.setText("abc");
        dialog.grid.setSelected(true);
        dialog.cancel.doClick();
        assertEquals(-3.5, view.plot.getXmin(), 0.0);
        assertFalse(view.plot.getShowGrid());

        // The dialog keeps the earlier edits, so ok applies them together with fill and the new y
        // format. With y0 still "abc", ymin is expected to be 0.0 and ymax stays 1.2.
        dialog.fill.setSelected(true);
        dialog.fmtY.setText("%.2f");
        dialog.ok.doClick();
        assertFalse(dialog.isVisible());
        assertEquals(-10.0, view.plot.getXmin(), 0.0);
        assertEquals(0.0, view.plot.getYmin(), 0.0);
        assertEquals(1.2, view.plot.getYmax(), 0.0);
        assertTrue(view.plot.getShowGrid());
        assertTrue(view.plot.getFillCurves());
        assertEquals("%.2f", view.plot.getLabelFmtY());
    }

    @Test
    public void buildsTheOtherViews() {
        // The view is built without init. The check covers the split pane's tree and canvas
        // halves, a second child beside the pane, the status bar's component name and a standalone
        // tree.
        L4MPlotterView view = new L4MPlotterView();
        JComponent split = view.createSplitPane();
        JSplitPane pane = (JSplitPane) split.getComponent(0);
        assertTrue(pane.getLeftComponent() instanceof JTree);
        assertTrue(pane.getRightComponent() instanceof SwingPlotterCanvas);
        assertEquals(2, split.getComponentCount());
        assertEquals("application.statusbar", view.createStatusBar().getName());
        assertTrue(view.createTreeView() instanceof JTree);
    }
}
