/*
 * Opens the signatures settings dialog for a policy and moves it to the protocol family named
 * "Worm" before showing it. setPolicy must be called first, because run and getWormFamily both
 * read the policy.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbbc.client.ui.engage.signatures.SignaturesSettingsDialog;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ProtocolFamily;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

public class EditWormsAction extends ActionDelegate {
	
	private Policy policy;
            
	@Override
    public void run(IAction action) {
    	IWorkbench workbench = PlatformUI.getWorkbench();
    	Shell shell = workbench.getActiveWorkbenchWindow().getShell();
    	SignaturesSettingsDialog sigDialog = new SignaturesSettingsDialog(shell);
    	sigDialog.setPolicy(policy);
    	// The family is looked up by the exact name "Worm" through the policy's protocol families
    	// manager, and the second navigateTo argument is null.
    	sigDialog.navigateTo(getWormFamily(), null);
    	sigDialog.open();
    }
    
    protected ProtocolFamily getWormFamily() {
    	return policy.getProtocolFamiliesManager().getProtocolFamilies()
    														.getByName("Worm");
    }

	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

}
