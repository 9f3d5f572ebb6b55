/*
 * Builds a Swing panel that plots functions typed as text, with a canvas and its Plot in the
 * centre and a command row with a Clear button and an input field below. Entering text sends it
 * through addFct, which creates a Script once from the engine registered for the "l4m" extension,
 * parses the text and adds the named function to the shared plot. Clicking the canvas opens a
 * CustomizeDialog that reads the plot's range, label formats, grid and fill flags and writes
 * edited values back on OK. The plot and input field are set by createPlotterCanvas and
 * createCmdPane, so those must run before addFct, setInput or the dialog can use them.
 */
package de.dallazo.math.examples;

import de.dallazo.math.Function;
import de.dallazo.math.Script;
import de.dallazo.math.view.Plot;
import de.dallazo.math.view.SwingPlotterCanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.script.ScriptEngineManager;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

public class L4MPlotterView extends L4MPanel {

private static final long serialVersionUID = 6273397486131530182L;

  protected JLabel statusField;
  protected SwingPlotterCanvas canvas;
  /**
   * Shared by the Clear button, addFct and the dialog; every call to createPlotterCanvas replaces
   * it with a new Plot bound to the new canvas.
   */
  protected transient Plot plot;
  /**
   * Created on the first addFct and reused afterwards; each call overwrites its script text before
   * reading the function back.
   */
  protected transient Script script;
  protected JTextField inputField;
  protected JButton clear;
  
  protected transient ScriptEngineManager manager = new ScriptEngineManager();

  @Override
  public void init() {
    super.init();
    add(createContentPane(), BorderLayout.CENTER);
    setBorder(new EtchedBorder(EtchedBorder.RAISED));
    logger.info("init finished...");
  }

  /**
   * Shows the text in the input field and plots it, the same as pressing Enter there; inputField
   * is only set by createCmdPane, so that must have run first.
   */
  public void setInput(String input) {
    inputField.setText(input);
    addFct(input);
  }

  /**
   * Create the content pane with the plotter canvas in the center and the
   * command pane below.
   */
  public JComponent createContentPane() {
    JPanel cpane = new JPanel(new BorderLayout());
    cpane.add(createPlotterCanvas(), BorderLayout.CENTER);
    cpane.add(createCmdPane(), BorderLayout.SOUTH);
    return cpane;
  }

  /** add a new function from a string to the plotter */
  public void addFct(String func) {
    try {
      if (script == null) {
        // If no engine is registered for the extension, getEngineByExtension returns null and the
        // resulting exception is caught and logged below.
        script = (Script) manager.getEngineByExtension("l4m").eval("");
      }
      String c = func.trim();
      // The text is trimmed first, so "f(x) = sin(x) " becomes "f(x) = sin(x);", while "g(x) = x;
      // " keeps its single semicolon.
      if (!c.endsWith(";")) {
        c = String.format("%s;", c);
      }
      script.setScript(c);

      // The script reports the name of the function it defined, and that name is used to fetch the
      // Function object to plot.
      String name = script.getFctName();
      Function fct = script.getFunction(name);
      plot.addFunction(fct);
    } catch (Exception e) {
      // Parse errors, a missing engine or an unset plot all end here; they are only logged and
      // never reach the caller.
      logger.error("failed script", e);
    }
  }

  /** create a split pane in the center and the command pane below */
  public JComponent createSplitPane() {
    JPanel scp = new JPanel(new BorderLayout());
    // This calls createPlotterCanvas and createCmdPane again, so using it alongside
    // createContentPane replaces the canvas, plot, clear and inputField fields with the newest
    // components.
    JSplitPane spNorth = new JSplitPane();

    spNorth.setLeftComponent(createTreeView());
    spNorth.setRightComponent(createPlotterCanvas());
    scp.add(spNorth, BorderLayout.CENTER);
    scp.add(createCmdPane(), BorderLayout.SOUTH);
    return scp;
  }

  public JComponent createCmdPane() {
    GridBagLayout layout = new GridBagLayout();
    JPanel sp = new JPanel(layout);
    clear = new JButton("Clear");
    clear.setToolTipText("erase all functions");
    clear.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        plot.clear();
      }
    });
    inputField = new JTextField();
    inputField.setToolTipText("enter a function like f(x) = 1 + sin(x)");
    inputField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        String expr = inputField.getText();
        addFct(expr);
      }
    });

    // These constraints apply only to the input field; the button and label use defaults, so only
    // the field stretches with the panel's width.
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    sp.add(clear);
    sp.add(new JLabel(" Fct: "));
    sp.add(inputField, c);
    return sp;
  }

  /** create a tree view */
  public JComponent createTreeView() {
    JTree tree = new JTree();

    return tree;
  }

  /** create the canvas the functions are plotted on */
  public JComponent createPlotterCanvas() {
    String fmt = "%.1f";
    canvas = new SwingPlotterCanvas();
    canvas.setToolTipText("mouse click activates Customize Dialog");
    canvas.addMouseListener(new MouseClickListener());
    plot = new Plot(-2000L);
    plot.setCanvas(canvas);
    // Initial view is x in [-3.5, 3.5] and y in [-1.2, 1.2] without a grid; "%.1f" labels show one
    // decimal, so a tick at 3 reads "3.0".
    plot.setXmin(-3.5);
    plot.setXmax(+3.5);
    plot.setYmin(-1.2);
    plot.setYmax(+1.2);
    plot.setShowGrid(false);
    plot.setLabelFmtX(fmt);
    plot.setLabelFmtY(fmt);
    return canvas;
  }

  /** create a status bar pane */
  public JComponent createStatusBar() {
    GridBagConstraints c = new GridBagConstraints();
    JPanel sp = new JPanel(new GridBagLayout());
    JLabel label = new JLabel(" Status ");
    statusField = new JLabel();

    // The status line's minimum height is twice the label font size, e.g. a 12 pt font gives 100 x
    // 24 pixels, which is also used as the preferred size.
    int sz = label.getFont().getSize() * 2;
    logger.info("font size: " + sz);
    statusField.setMinimumSize(new Dimension(100, sz));
    statusField.setPreferredSize(statusField.getMinimumSize());
    statusField.setForeground(Color.BLUE);
    int d = 5;
    sp.setBorder(BorderFactory.createEmptyBorder(d, d, d, d));
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 0.0;
    sp.add(label, c);
    c.anchor = GridBagConstraints.WEST;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    sp.add(statusField, c);
    sp.setName("application.statusbar");
    return sp;
  }

  /******************************************************************** M o u s e C l i c k L i s t e n e r */
  class MouseClickListener extends MouseAdapter {

 	@Override
    public void mouseClicked(MouseEvent me) {
      // Any click with any mouse button opens a new dialog.
      customize();
    }

    private void customize() {
      CustomizeDialog dialog = new CustomizeDialog();
      dialog.setTitle("Lab4Math settings");
      int w = 220, h = 170;
      Dimension size = L4MPlotterView.this.getSize();
      Point loc = L4MPlotterView.this.getLocationOnScreen();
      // Centres the dialog on this view: for a view at (0,0) on the screen of size 600x400 the
      // 220x170 dialog is placed at (190,115).
      dialog.setBounds(loc.x + size.width / 2 - w / 2, loc.y + size.height / 2
          - h / 2, w, h);
      // The dialog is built without an owner or modality, so each click opens another independent
      // window.
      dialog.setVisible(true);
    }
  }

  /******************************************************************* C u s t o m i z e D i a l o g */
  public class CustomizeDialog extends JDialog implements
      ActionListener {

private static final long serialVersionUID = 1204225220082508285L;

JTextField x0;
    JTextField x1;
    JTextField y0;
    JTextField y1;
    JTextField fmtX;
    JTextField fmtY;
    JCheckBox  grid;
    JCheckBox  fill;
    JButton    ok;
    JButton    cancel;

    /**
     * The fields are filled from the plot once, here, so they show its values at the moment the
     * dialog opened.
     */
    CustomizeDialog() {
      init();
    }
    
    /**
     * Returns 0.0 and logs a warning for any text that does not parse, e.g. "abc" in the Xmax
     * field sets Xmax to 0.0.
     */
    public double toDouble(String str) {
      try {
        return Double.parseDouble(str);
      } catch (Exception ex) {
        logger.warn("not a double "+ex);
      }
      return 0.0;
    }

    public void init() {
      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // Components fill the 8 x 2 grid row by row in add order: the two checkboxes, six
      // label/field pairs, then OK and Cancel.
      this.setLayout(new GridLayout(8, 2));
      fmtX = new JTextField();
      fmtY = new JTextField();
      x0 = new JTextField();
      x1 = new JTextField();
      y0 = new JTextField();
      y1 = new JTextField();
      grid = new JCheckBox("Grid");
      fill = new JCheckBox("Fill Mode");
      fmtX.setText(plot.getLabelFmtX());
      fmtY.setText(plot.getLabelFmtY());
      x0.setText(Double.toString(plot.getXmin()));
      x1.setText(Double.toString(plot.getXmax()));
      y0.setText(Double.toString(plot.getYmin()));
      y1.setText(Double.toString(plot.getYmax()));
      grid.setSelected(plot.getShowGrid());
      fill.setSelected(plot.getFillCurves());
      ok = new JButton(" OK ");
      cancel = new JButton(" Cancel ");
      add(grid);
      add(fill);
      add(new JLabel(" format x: "));
      add(fmtX);
      add(new JLabel(" format y: "));
      add(fmtY);
      add(new JLabel(" Xmin: "));
      add(x0);
      add(new JLabel(" Xmax: "));
      add(x1);
      add(new JLabel(" Ymin: "));
      add(y0);
      add(new JLabel(" Ymax: "));
      add(y1);
      add(ok);
      add(cancel);
      ok.addActionListener(this);
      // Listener mit innerer Klasse lösen.
      cancel.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ev) {
          close();
        }
      });
    }

    /**
     * Cancel and the window's close button both end here or in disposal without touching the plot,
     * so edits are kept only through OK.
     */
    public void close() {
      setVisible(false);
      dispose();
    }

    /** regard OK-button */
    @Override
    public void actionPerformed(ActionEvent evt) {
      plot.setLabelFmtX(fmtX.getText());
      plot.setLabelFmtY(fmtY.getText());
      plot.setFillCurves(fill.isSelected());
      plot.setShowGrid(grid.isSelected());
      plot.setXmin(toDouble(x0.getText()));
      plot.setXmax(toDouble(x1.getText()));
      plot.setYmin(toDouble(y0.getText()));
      plot.setYmax(toDouble(y1.getText()));
      close();
    }
  }
}
