/*
 * Turns any throwable raised during a pqi command into the result of the PqiOperation it is bound
 * to. After the base handler runs and the error is logged, every branch sets result code 3001 with
 * the exception message. Only InstallInfrastructureException gets the prefix "invalid installation
 * file:". handle needs the operation to be set first, through the constructor or setOperation;
 * PqiOperation.run does this before any work starts.
 */
package com.lorsaza.management.clu.cmdl.pqi;

import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.framework.upgrade.InstallInfrastructureException;
import com.lorsaza.management.framework.upgrade.PackageException;

import java.util.zip.ZipException;

import org.apache.log4j.Logger;

public class PqiExceptionHandler extends OperationExceptionHandler {
    private static Logger logcat = Logger.getLogger(PqiExceptionHandler.class);
    private PqiOperation myOperation = null;

    public PqiExceptionHandler(PqiOperation oper) {
	myOperation = oper;
    }

    public PqiExceptionHandler() {
	myOperation = null;
    }

    public void setOperation(PqiOperation oper) {
	myOperation = oper;
    }

    public void handle(Throwable t) {
	super.handle(t);
	logcat.error(t, t);
	if (t instanceof ZipException) {
	    myOperation.setResult(
			       3001,	t.getMessage());
	    return;
	}
	if (t instanceof InstallInfrastructureException) {
	    myOperation.setResult(
			       3001, "invalid installation file: " + t.getMessage());
	    return;
	}
	if (t instanceof PackageException) {
	    myOperation.setResult(
		    3001, t.getMessage());
	    return;
	}
	myOperation.setResult(
			       3001, t.getMessage());

    }

}
