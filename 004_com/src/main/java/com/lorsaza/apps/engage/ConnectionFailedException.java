/*
 * Carries a login failure message together with a byte error type that callers read through
 * getErrorType; the constructors that take no type default to GENERAL_CONNECTION_ERROR.
 */
package com.lorsaza.apps.engage;

public class ConnectionFailedException extends Exception {
    /**
     * Codes 0 to 4, chosen by Connection.login from the root cause of a failure.
     */
    public static final byte GENERAL_CONNECTION_ERROR = 0;
    public static final byte SERVER_CONNECTION_ERROR = 1;
    public static final byte ILLEGAL_PASSWORD_CONNECTION_ERROR = 2;
    public static final byte INCOMPATIBLE_VERSIONS_ERROR = 3;
    public static final byte INVALID_USERNAME_PASSWORD_ERROR = 4;
    private byte type;
    
    public ConnectionFailedException()
    {
        super();
        type = GENERAL_CONNECTION_ERROR;
    }
    
	public ConnectionFailedException(String msg){
		super(msg);
        type = GENERAL_CONNECTION_ERROR;
	}
	
    public ConnectionFailedException(String msg, byte errorType){
        super(msg);
        type = errorType;
    }
    public byte getErrorType()
    {
        return type;
    }
}
