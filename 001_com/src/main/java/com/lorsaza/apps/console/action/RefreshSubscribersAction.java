/*
 * Re-reads the paging manager's current bulk of subscribers in a background user job and shows the
 * result in the subscriber manager table. The paging manager, paging panel and current bulk number
 * are captured when run is called. The job fetches the bulk, then sets the table input and page
 * label on the UI thread. It reports start, success or failure as notifications.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.engage.Messages;
import com.cisco.scasbb.client.ui.engage.PagingPanel;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.lorsaza.apps.console.sm.SmPagingManager;
import com.lorsaza.apps.console.sm.SubscriberList;
import com.lorsaza.apps.engage.Engage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;

public class RefreshSubscribersAction extends Action {
	
	private static final String REFRESH_SUBSCRIBERS = Messages.getString("RefreshSubscribersAction.REFRESH_SUBSCRIBERS"); //$NON-NLS-1$
	private ImageDescriptor imageDescriptor = null;
	
	@Override
    public void run() {
		final SmPagingManager smPagingManager = SubscriberManagerView.getViewInstance().getSmPagingManager();
		final PagingPanel panel = SubscriberManagerView.getViewInstance().getPagingPanel();
		// The bulk number is read before the job is scheduled, so the job refreshes the bulk that
		// was current when the user acted.
		final int bulkNumber = smPagingManager.getCurrentBulkNumber();
		Job refreshSubscribers = new Job(REFRESH_SUBSCRIBERS) {
    		@Override
    		protected IStatus run(IProgressMonitor monitor) {
    			try {
    				Engage.fireNotification(REFRESH_SUBSCRIBERS);
    				// IProgressMonitor.UNKNOWN gives an indeterminate progress bar.
    				monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
    				final SubscriberList subscriberList = smPagingManager.refreshCurrentBulk(bulkNumber);
    				// syncExec applies the update on the UI thread and waits for it. The table
    				// viewer is fetched from the view singleton at that moment rather than
    				// captured in advance.
    				Display.getDefault().syncExec(new Runnable() {
    					public void run() {
    						SubscriberManagerView.getViewInstance().getTableViewer().setInput(subscriberList);
    						panel.updatePageNumberLabel();
    					}
    				});
					
				} catch (Exception e) {
					// A failure returns CANCEL_STATUS before the success notification is reached,
					// so only one of the two messages fires.
					Engage.fireErrorNotification(getName() + Messages.getString("RefreshSubscribersAction.ERROR_MSG_FAILED") + e.getMessage()); //$NON-NLS-1$
					return Status.CANCEL_STATUS;
				}
    			Engage.fireNotification(Messages.getString("RefreshSubscribersAction.INFO_MSG_REFRESHED_SUB")); //$NON-NLS-1$
    			return Status.OK_STATUS;
    		}
    	};
    	refreshSubscribers.setUser(true);
    	refreshSubscribers.schedule();
    }
	
	public ImageDescriptor getImageDescriptor() {
    	if (imageDescriptor == null) {
	        // The descriptor is created on the first request and cached in the field.
	        imageDescriptor = SubscriberManagerView.createEngageImageDescriptor("refresh.gif"); //$NON-NLS-1$
    	}
    	return imageDescriptor;
    }

	public String getText() {	
    	return REFRESH_SUBSCRIBERS;
    }
}
