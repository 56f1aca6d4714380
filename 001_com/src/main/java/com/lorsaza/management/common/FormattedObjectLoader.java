package com.lorsaza.management.common;

 /**
 * interface FormattedObjectLoader allows clients to read messages
 * using keys.
 */
public interface FormattedObjectLoader
{
    /**
     * The method returns the resource for the given key
     * @param key the key for the error/notification message
     */
    public String getResourceString (String key);
    /**
    *   The method returns the formated message
    *   found by ResourceBundle using the key and the args String objects
    *   to fill in the {} place-holders in the message
    *
    *    @param key the key for the error/notification message
    */
    public String getResourceString (String key, Object[] args);
}
