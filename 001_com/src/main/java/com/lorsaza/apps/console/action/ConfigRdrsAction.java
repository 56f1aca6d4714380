/*
 * Opens the Rdr configuration dialog modally on the action's policy, passing the action itself to
 * the dialog.
 */
package com.lorsaza.apps.console.action;

import com.lorsaza.apps.console.rdr.RdrConfigDialog;

import java.awt.event.ActionEvent;

public class ConfigRdrsAction extends AbstractDelayedConsoleAction {
	
	public ConfigRdrsAction() {
		super("rdrs");
	}

	public void delayedActionPerformed(ActionEvent e) {
		RdrConfigDialog rdrConfigDialog = new RdrConfigDialog();
        rdrConfigDialog.setPolicy(getPolicy());
        rdrConfigDialog.setAction(this);
        rdrConfigDialog.showModal();
	}

    /**
     * Only enables the action; visibility is left as it is.
     */
    public void validate() {
        setEnabled(true);
    }
}
