/*
 * Filters the subscriber table by the text in the view's filter box. On the calling thread, it
 * first checks that a filter category is chosen. It then schedules a background user job that
 * resets the paging manager, loads the subscribers matching the filter, and takes the first page.
 * That page is pushed into the table viewer and page label on the UI thread. Start, success and
 * failure are each reported as notifications.
 */
package com.lorsaza.apps.console.action;

import com.cisco.scasbb.client.ui.engage.Messages;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.lorsaza.apps.console.sm.SmPagingManager;
import com.lorsaza.apps.console.sm.SubscriberList;
import com.lorsaza.apps.engage.Engage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;

public class FilterSubscribersAction extends Action {
	
	private static final String FILTER_SUBSCRIBERS = Messages.getString("FilterSubscribersAction.FILTER_SUBSCRIBERS"); //$NON-NLS-1$
	private ImageDescriptor imageDescriptor = null;
	
	@Override
    public void run() {
		final SubscriberManagerView subscriberManagerView = SubscriberManagerView.getViewInstance();
		final SmPagingManager smPagingManager = subscriberManagerView.getSmPagingManager();
    	String filterValue = subscriberManagerView.getFilterBox().getText();
    	// Copied into a final local so the anonymous job can capture it.
    	final String filterStr = filterValue;
    	
    	// The filter type is compared with the enum constant's name. When it is None, the user is
    	// told to choose a category, focus moves to the category combo, and no job is scheduled.
    	if(smPagingManager.getFilterType().equals(SmPagingManager.FilterTypes.None.name())) {
    		MessageDialog.openInformation(subscriberManagerView.getShell(), 
    										FILTER_SUBSCRIBERS, 
    										Messages.getString("FilterSubscribersAction.SELECT_SUB_INFO_MSG"));   //$NON-NLS-1$
    		subscriberManagerView.getFilterCategories().getCombo().setFocus();
    		return;
    	}
    	
    	Job filterSubscribers = new Job(FILTER_SUBSCRIBERS) {

			/* (non-Javadoc)
			 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
			 */
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Engage.fireNotification(FILTER_SUBSCRIBERS);
				// IProgressMonitor.UNKNOWN gives an indeterminate progress bar.
				monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
				try {
					// The manager is reset, then loaded with the filter string, and only then
					// asked for page 1, so the table always starts on the first page of the
					// filtered result.
					smPagingManager.reset();
					smPagingManager.initSubscribers(filterStr);
					final SubscriberList subscriberList = smPagingManager.getSubscribersInPage(1);
					// syncExec runs the viewer update on the UI thread and blocks the job until it
					// finishes, so the success notification fires only after the table has been
					// updated.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							subscriberManagerView.getTableViewer().setInput(subscriberList);
							subscriberManagerView.getPagingPanel().updatePageNumberLabel();
						}
					});
				
					Engage.fireNotification(Messages.getString("FilterSubscribersAction.INFO_MSG_SUBSCRIBER_FILTERED_SUCCESSFULLY")); //$NON-NLS-1$
				} catch (Exception e) {
					// Any exception ends the job with CANCEL_STATUS after an error notification
					// that appends the exception message. If the failure happens before syncExec,
					// the table keeps its previous input.
					Engage.fireErrorNotification(Messages.getString("FilterSubscribersAction.ERROR_MSG_FILTRATION_FAILED") + e.getMessage()); //$NON-NLS-1$
					e.printStackTrace();
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		filterSubscribers.setUser(true);
		filterSubscribers.schedule();
    }
	
	public ImageDescriptor getImageDescriptor() {
    	if (imageDescriptor == null) {
	        // The descriptor is created on the first request and cached in the field.
	        imageDescriptor = SubscriberManagerView.createEngageImageDescriptor("find.gif"); //$NON-NLS-1$
    	}
    	return imageDescriptor;
    }

	public String getText() {	
    	return FILTER_SUBSCRIBERS;
    }
}
