/*
 * Exception for user log operations that carries one of three integer type constants. The
 * one-argument constructor defaults the type to EXTRACT_ERROR, and two predicates test for the
 * roll-over and log-server-not-on-JVM types.
 */
package com.lorsaza.management.framework.agent;

/**
 * userlog related exception
 */
public class UserLogException extends Exception {

	private int type;
	
	private static final long serialVersionUID = -313591335681319224L;
	
	public static final int ROLL_OVER 				= 0;
	public static final int EXTRACT_ERROR 			= 1;
	public static final int LOG_SERVER_NOT_ON_JVM 	= 2;
	
	public UserLogException(String msg, int type) {
		super(msg);
		this.type=type;
	}
	
	public UserLogException(String msg){
		super(msg);
		this.type=EXTRACT_ERROR;
	}
	
	public boolean isRolloverError(){
		return (type==ROLL_OVER);
	}

	public boolean isLogServerNotOnJVMError(){
		return (type==LOG_SERVER_NOT_ON_JVM);
	}
}
