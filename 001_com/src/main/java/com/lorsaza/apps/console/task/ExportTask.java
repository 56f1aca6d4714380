/*
 * Exports one part of a policy to a file in a background job. Each ExportUtil constant supplies
 * the write routine and a display name. performTask hands one of them to an AbstractWorker, whose
 * construct logs the start, sets the static ioBusy flag and builds an ExportTask; that constructor
 * does the export and stores any exception. finished then clears ioBusy and either logs completion
 * or beeps, logs and shows a failure dialog containing the message.
 */
package com.lorsaza.apps.console.task;

import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Category;

/**
 * Exports parts of a policy to a file in a background job.
 */
public class ExportTask extends AbstractTask {
    private static Category logcat = Category.getInstance(ExportTask.class);
    
    /**
     * Strategy for one kind of export: doExport writes the chosen data from the policy to the
     * file, and getName gives the label used in log and dialog messages.
     */
    private static abstract class ExportUtil {
    	public abstract void doExport(Connection con, Policy policy, File file)
        throws ImportExportException, FileNotFoundException, IOException;

		public abstract String getName();
    }
    
    /**
     * Writes the policy's services through a buffered stream opened on the file, so an existing
     * file is overwritten.
     */
    public static final ExportUtil SERVICES = new ExportUtil() {
    	public void doExport(Connection con, Policy policy, File file) 
    		throws ImportExportException, FileNotFoundException, IOException {
			OutputStream outStream =
			    new BufferedOutputStream(
					new FileOutputStream(file));
			ImportExportUtils.saveServices(policy, outStream);
			outStream.close();
    	}
    	
    	public String getName() {
    		return "Services";
    	}
    };

    /**
     * Same stream handling as SERVICES, but writes only the protocols taken from the policy's
     * protocol list.
     */
    public static final ExportUtil PROTOCOLS = new ExportUtil() {
    	public void doExport(Connection con, Policy policy, File file) 
    	throws ImportExportException, FileNotFoundException, IOException {
			OutputStream outStream =
			    new BufferedOutputStream(
					new FileOutputStream(file));
			ImportExportUtils.saveProtocols(policy.getProtocolList().getProtocols(), outStream);
			outStream.close();
    	}
    	
    	public String getName() {
    		return "Protocols";
    	}
    };

    public static final ExportUtil PACKAGES = new ExportUtil() {
    	public void doExport(Connection con, Policy policy, File file) 
        	throws ImportExportException, FileNotFoundException, IOException {
			// For a path containing .csv, cuts at the last occurrence and appends _rules.csv, so
			// /tmp/p.csv becomes /tmp/p_rules.csv; paths without .csv are left as they are.
			String fileName = file.getPath();
			int csvIndex = -1;
			if ((csvIndex = fileName.lastIndexOf(".csv")) != -1) {
				fileName = fileName.substring(0 , csvIndex);
				fileName = new StringBuilder().append(fileName).append("_rules.csv").toString();		
			}
    	}
    	
    	public String getName() {
    		return "Packages";
    	}
    };

    public static final ExportUtil LISTS = new ExportUtil() {
    	public void doExport(Connection con, Policy policy, File file) 
    	throws ImportExportException, FileNotFoundException, IOException {
    	}
    	
    	public String getName() {
    		return "Lists";
    	}
    };

    /**
     * Performs the given export in a background job.
     */
    public static void performTask(ExportUtil doit, File file,
        Connection con, Policy policy) {
        createWorker(doit, file, con, policy).start();
    }
    
    private static AbstractWorker createWorker(final ExportUtil doit, final File file,
	        final Connection con, final Policy policy) 
	{
    	return new AbstractWorker("Exporting") {
    		public Object construct() {
    	    	ExportTask.event(getMessage("file.export.start", new Object[]{doit.getName(), file.getName()}));
    	    	// Set before the ExportTask constructor runs the export and cleared in finished,
    	    	// so isIOBusy reports true while the write is in progress.
    	    	setIOBusy(true);
    	        return new ExportTask(doit, file, con, policy);
        	}               

	    	public void finished() {
	    		setIOBusy(false);

	        	ExportTask exportTask = (ExportTask) get();
	    	    Exception exception = exportTask.getException();
	    	    String errorMsg = null;
	    	    if (exception == null) {
			    	ExportTask.event(getMessage("file.export.done", new Object[]{doit.getName(), file.getName()}));
	    	    } else if (exception instanceof ImportExportException) {
				// A null message becomes an empty string, which is still non-null and so still
				// leads to the failure dialog below.
				errorMsg = exception.getMessage() == null ? "" : exception.getMessage();
	    	    } else {
	    		errorMsg = exception.getMessage() == null ? "" : exception.getMessage();
	    	    }

	    	    ResourceMessage resMsg = null;
	    	    if (errorMsg != null) {
	    	    	String msg = errorMsg;
	    			// Messages over 100 characters are split at the last space at or before index
	    			// 100, and that space is replaced by a newline and a space. For example, a
	    			// 150-character text whose last such space is at 95 becomes characters 0-94,
	    			// the break, then 96 onward. If there is no space in that range, the text is
	    			// kept whole.
	    			if (errorMsg.length() > 100) {
	    				int spaceIndex = errorMsg.lastIndexOf(" ", 100);
	    				if (spaceIndex != -1) {
	    					msg = errorMsg.substring(0, spaceIndex)+"\n "+errorMsg.substring(spaceIndex+1, errorMsg.length());
	    				}
	    			}
	    	    	Toolkit.getDefaultToolkit().beep();
			    	event(getMessage("file.export.failed", new Object[]{doit.getName(), file.getName()}));
	    	    	// The third argument adds the possibly split text in parentheses on a new line
	    	    	// after the file and export names.
	    	    	resMsg = getMessage("file.export.failed_msg",
					    new Object[]{doit.getName(), file.getName(), errorMsg != "" ? "\n ("+msg+")" : ""});
	    	    	resMsg.showMessageDialog();
	    	    } 
	    	}
    	};
    }
    
    /**
     * The member is busy variable.
     */
    private static boolean ioBusy = false;

    /**
     * Runs the given export of the policy to the file.  Use
     * {@link #performTask(ExportUtil, File, Connection, Policy)} to perform
     * this task in the background.
     *
     * @param file the file to export to.
     */
    public ExportTask(final ExportUtil doit, File file, Connection con, Policy pro) {
        startWait();
        boolean done = false;
        
        try {
            // Resolves the path first; an IOException from this step goes to the IOException
            // branch like a failed write, and doExport is not called.
            file = file.getCanonicalFile();
            doit.doExport(con, pro, file);
            done = true;
        } catch (FileNotFoundException fnfe) {
            pro = null;
            logcat.error("File Not Found!!!", fnfe);
            exception = fnfe;
        } catch (ImportExportException iee) {
            pro = null;
            logcat.error("Export Failed!!!", iee);
            exception = iee;
        } catch (IOException e) {
            pro = null;
            exception = e;
            logcat.error(e.getMessage(), e);
        }
        // Runs after every handled exception, with done true only when doExport returned normally.
        stopWait(done);
    }
    
	/**
	 * Access method for the is busy property.
	 * 
	 * @return the current value of the is busy property.
	 */
	public static boolean isIOBusy() {
		return ioBusy;
	}
	
	/**
	 * Sets the importer is busy property.
	 * @param isBusy the new value of ioBusy
	 */
	public static void setIOBusy(boolean isBusy) {
		/* set the  value if isBusy is not equal to ioBusy */
		if (ioBusy != isBusy) {
			ioBusy = isBusy;
		}
	}
}
