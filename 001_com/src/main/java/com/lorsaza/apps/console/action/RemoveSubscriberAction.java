/*
 * Removes the subscribers currently selected in the subscriber manager view. The class works both
 * as a JFace action with its own text and icon and as a command handler whose execute simply calls
 * run. Building the job captures the selection, the paging manager and the current page. The job
 * then asks for confirmation on the UI thread and removes each selected subscriber by name through
 * the session. It refreshes the same page and pushes the result to the table. An empty or null
 * selection shows an information dialog instead and ends the job with CANCEL.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.lorsaza.apps.console.sm.SmPagingManager;
import com.lorsaza.apps.console.sm.SmUtils;
import com.lorsaza.apps.console.sm.SubscriberList;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.management.framework.client.SessionObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;

public class RemoveSubscriberAction extends Action implements IHandler {
	private static final String REMOVE_SUBSCRIBERS=com.cisco.scasbb.client.ui.engage.Messages.getString("RemoveSubscriberAction.REMOVE_SUBSCRIBERS"); //$NON-NLS-1$
	private ImageDescriptor imageDescriptor = null;
	private SubscriberManagerView subscriberManagerView;

	public RemoveSubscriberAction() {
		super();
		// The view instance is looked up once, at construction, and later calls use this
		// reference.
		this.subscriberManagerView= SubscriberManagerView.getViewInstance();
	}

	@Override
	public void run() {
		Job removeSubscriberJob = new Job(REMOVE_SUBSCRIBERS) {
			private ArrayList<com.lorsaza.apps.console.sm.SubscriberData> selectedSubscribers;
			private SmPagingManager smPagingManager;
			private int currentPage;
			// Kept as a field rather than a local because the anonymous Runnable has to assign it
			// from the UI thread.
			private boolean confirmationStatus;
			{
				selectedSubscribers = subscriberManagerView.getSelectedSubscribers();
				smPagingManager = subscriberManagerView.getSmPagingManager();
				currentPage = smPagingManager.getCurrentPageNumber();
				confirmationStatus = false;
			}

			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (selectedSubscribers != null
							&& !selectedSubscribers.isEmpty()) {
						// The dialog must open on the display thread because the job runs in the
						// background, and syncExec makes the job wait for the answer.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								confirmationStatus = MessageDialog
										.openQuestion(
												subscriberManagerView.getShell(),
												REMOVE_SUBSCRIBERS,
												com.cisco.scasbb.client.ui.engage.Messages.getString("RemoveSubscriberAction.CONFIRMATION_MSG")
														+ Arrays
																.deepToString(selectedSubscribers
																		.toArray())
														+ " ?");
							}
						});
						// A declined confirmation returns CANCEL before anything is removed.
						if (confirmationStatus) {
						} else {
							return Status.CANCEL_STATUS;
						}
						SessionObject sessionObj = subscriberManagerView
								.getConnection().getSessionObject();
						Iterator<com.lorsaza.apps.console.sm.SubscriberData> iterator = selectedSubscribers
								.iterator();
						// Subscribers are removed one at a time, so an exception keeps the earlier
						// removals and skips the rest and the page refresh.
						while (iterator.hasNext()) {
							com.lorsaza.apps.console.sm.SubscriberData selectedSub = iterator.next();
							SmUtils.remove(sessionObj, selectedSub.getName());
						}
						// Refreshes the page that was current when the job was created, not page
						// 1.
						final SubscriberList subscriberList = smPagingManager
								.refreshPage(currentPage);
						// Clears the view's selection so that the removed entries are no longer
						// held as selected.
						subscriberManagerView.setSelectedSubscribers(null);
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								SubscriberManagerView.getViewInstance()
										.getTableViewer().setInput(
												subscriberList);
								SubscriberManagerView.getViewInstance()
										.getPagingPanel()
										.updatePageNumberLabel();
							}
						});
					} else {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								MessageDialog
										.openInformation(
												subscriberManagerView.getShell(),
												REMOVE_SUBSCRIBERS,
												com.cisco.scasbb.client.ui.engage.Messages.getString("RemoveSubscriberAction.INFO_MSG_SELECT_SUB"));
							}
						});
						return Status.CANCEL_STATUS;
					}
				} catch (Exception e) {
					// The error text starts with the job name, and the stack trace is also
					// printed, before the job ends with CANCEL.
					Engage.fireErrorNotification(this.getName()
							+ com.cisco.scasbb.client.ui.engage.Messages.getString("RemoveSubscriberAction.ERROR_MSG_FAILED") + e.getMessage());
					e.printStackTrace();
					return Status.CANCEL_STATUS;
					
				}
				// Only the removal path reaches this point, because the declined and
				// empty-selection paths return earlier.
				Engage.fireNotification(com.cisco.scasbb.client.ui.engage.Messages.getString("RemoveSubscriberAction.INFO_MSG_SUBS_REMOVED_SUCCESSFULLY"));
				return Status.OK_STATUS;

			}
		};
		removeSubscriberJob.schedule();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		// Created on the first call and reused afterwards.
		if (imageDescriptor == null) {
			imageDescriptor = SubscriberManagerView
					.createEngageImageDescriptor("remove.gif"); //$NON-NLS-1$
		}
		return imageDescriptor;
	}

	@Override
	public String getText() {
		return REMOVE_SUBSCRIBERS;
	}

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		run();
		return null;
	}


	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {

	}

}
