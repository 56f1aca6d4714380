/*
 * Progress and cancellation callbacks: validators report sub-tasks to them, and the manager polls
 * them between validators to stop a run early.
 */
package com.lorsaza.apps.engage.policy.validate;

public interface IProgressMonitor {
	/**
	 * Unknown total work value (value is -1).
	 */
	public static final int UNKNOWN = -1;
	void beginTask(String task, int totalWork);
	void done();
	void internalWorked(double work);
	boolean isCanceled();
	void setCanceled(boolean flag);
	void setTaskName(String name);
	void subTask(String name);
	void worked(int work);
	
}
