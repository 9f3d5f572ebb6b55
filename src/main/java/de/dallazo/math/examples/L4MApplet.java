package de.dallazo.math.examples;

import java.awt.BorderLayout;

import javax.swing.JApplet;
import javax.swing.JFrame;

/**
 * Base applet of the examples: shows the panel of its subclass,
 * in a frame of its own when no browser hosts it.
 */
@SuppressWarnings("removal")
public abstract class L4MApplet extends JApplet {
    /** for serialisation */
    private static final long serialVersionUID = 4781208409311932021L;

    /**
     * @return the panel this applet shows
     */
    protected abstract L4MPanel createPanel();

    /**
     * Create and show the panel; stand-alone, as from a main method, in a frame
     * that ends the program when closed.
     */
    @Override
    public void init() {
        L4MPanel panel = createPanel();
        // The panel builds its content before it is added.
        panel.init();
        getContentPane().add(panel, BorderLayout.CENTER);
        // Without a parent no browser hosts the applet, so the applet itself goes into a frame.
        if (getParent() == null) {
            JFrame frame = new JFrame(getClass().getSimpleName());
            // Closing the frame ends the whole program.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(this, BorderLayout.CENTER);
            frame.setSize(600, 600);
            frame.setVisible(true);
        }
    }

    /**
     * (re)-run the calculation of the example; subclasses extend it.
     */
    protected void execute() {
        // nothing to calculate in the base applet
    }
}
