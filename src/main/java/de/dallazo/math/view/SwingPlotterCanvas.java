package de.dallazo.math.view;

import de.dallazo.math.Function;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Swing component drawing a Plot: axes, tick labels, grid and the functions.
 */
public class SwingPlotterCanvas extends JComponent {
    /** for serialisation */
    private static final long serialVersionUID = -4387342416853062427L;
    /** number of intervals between the tick labels of an axis */
    private static final int TICKS = 8;
    /** colours of the functions, in the order they were added */
    private static final Color[] COLORS = { Color.BLUE, Color.RED, new Color(0, 150, 0), Color.MAGENTA,
            new Color(255, 140, 0), Color.CYAN.darker() };

    /**
     * Transient: the plot is not serialised with the component.
     */
    private transient Plot plot;

    public SwingPlotterCanvas() {
        setPreferredSize(new Dimension(400, 300));
    }

    /**
     * @param plot to draw
     */
    void setPlot(Plot plot) {
        this.plot = plot;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        int w = getWidth(), h = getHeight();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        if (plot == null) {
            return;
        }
        double xmin = plot.getXmin(), xmax = plot.getXmax();
        double ymin = plot.getYmin(), ymax = plot.getYmax();
        // Pixel column and row of the axes; if 0 lies outside the bounds, they are clamped just
        // off the canvas.
        int x0 = ix(0.0, xmin, xmax, w), y0 = iy(0.0, ymin, ymax, h);
        int c = 0;
        for (Function fct : plot.getFunctions()) {
            // Colours repeat from the start after the sixth function.
            g.setColor(COLORS[c++ % COLORS.length]);
            // no line to or from where the function is not defined
            int last = Integer.MIN_VALUE;
            for (int px = 0; px < w; px++) {
                // One sample per pixel column: xmin = -1, xmax = 1, w = 400 puts px = 100 at x =
                // -0.5.
                double y = fct.f(xmin + px * (xmax - xmin) / w);
                if (Double.isNaN(y)) {
                    // A NaN breaks the curve, so the next defined value starts a new segment.
                    last = Integer.MIN_VALUE;
                    continue;
                }
                int py = iy(y, ymin, ymax, h);
                if (plot.getFillCurves()) {
                    // Filling draws a vertical line from the value to the x axis.
                    g.drawLine(px, py, px, y0);
                } else if (last != Integer.MIN_VALUE) {
                    g.drawLine(px - 1, last, px, py);
                }
                last = py;
            }
        }
        for (int k = 0; k <= TICKS; k++) {
            // TICKS + 1 labels per axis, ends included: bounds -1 and 1 give steps of 0.25.
            double x = xmin + k * (xmax - xmin) / TICKS, y = ymin + k * (ymax - ymin) / TICKS;
            int px = ix(x, xmin, xmax, w), py = iy(y, ymin, ymax, h);
            if (plot.getShowGrid()) {
                g.setColor(Color.LIGHT_GRAY);
                g.drawLine(px, 0, px, h);
                g.drawLine(0, py, w, py);
            }
            g.setColor(Color.BLACK);
            g.drawLine(px, y0 - 3, px, y0 + 3);
            // The label is clamped so its assumed 30 pixel width stays inside the canvas.
            g.drawString(String.format(plot.getLabelFmtX(), x), Math.min(Math.max(px - 12, 0), w - 30), Math.min(y0 + 15, h - 2));
            g.drawLine(x0 - 3, py, x0 + 3, py);
            g.drawString(String.format(plot.getLabelFmtY(), y), Math.min(x0 + 5, w - 30), Math.min(Math.max(py + 5, 12), h - 2));
        }
        // Axes are drawn last, over the curves and the grid.
        g.drawLine(0, y0, w, y0);
        g.drawLine(x0, 0, x0, h);
    }

    /** pixel column of x, clamped a little outside the canvas */
    private static int ix(double x, double xmin, double xmax, int w) {
        // Clamped to -1..w before the cast to int; an infinite value rounds to Long.MAX_VALUE and
        // lands at w.
        return (int) Math.max(-1, Math.min(w, Math.round((x - xmin) / (xmax - xmin) * w)));
    }

    /** pixel row of y, growing downward, clamped a little outside the canvas */
    private static int iy(double y, double ymin, double ymax, int h) {
        // ymax maps to row 0 and ymin to row h.
        return (int) Math.max(-1, Math.min(h, Math.round((ymax - y) / (ymax - ymin) * h)));
    }
}
