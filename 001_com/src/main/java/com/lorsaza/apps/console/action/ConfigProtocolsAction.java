/*
 * Opens the protocols dialog modally with ProtocolFilter.NULL_FILTER on the action's policy, then
 * disposes it once showModal returns; validate keeps the action enabled and visible.
 */
package com.lorsaza.apps.console.action;

import com.lorsaza.apps.engage.console.protocol.ProtocolsDialog;
import com.lorsaza.apps.engage.policy.ProtocolFilter;

import java.awt.event.ActionEvent;

public class ConfigProtocolsAction extends AbstractDelayedConsoleAction {
	
	public ConfigProtocolsAction() {
		super("protocols");
	}

	public void delayedActionPerformed(ActionEvent e) {
		ProtocolsDialog protocolsDialog = new ProtocolsDialog(ProtocolFilter.NULL_FILTER);
		protocolsDialog.setPolicy(getPolicy());
		protocolsDialog.setAction(this);
		protocolsDialog.showModal();
		protocolsDialog.dispose();
	}

    public void validate() {
        setEnabled(true);
        setVisible(true);
    }
}
