/*
 * Runs one SchedulerTask against an MBean server and listener. The run is skipped with an error
 * log when the task is already marked running, and any Throwable from the task is logged rather
 * than passed on.
 */
package com.lorsaza.management.framework.agent;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

class TaskExecutor implements Runnable
{
	
	public TaskExecutor(SchedulerTask task, MBeanServer server, SchedulerEventListener listener ) 
	{
		this.task = task;
		this.server = server;
		this.listener = listener;
	}
	
	public void run()
	{
		if(task.currentlyRunning)
		{
			logcat.error("Task " + task.getName() + " was not executed for it is currently running");
			return;
		}
		
		task.currentlyRunning = true;
		try 
		{
			task.executeTask(server, listener);
		} 
		catch (Throwable t)
		{
			logcat.error("Task "+ task.getName() + " failed ", t);
		} 
		finally
		{
			// Cleared in finally so that a failed run does not block later runs.
			task.currentlyRunning = false;
		}
	}
	
	
	private SchedulerTask task;
	private MBeanServer server;
	private SchedulerEventListener listener;
	
	private static Logger logcat = Logger.getLogger(TaskExecutor.class);
}
