/*
 * A checked exception for a failed authentication, with an optional message and a shared prefix
 * for such messages.
 */
package com.lorsaza.management.common.auth;

public class AuthenticationFailedException extends Exception {
    private static final long serialVersionUID = -8803596872300373058L;
    
    public static final String AUTHENTICATION_FAILED_PREFIX = "Failed to authenticate client ";

    public AuthenticationFailedException() { }
    public AuthenticationFailedException(String mes) { super(mes); }
}
