package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.ExceptionWrapper;

import java.io.PrintWriter;

/**
 * Represents a general Import/Export error. In case an inner error had
 * occured which caused importer to die, it can be wrappen inside this
 * exception. Printing to a PrintWriter shows the inner exception as well.
 */
public class ImportExportException extends Exception implements ExceptionWrapper {

    public ImportExportException(Throwable t) {
        super();
        wrappedThrowable = t;
    }


    public Throwable getWrappedThrowable() {
        return wrappedThrowable;
    }

    public void printStackTrace() {
        printStackTrace(System.err);
    }

    public String getMessage() {
        // The message comes from the wrapped throwable, which must therefore be non-null.
        return wrappedThrowable.getMessage();
    }


    public void printStackTrace(PrintWriter s) {
        s.print("Main stack trace: ");
        // Prints this exception's own trace and then the wrapped one.
        super.printStackTrace(s);
        s.print("Wrapped stack trace: ");
        wrappedThrowable.printStackTrace(s);        
    }

    /**
     * The throwable which was wrapped by this exception. 
     */
    Throwable wrappedThrowable;

    private static final long serialVersionUID = -6803121993197293108L;
}
