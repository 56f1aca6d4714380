/*
 * Workbench action delegate that opens the spam setting wizard in a dialog parented to the active
 * window's shell. The wizard works on the policy given earlier through setPolicy.
 */
package com.lorsaza.apps.console.action;

import com.lorsaza.apps.console.wizards.SpamSettingWizard;
import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

public class EditSpamAction extends ActionDelegate {
	
	/**
	 * Static, so the shell from the latest run is shared by all instances.
	 */
	static Shell shell;
	Policy policy;

	public void run(IAction action) {
		IWorkbench workbench = PlatformUI.getWorkbench();
    	shell = workbench.getActiveWorkbenchWindow().getShell();
    	// The policy is null if setPolicy was never called, and it is passed to the wizard as is.
    	SpamSettingWizard wizard = new SpamSettingWizard(this.policy);
    	WizardDialog dialog = new WizardDialog(shell, wizard); 
    	dialog.open();
	}
	
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}
}
