/*
 * Opens the Vas configuration dialog modally on the action's policy, passing the action itself;
 * validate keeps the action enabled and visible.
 */
package com.lorsaza.apps.console.action;

import com.lorsaza.apps.console.vas.VasConfigDialog;

import java.awt.event.ActionEvent;

public class ConfigVasAction extends AbstractDelayedConsoleAction {
	
	public ConfigVasAction() {
		super("vas");
	}

	public void delayedActionPerformed(ActionEvent e) {
		VasConfigDialog vasConfigDialog = new VasConfigDialog();
        vasConfigDialog.setPolicy(getPolicy());
        vasConfigDialog.setAction(this);
        vasConfigDialog.showModal();
	}

    public void validate() {
        setEnabled(true);
        setVisible(true);
    }
}
