package com.lorsaza.infra.swing.wizard;

import java.awt.Dimension;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * </p> The AbstractWizardPanel is the abstract base class for any
 * concrete subclass which needs to coordinate with a
 * {@link com.lorsaza.infra.swing.wizard.Wizard Wizard} during
 * operation. It also establishes and provides a common basic
 * initialization for each subclass.
 * <p>
 * 
 * 
 * @see Wizard
 * @see WizardSequence
 * @see DefaultWizardSequence
 * 
 * @see java.awt.event.ActionEvent
 * 
 * 
 */
public abstract class AbstractWizardPanel extends JPanel {
	private static Category logcat = Category
			.getInstance(AbstractWizardPanel.class);

	/**
	 * Every wizard panel is fixed at 370 by 265 pixels, with maximum, minimum and preferred size
	 * all the same.
	 */
	private final int DEF_PANEL_WIDTH = 370;
	private final int DEF_PANEL_HEIGHT = 265;

	/**
	 * A layout failure is only logged at debug level, so construction never throws.
	 */
	public AbstractWizardPanel() {
		try {
			jbInit();
		} catch (Exception ex) {
			logcat.debug(ex.getMessage(), ex);
		}
	}

	private void jbInit() throws Exception {
		setMaximumSize(new Dimension(DEF_PANEL_WIDTH, DEF_PANEL_HEIGHT));
		setMinimumSize(new Dimension(DEF_PANEL_WIDTH, DEF_PANEL_HEIGHT));
		setPreferredSize(new Dimension(DEF_PANEL_WIDTH, DEF_PANEL_HEIGHT));
		// The bounds are set as well, for containers that use no layout manager.
		setBounds(0, 0, DEF_PANEL_WIDTH, DEF_PANEL_HEIGHT);
	}

	// Get the ID of the help section
	public abstract String getHelpID();

	// Called when the Cancel button is clicked
	public abstract void onClose();

	// Called when the back button is clicked
	// Must return true if the navigation must continue, else
	// false.
	public abstract boolean onBack();

	// Called when the Next button is clicked
	// Must return true if the navigation must continue, else
	// false.
	public abstract boolean onNext();

	// Must return true if the application must be closing, else can
	// return false.
	public abstract boolean onFinish();

	// Called when the Help button is clicked
	public abstract void onHelp();

	// Called when the panel is made visible
	public abstract void onShow();

	// Used to enable or disable the back button
	public abstract boolean getBackEnabled();

	// Used to enable or disable the next button
	public abstract boolean getNextEnabled();

	// Used to enable or disable the finish button
	public abstract boolean getFinishEnabled();
}
