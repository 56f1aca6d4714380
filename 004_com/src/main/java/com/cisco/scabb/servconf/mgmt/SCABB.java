package com.cisco.scabb.servconf.mgmt;

import com.lorsaza.apps.engage.ConnectionFailedException;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.NotificationListener;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.InputStream;

/**
 * Static facade over Engage; ConnectionApi instances from login must be released through logout.
 */
public class SCABB
{

    private SCABB()
    { // static utility class

    }

    public static ConnectionApi login(String cmAddress, String userName, String password)
        throws ConnectionFailedException
    {
        return new ConnectionApi(Engage.login(cmAddress, userName, password));
    }

    public static ConnectionApi login(String cmAddress, 
                                      String userName, 
                                      String password, 
                                      byte deviceType)
        throws ConnectionFailedException
    {
        return new ConnectionApi(Engage.login(cmAddress, userName, password, deviceType));
    }

    /**
     * Wraps whatever connection Engage builds from the given session.
     */
    public static ConnectionApi login(SessionObject sessionObject)
    {
        return new ConnectionApi(Engage.login(sessionObject));
    }

    public static void logout(ConnectionApi connection)
    {
        // Passes the wrapped Connection, so a ConnectionApi built by either constructor can be
        // logged out here.
        Engage.logout(connection.connection);
    }

    public static void activateLicense(String user, String key)
        throws IllegalArgumentException
    {
        Engage.activateLicense(user, key);
    }

    public static byte getLicenseType()
    {
        return Engage.getLicenseType();
    }

    /**
     * Listener add, remove and fire are synchronized on the SCABB class, so they run one at a time
     * through this facade.
     */
    public static synchronized void addNotificationListener(NotificationListener notificationListener)
    {
        Engage.addNotificationListener(notificationListener);
    }

    public static synchronized void removeNotificationListener(NotificationListener notificationListener)
    {
        Engage.removeNotificationListener(notificationListener);
    }

    public static synchronized void fireNotification(Notification notification)
    {
        Engage.fireNotification(notification);
    }

    /**
     * Always returns true; the configuration is not inspected.
     */
    public static boolean isServConfCompatibleWithLicense(ServiceConfig servConf)
    {
        return true;
    }

    /**
     * Always returns true.
     */
    public static boolean isAllowedFullyFunctionalMode(){
        return true;

    }
    
    public static void fireNotification(String text)
    {
        Engage.fireNotification(text);
    }

    public static void fireWarningNotification(String text)
    {
        Engage.fireWarningNotification(text);
    }
    
    public static InputStream getDefaultProtocolFamilies(){
        return Engage.getDefaultProtocolFamilies();
    }
}
