/*
 * Window action that lets the user choose a policy file in a file dialog set up by
 * PqbFileDialogUtils and opens it for editing through the shared service configuration view
 * manager.
 */
package com.cisco.scasbb.client.ui.engage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenPqbAction implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window;
	
	public OpenPqbAction() {
	}

	public void dispose() {
	}

	/**
	 * The window is kept so that getShell can parent the file dialog.
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		final IServConfViewManager servConfViewManager = EngagePlugin.getDefault().getServConfViewManager();
		// A cancelled dialog returns null, and then nothing is opened.
		String pqbFilename = getPqbFilenameFromFileDialog();
		if (pqbFilename != null) {
			// false opens the file as editable rather than read-only.
			servConfViewManager.editPqbFile(pqbFilename, false);
		}
	}

	private String getPqbFilenameFromFileDialog() {
	    Shell shell = getShell();
	    FileDialog dialog = new FileDialog(shell, SWT.OPEN);
	    PqbFileDialogUtils.initPqbFileDialog(dialog);
	    return dialog.open();
	}

	/**
	 * Valid only after init has stored the window.
	 */
	private Shell getShell() {
		return window.getShell();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
	
}
