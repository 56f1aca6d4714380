/*
 * Opens the anomaly-based attacks dialog for a policy, using the active workbench window's shell
 * and giving the dialog the policy's detector repository as input. setPolicy must be called before
 * run, because run dereferences the policy.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scabb.client.ui.security.presentation.AnomalyBasedAttacksDialog;
import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

public class EditTrafficAnomalityAction extends ActionDelegate {
	
	Policy policy;

	/**
	 * Static, so every instance shares this field and each run overwrites it.
	 */
	static Shell shell;

	@Override
    public void run(IAction action) {
    	IWorkbench workbench = PlatformUI.getWorkbench();
    	shell = workbench.getActiveWorkbenchWindow().getShell();
    	AnomalyBasedAttacksDialog anomalyDialog = new AnomalyBasedAttacksDialog(shell, policy);
    	anomalyDialog.setInput(policy.getDetectorRepository());
    	anomalyDialog.open();
    }
    
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}
	
}
