package com.lorsaza.infra.swing.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * The panels of a wizard sequence are shown one at a time and navigated with
 * a Back action button and a Next action button. Cancel, Finish and Help
 * action buttons are also provided.
 * <p>
 * 
 * The concrete representation of the Wizard can be configured through a
 * combination of resource bundle values, button assignment and the configured
 * sequence of JPanels.
 * 
 * @see com.lorsaza.infra.swing.wizard.WizardSequence WizardSequence
 * @see com.lorsaza.infra.swing.wizard.AbstractWizardSequence AbstractWizardSequence
 * @see com.lorsaza.infra.swing.wizard.DefaultWizardSequence DefaultWizardSequence
 * 
 * 
 */
public class Wizard
    extends JPanel {
  private static Category logcat = Category.getInstance(Wizard.class);
  private BorderLayout wizardBorderLayout = new BorderLayout();
  private JPanel imagePanel = new JPanel();
  private JLabel imageLabel = new JLabel();
  private JPanel buttonsPanel = new JPanel();
  private BorderLayout buttonsBorderLayout = new BorderLayout();
  private JPanel bottomPanel = new JPanel();
  private JButton cancelButton = new JButton();
  private JButton backButton = new JButton();
  private JButton nextButton = new JButton();
  private JButton finishButton = new JButton();
  private JButton helpButton = new JButton();
  private JLabel bevelLabel = new JLabel();
  private FlowLayout buttonsFlowLayout = new FlowLayout();
  private JLabel backGapLabel = new JLabel();
  private JLabel nextGapLabel = new JLabel();
  private JLabel helpGapLabel = new JLabel();
  private BorderLayout imageBorderLayout = new BorderLayout();
  private int DEF_WIZARD_WIDTH = 570;
  private int DEF_WIZARD_HEIGHT = 330;
  private WizardSequence sequence = null;
  private AbstractWizardPanel currentPanel = null;
  private int panelIndex = -1;
  private Icon icon = null;
  private ResourceBundle bundle = null;
  // Constructors

  /**
   * Create a wizard with an empty sequence of wizard panels
   */
  public Wizard() {
    // The empty sequence keeps panelIndex at -1 and leaves currentPanel null.
    this(new AbstractWizardSequence() {
      public int getSize() {
        return 0;
      }

      public AbstractWizardPanel getPanelAt(int i) {
        return null;
      }
    });
  }

  /**
   * Create a wizard with an array of fixed wizard panels viewed in some sequence.
   * @param panels the panels defining the contents of the array
   */
  public Wizard(final AbstractWizardPanel[] panels) {
    // The array is read on every call, so later changes to it show through; getPanelAt throws for
    // an index out of range.
    this(new AbstractWizardSequence() {
      public int getSize() {
        return panels.length;
      }

      public AbstractWizardPanel getPanelAt(int i) {
        return panels[i];
      }
    });
  }

  /**
   * Create a wizard with a modifiable list of wizard panels viewed in some sequence.
   * @param panels the panels defining the contents of the list
   */
  public Wizard(final ArrayList panels) {
    // The list is read live, so panels added later are counted in getSize.
    this(new AbstractWizardSequence() {
      public int getSize() {
        return panels.size();
      }

      public AbstractWizardPanel getPanelAt(int i) {
        return (AbstractWizardPanel) panels.get(i);
      }
    });
  }

  /**
   * Create a wizard with a fixed array of wizard panels defined by panel names.
   * @param names the class names of all implementing wizard panels
   */
  public Wizard(String[] names) {
    // Names that fail to load are skipped, so the wizard may end up with fewer panels than names.
    this(new DefaultWizardSequence(names));
  }

  /**
   * Create a wizard from a defined wizard sequence initialized through the panels
   * @param sequence the actual sequence of panels drawn to the wizard
   */
  public Wizard(WizardSequence sequence) {
    // setSequence calls reset before init, so the first panel is shown before the buttons exist;
    // init then lays them out and reset runs again.
    setSequence(sequence);
    init();
    reset();
  }

  // Lays out the wizard and registers the action button listeners.
  private void init() {
    imagePanel.setLayout(imageBorderLayout);
    setLayout(wizardBorderLayout);
    setMaximumSize(new Dimension(DEF_WIZARD_WIDTH, DEF_WIZARD_HEIGHT));
    setMinimumSize(new Dimension(DEF_WIZARD_WIDTH, DEF_WIZARD_HEIGHT));
    setPreferredSize(new Dimension(DEF_WIZARD_WIDTH,
                                   DEF_WIZARD_HEIGHT));
    buttonsPanel.setLayout(buttonsBorderLayout);
    bottomPanel.setLayout(buttonsFlowLayout);
    bottomPanel.setMinimumSize(new Dimension(0, 0));
    bottomPanel.setPreferredSize(new Dimension(0, 32));

    // getResourceString returns null for a missing key, which leaves the button without text.
    cancelButton.setText(getResourceString("button.cancel.label"));
    cancelButton.setToolTipText(getResourceString("button.cancel.description"));
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_actionPerformed(e);
      }
    });

    backButton.setText(getResourceString("button.back.label"));
    backButton.setToolTipText(getResourceString("button.back.description"));
    backButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_actionPerformed(e);
      }
    });

    nextButton.setText(getResourceString("button.next.label"));
    nextButton.setToolTipText(getResourceString("button.next.description"));
    nextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_actionPerformed(e);
      }
    });

    finishButton.setText(getResourceString("button.finish.label"));
    finishButton.setToolTipText(getResourceString("button.finish.description"));
    finishButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_actionPerformed(e);
      }
    });

    helpButton.setText(getResourceString("button.help.label"));
    helpButton.setToolTipText(getResourceString("button.help.description"));
    helpButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        button_actionPerformed(e);
      }
    });

    bevelLabel.setBorder(BorderFactory.createLoweredBevelBorder());
    buttonsPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    buttonsFlowLayout.setAlignment(FlowLayout.RIGHT);
    backGapLabel.setMaximumSize(new Dimension(8, 11));
    backGapLabel.setMinimumSize(new Dimension(8, 11));
    backGapLabel.setPreferredSize(new Dimension(8, 11));
    nextGapLabel.setMaximumSize(new Dimension(16, 11));
    nextGapLabel.setMinimumSize(new Dimension(8, 11));
    nextGapLabel.setPreferredSize(new Dimension(8, 11));
    helpGapLabel.setMaximumSize(new Dimension(16, 11));
    helpGapLabel.setMinimumSize(new Dimension(8, 11));
    helpGapLabel.setPreferredSize(new Dimension(8, 11));
    imageLabel.setMinimumSize(new Dimension(120, 260));
    imageLabel.setPreferredSize(new Dimension(120, 260));
    imagePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

    imagePanel.add(imageLabel, BorderLayout.CENTER);
    // The current panel goes to CENTER and the image panel to WEST, added only when an icon is
    // set.
    add(buttonsPanel, BorderLayout.SOUTH);
    buttonsPanel.add(bottomPanel, BorderLayout.CENTER);
    bottomPanel.add(cancelButton, null);
    bottomPanel.add(backGapLabel, null);
    bottomPanel.add(backButton, null);
    bottomPanel.add(nextButton, null);
    bottomPanel.add(nextGapLabel, null);
    bottomPanel.add(finishButton, null);
    bottomPanel.add(helpGapLabel, null);
    bottomPanel.add(helpButton, null);
    buttonsPanel.add(bevelLabel, BorderLayout.NORTH);
  }

  /**
   * Sets the underlying wizard sequence
   * @param sequence the sequence to draw on the wizard panel
   */
  public void setSequence(WizardSequence sequence) {
    // A null sequence is refused, so getSequence is non-null after construction.
    if (sequence == null) throw new IllegalArgumentException(
        "sequence must be non null");

    WizardSequence oldSequence = this.sequence;
    this.sequence = sequence;
    // Listeners are told before reset, while the old panel is still shown.
    firePropertyChange("sequence", oldSequence, sequence);
    reset();
  }

  /**
   * Gets the underlying wizard sequence
   * @return the current sequence drawn on the wizard panel
   */
  public WizardSequence getSequence() {
    return sequence;
  }

  /**
   * Gets the icon drawn on the wizard's image panel
   * @return the icon shown on the image panel
   */
  public Icon getWizardIcon() {
    return icon;
  }

  /**
   * Sets the icon drawn on the wizard's image panel
   * @param icon the icon shown on the image panel
   */
  public void setWizardIcon(Icon icon) {
    // Passing the icon already held, including null on first use, loads the default image from the
    // bundle; any other icon replaces it.
    if (this.icon != icon) {
      this.icon = icon;
      imageLabel.setIcon(icon);
    }
    else {
      this.icon = createImageIcon(getResourceString("wizard.image"),
                                  getResourceString("wizard.description"));
      imageLabel.setIcon(this.icon);
    }
    // The image panel is added on every call; Swing re-adding the same child to WEST just moves it
    // there.
    add(imagePanel, BorderLayout.WEST);
  }

  public ResourceBundle getResourceBundle() {
    // Loaded lazily once; a missing bundle throws MissingResourceException from getBundle, which
    // getResourceString catches.
    if (bundle == null) {
      bundle = ResourceBundle.getBundle(
          "com.lorsaza.infra.swing.wizard.resources.wizard");
    }

    return bundle;
  }

  public String getResourceString(String key) {
    String value = null;
    try {
      value = getResourceBundle().getString(key);
    }
    catch (MissingResourceException e) {
      logcat.debug("Couldn't find value for: " + key, e);
    }
    return value;
  }

  public ImageIcon createImageIcon(String filename, String description) {
    String path = "/com/lorsaza/infra/swing/wizard/resources/images/";
    // Resolved from the classpath; a missing file gives null, not an exception.
    URL url = getClass().getResource(path + filename);
    if (url != null) {
      return new ImageIcon(url, description);
    }
    else {
      return null;
    }
  }

  // Called when the button is clicked.
void button_actionPerformed(ActionEvent e) {
	if (e.getSource() == cancelButton) {
		doCloseAction();
	}
	else if (e.getSource() == backButton) {
		doBackAction();
	}
	else if (e.getSource() == nextButton) {
		doNextAction();
	}
	else if (e.getSource() == finishButton) {
		doFinishAction();
	}
	else {
		// Any source other than the four named buttons counts as Help.
		doHelpAction();
	}
}

public void doCloseAction() {
	AbstractWizardPanel wizardPanel = getCurrentPanel();
	// Only the panel is notified; the wizard does not close itself.
	if (wizardPanel != null) wizardPanel.onClose();
}

public void doBackAction() {
	// The panel may veto the move; the sequence then picks the target index.
	if (!getCurrentPanel().onBack()) return;
	// setCurrentPanelIndex ignores an index out of range, so stepping past either end keeps the
	// current panel.
	setCurrentPanelIndex(getSequence().getBackPanelIndex(getCurrentPanelIndex()));
}

public void doNextAction() {
	if (!getCurrentPanel().onNext()) return;
	setCurrentPanelIndex(getSequence().getNextPanelIndex(getCurrentPanelIndex()));
}

/**
 * Empty; onFinish is never called from here, so a Finish click does nothing.
 */
public void doFinishAction() {
}

public void doHelpAction() {
	// With an empty sequence there is no current panel, so no panel is notified.
	if (getCurrentPanel() != null) getCurrentPanel().onHelp();
}

public void reset() {
	setCurrentPanelIndex(0);
}

  /**
   * Gets the current panel selected by the wizard
   * @return the panel index shown by the wizard
   */
  protected int getCurrentPanelIndex() {
    return panelIndex;
  }

  /**
   * Sets the current panel index. The panel for the selected index
   * are shown in the wizard.
   * @param panelIndex the panel index for shown panel
   */
  protected void setCurrentPanelIndex(int panelIndex) {
    if (getSequence() == null) {
      // Assigns the parameter, not the field, so panelIndex stays unchanged.
      panelIndex = -1;
      return;
    }
    // An invalid index leaves the current panel as it is but still refreshes the buttons.
    if (panelIndex >= 0 && panelIndex < getSequence().getSize()) {
      this.panelIndex = panelIndex;
      setCurrentPanel(getSequence().getPanelAt(this.panelIndex));
    }
    updateButtons();
  }

  /**
   * Sets the current wizard panel
   * @param wizardPanel the visual panel presented by the wizard
   */
  protected void setCurrentPanel(AbstractWizardPanel wizardPanel) {
    if (currentPanel != null) {
      // Only one panel is in CENTER at any time; the old one must be removed first.
      remove(currentPanel);
    }
    currentPanel = wizardPanel;
    if (currentPanel != null) {
      add(currentPanel, BorderLayout.CENTER);
      // onShow runs after the panel is added, so it can rely on being in the component tree.
      currentPanel.onShow();
    }
    validate();
    repaint();
  }

  /**
   * Gets the current wizard panel
   * @return the visual panel presented by the wizard
   */
  protected AbstractWizardPanel getCurrentPanel() {
    return currentPanel;
  }

  /**
   * Gets the enabled state of the back button
   * @return <code>true</code> if the button maybe activated
   * otherwise <code>false</code>
   */
  protected boolean getBackEnabled() {
    // Back is off on the first panel no matter what the panel says.
    boolean result = (getCurrentPanelIndex() > 0);
    if (result && getCurrentPanel() != null) {
      result = getCurrentPanel().getBackEnabled();
    }
    return result;
  }

  /**
   * Gets the enabled state of the next button
   * @return <code>true</code> if the button maybe activated
   * otherwise <code>false</code>
   */
  protected boolean getNextEnabled() {
    boolean result = true;
    if (getSequence() != null) {
      // Example: with 3 panels, Next is enabled only at index 0 or 1.
      result = (getCurrentPanelIndex() < getSequence().getSize() - 1);
    }
    if (result && getCurrentPanel() != null) {
      result = getCurrentPanel().getNextEnabled();
    }
    return result;
  }

  /**
   * Gets the enabled state of the finish button
   * @return <code>true</code> if the button maybe activated
   * otherwise <code>false</code>
   */
  protected boolean getFinishEnabled() {
    boolean result = true;
    if (getCurrentPanel() != null) {
      result = getCurrentPanel().getFinishEnabled();
    }
    return result;
  }

  /**
   * Updates the enabled state of the buttons and sets the root pane's
   * default button to the current next or finish button
   */
  protected void updateButtons() {
    backButton.setEnabled(getBackEnabled());
    nextButton.setEnabled(getNextEnabled());
    finishButton.setEnabled(getFinishEnabled());
    // get RootPaneContainer after possible refresh of buttonsPanel,
    // set default button using invokeLater method
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        RootPaneContainer rootPaneContainer = (RootPaneContainer)
            SwingUtilities.
            getAncestorOfClass(RootPaneContainer.class, buttonsPanel);
        logcat.debug("rootPaneContainer=" + rootPaneContainer);
        if (rootPaneContainer != null) {
          rootPaneContainer.getRootPane().setDefaultButton(getDefaultCarriageReturnButton());
        }
      }
    });
  }

  /**
   * Gets the help button
   * @return the help button
   */
  public JButton getHelpButton() {
    return helpButton;
  }

  /**
   * Gets the default carriage return button
   * @return the next button if enabled, else the finish button or
   * <code>null</code>
   */
  public JButton getDefaultCarriageReturnButton() {
    // Enter goes to Next while it is enabled, then to Finish; null removes the default button.
    if (getNextEnabled()) return nextButton;
    if (getFinishEnabled()) return finishButton;
    return null;
  }

  /**
   * Gets the default escape button
   * @return the cancel button
   */
	public JButton getDefaultEscButton() {
		return cancelButton;
	}
}
