/*
 * Builds JMX notifications for scheduler task events, where an int code from the TASK_ constants
 * selects the type string from TYPES and each instance records a task name and its creation time.
 */
package com.lorsaza.management.framework.agent;

import java.util.Date;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

public class SchedulerMBeanNotification extends Notification {

	private static final long serialVersionUID = -4861200535299546300L;

    public static final int TASK_ADDED  = 0;
    public static final int TASK_REMOVED  = 1;
    public static final int TASK_RUN_SUCCESSFULLY  = 2;
    public static final int TASK_RUN_AND_FAILED   = 3;

    /**
     * Order must match the TASK_ codes, since the constructor indexes this array by code.
     */
    public static final String TYPES[] = new String[]{
    	"Scheduler.task.added",
    	"Scheduler.task.removed",
    	"Scheduler.run.success",
    	"Scheduler.run.fail",
    };

    private String taskName;
    private Date eventDate = new Date();

    public SchedulerMBeanNotification(int type, String taskName, SchedulerMBean mbean, String message) {
		 // Type must be 0 to 3 or indexing throws; each instance takes the next value of the
		 // shared static counter, starting at 0.
		 super(TYPES[type], mbean, sequenceNumber++, message);
		 this.taskName = taskName;
	 }

    public String getTaskName() {
		return taskName;
	}

    public Date getEventDate() {
		return eventDate;
	}

    /**
     * Advertises all four type strings for the MBean metadata.
     */
    public static MBeanNotificationInfo getNotificationInfo(){
		return new MBeanNotificationInfo(TYPES,
				"com.lorsaza.management.framework.agent.SchedulerMBeanNotification",
				"Scheduler related events notification"
				);
	}

	private static long sequenceNumber = 0L;
}
