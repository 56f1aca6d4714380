package com.lorsaza.apps.console.task;

import com.lorsaza.apps.console.BaseDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractWorker extends Job {
    private BaseDialog dialog = null;

    /**
     * Creates a user job with the given name.  When the job runs, the
     * <code>construct</code> method does the work, and the <code>finished</code>
     * method is called afterwards.
     */
    public AbstractWorker(String name) {
    	super(name);
    	// A user job, so the workbench shows progress for it; SHORT priority schedules it ahead of
    	// longer jobs.
    	setUser(true);
    	setPriority(Job.SHORT);
    }

    /**
     * The method called to do the work. Subclasses must override to provide the non-GUI
     * work.  Called from the worker thread.
     */
    public abstract Object construct();

    /**
     * Returns the value created by the <code>construct</code> method.
     */
    public Object get() {
    	return result;
    }

    /**
     * Sets the dialog associated with this worker.  The dialog, if
     * associated with an AbstractWorker, should be disable, and later disposed
     * (or re-enabled), depending on the nature of the failure (if any) in
     * construct() or finished().
     *
     * @param dialog The dialog associated with this worker.
     */
    public synchronized void setDialog(BaseDialog dialog) {
    	this.dialog = dialog;
    }

    /**
     * Starts the work.  So named to match the Swing SwingWorker lifecycle
     * defined methods.
     */
    public void start() {
    	schedule();
    }

    /**
     * Disposes dialog (if any).
     *
     * @see #setDialog(BaseDialog)
     */
    protected synchronized void disposeDialog() {
    	// Clears the reference after disposing, so a second call does nothing and the dialog is
    	// never disposed twice.
    	if (dialog != null) {
    		dialog.dispose();
    		dialog = null;
    	}
    }

    /**
     * Returns the associated dialog.
     *
     * @see #setDialog(BaseDialog)
     */
    protected BaseDialog getDialog() {
    	return dialog;
    }

    private Object result;
    
    /**
     * Starts as OK and is replaced only when finished decides the work failed; subclasses may
     * overwrite it before run returns.
     */
    protected IStatus completionStatus = Status.OK_STATUS;
    
    /**
     * Runs construct and finished on the job thread, in that order, so finished can inspect the
     * result; the returned status is whatever finished left in completionStatus.
     */
    protected IStatus run(IProgressMonitor monitor) {
        result = construct();
        finished();
        return completionStatus;
    }

    /**
     * Called on the worker thread after the <code>construct</code> method
     * has returned.
     */
    public void finished() {
        // Only a Task result is checked; any other result, including null, leaves the status at
        // OK.
        if (result instanceof Task) {
	    	Task resultTask = (Task) result;
	    	Exception e = resultTask.getException();
	    	if (e != null)
	    		completionStatus = new Status(IStatus.ERROR, PlatformUI.PLUGIN_ID, 0, e.getMessage(), e);
	    }
    }
}
