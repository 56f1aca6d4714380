package javax.management;

import com.lorsaza.management.common.Exceptions;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;

/**
 * Represents exceptions raised by MBeans during method invocation.
 */
public class MBeanException extends JMException {
     /* Serial version */
    static final long serialVersionUID = 4066342430588744142L;
    
    /**
     * The field is null except while writeObject runs, so it is serialized with the stack dump and
     * cleared again afterwards.
     */
    private String stackTrace;

    /**
     * The the target-exception thrown.
     * @serial
     */
    private Exception exception;

    /**
     * Constructor for an MBeanException wrapping an exception thrown
     * by the MBean's constructor.
     * 
     * @param e the target-exception thrown by the MBean's
     * constructor.   
     */
    public MBeanException(Exception e) { 
	super();
	this.exception = e;
    }
    
    /**
     * Constructor for an MBeanException wrapping an exception thrown
     * by the MBean's constructor.
     * 
     * @param e the target-exception thrown by the MBean's
     * constructor.   
     * @param message the detail message.
     */
    public MBeanException(Exception e, String message) {
	super(message);
	this.exception = e;
    }

    /**
     * Returns the exception thrown by the MBean's method.
     * 
     * @return the target-exception thrown by the MBean's
     * constructor.   
     */
    public Exception getTargetException() {
	return this.exception;
    }
    
    /**
     * Embeds the local host name and the stack dump in the serialized form, so a receiving JVM can
     * still print where the exception came from.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
	String architecture = null;
	try {
	    architecture = "" + InetAddress.getLocalHost();
	} catch (Exception e) {
	    architecture = "Unknown (" + e + ")";
	}

	// Only a null field triggers the dump; a deserialized instance that already holds a trace is
	// written out as it is.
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
	// The trace is non-null only on a deserialized copy; it is printed before the local trace,
	// under a lock so the lines stay together.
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
