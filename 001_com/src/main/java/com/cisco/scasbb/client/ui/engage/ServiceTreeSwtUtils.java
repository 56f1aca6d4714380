/*
 * Shows modal SWT tree dialogs over a Policy so that AWT/Swing code can pick a node, either a
 * Service target for a move or any element from a search. Each show method resets its static
 * result field and gets the SWT shell for the AWT parent. It then pushes a PoppableEventQueue onto
 * the AWT system queue and opens the dialog on the SWT display thread through syncExec. Finally it
 * pops the queue and returns the chosen TreeNode, or null when the dialog did not end with OK. The
 * move dialog is built by createClassifTreeSelectionDialog with a filter that keeps only Service
 * nodes, while the search dialog has no filter.
 */
package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

import java.awt.Component;
import java.awt.Toolkit;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

/**
 * Utils for showing a SWT selection dialog for selecting Services from the
 * service tree
 * 
 * 
 */
public class ServiceTreeSwtUtils {
	/**
	 * Carries the move dialog's choice out of the SWT Runnable; it is written on the display
	 * thread and read only after syncExec has returned.
	 */
	private static TreeNode moveTargetServiceName;

	/**
	 * Same hand-off as the move result, but for the search dialog.
	 */
	private static TreeNode searchResult;

	public static ViewerFilter createServiceOnlyFilter() {
		ViewerFilter serviceOnlyFilter = new ViewerFilter() {
			// Casts every element to TreeNode and keeps a node only if its value is a Service, so
			// non-Service nodes cannot be picked.
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				// Only show Service objects in the dialog
				return (((TreeNode) element).getValue() instanceof Service);
			}
		};
		return serviceOnlyFilter;
	}

	public static FilteredTreeSelectionDialog createServiceTreeSelectionDialog(
			Shell shell, String title, String message, Policy policy,
			Service defaultSelectedServiceName) {
		ViewerFilter serviceOnlyFilter = createServiceOnlyFilter();
		FilteredTreeSelectionDialog moveServiceTreeDialog = createClassifTreeSelectionDialog(
				shell, title, message, policy, defaultSelectedServiceName,
				serviceOnlyFilter);
		return moveServiceTreeDialog;
	}

	/**
	 * The cast to Service relies on the dialog having been built with the service-only filter, so
	 * the first result's value is a Service.
	 */
	public static Service getSelectedService(
			FilteredTreeSelectionDialog moveServiceTreeDialog) {
		TreeNode firstResult = (TreeNode) moveServiceTreeDialog.getFirstResult();
		return (Service) firstResult.getValue();
	}

	public static TreeNode showMoveSvcElemDialog(final Component parentComponent, final Service defaultSelectedServiceName,
			Policy policy) {
		// Reset first so that a cancelled dialog returns null rather than an earlier call's
		// choice.
		moveTargetServiceName = null;
		final Shell shell = EmbeddedPanel.getSwtShell(parentComponent);
		final FilteredTreeSelectionDialog moveServiceTreeDialog = ServiceTreeSwtUtils
				.createServiceTreeSelectionDialog(shell,
						"Move Service Element",
						"Move the selected Service Element to the Service:",
						policy, defaultSelectedServiceName);
		// The queue stays pushed for as long as the dialog is open and is popped only after
		// syncExec returns.
		final PoppableEventQueue eventQueue = new PoppableEventQueue();
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
		// syncExec blocks the caller until the Runnable finishes on the display thread, so the
		// field is set before it is returned.
		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				int result = moveServiceTreeDialog.open();
				if (result == Dialog.OK) {
					moveTargetServiceName = (TreeNode) moveServiceTreeDialog.getFirstResult();
				}
			}
		});

		eventQueue.pop();
		return moveTargetServiceName;
	}

	public static TreeNode showSearchDialog(Component parentComponent,
			Service defaultSelectedService, Policy policy) {
		// Cleared so that Cancel or a closed window yields null.
		searchResult = null;
		Shell shell = EmbeddedPanel.getSwtShell(parentComponent);
		final FilteredTreeSelectionDialog searchClassificationTreeDialog = new FilteredTreeSelectionDialog(
				shell);
		searchClassificationTreeDialog
				.setMessage("Type text to filter classification elements (? = any character, * = any string):");
		searchClassificationTreeDialog.setTitle("Search Classification Settings");
		searchClassificationTreeDialog.setSize(120, 24);
		searchClassificationTreeDialog.setInput(policy);
		searchClassificationTreeDialog.setAllowMultiple(false);
		searchClassificationTreeDialog
				.setInitialSelectionValue(defaultSelectedService);
		final PoppableEventQueue eventQueue = new PoppableEventQueue();
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(eventQueue);
		shell.getDisplay().syncExec(new Runnable() {

			public void run() {
				int result = searchClassificationTreeDialog.open();
				if (result == Dialog.OK) {
					searchResult = (TreeNode) searchClassificationTreeDialog.getFirstResult();
				}
			}
		});

		eventQueue.pop();
		return searchResult;
	}

	/**
	 * Builds a single-selection dialog over the policy, adds the given filter, and preselects the
	 * default service.
	 */
	private static FilteredTreeSelectionDialog createClassifTreeSelectionDialog(
			Shell shell, String title, String message, Policy policy,
			Service defaultSelectedService, ViewerFilter viewerFilter) {
		FilteredTreeSelectionDialog moveServiceTreeDialog = new FilteredTreeSelectionDialog(
				shell);
		moveServiceTreeDialog.setMessage(message);
		moveServiceTreeDialog.setTitle(title);
		moveServiceTreeDialog.setInput(policy);
		moveServiceTreeDialog.setAllowMultiple(false);
		moveServiceTreeDialog.addFilter(viewerFilter);
		moveServiceTreeDialog.setInitialSelectionValue(defaultSelectedService);
		return moveServiceTreeDialog;
	}
}
