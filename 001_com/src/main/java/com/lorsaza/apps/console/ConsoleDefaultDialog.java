/*
 * Default concrete console dialog: OK and Cancel both dispose it, and OK also marks the policy
 * dirty when edits were seen and schedules a validation job for the policy. showModal first queues
 * the creation of an InputChangesTracker that watches the dialog's sub-components, so showModal
 * must have run and the queued task finished before doDefaultOkAction reads the tracker.
 */
package com.lorsaza.apps.console;

import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.lorsaza.apps.engage.policy.Policy;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.eclipse.jface.window.IShellProvider;

public class ConsoleDefaultDialog extends BaseDialog implements
		IShellProvider {

	/**
	 * Both empty borders have zero insets, so the result looks like a plain etched titled border
	 * wrapped in two empty layers.
	 */
	public static Border createDefaultConsoleTitledBorder(String title) {
		Border lowerEmptyBorder = BorderFactory
				.createEmptyBorder(0, 0, 0, 0);
		Border upperEmptyBorder = BorderFactory
				.createEmptyBorder(0, 0, 0, 0);
		TitledBorder titledEtchedBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), title);

		return BorderFactory.createCompoundBorder(upperEmptyBorder,
				BorderFactory.createCompoundBorder(titledEtchedBorder,
						lowerEmptyBorder));
	}

	public ConsoleDefaultDialog() {
		// The cast picks the Frame constructor; a bare null would match both the Dialog and Frame
		// overloads.
		this(( Frame) null,  "", false);
	}

	public ConsoleDefaultDialog(Dialog frame, String title, boolean modal) {
		super(frame, title, modal);
	}

	public ConsoleDefaultDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
	}

	@Override
	public void doDefaultCancelAction() {

		dispose();

	}

	@Override
	public void doDefaultOkAction() {

		dispose();

		// The policy is updated only when the tracker reports a change; an unchanged dialog leaves
		// the policy's dirty state alone.
		boolean newDirty = inputChangesTracker.isDirty();

		if (newDirty) {
			Policy.updateDirty(getPolicy(), newDirty);
		}

		// schedule a validation of the policy
		PolicyVaildationJob job = PolicyVaildationJob.createJob();
		// getPolicy throws if setPolicy was never called, so this dialog needs a policy before OK
		// runs.
		job.setPolicy(getPolicy());
		PolicyVaildationJob.schedule(job);
	}

	@Override
	public int showModal() {

		initInputChangesTracker();

		return super.showModal();
	}

	private InputChangesTracker inputChangesTracker;

	private void initInputChangesTracker() {

		final ConsoleDefaultDialog thisDialog = this;

		// invokeLater queues the work on the Swing event thread instead of running it here, so the
		// tracker is built after the current event rather than inside showModal.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				inputChangesTracker = new InputChangesTracker();
				inputChangesTracker.trackChangesOnSubComponents(thisDialog);
			}
		});
	}

	@Override
	protected void removeCancelButton() {
		super.removeCancelButton();
	}

	@Override
	protected void setOkButtonText(String okText, String toolTip) {
		super.setOkButtonText(okText, toolTip);
	}

}
