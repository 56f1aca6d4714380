/*
 * Hosts a multi-step filter wizard in a dialog. setModel builds ten panels that share one
 * WizardDataModel, a FilterWizardSequence that picks the page order, and an anonymous Wizard whose
 * close, next, finish and help actions route back into this dialog. showModal starts an
 * InputChangesTracker, so setModel must come first for the panels to be tracked. doCloseAction
 * needs that tracker, so it relies on showModal having run. Closing marks the policy dirty or
 * clean, disposes the dialog and schedules a validation job.
 */
package com.lorsaza.apps.console.policy.filter;

import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.InputChangesTracker;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.swing.wizard.DefaultWizardPanel;
import com.lorsaza.infra.swing.wizard.Wizard;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class FilterWizardDialog extends BaseDialog {
	private static FilterWizardDialog thisWizardDialog = null;
	// Model
	private WizardDataModel dataModel = null;
	private InputChangesTracker inputChangesTracker;
	private Wizard wizardPanel = null;

	public FilterWizardDialog() {
		this(null, "", false);
	}

	public FilterWizardDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		thisWizardDialog = this; 
		// The dialog's own buttons are hidden because the wizard panel supplies its own navigation
		// buttons.
		super.setJfaceButtonsVisible(false);		
	}

	public void setModel(WizardDataModel dataModel) {
		this.dataModel = dataModel;
		final FilterWizardDialog ffDialog;
		// Order matters: FilterWizardSequence skips pages by index offset, and doNextAction casts
		// the entries at positions 1, 2, 3 and 7 to specific panel types.
		DefaultWizardPanel[] panels = {
				new WizardStartPanel(dataModel),
				new WizardProtocolPanel(dataModel),
				new WizardSourceIPPanel(dataModel),
				new WizardDestIPPanel(dataModel),
				new WizardSourcePortPanel(dataModel),
				new WizardDestPortPanel(dataModel),
				new WizardToSPanel(dataModel),
				new WizardActionPanel(this.dataModel),
				new WizardToSMarkerPanel(dataModel),
				new WizardFinishPanel(dataModel) };

		FilterWizardSequence sequence = new FilterWizardSequence(panels,
				dataModel);
		
		// A final alias of the outer dialog, so the anonymous Wizard can call the dialog's
		// doCloseAction instead of its own method of the same name.
		ffDialog = this;
		wizardPanel = new Wizard(sequence) {			
			public void doCloseAction() {
				// Closing first advances as Next would, and stops if the current panel's onNext
				// check fails; otherwise option 2 is recorded before the dialog closes.
				doNextAction();
				if (!getCurrentPanel().onNext())
					return;
				FilterWizardDialog.this.setOption(2);
				ffDialog.doCloseAction();
			}
			public void doNextAction() {
				// When leaving the start panel (matched by class name), the IPv6 choice is pushed
				// into the protocol, source IP, destination IP and action panels. A failure is
				// printed and navigation still continues.
				if (getCurrentPanel().getClass().getName().contains(
						"WizardStartPanel")) {
					try {
						((WizardProtocolPanel) panels[1]).setIPv6Changes();
						((WizardSourceIPPanel) panels[2]).setIPv6Changes();
						((WizardDestIPPanel) panels[3]).setIPv6Changes();
						((WizardActionPanel) panels[7]).setIPv6Changes();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.doNextAction();
			
			}

			public void doFinishAction() {
				// Finishes only if the current panel's onFinish accepts, recording option 0. An
				// all-flows rule triggers a beep and a warning message, but the dialog still
				// closes.
				if (getCurrentPanel().onFinish()) {
					FilterWizardDialog.this.setOption(0);
					if (FilterWizardDialog.this.dataModel.isAllFlows()) {
						Toolkit.getDefaultToolkit().beep();
						ResourceMessage resMsg = BaseDialog.getMessage( "policy.filter.all_flows" );
						resMsg.showMessageDialog();						
					}
					ffDialog.doCloseAction();
				}
			}

			public void doHelpAction() {
				Shell shell = FilterWizardDialog.this.getDelegate().getShell();
				Display display = shell.getDisplay();
				// The help request is queued on the SWT display thread of the delegate's shell and
				// runs later.
				display.asyncExec(new Runnable() {
					public void run() {
						PlatformUI.getWorkbench().getHelpSystem().displayHelp(
								FilterWizardDialog.this.getDelegate().getHelpId());

					}
				});
			}
		};

		setHelpIDString(getResourceManager().getFactory().getResourceString(
				"action.network_traffic.filter.WindowHelpIDString"));
		this.getContentPane().add(wizardPanel);
		wizardPanel.setPreferredSize(new Dimension(700, 290));
	}

	public int showModal() {
		// Resizing is enabled only here, before the dialog is shown.
		this.setResizable(true);
		inputChangesTracker = new InputChangesTracker();
		inputChangesTracker.trackChangesOnSubComponents(this);
		return super.showModal();
	}

	/**
	 * The same close sequence as the package-combo dialog: record dirtiness, dispose, then
	 * schedule policy validation.
	 */
	protected void doCloseAction() {
		// update the policy's IsDirty flag to reflect the footer dialog button
		Policy.updateDirty(getPolicy(), inputChangesTracker.isDirty());

		this.dispose();
		PolicyVaildationJob job = PolicyVaildationJob.createJob();
		job.setPolicy(getPolicy());
		PolicyVaildationJob.schedule(job);
		super.setVisible(false);
	}
	@Override
	public void doDefaultCancelAction() {		
		doCloseAction();
	}
	@Override
	public void doDefaultOkAction() {	
		
		doCloseAction();
	}
}
