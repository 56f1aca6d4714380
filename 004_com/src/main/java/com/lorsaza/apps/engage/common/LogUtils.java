/*
 * Static helpers for the local user and host; getUserAndHostName joins the user.name property and
 * the local host text with "@".
 */
package com.lorsaza.apps.engage.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Category;

public class LogUtils {
    
    private static Category logcat = Category.getInstance(LogUtils.class);

    private LogUtils() {
    }

    /**
     * Uses InetAddress.toString, which gives "name/address"; if the local host cannot be resolved
     * it logs a warning and returns "?".
     */
    public static String getLocalHostname() {
        String hostname = "?";
        try {
            hostname = InetAddress.getLocalHost().toString();
        } catch (UnknownHostException e) {
            logcat.warn(e.getMessage(), e);
        }
        return hostname;
    }

    public static String getUserAndHostName() {
        return getUsername() + "@" + getLocalHostname();
    }

    public static String getUsername() {
        return System.getProperty("user.name");
    }

}
