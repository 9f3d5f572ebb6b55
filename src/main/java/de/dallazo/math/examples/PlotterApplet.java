package de.dallazo.math.examples;

/**
 * Plot functions typed in the l4m script language.
 */
public class PlotterApplet extends L4MApplet {
    /** for serialisation */
    private static final long serialVersionUID = 2390184633254108530L;
    L4MPlotterView view;

    @Override
    protected L4MPanel createPanel() {
        // Kept so that main can reach the view.
        view = new L4MPlotterView();
        return view;
    }

    /**
     * @param args functions to plot, like "f(x) = sin(x)"
     */
    public static void main(String[] args) {
        PlotterApplet app = new PlotterApplet();
        // init must come first, since it creates the view the arguments go to.
        app.init();
        for (String arg : args) {
            app.view.setInput(arg);
        }
    }
}
