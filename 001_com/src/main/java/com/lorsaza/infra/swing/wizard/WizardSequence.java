package com.lorsaza.infra.swing.wizard;

import javax.swing.event.ChangeListener;

/**
 * Provides the sequence of panels shown by a Wizard and the navigation
 * between them.
 */
public interface WizardSequence {
	/**
	 * Gets the wizard size as the number of panels presented sequentially
	 * @return the number of panels in the wizard
	 */
	int getSize();

	/**
	 * Gets the panel at the specified index
	 * @param index the zero-based panel index
	 * @return the panel at the required index
	 */
	AbstractWizardPanel getPanelAt(int index);

	/**
     * Adds a listener notified when the sequence changes.
     */
    public void addWizardSequenceChangeListener(ChangeListener l);

    /**
     * Removes a sequence change listener.
     */
    public void removeWizardSequenceChangeListener(ChangeListener l);

    /**
     * Gets the next panel index for the passed panel index
     * @param currentPanelIndex the passed zero-based panel index
     * @return the next panel index
     */
    int getNextPanelIndex(int currentPanelIndex);
    
    /**
     * Gets the back panel index for the passed panel index
     * @param currentPanelIndex the passed zero-based panel index
     * @return the preceding panel index
     */
    int getBackPanelIndex(int currentPanelIndex);
}
