package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.policy.Policy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action to save a Policy in PQB format.<br>
 * Subclasses need to override {@link #getPqbFilename()}.
 */
public abstract class AbstractSavePqbAction implements IWorkbenchWindowActionDelegate {

	/** The policy to save in a PQB file. */
	protected Policy policy;

	/** The current workspace window. */
	IWorkbenchWindow window;
	
	/** Possibly <code>null</code> */
	IProgressMonitor monitor;
	
	/**
	 * Creates a new instance.
	 * @param policy the policy to save in a PQB file.
	 * @param monitor the progress monitor, possibly <code>null</code>.
	 */
	public AbstractSavePqbAction(Policy policy, IProgressMonitor monitor) {
		this.policy = policy;
		this.monitor = monitor;
	}


	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}


	/**
	 * Gets the PQB file name to save, then attempts to create the file and
	 * save the current policy.
	 */
	public void run(IAction action) {
		String filename = getPqbFilename();
		if (filename == null) {
			// A null filename means the user cancelled, and the cancellation is passed on to the
			// monitor when there is one.
			if (monitor != null) monitor.setCanceled(true);
			return;	// user cancelled
		}
		
		try {
			// The canonical path is resolved before export, so a path that cannot be resolved
			// fails here with an IOException.
			File file = new File(filename).getCanonicalFile();
			ImportExportUtils.exportPolicy(this.policy, file);
			// The notification shows the name the user entered, not the canonical path.
			Engage.fireNotification("Saved " + filename);
		} catch (FileNotFoundException e) {
			displayError(e);
		} catch (IOException e) {
			displayError(e);
		} catch (ImportExportException e) {
			displayError(e);
		}
	}

	
	/**
	 * Displays an error popup dialog with the error message, and logs it to the
	 * error log.
	 * @param t the exception.
	 */
	private void displayError(Throwable t) {
		String title = "Failed to save PQB file";
		String message = t.getMessage();
		// Every failure is logged, broadcast as a notification and then shown in a dialog; the
		// shell comes from init, so init must run before run.
		EngagePlugin.log(IStatus.ERROR, message, t);
		Engage.fireErrorNotification(title + ": " + message);
		MessageDialog.openError(this.window.getShell(), title, message);
	}


	/**
	 * {@inheritDoc}
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// nothing to do
	}

	
	/**
	 * Returns the path name of the PQB file to save, or <code>null</code> if
	 * the user cancelled.
	 * @return the PQB file name, or <code>null</code> if user cancelled.
	 */
	protected abstract String getPqbFilename();
}
