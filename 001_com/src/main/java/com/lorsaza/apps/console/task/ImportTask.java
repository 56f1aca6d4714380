/*
 * Imports a file into a policy in a background job. An ImportUtil constant performs the import,
 * and performTask attaches the caller's job-change listener to an AbstractWorker and schedules it.
 * The worker's construct logs the start and builds an ImportTask, whose constructor runs the
 * import, marks the policy dirty on success and stores any exception. finished turns that
 * exception into an error text, puts it in the job's completion status, disposes any dialog and
 * reports the outcome by beep, log event and dialog.
 */
package com.lorsaza.apps.console.task;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.DssImporter;
import com.lorsaza.apps.engage.policy.DynamicSignaturesScript;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicyInconsistencyException;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.ui.PlatformUI;

/**
 * Imports a file into a policy in a background job.
 */
public class ImportTask extends AbstractTask {
    private static Category logcat = Category.getInstance(ImportTask.class);
    
    /**
     * Strategy for one kind of import: doImport loads the file into the policy, and getName is the
     * label used in the job name and messages.
     */
    private static abstract class ImportUtil {
    	public abstract void doImport(Connection con, Policy policy, File file)
        throws ImportExportException, FileNotFoundException, IOException;

		public abstract String getName();
    }
    
    public static final ImportUtil DSS = new ImportUtil() {
    	public void doImport(Connection con, Policy policy, File file) 
    		throws ImportExportException, FileNotFoundException, IOException {
		    DynamicSignaturesScript dss = new DynamicSignaturesScript(file.getAbsoluteFile());
		    // The first attempt passes forceRemove false. A PolicyInconsistencyException opens a
		    // confirm dialog naming the policy's current script, and a yes answer retries with
		    // forceRemove true, while declining ends the import normally. From the retry only
		    // PolicyInconsistencyException is wrapped; other exceptions from the first attempt are
		    // wrapped in a new ImportExportException.
		    try {
		    	importDssToPolicy(policy, dss, false);
			} catch (PolicyInconsistencyException e) {
				ResourceMessage resMsg = BaseDialog.getMessage("policy.dss.protocol_ref", policy.getDynamicSignatureScript().getName());
				try {					
					if (resMsg.showConfirmDialog() == JOptionPane.YES_OPTION) {
						importDssToPolicy(policy, dss, true);
					}
				} catch (PolicyInconsistencyException exc) {
					throw new ImportExportException(exc);
				}
			} catch (Exception e) {
				throw new ImportExportException(e);
			}
		    
		    // Reached after a successful import or a declined retry, and refreshes the active
		    // editor's policy view.
		    EngagePlugin.getDefault().getServConfViewManager().getActiveServConfEditor().refreshPolicyView();
    	}
    	
    	// Builds a fresh DssImporter for each attempt and marks the policy dirty only if the
    	// import returns without throwing.
    	private void importDssToPolicy(Policy policy, DynamicSignaturesScript dss, boolean forceRemove)
    		throws ImportExportException, PolicyInconsistencyException {
    		DssImporter importer = new DssImporter(policy);
    		importer.importDynamicSignatureScript(dss, forceRemove);
    		Policy.setDirty(policy, true);
    	}
    	
    	public String getName() {
    		return "signatures";
    	}
    };

    /**
     * Performs the given import in a background job, notifying the listener
     * of job changes.
     */
    public static void performTask(ImportUtil doit, File file,
        Connection con, Policy policy, IJobChangeListener listener) {
        AbstractWorker worker = createWorker(doit, file, con, policy);
        // The listener is added before the job is scheduled, so it cannot miss the job's later
        // change events.
        worker.addJobChangeListener(listener);
        worker.start();
    }
    
    private static AbstractWorker createWorker(final ImportUtil doit, final File file,
	        final Connection con, final Policy policy) 
	{
    	return new AbstractWorker("Importing "+doit.getName()) {
    		public Object construct() {
    	    	ImportTask.event(getMessage("file.import.start", new Object[]{doit.getName(), file.getName()}));
    	        return new ImportTask(doit, file, con, policy);
        	}               

	    	public void finished() {
	        	ImportTask importTask = (ImportTask) get();
	    	    Exception exception = importTask.getException();
	    	    String errorMsg = null;
	    	    ResourceMessage resMsg = null;
	    	    boolean failed = false;
	    	    if (exception == null) {
			    	ImportTask.event(getMessage("file.import.done", new Object[]{doit.getName(), file.getName()}));
	    	    } else {
	    	    	failed = true;
		        	if (exception instanceof FileNotFoundException) {
		        		resMsg = getMessage("file.notfound", file.getName());
		        		errorMsg = resMsg.format();
		        	} else if (exception instanceof ImportExportException) {
		        		// use the innermost cause that still has a message
		        		Throwable cause = exception;
		        		// Walks down the cause chain while the next cause has a message. For
		        		// example, an ImportExportException wrapping a
		        		// PolicyInconsistencyException that has text yields that text, while a
		        		// wrapped cause whose message is null stops the walk at the outer
		        		// exception.
		        		while (cause.getCause() != null && cause.getCause().getMessage() != null) 
		        			cause = cause.getCause();
						errorMsg = cause.getMessage() == null ? "" : cause.getMessage();
		    	    } else {
		    	    	errorMsg = exception.getMessage() == null ? "" : exception.getMessage();
		    	    }
		        	// This override does not call the base finished, so the job ends with an OK
		        	// status that carries the error text as its message, where job-change
		        	// listeners can read it.
		        	completionStatus = new Status(IStatus.OK, PlatformUI.PLUGIN_ID, 0, errorMsg, null);
	    	    }
	    	    
	    	    disposeDialog();

	    	    // A missing file is reported by the file-not-found message alone; its formatted
	    	    // text was already used as the status message above.
	    	    if (resMsg != null) {
	    	    	Toolkit.getDefaultToolkit().beep();
	    	    	event(resMsg);
	    	    	resMsg.showMessageDialog();	    	    	
	    	    } else if (errorMsg != null) {
	    	    	String msg = errorMsg;
	    			// Unlike the export dialog, wrapping here also needs the first newline to lie
	    			// past index 100. A 150-character text with no newline has indexOf -1 and is
	    			// shown unsplit. One with a newline at 120 and a space at 90 is split after
	    			// character 89.
	    			if (errorMsg.length() > 100 && errorMsg.indexOf('\n') > 100)	
	    			{
	    				int spaceIndex = errorMsg.lastIndexOf(" ", 100);
	    				if (spaceIndex != -1) {
	    					msg = errorMsg.substring(0, spaceIndex)+"\n "+errorMsg.substring(spaceIndex+1, errorMsg.length());
	    				}
	    			}
	    	    	Toolkit.getDefaultToolkit().beep();
			    	ImportTask.event(getMessage("file.import.failed", new Object[]{doit.getName(), file.getName()}));
	    	    	resMsg = getMessage("file.import.failed_msg",
					    new Object[]{doit.getName(), file.getName(), errorMsg != "" ? "\n ("+msg+")" : ""});
	    	    	resMsg.showMessageDialog();
	    	    } else if (failed) {
	    	    	Toolkit.getDefaultToolkit().beep();
			    	ImportTask.event(getMessage("file.import.failed", new Object[]{doit.getName(), file.getName()}));
			    	resMsg = getMessage("file.import.failed_msg",
					    new Object[]{doit.getName(), file.getName(), ""});
			    	resMsg.showMessageDialog();	    	    	
	    	    }
	    	}
    	};
    }
    
    /**
     * Runs the given import of the file into the policy.  Use
     * {@link #performTask(ImportUtil, File, Connection, Policy, IJobChangeListener)}
     * to perform this task in the background.
     *
     * @param file the file to import.
     */
    public ImportTask(final ImportUtil doit, File file, Connection con, Policy pro) {
        startWait();
        boolean done = false;
        
        try {
            // Marks the policy dirty for every ImportUtil once doImport returns. The final catch
            // of Exception records any other exception, so the constructor returns normally for
            // every Exception and finished reads it through getException.
            doit.doImport(con, pro, file);
            Policy.setDirty(pro, true);
            done = true;
        } catch (FileNotFoundException fnfe) {
            pro = null;
            logcat.error("File Not Found!!!", fnfe);
            exception = fnfe;
        } catch (ImportExportException iee) {
            pro = null;
            logcat.error("Import Failed!!!", iee);
            exception = iee;
        } catch (IOException e) {
            pro = null;
            exception = e;
            logcat.error(e.getMessage(), e);
        } catch (Exception otherExc) {
            pro = null;
            logcat.error("Import Failed!!!", otherExc);
            exception = otherExc;
        }
        stopWait(done);
    }
    
}
