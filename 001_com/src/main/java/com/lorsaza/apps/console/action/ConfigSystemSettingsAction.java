/*
 * Opens the system settings dialog modally on the action's policy, passing the action itself;
 * validate keeps the action enabled and visible.
 */
package com.lorsaza.apps.console.action;

import com.lorsaza.apps.console.policy.sys.SystemSettingsDialog;

import java.awt.event.ActionEvent;

public class ConfigSystemSettingsAction extends AbstractDelayedConsoleAction {

	public ConfigSystemSettingsAction() {
		super("config.system_settings");
	}

	public void delayedActionPerformed(ActionEvent e) {
        SystemSettingsDialog systemSettingsDialog = new SystemSettingsDialog();
		// getPolicy throws if no input has been set yet.
		systemSettingsDialog.setPolicy(getPolicy());
        systemSettingsDialog.setAction(this);
        systemSettingsDialog.showModal();
	}
	
	public void validate() {
		setEnabled(true);
		setVisible(true);
	}
}
