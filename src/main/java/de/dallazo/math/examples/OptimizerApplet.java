/*
 * Runs a Powell optimizer on a test function from the start point (-1.0, -1.5) and links it to an
 * OptimizerPanel that also holds this applet. init creates the optimizer in asynchronous mode and
 * stores it through setOptimizer; start and execute each launch a new minimization from the same
 * start point. createPanel and setOptimizer both hand the optimizer to the panel, so the link is
 * made whichever of the two runs first. main calls init and execute directly, without an applet
 * host.
 */
package de.dallazo.math.examples;

import de.dallazo.math.Function;
import de.dallazo.math.extrema.Optimizer;
import de.dallazo.math.extrema.PowellOptimizer;
import de.dallazo.math.gof.Visitor;

/**
 * visualize an optimzer by watching the trial function.
 */
public class OptimizerApplet extends L4MApplet {

	private static final long serialVersionUID = -8054960445740347664L;
	private Optimizer optimizer;
	double[] xstart = { -1.0, -1.5 };
	OptimizerPanel opanel;

	@Override
	protected L4MPanel createPanel() {
		opanel = new OptimizerPanel();
		if (optimizer != null) {
			opanel.setOptimizer(optimizer);
		}
		opanel.setApplet(this);
		return opanel;
	}

	@Override
	public void init() {
		super.init();
		// This local shadows the field; setOptimizer is what stores it and passes it to the panel.
		Optimizer optimizer = new PowellOptimizer();
		optimizer.setRunningAsynchron(true);
		setOptimizer(optimizer);
	}

	/** start the optimizer once again using the TestFct */
	@Override
	public void start() {
		final Function testfunc = new TestFct();
		// Depends on init having run, since the optimizer field is null until then.
		optimizer.minimize(testfunc, xstart);
		super.start();
	}

	/**
	 * @param optimizer the optimizer to use
	 */
	public void setOptimizer(Optimizer optimizer) {
		this.optimizer = optimizer;
		if (opanel != null) {
			opanel.setOptimizer(optimizer);
		}
	}

	/**
	 * @return the optimizer
	 */
	public Optimizer getOptimizer() {
		return optimizer;
	}

	/**
	 * (re)-run the demo calculation using the internal TestFct
	 */
	@Override
	protected void execute() {
		super.execute();
		final Function testfunc = new TestFct();
		optimizer.minimize(testfunc, xstart);
	}

	/**
	 * simple function with the global minium at (x,y) = (1,1).
	 */
	static class TestFct implements Function {
      public double f2(double... point) {
        int n = point.length;
        double value = 1.0;
        for (int i = 0; i < n; ++i) {
          if (point[i] != 0.0) {
            double si = 10 * point[i];
            if (si != 0.0) {
              value *= si;
            }
          }
        }
        if (value != 0.0) {
          value = Math.sin(value) / value;
        }
        return value;
      }

		public double f3(double... point) {
			int n = point.length;
			double value = 1.0;
			for (int i = 0; i < n; ++i) {
				if (point[i] != 0.0) {
					double si = 10 * point[i];
					if (si != 0.0)
						value *= Math.sin(si) / si;
				}
			}
			return value;
		}

		@Override
		public double f(double... point) {
			// Computes log(10(x²−y)² + (1−x)² + 0.01); at (1, 1) both squares are zero, giving
			// log(0.01) ≈ −4.61, the lowest possible value, while eps keeps the logarithm's
			// argument positive.
			assert point.length == 2;
			final double eps = 0.01;
			final double x = point[0];
			final double y = point[1];
			return Math.log(10.0 * Math.pow((x * x - y), 2.0) + Math.pow((1.0 - x), 2.0) + eps);
		}

		/**
		 * visitor-pattern
		 */
		@Override
		public void accept(Visitor<Function> v) {
			v.visit(this);
		}
	}

	/**
	 * @param args ignored
	 */
	public static void main(String[] args) {
		OptimizerApplet app = new OptimizerApplet();
		app.init();
		app.execute();
	}
}
