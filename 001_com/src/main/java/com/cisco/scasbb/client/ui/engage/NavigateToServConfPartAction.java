/*
 * Object contribution action that opens the service configuration perspective and, in the active
 * service configuration editor, jumps to the service or package picked in the current selection.
 * selectionChanged stores the selection and run reads its first element as an entity. With no
 * active policy, run shows an error dialog and goes no further.
 */
package com.cisco.scasbb.client.ui.engage;

import com.cisco.p3.apps.entities.IEntity;
import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * <code>NavigateToServConfPartAction</code> switches to the service configuration
 * perspective and focuses the selected service or package in the active editor.
 * <p>
 * 
 */

public class NavigateToServConfPartAction implements IObjectActionDelegate {
	private ISelection selection;
	
	public NavigateToServConfPartAction() {
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * If showPerspective throws a WorkbenchException, it is logged and no navigation happens.
	 */
	public void run(IAction action) {
		final IWorkbench workbench       = PlatformUI.getWorkbench();
		final IServConfViewManager 
		serConfViewMgr = EngagePlugin.getDefault().getServConfViewManager();
		final Policy pqb                 = serConfViewMgr.getActivePolicy();
		
		// Without an active policy there is no editor to navigate in.
		if (pqb == null) {
			final Shell shell 		     = workbench.getActiveWorkbenchWindow().getShell();
			MessageDialog.openError(shell, "title", "no active policy");
			return;
		}
		
		try {
			workbench.showPerspective("com.cisco.scasbb.client.ui.engage.ServConfEditPerspective", 
									 workbench.getActiveWorkbenchWindow());
			
			// Assumes the stored selection is structured and that its first element is an IEntity.
			final IEntity selectedEntity = getSelectedEntity();
			String entityName = selectedEntity.getEntityName();
			final String entityType = selectedEntity.getEntityType();
			
			// Removes one trailing asterisk, so "abc*" becomes "abc" and "abc**" becomes "abc*".
			if (entityName.endsWith("*"))
				entityName = entityName.substring(0, entityName.length() - 1);
			
			// Any entity type other than "service" or "package" causes no navigation.
			if ("service".equals(entityType))	{ 
				serConfViewMgr.getActiveServConfEditor().navigateToService(entityName);
			} 
			
			if ("package".equals(entityType)) {
				serConfViewMgr.getActiveServConfEditor().navigateToPackage(entityName);
			}
			
		} catch (WorkbenchException e) {
			EngagePlugin.log(Status.ERROR, e.getMessage(), e);
		}
	}

	private IEntity getSelectedEntity() {
		IStructuredSelection structuredSelection = (IStructuredSelection)selection;
		return (IEntity)structuredSelection.getFirstElement();
	}

	/**
	 * Keeps the latest selection for run to read.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

}
