/*
 * Console action under the "tos" key that opens a modal ToS marking dialog on the current policy,
 * waits until it closes, then disposes it; validate enables and shows the action.
 */
package com.lorsaza.apps.console.action;

import com.lorsaza.apps.console.tos.ToSMarkingDialog;

import java.awt.event.ActionEvent;

public class ToSSettingsAction extends AbstractDelayedConsoleAction {
	public ToSSettingsAction() {
		super("tos");
	}

	public void delayedActionPerformed(ActionEvent e) {
		ToSMarkingDialog tosDialog = new ToSMarkingDialog(getPolicy());
		tosDialog.setPolicy(getPolicy());
		tosDialog.setAction(this);
		tosDialog.showModal();
		tosDialog.dispose();
	}

	public void validate() {
		setEnabled(true);
		setVisible(true);
	}
}
