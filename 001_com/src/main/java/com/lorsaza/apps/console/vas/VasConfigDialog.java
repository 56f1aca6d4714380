/*
 * Dialog that holds a VasConfigPanel and has only a Close button. Closing validates the input,
 * stores it into the policy, and then closes. Cancel takes the same path.
 */
package com.lorsaza.apps.console.vas;

import com.lorsaza.apps.console.ConsoleDefaultDialog;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class VasConfigDialog extends ConsoleDefaultDialog {
	public String toString() {
		return super.toString();
	}

	private VasConfigPanel vasConfigPanel = 
		new VasConfigPanel(this);

	/**
	 * Default constructor.
	 */
	public VasConfigDialog() {
		this(null, "", true);
	}

	public VasConfigDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		getContentPane().add(vasConfigPanel);
		setResizable(false);
		removeCancelButton();
		setOkButtonText("Close", "Close");
		setTitle(getResourceManager().getFactory().getResourceString("action.vas" + ".WindowTitle"));
	}

	public void doDefaultOkAction() {
		if (!vasConfigPanel.isInputValid()) {
			JOptionPane.showMessageDialog(this, vasConfigPanel
					.getInvalidInputMessage(), "Invalid Input",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A failed port check keeps the dialog open; that check shows its own messages.
		if(!vasConfigPanel.isPortInputValid()){
			return;
		}
		vasConfigPanel.storeInPolicy(getPolicy());
		super.doDefaultOkAction();
	}

	protected void updateUiWithPolicy() {
		// The panel gets the policy before it loads from it.
		vasConfigPanel.setPolicy(getPolicy());
		vasConfigPanel.loadFromPolicy(getPolicy());
	}

	public void doDefaultCancelAction() {
		doDefaultOkAction();
	}
}
