/*
 * Carries the error number, description, detailed description and native function name of a failed
 * native call. It converts these to and from the four positional RPC parameters carried by an
 * RpcErrorException.
 */
package com.lorsaza.management.framework.functionality;

import com.lorsaza.management.framework.rpc.ConvertsToParameters;
import com.lorsaza.management.framework.rpc.RpcErrorException;

/**
 * Wraps a failure status returned by a native method:
 *    - error number
 *    - error description
 *    - detailed error description
 *    - the native function name
 */
public class NativeMethodStatusFailException extends java.lang.Exception implements ConvertsToParameters {
	private static final long serialVersionUID = -7859882005958114895L;

	private Integer errorNumber = null;
	private String description = null;
	private String detailedDescription = null;
	private String nativeFunctionName;

	
	public NativeMethodStatusFailException() {
		super();
	}
	
	public NativeMethodStatusFailException(String msg) {
		super(msg);
	}
	
	public NativeMethodStatusFailException(String message, Integer errNumber, String desc, String detailedDesc) {
		super(message);
		errorNumber = errNumber;
		description = desc;
		detailedDescription = detailedDesc;
	}

	/**
	 * The native function name is appended to the message, so "call failed" with "getStatus"
	 * becomes "call failed (getStatus)".
	 */
	public NativeMethodStatusFailException(String message, Integer errNumber, String desc, String detailedDesc, String nativeFunctionName) {
		super(message+" ("+nativeFunctionName+")");
		errorNumber = errNumber;
		description = desc;
		detailedDescription = detailedDesc;
		this.nativeFunctionName = nativeFunctionName;
	}

	/**
	 * Accepts only an RpcErrorException with code 200000 and reads its additional data by index,
	 * in the order getParameters writes it. This means data[0] must be an Integer and the other
	 * three must be Strings, and the exception message is left unset.
	 */
	public NativeMethodStatusFailException(RpcErrorException ree) {
		if (ree.getCode() != 200000L)
			throw new IllegalArgumentException("expecting code 200000");
		Object[] data = ree.getAdditionalData(); 
		errorNumber = (Integer)data[0];
		description = (String)data[1];
		detailedDescription = (String)data[2];
		nativeFunctionName = (String)data[3];
	}

	public Integer getErrorNumber() {
		return errorNumber;
	}
	public String getErrorDesc() {
		return description;
	}
	public String getErrorDetailedDesc() {
		return detailedDescription;
	}
	public String getNativeFunctionName() {
		return nativeFunctionName;
	}

	/**
	 * The order here must match getSignature and the indexes that the RpcErrorException
	 * constructor reads back.
	 */
	public Object[] getParameters() {
		 Object[] parameters = new Object[4];
		 parameters[0] = errorNumber;
		 parameters[1] = description;
		 parameters[2] = detailedDescription;
		 parameters[3] = nativeFunctionName;
		 return parameters;
	}
	public String[] getSignature() {
		 return new String[] { "java.lang.Integer", "java.lang.String", "java.lang.String", "java.lang.String" };
	}
}
