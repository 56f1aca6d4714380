package javax.management;

import com.lorsaza.management.common.Exceptions;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;

/**
 * Represents a wrapped <TT>RuntimeException</TT> thrown when
 * invoking a method on an MBean
 */ 
public class RuntimeOperationsException extends JMRuntimeException {
     
    /* Serial version */
    static final long serialVersionUID = -8408923047489133588L;

    /**
     * @serial Encapsulated RuntimeException
     */
    private RuntimeException runtimeException;
    /**
     * @serial The stack trace of <CODE>exception</CODE>, if any.
     */
    private String stackTrace;


    /**
     * Instantiates a <CODE>RuntimeOperationsException</CODE>
     * wrapping the actual <CODE>RuntimeException</CODE>.
     *
     * @param e The wrapped <CODE>RuntimeException</CODE>
     */
    public RuntimeOperationsException(RuntimeException e) {
	super();
	this.runtimeException = e;
    }

    /**
     * Instantiates a <CODE>RuntimeOperationsException</CODE>
     * wrapping the actual <CODE>RuntimeException</CODE>.
     *
     * @param e The wrapped <CODE>RuntimeException</CODE>.
     * @param s A String. Used as the message for the <CODE>Exception</CODE>.
     */
    public RuntimeOperationsException(RuntimeException e, String s) {
	super(s);
	this.runtimeException = e;
    }

    /**
     * Returns the actual <CODE>RuntimeException</CODE>
     * wrapped by this <CODE>RuntimeOperationsException</CODE>.
     *
     * @return The wrapped <CODE>RuntimeException</CODE>.
     */
    public RuntimeException getTargetException() {
	return this.runtimeException;
    }
    
    /**
     * The dump is built just before defaultWriteObject and cleared straight afterwards, so the
     * live object never keeps it.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
	String architecture = null;
	try {
	    architecture = "" + InetAddress.getLocalHost();
	} catch (Exception e) {
	    architecture = "Unknown (" + e + ")";
	}

	// A null field means this object was created locally, so a fresh dump is built from its own
	// stack.
	if (stackTrace == null) {
	// stackTrace is going to be serialized.
	// compute what we have to write.
	    stackTrace = "*** Exception stack serialized from " + 
		architecture + "\n" + 
		Exceptions.getExceptionDumpString(this,false) +
		"*** End of stack serialization from " + 
		architecture;
	    
	    s.defaultWriteObject(); // stackTrace is non null
	    
	    // don't keep it.
	    stackTrace = null;
	    
	} else s.defaultWriteObject();
    }

    @Override
    public void printStackTrace() {
	// The lock on System.err keeps the message and the remote trace next to each other when other
	// threads print at the same time.
	if (stackTrace != null) {
	    synchronized(System.err) {
		System.err.println(this);
		System.err.println(stackTrace);
	    }
	}
	super.printStackTrace();
    }

    @Override
    public void printStackTrace(PrintStream s) {
	if (stackTrace != null) {
	    synchronized(s) {
		s.println(this);
		s.println(stackTrace);
	    }
	}
	super.printStackTrace(s);
    }

    @Override
    public void printStackTrace(PrintWriter s) {
	// The remote trace is printed first, followed by the trace from the local stack.
	if (stackTrace != null) {
	    synchronized(s) {
		s.println(this);
		s.println(stackTrace);
	    }
	}
	super.printStackTrace(s);
    }
}
