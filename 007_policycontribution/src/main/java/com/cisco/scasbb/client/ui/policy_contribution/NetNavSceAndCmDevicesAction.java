/*
 * Opens the SCE and CM device creation wizard from a view action. Each run builds a new wizard
 * through initWizard and shows it in a modal dialog on the workbench shell. The init hook keeps no
 * reference to the view.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.NetNavSceAndCmCreationWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class NetNavSceAndCmDevicesAction extends ConfigurationWizardAction implements IViewActionDelegate {

	public NetNavSceAndCmDevicesAction() {
		super();
	}

	/**
	 * @see org.eclipse.ui.IViewActionDelegate#init(IViewPart)
	 */
	@Override
	public void init(IViewPart view) {
	}

	/**
	 * Initialize the Wizard
	 */
	@Override
	protected void initWizard() {
		wizard = new NetNavSceAndCmCreationWizard();
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(IAction)
	 */
	@Override
	public void run(IAction action) {
		// Called on every run, so each dialog gets a new wizard rather than one reused from an
		// earlier run.
		initWizard();

		WizardDialog dialog = new WizardDialog(GuiUtils.getWorkbenchShell(),
							wizard);
		// Fixes the wizard page area at 440 by 330 pixels before the dialog opens.
		dialog.setPageSize(440, 330);
		dialog.open();
	}
}
