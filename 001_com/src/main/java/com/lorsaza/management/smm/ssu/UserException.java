package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.ExceptionWrapper;

/**
 * parent class for user exceptions. this exception denotes a situation that may occur in case of use mistakes (that invoke this exception) but not to be expected in an ideally operating system. i.e. if all users know how to operate the system properly, all exceptions should be processed at the user level and thus will be transparent to the management system.
 * 
 */
public class UserException
    extends Exception
    implements ExceptionWrapper {

    private static final long serialVersionUID = 8430150018669406276L;
	private Throwable wrappedThrowable;

    /**
    * Constructs a <code>UserException</code> with <code>null</code>
    * as its error detail message.
    */
    public UserException() {

        // No wrapped throwable is set, so getWrappedThrowable returns null.
        super();
    }

    /**
    * Constructs a <code>UserException</code> with the specified detail message.
    *
    * @param msg the detail message
    */
    public UserException(String msg) {

        super(msg);
    }

	UserException(Throwable t) {

		// The wrapped throwable's message becomes this exception's message; a null t throws here.
		this(t.getMessage());
		wrappedThrowable = t;
	}

	UserException(Throwable t, String message) {

		// Keeps the given message and stores t as the wrapped cause without touching its message.
		this(message);
		wrappedThrowable = t;
	}

	/**
	* Return the wrapped throwable, if any.
	* This allows to access the root cause, if any.
	*/
	public Throwable getWrappedThrowable() {

		return wrappedThrowable;
	}
}
