package de.dallazo.math.examples;

import de.dallazo.math.Function;
import de.dallazo.math.extrema.Optimizer;
import de.dallazo.math.extrema.OptimizerListener;
import de.dallazo.math.lapack.LinearAlgebra;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Let a given Optimizer act. <br>
 * The target function given by the optimizer is drawn as contour lines.
 * Similar the optimizer's progress ist tracked.
 */
public class OptimizerPanel extends L4MPanel implements OptimizerListener {
    /** remember the applet containing this panel */
    private L4MApplet applet;

    /* dimension we are optimizing for **/
    int dim = 0;
    /* number of points used for isolines **/
    int isoPoints = 150;
    /* number of isolines **/
    int isoLines = 23;
    /* draw the isoline grid points for debugging purpose **/
    boolean drawIsoGrid = false;

    /* for precomputation a grid of points **/
    private double[][] grid;
    /* the x-value actual beeing optimized **/
    private double[] actualX;
    /* remember the values for each iteration **/
    private CopyOnWriteArrayList<double[]> history;
    /* the precalculated contour lines of the target function **/
    private volatile ArrayList<Isoline> contour;
    /** for serialisation */
    private static final long serialVersionUID = 3331004796412738937L;
    /* the optimizer who's progress is animated */
    private transient Optimizer optimizer;
    /* the panel's size */
    private Dimension size;
    /* used coordinate scaling */
    private double sx, sy;
    /* the borders of the drawn domain */
    private double xmin, ymin, xmax, ymax;
    /* memorize that optimization is finished */
    private boolean finished = false;

    /**
     * Different colors for the iterations history.
     */
    protected final Color[] historyColors = new Color[] { new Color(30, 30, 255), new Color(60, 60, 240),
            new Color(90, 90, 225), new Color(120, 120, 210), new Color(150, 150, 195), new Color(150, 150, 170),
            new Color(150, 150, 165), new Color(150, 150, 150) };

    /**
     * Setup a panel with the default number range.
     */
    public OptimizerPanel() {
        super();
        history = new CopyOnWriteArrayList<double[]>();
        setXmin(-2.0);
        setXmax(2.0);
        setYmin(-2.0);
        setYmax(2.0);
    }

    /**
     * Setup a panel and let the optimizer opt.
     * @param optimizer to monitorize
     */
    public OptimizerPanel(Optimizer optimizer) {
        this();
        setOptimizer(optimizer);
    }

    /**
     * {@inheritDoc}<br>
     * memorize actual x
     * @see OptimizerListener#iterationFinished(int,double...)
     */
    public void iterationFinished(int step, double... x) {
        // Records the dimension from each reported point; drawContur plots nothing until this is
        // at least 2, and paint reads actualX[0] and actualX[1].
        dim = x.length;
        actualX = LinearAlgebra.copy(x);
        history.add(LinearAlgebra.copy(x));
        super.repaint(50);
        // Holding the monitor, the optimizer's thread pauses up to one second after every step but
        // the first so each step stays visible. notify on this panel ends the pause early.
        synchronized (this) {
            try {
                if (step > 0) {
                    wait(1000);
                }
            } catch (InterruptedException ie) {
                // An interrupt only ends the pause; the optimizer goes on with its next step.
                logger.info("interrupted: " + ie);
            }
        }
    }

    /**
     * {@inheritDoc} <br>
     * final value of x
     * @see OptimizerListener#optimizationFinished(int,double...)
     */
    public void optimizationFinished(int step, double... x) {
        // The final point becomes the last history entry, so drawHistory marks it green.
        history.add(LinearAlgebra.copy(x));
        setFinished(true);
        super.repaint(50);
    }

    /**
     * Set the optimizer to listen to.
     * @param optimizer to listen
     */
    public void setOptimizer(Optimizer optimizer) {
        if (this.optimizer != null) {
            // Dropping the cached contour forces the next paint to rebuild it for the new target.
            contour = null;
            this.optimizer.removeListener(this);
            setFinished(false);
        }
        this.optimizer = optimizer;
        // reset the history
        history = new CopyOnWriteArrayList<double[]>();
        optimizer.addListener(this);
    }

    /**
     * return the optimizer beeing monitored.
     * @return optimizer
     */
    public Optimizer getOptimizer() {
        return optimizer;
    }

    /**
     * {@inheritDoc}<br>
     * Draw the target function colorful and the optimizers history.
     * @see java.awt.Container#paint(java.awt.Graphics)
     * @param g drawable
     */
    public void paint(Graphics g) {
        super.paint(g);
        size = super.getSize();
        Color col = g.getColor();
        g.setColor(Color.WHITE);
        // Leaves a 2 pixel frame around the white drawing area.
        g.fillRect(2, 2, size.width - 4, size.height - 4);
        // Scale in domain units per pixel that ix and iy use, so paint must run before them.
        // Example: range 4 over 400 pixels gives 0.01.
        sx = (getXmax() - getXmin()) / size.width;
        sy = (getYmax() - getYmin()) / size.height;

        // Order matters: contours first, then the unit grid, then the history on top.
        drawContur(g);
        drawGrid(g);
        drawHistory(g);
        g.setColor(col);
        if (actualX != null) {
            String xy = "%s=%.5f";
            // Shows the current point in the panel centre, one line each for x and y.
            g.drawString(String.format(xy, "x", actualX[0]), size.width / 2 - 20, size.height / 2 - 10);
            g.drawString(String.format(xy, "y", actualX[1]), size.width / 2 - 20, size.height / 2 + 10);
        }
    }

    /**
     * {@inheritDoc}<br>
     * Reset the contour when changing the bounds.
     * @see java.awt.Component#setBounds(int, int, int, int)
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // A resize makes the cached pixel coordinates stale, so the next paint rebuilds them.
        contour = null;
    }

    /**
     * Draw optimizers contur lines.
     * @param g graphics to draw into
     */
    void drawContur(Graphics g) {
        if (null == optimizer) {
            return;
        }
        Function fun = optimizer.getTarget();
        if (null == fun) {// avoid NPE if used stand'-alone
            return;
        }
        // actualX must hold at least two entries, because a copy of it is the sample vector below.
        if (dim < 2) { // currently only 3-dim is supported for plotting
            return;
        }
        double dx, dy;
        // The grid and isolines are computed once and cached until setBounds or setOptimizer clear
        // contour.
        if (contour == null) {
            contour = new ArrayList<Isoline>();
            int n = isoPoints;
            int m = n;
            int k = isoLines;
            // calculate and memorize the function values as grid
            grid = new double[n][m];
            double xi, yi;
            dx = (getXmax() - getXmin()) / n;
            dy = (getYmax() - getYmin()) / m;
            double sum = 0.0;
            double sum2 = 0.0;
            double fmax = -Double.MAX_VALUE;
            double fmin = Double.MAX_VALUE;
            double fij;
            // Samples sit at cell centres: the first x is xmin + dx/2. Example: 150 points over
            // [-2,2] give dx = 0.0267, so the first x is about -1.987.
            xi = getXmin() - dx / 2.0;
            // A copy of actualX serves as the argument vector, so the current point stays as it is.
            double[] point = LinearAlgebra.copy(actualX);
            for (int i = 0; i < n; i++) {
                xi += dx;
                yi = getYmin() - dy / 2.0;
                point[0] = xi;
                for (int j = 0; j < m; j++) {
                    yi += dy;
                    point[1] = yi;
                    fij = fun.f(point);
                    grid[i][j] = fij;
                    sum += fij;
                    sum2 += fij * fij;
                    if (fij > fmax) {
                        fmax = fij;
                    }
                    if (fij < fmin) {
                        fmin = fij;
                    }
                }// for j
            }// for i
            double fmean = sum / (n * m);
            // Standard deviation from E[f^2] - mean^2.
            double sig = Math.sqrt(sum2 / (n * m) - fmean * fmean);
            logger.info(String.format("min: %.4g mean:%.4g +/- %.4g max:%.4g", fmin, fmean, sig, fmax));
            double fi, dfi;
            // Levels run from fmin up to fmin + (k-1)*dfi, so fmax itself gets no line. Example:
            // fmin 0, fmax 23, k 23 gives levels 0 to 22.
            dfi = (fmax - fmin) / k;
            fi = fmin - dfi;
            for (int i = 0; i < k; i++) {
                fi += dfi;
                if (fi < fmean) {
                    g.setColor(Color.BLUE);
                } else if (fi > fmean) {
                    g.setColor(Color.RED);
                } else {
                    g.setColor(Color.MAGENTA);
                }
                calculateNiveauLines(g, fi);
            }
            // draw mean-sigma-contour around mean
            fmin = Math.max(fmin, fmean - sig);
            fmax = Math.min(fmax, fmean + sig);
            dfi = (fmax - fmin) / k;
            fi = fmin - dfi;
            for (int i = 0; i < k; i++) {
                fi += dfi;
                if (fi < fmean) {
                    g.setColor(Color.BLUE);
                } else {
                    g.setColor(Color.RED);
                }
                calculateNiveauLines(g, fi);
            }
            // draw mean-contour
            g.setColor(Color.MAGENTA);
            // The colour set on g here is what calculateNiveauLines stores in each Isoline.
            calculateNiveauLines(g, fmean);

        }
        // Runs on every paint, drawing from the cache.
        for (Isoline line : contour) {
            g.setColor(line.col);
            g.drawPolyline(line.x, line.y, line.n);
        }
    }

    /**
     * linear interpolation between grid[i][j] and grid[i+1][j+1].
     * @param d grid step
     * @param fi function value
     * @param fj function value
     * @return value from [0,d]
     */
    double interpolate(double d, double fi, double fj) {
        // Fraction of the cell step at which the linear interpolation crosses zero, given fi and
        // fj of opposite sign. Example: fi=-1, fj=3, d=0.4 gives 0.1.
        double i = Math.abs(fi);
        return i / (i + Math.abs(fj)) * d;
    }

    /**
     * calculate the squared distance between points 1 and 2.
     * @param p1 point 1
     * @param p2 point 2
     * @return squared euclidean distance
     */
    double dist(Point2D p1, Point2D p2) {
        double x, y;
        x = p1.getX() - p2.getX();
        y = p1.getY() - p2.getY();
        // Squared distance, so thresholds passed to nearest must also be squared.
        return x * x + y * y;
    }

    /**
     * find and remove the nearest point in list.
     * @param list of points
     * @param p1 start calculation from point
     * @param d1 maximal squared distance accepted
     * @return nearest point from list or null if none is closer than d1
     */
    Point2D nearest(ArrayList<Point2D> list, Point2D p1, double d1) {
        int pos = -1;
        int n = list.size();
        // Only points strictly closer than d1 count. The first of equally near points wins.
        double dist = d1;
        for (int i = 0; i < n; i++) {
            double d2 = dist(p1, list.get(i));
            if (d2 < dist) {
                dist = d2;
                pos = i;
            }
        }
        if (pos > -1) {
            // The chosen point is removed, so no point is chained twice.
            return list.remove(pos);
        }
        return null;
    }

    /**
     * calculate the isolines for given color using precomputed grid.
     * @param g graphics to draw into
     * @param fi value where the niveau lines should be found
     */
    synchronized void calculateNiveauLines(Graphics g, double fi) {
        // Collects the points where the level crosses a cell edge or diagonal.
        ArrayList<Point2D> P = new ArrayList<Point2D>();
        // The number of cells per axis is one less than the number of grid points; the spacing is
        // the one drawContur sampled the grid with.
        int n = grid.length - 1;
        int m = grid[0].length - 1;
        double xi, yi;
        double dx, dy, fij, fi1j, fij1, fi1j1;
        dx = (getXmax() - getXmin()) / grid.length;
        dy = (getYmax() - getYmin()) / grid[0].length;
        xi = getXmin() - dx / 2.0;
        for (int i = 0; i < n; i++) {
            xi += dx;
            yi = getYmin() - dy / 2.0;
            for (int j = 0; j < m; j++) {
                yi += dy;
                fij = grid[i][j] - fi;
                fi1j = grid[i + 1][j] - fi;
                fij1 = grid[i][j + 1] - fi;
                fi1j1 = grid[i + 1][j + 1] - fi;
                // A strictly negative product means a sign change. A corner exactly on the level
                // adds no point.
                if (fij * fi1j1 < 0.0) {
                    // Crossing on the diagonal from (i,j) to (i+1,j+1).
                    double x = xi + interpolate(dx, fij, fi1j1);
                    double y = yi + interpolate(dy, fij, fi1j1);
                    P.add(new Point2D.Double(x, y));
                }
                // Crossing on the x edge.
                if (fij * fi1j < 0.0) {
                    double x = xi + interpolate(dx, fij, fi1j);
                    double y = yi;
                    P.add(new Point2D.Double(x, y));
                }
                // Crossing on the y edge.
                if (fij * fij1 < 0.0) {
                    double x = xi;
                    double y = yi + interpolate(dy, fij, fij1);
                    P.add(new Point2D.Double(x, y));
                }
            }// for j
        }// for i
         // P contains now the crossover of the niveau lines
         // estimate the correct order of the points by chaining each
         // point to its nearest neighbour; if none is close enough
         // a new circuit is started
        if (P.size() == 0) {
            return;
        }
        ArrayList<ArrayList<Point2D>> circuit = new ArrayList<ArrayList<Point2D>>();
        ArrayList<Point2D> circuitPoints = new ArrayList<Point2D>();
        Point2D actual = P.get(0);
        Point2D next;
        // Points more than ten squared cell diagonals apart are not linked into one line.
        double maxDist = (dx * dx + dy * dy) * 10.0;
        // Loop stops when every point of P is chained.
        while (P.size() > 0) {
            next = nearest(P, actual, maxDist);
            // No near neighbour, so the current line is closed and a new one starts at the first
            // remaining point.
            if (next == null) { // 1st circuit  finished, find the next one
                circuit.add(circuitPoints);
                circuitPoints = new ArrayList<Point2D>();
                next = P.get(0);
            }
            actual = next;
            circuitPoints.add(actual);
        }
        // The last line ends with the points, not with a gap.
        circuit.add(circuitPoints);

        int n2;
        int[] xx, yy;
        for (ArrayList<Point2D> line : circuit) {
            n2 = line.size();
            xx = new int[n2];
            yy = new int[n2];
            for (int i = 0; i < n2; i++) {
                Point2D p = line.get(i);
                xx[i] = ix(p.getX());
                yy[i] = iy(p.getY());
            }
            // The arrays are stored as given, not copied.
            Isoline isoLine = new Isoline(xx, yy);
            isoLine.col = g.getColor();
            contour.add(isoLine);
        }
    }

    /**
     * Simple (pre-calculated) isoline contour for the target function.
     * 
     */
    static class Isoline implements Serializable {
        /** for serialisation */
        private static final long serialVersionUID = -2859776800953265152L;
        /** Number of coordinate points */
        final int n;
        /** x-coordinate */
        final int[] x;
        /** y-coordinate */
        final int[] y;
        /** color of isoline */
        Color col;

        /**
         * Construct an isoline.
         * @param xx x-coordinates
         * @param yy y-coordinates
         */
        Isoline(int[] xx, int[] yy) {
            x = xx;
            y = yy;
            n = xx.length;
        }

    }

    /**
     * Draw the history of iterations for the optimizer.
     * @param g graphics
     */
    void drawHistory(Graphics g) {
        // Snapshot, since the optimizer's thread appends to history while painting runs.
        ArrayList<double[]> h = new ArrayList<double[]>(history);
        int i = 0;
        int n = h.size();
        if (n == 0) {
            return;
        }
        int[] x = new int[n];
        int[] y = new int[n];
        int dis = 8;
        g.setColor(Color.BLUE);
        for (double[] xiyi : h) {
            // Only the first two coordinates of each point are drawn.
            x[i] = ix(xiyi[0]);
            y[i] = iy(xiyi[1]);
            g.draw3DRect(x[i] - dis / 2, y[i] - dis / 2, dis, dis, false);
            i++;
        }
        // color start/end position
        g.setColor(Color.RED);
        // draw the start and endpoint symbols
        // Start point in red, latest point in green.
        g.fill3DRect(x[0] - dis / 2, y[0] - dis / 2, dis, dis, true);
        g.setColor(Color.GREEN);
        g.fill3DRect(x[n - 1] - dis / 2, y[n - 1] - dis / 2, dis, dis, true);
        // draw history lines
        g.setColor(Color.RED);
        g.drawPolyline(x, y, n);
    }

    /**
     * Draw a grid with unit spacing.
     * @param g graphics
     */
    void drawGrid(Graphics g) {
        g.setColor(Color.LIGHT_GRAY);
        // Lines at unit steps from xmin, not at integer values unless xmin is an integer.
        for (double x = getXmin(); x <= getXmax(); x += 1.0) {
            int xx = ix(x);
            g.drawLine(xx, iy(getYmin()), xx, iy(getYmax()));
        }
        for (double y = getYmin(); y <= getYmax(); y += 1.0) {
            int yy = iy(y);
            g.drawLine(ix(getXmin()), yy, ix(getXmax()), yy);
        }
        // draw the grid for debugging isoline
        if (drawIsoGrid) {
            int r = 2;
            double xi, yi;
            // Requires the grid built by drawContur.
            int n = grid.length;
            int m = grid[0].length;
            double dx = (getXmax() - getXmin()) / n;
            double dy = (getYmax() - getYmin()) / m;
            xi = getXmin() - dx / 2.0;
            for (int i = 0; i < n; i++) {
                xi += dx;
                int x = ix(xi);
                yi = getYmin() - dy / 2.0;
                for (int j = 0; j < m; j++) {
                    yi += dy;
                    int y = iy(yi);
                    g.drawLine(x, y - r, x, y + r);
                    g.drawLine(x - r, y, x + r, y);
                }
            }
        }
    }

    /**
     * convert from actual x-axis domain into coordinate integer space.
     * @param x value from actual domain
     * @return pixel x-coordinate
     */
    int ix(double x) {
        return ((int) Math.floor((x - getXmin()) / sx));
    }

    /**
     * convert from actual y-axis domain into coordinate integer space.
     * @param y value from actual domain
     * @return pixel y-coordinate
     */
    int iy(double y) {
        // Flips the y axis, because screen y grows downward.
        return (size.height - ((int) Math.floor((y - getYmin()) / sy)));
    }

    /**
     * Set the finished state.
     * @param isFinished set to true when optimization is done
     */
    public void setFinished(boolean isFinished) {
        this.finished = isFinished;
    }

    /**
     * Get the finished state.
     * @return true if optimization is done
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Set the upper border of the domain for x.
     * @param r_max upper border of the domain for x
     */
    public void setXmax(double r_max) {
        this.xmax = r_max;
    }

    /**
     * Get the upper border of the domain for x.
     * @return the upper border of the domain for x
     */
    public double getXmax() {
        return xmax;
    }

    /**
     * Set the upper border of the domain for y.
     * @param r_max upper border of the domain for y
     */
    public void setYmax(double r_max) {
        this.ymax = r_max;
    }

    /**
     * Get the upper border of the domain for y.
     * @return the upper border of the domain for y
     */
    public double getYmax() {
        return ymax;
    }

    /**
     * Set the lower border of the domain for x.
     * @param r_min lower border of the domain for x
     */
    public void setXmin(double r_min) {
        this.xmin = r_min;
    }

    /**
     * Get the lower border of the domain for x.
     * @return the lower border of the domain for x
     */
    public double getXmin() {
        return xmin;
    }

    /**
     * Set the lower border of the domain for y.
     * @param r_min lower border of the domain for y
     */
    public void setYmin(double r_min) {
        this.ymin = r_min;
    }

    /**
     * Get the lower border of the domain for y.
     * @return the lower border of the domain for y
     */
    public double getYmin() {
        return ymin;
    }

    /**
     * Remember from which applet this panel was called.
     * @param applet used for this panel
     */
    void setApplet(L4MApplet applet) {
        this.applet = applet;
    }

    /**
     * Reaquire my applet.
     * @return applet of this panel
     */
    L4MApplet getApplet() {
        return applet;
    }
}
