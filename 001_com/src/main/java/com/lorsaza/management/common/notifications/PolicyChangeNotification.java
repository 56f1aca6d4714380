/*
 * A notification whose type is always POLICY_CHNAGE_NOTIFICATION_NAME and which carries no data of
 * its own. It reports an empty parameter list for RPC conversion.
 */
package com.lorsaza.management.common.notifications;

import com.lorsaza.management.framework.rpc.ConvertsToParameters;

import java.io.Serializable;

import javax.management.Notification;

public class PolicyChangeNotification extends Notification implements Serializable, ConvertsToParameters {

    private static final long serialVersionUID = -4331041446415317075L;
    public static final String POLICY_CHNAGE_NOTIFICATION_NAME = "SM_PolicyChangeNotification";


    /**
     * Both constructors pass the fixed name to Notification, so the type argument given here does
     * not set the type.
     */
    public PolicyChangeNotification(String type, Object source, long sequenceNumber)
    {
        super(POLICY_CHNAGE_NOTIFICATION_NAME,source,sequenceNumber);
    }
    public PolicyChangeNotification(Object source, long sequenceNumber)
    {
        super(POLICY_CHNAGE_NOTIFICATION_NAME,source,sequenceNumber);
    }
    /**
     * Both arrays are empty because the notification has nothing beyond its type, source and
     * sequence number.
     */
    public Object[] getParameters()
    {
        return new Object[0];
    }
    public String[] getSignature()
    {   
        return new String[0];
    }

}
