/*
 * Validates a destination path by asking a FileSystemApi, which is bound to the MBeanServer
 * through a proxy dispatcher. The answer comes back as a result object, which is converted to
 * Arguments and read as the boolean isValid. Every outcome other than a true answer ends in
 * IOException.
 */
package com.lorsaza.management.common.files;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.FileSystemApi;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.IOException;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class SceFileChecker implements FileChecker {
    private static Logger logcat = Logger
            .getLogger(SceFileChecker.class);
    private FileSystemApi fileSystemApi = null;
    public SceFileChecker(MBeanServer mbs) {
        logcat.debug("Creating SceFileChecker");
        fileSystemApi = new FileSystemApi(
        		new ProxyHandlerApiDispatcher(mbs));
    }
    
    public final void checkFile(String fileName) throws IOException {
    	boolean isValid = true;
    	try {
    		logcat.debug("START checkFile: " + fileName);
    		Object result = fileSystemApi.isDestinationFileValid(fileName);
	    	Arguments args = InvocationHelper.createArgumentsFromResult(result);
	    	isValid = args.getAsBoolean("isValid");
	    	logcat.debug("END checkFile value is: " + isValid);
    	} catch (Exception e) {
    		logcat.error("Failed to checkFile: " + fileName, e);
    		throw new IOException("Exception: " + fileName + " is an invalid destination path");
    	}
    	// Reached only when the query succeeded, so a false answer gets a message without the
    	// "Exception:" prefix. That prefix marks a failed query instead.
    	if (isValid != true) {
    		throw new IOException(fileName + " is an invalid destination path");
    	}
    }
}
