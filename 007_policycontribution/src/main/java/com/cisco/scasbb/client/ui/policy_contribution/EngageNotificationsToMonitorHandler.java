/*
 * Forwards notifications to an Eclipse progress monitor. Each notification whose source equals the
 * filter, or every one when the filter is null, advances the monitor by one unit and shows its
 * text as the subtask. The update is queued with asyncExec on the workbench display, so it runs
 * later on the UI thread, not on the notifying thread.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.NotificationListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PlatformUI;

public final class EngageNotificationsToMonitorHandler implements
        NotificationListener
{
    private final IProgressMonitor monitor;
	private Object notifSourceFilter;

    EngageNotificationsToMonitorHandler(IProgressMonitor monitor,
                                        Object notifSourceFilter)
    {
        this.monitor = monitor;
		this.notifSourceFilter = notifSourceFilter;
    }

    public byte getNotificationLevel()
    {
        return 0;
    }

    public void handleNotification(final Notification notification)
    {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
        {
            public void run()
            {
	            // equals is called on the filter, so a null notification source just fails the
	            // match.
	            if (notifSourceFilter == null || notifSourceFilter.equals(notification.getSource()))
	            {
		            monitor.worked(1);
		            monitor.subTask(notification.getNotification());
	            }
            }
        });
    }

    public boolean isEqual(Object obj)
    {
        // equals is not overridden here, so this compares identity.
        return this.equals(obj);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
	public String toString()
    {
        return super.toString();
    }

}
