package com.lorsaza.management.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for throwables that wrap other throwables: unwrapping to the root cause and
 * dumping a whole wrapped chain.
 */
public class Exceptions {

	protected Exceptions() {}

	/**
	 * Returns the throwable directly wrapped by t, or null when t wraps nothing.
	 */
	public static Throwable getWrappedThrowable(Throwable t) {
		if (t instanceof ExceptionWrapper)
			return ((ExceptionWrapper) t).getWrappedThrowable();
		if (t instanceof InvocationTargetException)
			return ((InvocationTargetException) t).getTargetException();
		if (t instanceof UndeclaredThrowableException)
			return ((UndeclaredThrowableException) t).getUndeclaredThrowable();
		if (t instanceof javax.management.MBeanException)
			return ((javax.management.MBeanException) t).getTargetException();
		if (t instanceof javax.management.ReflectionException)
			return ((javax.management.ReflectionException) t).getTargetException();
		if (t instanceof javax.management.RuntimeOperationsException)
			return ((javax.management.RuntimeOperationsException) t).getTargetException();
		if (t instanceof javax.management.RuntimeMBeanException)
			return ((javax.management.RuntimeMBeanException) t).getTargetException();
		if (t instanceof javax.management.RuntimeErrorException)
			return ((javax.management.RuntimeErrorException) t).getTargetError();
		if (t instanceof RemoteException)
			return ((RemoteException) t).detail;
		return null;
	}

	/**
	 * True when t wraps another throwable.
	 */
	public static boolean isWrapper(Throwable t) {
		return getWrappedThrowable(t) != null;
	}

	/**
	 * Follows the wrapped chain of t to its end; a throwable that wraps nothing is its own root.
	 */
	public static Throwable getRoot(Throwable t) {
		List seen = new ArrayList();
		Throwable root = t;
		Throwable next;
		while ((next = getWrappedThrowable(root)) != null && !seen.contains(next)) {
			seen.add(root);
			root = next;
		}
		return root;
	}

	/**
	 * The message of the root of t.
	 */
	public static String getRootMessage(Throwable t) {
		Throwable root = getRoot(t);
		return root != null ? root.getMessage() : null;
	}

	/**
	 * Returns the first throwable in the wrapped chain of t, t included, that is of the given type,
	 * or null when there is none.
	 */
	public static Throwable getFirstWrappedOfType(Throwable t, Class type) {
		List seen = new ArrayList();
		for (Throwable cur = t; cur != null && !seen.contains(cur); cur = getWrappedThrowable(cur)) {
			if (type.isInstance(cur))
				return cur;
			seen.add(cur);
		}
		return null;
	}

	/**
	 * The dump of t and every throwable it wraps, each with its stack trace, as plain text or as
	 * HTML.
	 */
	public static String getExceptionDumpString(Throwable t, boolean html) {
		DumpStringHelper helper = html ? new DumpHtmlStringHelper() : new DumpStringHelper();
		return helper.getDumpString(t);
	}

	/**
	 * Returns the first line of the printed stack trace of t ("at ...") that starts with prefix,
	 * or null when no line does.
	 */
	public static String getFirstLineInStackTraceThatStartsWith(Throwable t, String prefix) {
		StackTraceElement[] trace = t.getStackTrace();
		for (int i = 0; i < trace.length; i++) {
			String line = "at " + trace[i];
			if (line.startsWith(prefix))
				return line;
		}
		return null;
	}
}
