/*
 * Hosts an RdrConfigPanel built from the dialog's policy in updateUiWithPolicy, which must run
 * before OK. On OK, invalid input returns early without touching the policy or running the base OK
 * action.
 */
package com.lorsaza.apps.console.rdr;

import com.lorsaza.apps.console.ConsoleDefaultDialog;

import java.awt.Frame;

public class RdrConfigDialog extends ConsoleDefaultDialog {
	RdrConfigPanel rdrConfigPanel;

	public RdrConfigDialog() {
		this(null, "", true);
	}

	/**
	 * @param frame
	 */
	public RdrConfigDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
	}

	/**
	 * @see com.lorsaza.apps.console.ConsoleDefaultDialog#updateUiWithPolicy()
	 */
	protected void updateUiWithPolicy() {
		rdrConfigPanel = new RdrConfigPanel(getPolicy());
		getContentPane().add(rdrConfigPanel);

		setResizable(false);
	}

	public void doDefaultOkAction() {
		if (!rdrConfigPanel.isInputValid())
			return;
		rdrConfigPanel.storeInPolicy(getPolicy());

		super.doDefaultOkAction();
	}
}
