/*
 * Represents login, logout and purge events from the user manager, each carrying a username and
 * the time it was created. The int type picks a string from TYPES, and getNotificationInfo
 * advertises that same array, so listeners see every type this class can emit.
 */
package com.lorsaza.management.framework.authorization;

import java.util.Date;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

/**
 * This class represents a notification emitted from an UserManager implementation.
 *  
 */
public class UserManagerNotification extends Notification {

	private static final long serialVersionUID = -5555622607983724874L;
    /**
     * These constants are indexes into TYPES and must stay in step with it: 0 selects the login
     * success type, and 3 (SESSION_DIED_ON_KEEPALIVE) selects the purged logout type.
     */
    public final static int LOGIN_SUCCESS=0;
	public final static int LOGIN_FAIL=1;
	public final static int LOGOUT=2;
	public final static int SESSION_DIED_ON_KEEPALIVE=3;
	
    /**
     * Holds all notification types
     */
    public final static String [] TYPES={"UserManager.login.success","UserManager.login.failure","UserManager.logout.regular","UserManager.logout.purged"};
    
    public UserManagerNotification(int type,String username,UserManagerMBean mbean,String message){
        // A type outside 0 to 3 throws ArrayIndexOutOfBoundsException. The shared static counter
        // gives the first notification sequence number 0, the next 1, and so on. The mbean becomes
        // the notification source.
        super(TYPES[type],mbean, sequenceNumber++,message);
        this.username=username;
    }
    public String getUsername(){
        return username;
    }
    public Date getEventDate(){
        return eventDate;
    }
    public static MBeanNotificationInfo getNotificationInfo(){
        return new MBeanNotificationInfo(TYPES,"com.lorsaza.management.framework.authorization.UserManagerNotification","Login and logout related events are reported through this notification");
    }
    private String username;
    private static long sequenceNumber=0;
    /**
     * Captured when the notification is constructed.
     */
    private Date eventDate=new java.util.Date();
}
