package com.lorsaza.management.se;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.framework.authorization.PasswordSource;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.se.seutilities.SEUtilities;

import javax.management.MBeanException;

import org.apache.log4j.Logger;

/** 
 * Password source for the SE superuser.
 */
public class SEPasswordSource implements PasswordSource {
    private static Logger logcat = Logger.getLogger(SEPasswordSource.class);
    /**
     * Only this user name is handled. For any other name getPassword returns null and the other
     * two methods return false.
     */
    private String superuserName = "admin";  // TODO configurable
    
  
    /**
     * Returns the password of a super user.
     * <code>null</code> is returned if there is no such user.
     * 
     */
    public String getPassword(String username) {
        // A null username throws NullPointerException here; only checkPassword guards against
        // null.
        if (username.equals(superuserName)) {
            try {
                String pass =  SEUtilities.getPassword(15);
                return pass;
            }
            catch (Exception e) {
                logcat.error(e, e);
                return "cisco"; // return default
            }
        }
        return null;
    }


    /**
     * Sets a new password. Passwords shorter than 4 characters are rejected.
     * If the user is not the superuser, returns false.
     * 
     * @throws IllegalArgumentException if the new password does not match some policy
     * 
     */
    public boolean setPassword(String username, String password)
        throws IllegalArgumentException
    {
        // Length is checked before the user name, so a short password is rejected even for other
        // users.
        if (password == null || password.length() < 4)
            throw new IllegalArgumentException("Password must have at least 4 characters");
        // TODO replace with a getApplicationByType
        if (username.equals(superuserName)) {
            try {
                SEUtilities.setPassword(15, password);
                return true;
            }
            catch (MBeanException e) {
                // A native failure means the new password was refused, so its description is
                // passed on as IllegalArgumentException. Other invocation failures become
                // InvocationException.
                Exception e2 = e.getTargetException(); 
                if (e2 instanceof NativeMethodStatusFailException) {
                    logcat.warn(e, e);
                    throw new IllegalArgumentException(((NativeMethodStatusFailException)e2).getErrorDesc());
                }
                else
                    throw new InvocationException(e, e + "");
            }
            catch (Exception e) {
                logcat.error(e, e);
                throw new InvocationException(e, e + "");
            }
        } // if superuser name
        
        // Other users are left unchanged.
        return false;
    } //setpassword



    /**
     * Null arguments and any failure during the check count as a wrong password.
     */
    public boolean checkPassword(String username, String password) {
        if (password == null || username == null)
            return false;
        // TODO replace with getApplicationByType
        if (username.equals(superuserName)) {
            try {
                return SEUtilities.checkPassword(15, password);
            }
            catch (Exception e) {
                logcat.error(e, e);
                return false;
            }
        }
        return false;
    } //checkpassword  
}
