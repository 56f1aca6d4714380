/*
 * Opens the lists dialog modally on the action's policy and disposes it once showModal returns;
 * validate keeps the action enabled and visible.
 */
package com.lorsaza.apps.console.action;

import com.lorsaza.apps.console.policy.ListsDialog;

import java.awt.event.ActionEvent;

public class ConfigListsAction extends AbstractDelayedConsoleAction {
	
	public ConfigListsAction() {
		super("lists");
	}

	public void delayedActionPerformed(ActionEvent e) {
		ListsDialog listDialog = new ListsDialog();
        listDialog.setPolicy(getPolicy());
        listDialog.setAction(this);
        listDialog.showModal();
		listDialog.dispose();
	}

    public void validate() {
        setEnabled(true);
        setVisible(true);
    }
}
