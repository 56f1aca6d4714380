package com.lorsaza.infra.swing.wizard;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Base of a {@link WizardSequence}: keeps the change listeners and steps through the panels one
 * by one; subclasses give the panels.
 *
 * @see DefaultWizardSequence
 */
public abstract class AbstractWizardSequence implements WizardSequence {

	private EventListenerList listeners = new EventListenerList();

	public void addWizardSequenceChangeListener(ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}

	public void removeWizardSequenceChangeListener(ChangeListener l) {
		listeners.remove(ChangeListener.class, l);
	}

	/**
	 * Tells every change listener that the sequence changed.
	 */
	protected void fireWizardSequenceChanged(Object source) {
		// Takes a snapshot of the listeners first, so a listener that adds or removes listeners
		// while being told does not disturb this loop.
		ChangeListener[] l = listeners.getListeners(ChangeListener.class);
		ChangeEvent e = new ChangeEvent(source);
		for (int i = 0; i < l.length; i++)
			l[i].stateChanged(e);
	}

	/**
	 * Plain linear order, with no bounds: from the last panel this gives one past the end, and
	 * going back from the first gives -1.
	 */
	public int getNextPanelIndex(int currentPanelIndex) {
		return currentPanelIndex + 1;
	}

	public int getBackPanelIndex(int currentPanelIndex) {
		return currentPanelIndex - 1;
	}
}
