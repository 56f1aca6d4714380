/*
 * Removes every subscriber after the user confirms, then shows page 1 of the subscriber table
 * again. The command handler takes the connection and the paging manager from the shared
 * subscriber manager view. It hands the removal and the paging work to a background job. Only the
 * table input and the page label are updated on the display thread. The job ends by firing either
 * a success notification or an error notification.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.lorsaza.apps.console.sm.SmPagingManager;
import com.lorsaza.apps.console.sm.SmUtils;
import com.lorsaza.apps.console.sm.SubscriberList;
import com.lorsaza.apps.engage.Engage;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;

public class RemoveAllSubscribersHandler implements IHandler {

	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// openQuestion blocks until the user answers and returns false on No or close, in which
		// case no job is scheduled.
		boolean answer=MessageDialog
				.openQuestion(HandlerUtil.getActiveShell(event),
				com.cisco.scasbb.client.ui.engage.Messages.getString("RemoveAllSubscribersHandler.REMOVE_ALL_WARN"), 
				com.cisco.scasbb.client.ui.engage.Messages.getString("RemoveAllSubscribersHandler.WARN_MSG"));	      
		if(answer){
			// Captured as finals before the job is built so that the anonymous job can reach the
			// same view and paging manager.
			final SubscriberManagerView smView = SubscriberManagerView.getViewInstance();
			final SmPagingManager smPagingManager=smView.getSmPagingManager();
			Job removeAllSubscribersJob=new Job(com.cisco.scasbb.client.ui.engage.Messages.getString("RemoveAllSubscribersHandler.REMOVE_ALL_SUBSCRIBERS")){
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						SmUtils.removeAll(smView.getConnection().getSessionObject());
						// The paging manager is reloaded after the removal and the view goes back
						// to page 1, because every subscriber has just been removed.
						smPagingManager.reload();
						final SubscriberList subscriberList= smPagingManager.refreshPage(1);
						// syncExec runs the widget updates on the UI thread and waits for them, so
						// the success notification follows the table update.
						Display.getDefault().syncExec(new Runnable() {
					         public void run() {
					            smView.getTableViewer().setInput(subscriberList);
					            smView.getPagingPanel().updatePageNumberLabel();
					         }
					      });
						
						Engage.fireNotification(com.cisco.scasbb.client.ui.engage.Messages.getString("RemoveAllSubscribersHandler.OK_MSG"));
						
					} catch (Exception e) {
						Engage.fireErrorNotification(com.cisco.scasbb.client.ui.engage.Messages.getString("RemoveAllSubscribersHandler.ERROR_MSG")+e.getMessage());
						// Any failure, whether in the removal or in the refresh, ends the job with
						// CANCEL rather than an error status, after the error notification.
						return Status.CANCEL_STATUS;
					}
					return Status.OK_STATUS;
				}
				
			};
			// Marks the job as started by the user, so the platform shows its progress to the
			// user.
			removeAllSubscribersJob.setUser(true);
			removeAllSubscribersJob.schedule();
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isHandled() {
		return true;
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {

	}

}
