/*
 * Window action that asks the plug-in's shared service configuration view manager to open a new
 * policy for editing.
 */
package com.cisco.scasbb.client.ui.engage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class NewPqbAction implements IWorkbenchWindowActionDelegate {
	public NewPqbAction() {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {		
	}

	/**
	 * The view manager is created lazily by the plug-in on first request.
	 */
	public void run(IAction action) {
		final IServConfViewManager servConfViewManager = EngagePlugin.getDefault().getServConfViewManager();
		servConfViewManager.editNewPolicy();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
	
}
