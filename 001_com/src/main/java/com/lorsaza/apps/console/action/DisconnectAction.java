/*
 * Runs the disconnect task when the "disconnect" command fires, on the Swing thread while the base
 * class blocks the workbench.
 */
package com.lorsaza.apps.console.action;

import com.lorsaza.apps.console.task.DisconnectTask;

import java.awt.event.ActionEvent;

/**
 * Callback for the disconnect command.
 * 
 */
public class DisconnectAction extends AbstractDelayedConsoleAction {
	
	public DisconnectAction() {
		super("disconnect");
	}

	/*
	 * @see
	 * com.lorsaza.apps.console.action.AbstractDelayedConsoleAction#delayedActionPerformed(java.awt.event.ActionEvent)
	 */
	public void delayedActionPerformed(ActionEvent e) {
		DisconnectTask.performTask();
	}

	
	/**
	 * Empty, so the enabled and visible states are left as they are.
	 */
	public void validate() {
	}
}
