package javax.management;

import com.lorsaza.management.common.Exceptions;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;

/**
 * Represents exceptions raised by the reflection method of MBeans.
 */
public class ReflectionException extends JMException {
    /* Serial version */
    static final long serialVersionUID = 9170809325636915553L;

    /**
     * @serial The wrapped exception thrown by the reflected constructor
     */
    private Exception exception;

    /**
     * Null on the sending side except during writeObject; after deserialization it holds the
     * remote stack dump.
     */
    private String stackTrace;

    /**
     * Constructor for a ReflectionException wrapping an
     * exception thrown by the MBean's constructor.
     * 
     * @param e the target-exception thrown by the reflected method.
     */
    public ReflectionException(Exception e) {
	super();
	this.exception = e;
    }

    /**
     * Constructor for a ReflectionException wrapping an
     * exception thrown by the MBean's constructor.
     * 
     * @param e the target-exception thrown by the reflected method.
     * @param message the detail message
     */
    public ReflectionException(Exception e, String message) {
	super(message);
	this.exception = e;
    }

    /**
     * Returns the wrapped target-exception.
     *
     * @return the target-exception thrown by the reflected method.
     */
    public Exception getTargetException() {
	return this.exception;
    }

    
    /**
     * The host lookup can fail; the error text is then put in place of the host name and
     * serialization continues.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
	String architecture = null;
	try {
	    architecture = "" + InetAddress.getLocalHost();
	} catch (Exception e) {
	    architecture = "Unknown (" + e + ")";
	}

	// If stackTrace is already set, the earlier dump is kept and no new one is built.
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
	// Set only on deserialized copies, so a locally created exception prints just its normal stack
	// trace.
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
	if (stackTrace != null) {
	    synchronized(s) {
		s.println(this);
		s.println(stackTrace);
	    }
	}
	super.printStackTrace(s);
    }
}
