/*
 * Runs a policy validation as an Eclipse background job and keeps the resulting EMF Diagnostic for
 * callers to read afterwards. A caller gets an instance from createJob, sets the policy and
 * optionally an element, then hands it to the static schedule method. That method cancels any job
 * belonging to the shared family and queues this one. run passes the job's progress monitor to the
 * validator manager through an adapter and stores what validate returns.
 */
package com.cisco.scasbb.client.ui.emf;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.validate.ServiceConfigurationValidatorManager;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.Diagnostic;

public class PolicyVaildationJob extends Job {
	private static final Category logcat = Category.getInstance(PolicyVaildationJob.class);

	/**
	 * Identity token used as the job family; belongsTo compares against it by reference, which is
	 * how the cancel call in schedule finds earlier validation jobs.
	 */
	private static final Object POLICY_VALIDATION_JOB_FAMILY = new Object();
	/**
	 * Result of the last validate call to complete; stays null on a fresh job until a run gets
	 * past validate without an exception.
	 */
	private Diagnostic diagnostic;
	private Object policyElement;
	private Policy policy;
	
	/**
	 * Set only inside the static schedule method, so shouldSchedule tells whether the job was
	 * queued through that path.
	 */
	private boolean scheduleLock = false;

	/**
	 * Creates a new validation job.
	 * 
	 * @return PolicyVaildationJob
	 */
	public static PolicyVaildationJob createJob() {
		PolicyVaildationJob job = new PolicyVaildationJob();
		// DECORATE is the lowest Eclipse job priority, so validation waits behind other queued
		// work.
		job.setPriority(Job.DECORATE);
		return job;
	}
	
	public static void schedule(PolicyVaildationJob job) {
		// Holding the family lock makes the cancel and the new schedule one step, so two
		// concurrent callers cannot both leave a fresh job running; the later one cancels the
		// earlier.
		synchronized (POLICY_VALIDATION_JOB_FAMILY) {
			// Cancel any existing validation job before scheduling the new one;
			// a shared object is used as the job family.
			Job.getJobManager().cancel(POLICY_VALIDATION_JOB_FAMILY);

			job.scheduleLock = true;
			job.schedule();
		}
	}

	/**
	 * Creates a new service configuration validation job.
	 * 
	 */
	private PolicyVaildationJob() {
		super("Service Configuration Validation"); //$NON-NLS-1$
	}

	public IStatus run(IProgressMonitor monitor) {
		try {
			
			// getPolicyElement falls back to the policy when no element is set, so the policy is
			// validated as a whole by default.
			diagnostic = ServiceConfigurationValidatorManager.INSTANCE.validate(
					getPolicy(), getPolicyElement(), createProgressMonitorAdaptor(monitor));
		} catch (Exception e) {
			// On any exception the run ends with a status carrying the exception, and the
			// diagnostic keeps whatever it held before this run.
			logcat.error("Exception thrown during validation.", e);
			return new Status(
					IStatus.OK, "com.cisco.scasbb.backend.classification.ui", 
					IStatus.ERROR, "Service Validation Failed", e);
		}
		// A cancel noticed after validate returns still reports CANCEL_STATUS, although the
		// diagnostic has already been stored.
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;

		return Status.OK_STATUS;
	}

	/**
	 * Wraps the Eclipse monitor in the validator's own monitor interface, forwarding every call
	 * unchanged so progress reports and cancel checks from the validator act on the job's monitor.
	 */
	private com.lorsaza.apps.engage.policy.validate.IProgressMonitor createProgressMonitorAdaptor(
			final IProgressMonitor monitor) {
		com.lorsaza.apps.engage.policy.validate.IProgressMonitor adapter = new com.lorsaza.apps.engage.policy.validate.IProgressMonitor() {

			public void beginTask(String name, int totalWork) {
				monitor.beginTask(name, totalWork);
			}

			public void done() {
				monitor.done();
			}

			public void internalWorked(double work) {
				monitor.internalWorked(work);
			}

			public boolean isCanceled() {
				return monitor.isCanceled();
			}

			public void setCanceled(boolean value) {
				monitor.setCanceled(value);				
			}

			public void setTaskName(String name) {
				monitor.setTaskName(name);
			}

			public void subTask(String name) {
				monitor.subTask(name);
			}

			public void worked(int work) {
				monitor.worked(work);
			}};
		return adapter;
	}

	public Diagnostic getDiagnostic() {
		return diagnostic;
	}

	/**
	 * @return the policy element, or the policy if none is set
	 */
	public Object getPolicyElement() {
		return policyElement == null ? getPolicy() : policyElement; 
	}

	/**
	 * @param policyElement the policyElement to set
	 */
	public void setPolicyElement(Object policyElement) {
		this.policyElement = policyElement;
	}

	/**
	 * @return the policy
	 */
	private Policy getPolicy() {
		return policy;
	}

	/**
	 * @param policy the policy to set
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	/**
	 * @return the scheduleLock
	 */
	public boolean shouldSchedule() {
		return scheduleLock;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
	 */
	public boolean belongsTo(Object family) {
		if (family == POLICY_VALIDATION_JOB_FAMILY) {
			return true;
		}
		return false;
	}
	
}
