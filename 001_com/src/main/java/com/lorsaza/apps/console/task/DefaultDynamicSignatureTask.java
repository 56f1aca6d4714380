/*
 * Sets a dynamic signature script file as the default in a background job. performTask wraps the
 * file in an AbstractWorker whose construct builds a DefaultDynamicSignatureTask, and the
 * constructor runs the operation at once, storing any exception instead of throwing it. The
 * worker's finished then reads that exception back from the task and reports success as a log
 * event, or failure as a beep, a log event and a message dialog.
 */
package com.lorsaza.apps.console.task;

import com.lorsaza.apps.servconf.DefaultDynamicSignatureOperation;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;

import org.apache.log4j.Category;

public class DefaultDynamicSignatureTask extends AbstractTask {
	/**
	 * Shared lock for construct, so only one default-signature operation runs at a time among the
	 * workers created here.
	 */
	private static Object monitor = new Object();
    private static Category logcat = Category.getInstance(DefaultDynamicSignatureTask.class);
    
    public static void performTask(final File file) {
        createWorker(file).start();
    }

    public static void performTask(final String fileName) {
    	performTask(new File(fileName));
    }
    
    private static AbstractWorker createWorker(final File file) {
    	return new AbstractWorker("Setting Default Signature") {
    		public Object construct() {
		        synchronized (DefaultDynamicSignatureTask.monitor) {
		            return new DefaultDynamicSignatureTask(file);
		        }
    		}
            
        	public void finished() {
        		disposeDialog();
        		
        		// get() returns the task built by construct; because the constructor catches every
        		// Exception, failures arrive here through getException rather than being thrown.
        		DefaultDynamicSignatureTask task = (DefaultDynamicSignatureTask) get();
		        Exception exception = task.getException();
		        String errorMsg = null;
		        ResourceMessage resMsg = null;
		        boolean failed = false;
		        if (exception == null) {
			        event(new ResourceMessage("Setting default DSS succeeded"));
		        } else {
		        	failed = true;
		        	// A missing file gets its own message naming the absolute path; any other
		        	// exception supplies its message text.
		        	if (exception instanceof FileNotFoundException) {
		        		resMsg = getMessage("file.notfound", file.getAbsolutePath());
		        	} else {
		        		errorMsg = exception.getMessage();
		        	}
		        }
		
		        if (resMsg != null) {
		            Toolkit.getDefaultToolkit().beep();
		        	event(resMsg);
		            resMsg.showMessageDialog();
		        } else if (errorMsg != null) {
		            Toolkit.getDefaultToolkit().beep();
		            event(getMessage("file.open.failed", file.getAbsolutePath()));
		            resMsg = getMessage("file.open.failed_msg", new Object[]{file.getName(), errorMsg});
		            resMsg.showMessageDialog();
		        } else if (failed) {
		            Toolkit.getDefaultToolkit().beep();
		            resMsg = getMessage("file.open.failed", file.getAbsolutePath());
		            event(resMsg);
		            resMsg.showMessageDialog();
		        }        		
        	}
        };
    }
    
    /**
     * Sets the given dynamic signature script file as the default.
     * Use {@link #performTask(File file)} to perform this task in the background.
     *
     * @param file the dynamic signature script file.
     */
    public DefaultDynamicSignatureTask(File file) {
        // done starts true and is cleared by the catch, so stopWait learns whether opr.run()
        // completed without an exception; finally calls it on both paths.
        boolean done = true;
        try {
            startWait();
            DefaultDynamicSignatureOperation opr = new DefaultDynamicSignatureOperation(file);
            opr.run();
        } catch (Exception e) {
            exception = e;
            done = false;
        } finally {
            stopWait(done);
        }
    }

}
