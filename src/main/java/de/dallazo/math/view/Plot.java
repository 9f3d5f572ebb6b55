/*
 * Holds the state of one plot: its functions, x and y bounds, label formats, grid flag and fill
 * flag. Every setter and every function change stores the value first and then asks the attached
 * canvas to repaint. Before setCanvas, changes are only stored. When it paints, the canvas reads
 * these values back through the getters.
 */
package de.dallazo.math.view;

import de.dallazo.math.Function;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The functions to plot and how: bounds, label formats, grid and fill mode.
 * Every change redraws the canvas.
 */
public class Plot {
    private final long id;
    /**
     * A copy-on-write list lets the canvas iterate the functions while others are added or
     * cleared, without a ConcurrentModificationException.
     */
    private final List<Function> functions = new CopyOnWriteArrayList<Function>();
    private SwingPlotterCanvas canvas;
    /**
     * The setters accept any values. The canvas divides by xmax - xmin and ymax - ymin when it
     * maps values to pixels.
     */
    private double xmin = -1.0, xmax = 1.0, ymin = -1.0, ymax = 1.0;
    private boolean showGrid = false;
    private boolean fillCurves = false;
    /**
     * Each format gets a single double through String.format, so "%.1f" turns 1.234 into "1.2".
     */
    private String labelFmtX = "%.1f", labelFmtY = "%.1f";

    /**
     * @param id of the plot
     */
    public Plot(long id) {
        this.id = id;
    }

    /**
     * @param canvas to draw this plot on
     */
    public void setCanvas(SwingPlotterCanvas canvas) {
        this.canvas = canvas;
        // The link runs both ways: the canvas keeps this plot to read during painting, and its
        // setPlot repaints right away.
        canvas.setPlot(this);
    }

    /** redraw the canvas */
    private void redraw() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    public void addFunction(Function fct) {
        functions.add(fct);
        redraw();
    }

    /** remove all functions */
    public void clear() {
        functions.clear();
        redraw();
    }

    /**
     * @return the functions plotted
     */
    public List<Function> getFunctions() {
        // This returns the live list, so adding through it changes the plot without a redraw.
        return functions;
    }

    public double getXmin() {
        return xmin;
    }

    public void setXmin(double xmin) {
        this.xmin = xmin;
        redraw();
    }

    public double getXmax() {
        return xmax;
    }

    public void setXmax(double xmax) {
        this.xmax = xmax;
        redraw();
    }

    public double getYmin() {
        return ymin;
    }

    public void setYmin(double ymin) {
        this.ymin = ymin;
        redraw();
    }

    public double getYmax() {
        return ymax;
    }

    public void setYmax(double ymax) {
        this.ymax = ymax;
        redraw();
    }

    public boolean getShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        redraw();
    }

    public boolean getFillCurves() {
        return fillCurves;
    }

    public void setFillCurves(boolean fillCurves) {
        this.fillCurves = fillCurves;
        redraw();
    }

    public String getLabelFmtX() {
        return labelFmtX;
    }

    public void setLabelFmtX(String labelFmtX) {
        this.labelFmtX = labelFmtX;
        redraw();
    }

    public String getLabelFmtY() {
        return labelFmtY;
    }

    public void setLabelFmtY(String labelFmtY) {
        this.labelFmtY = labelFmtY;
        redraw();
    }
}
