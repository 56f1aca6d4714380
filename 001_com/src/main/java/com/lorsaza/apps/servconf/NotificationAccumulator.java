/*
 * Collects Engage error and warning notifications during a run and prints them together when the
 * JVM shuts down. accumulate registers a shutdown hook and a notification listener that share this
 * instance's buffer and empty flag. The listener appends one line for each type-2 (ERROR) or
 * type-1 (WARNING) notification and clears empty, and it only logs every other type. At shutdown
 * the hook writes the buffer, headed by "-- Notifications:", to stderr, but only if at least one
 * line was appended.
 */
package com.lorsaza.apps.servconf;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.NotificationListener;

import org.apache.log4j.Category;

public class NotificationAccumulator
{
    private static Category logcat = 
        Category.getInstance(NotificationAccumulator.class);
    
    /**
     * Stays true until an error or a warning arrives, so a run without any prints no summary at
     * all.
     */
    private boolean empty = true;
    private final String lineSep = System.getProperty("line.separator");
    private final StringBuffer stringBuffer = 
        new StringBuffer("-- Notifications:" + lineSep);
        
    /**
     * Each call registers one more hook and one more listener on the same buffer, so two calls
     * append every notification twice and print the summary twice.
     */
    public void accumulate()
    {
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                if (!empty)
                {
                    System.err.println(stringBuffer);
                }
            }
        });
        
        logcat.debug("adding Engage notification listener");
        Engage.addNotificationListener(new NotificationListener()
        {
            public byte getNotificationLevel()
            {
                return 0;
            }
            
            public void handleNotification(
                Notification notification)
            {
                // For example, a type-2 notification with text "x" is logged at error level and
                // adds the line "ERROR: x", while a type-5 notification is logged at info level
                // only.
                byte type = notification.getNotificationType();
                String text = notification.getNotification(); 
                
                switch (type)
                {
                    case 2:
                    {
                        logcat.error("notification: " + text);
                        stringBuffer.append("ERROR: " + text);
                        stringBuffer.append(lineSep);
                        
                        empty = false;
                        break;
                    }
                    case 1:
                    {
                        logcat.warn("notification: " + text);
                        stringBuffer.append("WARNING: " + text);
                        stringBuffer.append(lineSep);
                        empty = false;
                        break;
                    }
                    default:
                    {
                        logcat.info("notification: " + text);
                        break;
                    }
                }
            }
            
            public boolean isEqual(Object obj)
            {
                // equal only to this same listener instance
                if (obj == this)
                {
                    return true;
                }
                else
                { 
                    return false;
                }
            }
        });        
    }
    
}
