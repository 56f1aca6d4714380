/*
 * Validates the current policy in a background job and reports the outcome in a dialog.
 * delayedActionPerformed schedules the job with a listener. When the job finishes, the listener
 * posts a Runnable to the UI thread. That Runnable reads the job's diagnostic and shows either an
 * information dialog or, after raising the problem view, a warning.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;

import java.awt.event.ActionEvent;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class ValidateAction extends AbstractDelayedConsoleAction {
	public ValidateAction() {
		super("validate");
	}

	public void delayedActionPerformed(ActionEvent e) {
		PolicyVaildationJob job = PolicyVaildationJob.createJob();
		job.setPolicy(getPolicy());
		job.setUser(true);
		job.setPriority(10);
		job.addJobChangeListener(createValidationJobListener(job));
		PolicyVaildationJob.schedule(job);
	}

	private IJobChangeListener createValidationJobListener(final PolicyVaildationJob job) {
		return new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// done runs on the job's thread, so the dialog work is handed to the display
				// thread with asyncExec; SWT dialogs must be opened from that thread.
				EngagePlugin.getDefault().getWorkbench().getDisplay().asyncExec(promptWithValidationResults(job));
			}
		};
	}

	protected Runnable promptWithValidationResults(final PolicyVaildationJob job) {
		return new Runnable() {
			public void run() {
				Diagnostic diagnostic = job.getDiagnostic();
				// A null diagnostic or any severity other than ERROR or WARNING, such as OK or
				// INFO, counts as valid.
				if ((diagnostic == null)
						|| ((diagnostic.getSeverity() != Diagnostic.ERROR) && (diagnostic.getSeverity() != Diagnostic.WARNING))) {
					MessageDialog
							.openInformation(EngagePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow()
									.getShell(), "Validation Results", "Service Configuration is valid.");
				} else {
					promptInvalidPolicyMessage();
				}
			}
		};
	}

	private void promptInvalidPolicyMessage() {
		IWorkbenchWindow activeWorkbenchWindow = EngagePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage[] pages = activeWorkbenchWindow.getPages();
		// Checks every page of the active window; pages without an open problem view are left
		// alone, and the view is never opened here.
		for (int i = 0, l = pages.length; i < l; i++) {
			IWorkbenchPage workbenchPage = pages[i];
			IViewPart problemViewPart = workbenchPage.findView("com.cisco.scasbb.client.ui.problemview.ProblemView");
			if (problemViewPart != null) {
				workbenchPage.bringToTop(problemViewPart);
			}
		}
		MessageDialog.openWarning(activeWorkbenchWindow.getShell(), "Validation Results",
				"Service Configuration has errors.\n" + "Errors and Warnings are listed in the Problem View.");
	}

	public void validate() {
		setVisible(true);
	}

}
