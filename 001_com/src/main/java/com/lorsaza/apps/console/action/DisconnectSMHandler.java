/*
 * Eclipse command handler that logs out of the subscriber manager view's connection in a
 * background job. Afterwards it resets the view's connection on the UI thread. It does nothing
 * when there is no view or no connection. It reports itself always enabled and handled, and it
 * ignores handler listeners.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.engage.Messages;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.lorsaza.apps.engage.Engage;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Disconnects from the SM in a background job.
 * 
 */
public class DisconnectSMHandler implements IHandler {

	public void addHandlerListener(IHandlerListener handlerListener) {}

	public void dispose() {}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		final SubscriberManagerView _instance = SubscriberManagerView.getViewInstance();
		// Without a view or a connection there is nothing to log out, so no job is scheduled.
		if( _instance == null || _instance.getConnection() == null )
			return null;
		
		Job disconnectJob = new Job(Messages.getString("SubscriberManagerView.JOB_NAME_DISCONNECT_FROM_SM")) { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				// UNKNOWN gives an indeterminate progress display, since logout reports no steps.
				monitor.beginTask(this.getName(), IProgressMonitor.UNKNOWN);
				
				// Runs on the job's thread, so the UI is not held up while logout completes.
				Engage.logout(_instance.getConnection());
						
				// syncExec makes the job wait until the view is reset on the display thread, so
				// the job finishes only after the view shows the disconnection.
				Display.getDefault().syncExec(new Runnable(){
					public void run() {
						SubscriberManagerView.initConnection(null,
								Messages.getString("SubscriberManagerView.SM_VIEW_TITLE"), null); //$NON-NLS-1$
					}
				});
				return Status.OK_STATUS;
			}
		};
		disconnectJob.schedule();
		// Returns right after scheduling, before the job runs; the handler result is always null.
		return null;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {

	}
}
