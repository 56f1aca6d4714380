/*
 * Wraps an SmmNotification in a JMX Notification so it can be handed to subscriber listeners. The
 * message and domain are read straight from the wrapped object, and the byte type code is chosen
 * from its runtime class, with clear notifications split further by their type string.
 * Serialization writes and reads the fields with the default mechanism only.
 */
package com.lorsaza.apps.engage;

import com.lorsaza.management.smm.SmmClearNotification;
import com.lorsaza.management.smm.SmmImplicitLogoutNotification;
import com.lorsaza.management.smm.SmmNotification;
import com.lorsaza.management.smm.SmmSESyncNotification;
import com.lorsaza.management.smm.SmmSeErrorNotification;

class SubscriberNotification
    extends javax.management.Notification
    implements java.io.Serializable
{   

    /**
     * Type codes returned by getNotificationType; -1 is used when no code matches.
     */
    static public byte SUBSCRIBER_SYNC_NOTIFICATION       = (byte)0;
    static public byte SUBSCRIBER_LOGGED_OUT_NOTIFICATION = (byte)1;
    static public byte SUBSCRIBER_SE_ERROR_NOTIFICATION   = (byte)2;
    static public byte SUBSCRIBER_DOMAIN_CLEARED_NOTIFICATION = (byte)3;
    static public byte SUBSCRIBER_ALL_CLEARED_NOTIFICATION    = (byte)4;
    
    SmmNotification notification;

	
	public SubscriberNotification(SmmNotification notification)
	{
        // The JMX source is a fresh placeholder Object and the sequence number is always 0.
        super("SubscriberNotification", new Object(), 0);
		this.notification = notification;
	}

    public String getNotification()
    {
       String msg = " ";
       msg =  notification.getMessage();
       return msg;
    }

    public byte getNotificationType()
    {
      // Stays -1 when the wrapped object matches none of the four checks, e.g. a plain
      // SmmNotification.
      byte type = -1;
      // The instanceof checks run in this order and the first match decides the code.
      if(notification instanceof SmmSESyncNotification)  
      {
            type = SUBSCRIBER_SYNC_NOTIFICATION;
      }
      else if(notification instanceof SmmImplicitLogoutNotification)
      {
            type = SUBSCRIBER_LOGGED_OUT_NOTIFICATION;
      }
      else if(notification instanceof SmmSeErrorNotification)
      {
            type = SUBSCRIBER_SE_ERROR_NOTIFICATION;
      }
      else if(notification instanceof SmmClearNotification)
      {
      	// The type string "smm.domain.clear" maps to DOMAIN_CLEARED and every other clear type
      	// (the whole module clear) maps to ALL_CLEARED.
      	if (notification.getType().compareTo("smm.domain.clear") == 0)
      	{
      		type = SUBSCRIBER_DOMAIN_CLEARED_NOTIFICATION;
      	}
      	else
	        type = SUBSCRIBER_ALL_CLEARED_NOTIFICATION;
      }
      return type;
    }
    
	public String getDomain()  
	{
		return notification.getDomain();	
	}
    
    /**
     * No custom state is read beyond the default field data written by writeObject.
     */
    private void readObject(java.io.ObjectInputStream ois) throws ClassNotFoundException,
                                                                  java.io.IOException {
        ois.defaultReadObject();
    }

    private void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException {
        oos.defaultWriteObject();
    }
}
