package de.dallazo.math.examples;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base panel of the examples: a border layout and a logger.
 */
public class L4MPanel extends JPanel {
    /** for serialisation */
    private static final long serialVersionUID = -1650313512839418214L;
    /** logger of the concrete panel class */
    protected final transient Log logger = LogFactory.getLog(getClass());

    /**
     * Setup an empty panel with a border layout.
     */
    public L4MPanel() {
        // Only the layout is set here; content comes later in init, which the applet calls after
        // creating the panel.
        super(new BorderLayout());
    }

    /**
     * Build the panel's content; subclasses extend it.
     */
    public void init() {
        // nothing to build in the base panel
    }
}
