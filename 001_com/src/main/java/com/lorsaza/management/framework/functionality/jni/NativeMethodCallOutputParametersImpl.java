/*
 * Holds what one native method call or notification hands back to Java: output values kept by
 * position in a growable list, plus a success flag and an error code with short and detailed
 * texts. Each typed setter boxes its value where needed and stores it through setElementAt, which
 * pads the list with nulls up to the target position. Readers fetch values by position. The flag
 * chooses whether toString shows the values or the error text.
 */
package com.lorsaza.management.framework.functionality.jni;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class NativeMethodCallOutputParametersImpl implements
		NativeMethodCallOutputParameters, Serializable {
	private static final long serialVersionUID = -7257390730845394098L;
	private static Logger logcat = Logger
			.getLogger(NativeMethodCallOutputParametersImpl.class);

	/**
	 * Position in this list is the output parameter index; gaps left by setElementAt hold null.
	 */
	protected java.util.ArrayList args;
	/**
	 * True from construction until setStatus(false); toString and callers read it to decide
	 * between the stored values and the error data.
	 */
	protected boolean status;
	protected int errorCode;
	protected String errorDescription;
	protected String detailedErrorDescription;

	public NativeMethodCallOutputParametersImpl() {
		status = true;

		args = new ArrayList();
	}

	/**
	 * Valid indexes are 0 to size-1. Anything else throws, and the message includes the toString
	 * dump so the stored values or error appear in the report.
	 */
	public Object getParameter(int index) {
		if (args.size() > index && index >= 0) {
			return args.get(index);
		}
		throw new RuntimeException("Illegal index=" + index + " in get"
				+ "(Args size = " + args.size() + ")" + " " + toString());
	}

	/**
	 * Concatenating with "" turns a null slot into the text "null" instead of failing. A bad index
	 * is logged at debug level before the exception is thrown.
	 */
	public String getParameterAsString(Object object, int index) {
		if (args.size() > index && index >= 0) {
			return args.get(index) + "";
		}
		RuntimeException e = new RuntimeException("Illegal index=" + index
				+ " in get");
		logcat.debug(e, e);
		throw e;
	}

	public boolean getStatus() {
		return status;
	}

	/**
	 * The anonymous object reads the outer fields on each call, so a later setErrorData is visible
	 * through an ErrorData obtained earlier.
	 */
	public ErrorData getErrorData() {
		return new ErrorData() {
			public int getErrorCode() {
				return errorCode;
			}

			public String getErrorDescription() {
				return errorDescription;
			}

			public String getErrorDetailedDescription() {
				return detailedErrorDescription;
			}
		};
	}

	/**
	 * Grows the list so index is in range, then sets it. For example, size 2 and index 4 adds
	 * nulls at 2, 3 and 4 before position 4 is overwritten. Indexes above 500000 are refused
	 * before any padding. A negative index skips the padding, and ArrayList.set then throws
	 * IndexOutOfBoundsException.
	 */
	public void setElementAt(Object object, int index) {
		if (args.size() <= index) {
			if (index > 500000)
				throw new RuntimeException("index value " + index
						+ " is too large");
			for (int i = args.size(); i <= index; i++) {
				args.add(i, null);
			}
		}
		args.set(index, object);
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setErrorData(int code, String shortDescription,
			String detailedDescription) {
		errorCode = code;
		errorDescription = shortDescription;
		detailedErrorDescription = detailedDescription;
	}

	public void setUint8OutputParameter(int out, int index) {
		setElementAt(new Integer(out), index);
	}

	public void setInt8OutputParameter(int out, int index) {
		setElementAt(new Integer(out), index);
	}

	public void setUint16OutputParameter(int out, int index) {
		setElementAt(new Integer(out), index);
	}

	public void setInt16OutputParameter(int out, int index) {
		setElementAt(new Integer(out), index);
	}

	/**
	 * Stored as Long because an unsigned 32-bit value can exceed the int range.
	 */
	public void setUint32OutputParameter(long out, int index) {
		setElementAt(new Long(out), index);
	}

	public void setInt32OutputParameter(int out, int index) {
		setElementAt(new Integer(out), index);
	}

	/**
	 * Unsigned 64-bit values are refused: this logs at debug level and then throws.
	 */
	public void setUInt64OutputParameter(byte[] out, int index) {
		RuntimeException e = new RuntimeException("not supported");
		logcat.debug(e, e);
		throw e;
	}

	public void setInt64OutputParameter(long out, int index) {
		setElementAt(new Long(out), index);
	}

	public void setBooleanOutputParameter(boolean out, int index) {
		setElementAt(new Boolean(out), index);
	}

	public void setStringOutputParameter(String out, int index) {
		setElementAt(out, index);
	}

	public void setUint8ArrayOutputParameter(int[] out, int index) {
		setElementAt(out, index);
	}

	public void setUint8ArrayOutputParameter(byte[] out, int index) {
		setElementAt(out, index);
	}

	public void setInt8ArrayOutputParameter(int[] out, int index) {
		setElementAt(out, index);
	}

	public void setUint16ArrayOutputParameter(int[] out, int index) {
		setElementAt(out, index);
	}

	public void setInt16ArrayOutputParameter(int[] out, int index) {
		setElementAt(out, index);
	}

	public void setUint32ArrayOutputParameter(long[] out, int index) {
		setElementAt(out, index);
	}

	public void setInt32ArrayOutputParameter(int[] out, int index) {
		setElementAt(out, index);
	}

	public void setUInt64ArrayOutputParameter(byte[][] out, int index) {
		RuntimeException e = new RuntimeException("not supported");
		logcat.debug(e, e);
		throw e;
	}

	public void setInt64ArrayOutputParameter(long[] out, int index) {
		setElementAt(out, index);
	}

	public void setBooleanArrayOutputParameter(boolean[] out, int index) {
		setElementAt(out, index);
	}

	public void setStringArrayOutputParameter(String[] out, int index) {
		setElementAt(out, index);
	}

	public void setObjectOutputParameter(Object out, int index) {
		setElementAt(out, index);
	}

	@Override
	public String toString() {
		// Format is class, hash code, " : ", then either "Returned Params: [a, b]" or the error
		// string.
		String s = this.getClass().toString() + " " + this.hashCode() + " : ";
		if (status) {
			s += "Returned Params: [";
			Iterator iter = args.iterator();
			while (iter.hasNext()) {
				s += iter.next();
				if (iter.hasNext()) {
					s += ", ";
				}
			}
			s += "]";
		} else {
			s += getErrorString();
		}
		return s;
	}

	/**
	 * Example: code 5 with both descriptions null gives "Error Code = 5, Description: [N/A]". The
	 * detailed part is appended only when it is set.
	 */
	public String getErrorString() {
		return "Error Code = " + errorCode
				+ ", Description: "
				+ (errorDescription != null ? "\"" + errorDescription + "\""
						: "[N/A]")
				+ (detailedErrorDescription != null ? ", Detailed: \""
						+ detailedErrorDescription + "\"" : "");
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getDetailedErrorDescription() {
		return detailedErrorDescription;
	}

	public interface ErrorData {
		int getErrorCode();

		String getErrorDescription();

		String getErrorDetailedDescription();
	}
}
