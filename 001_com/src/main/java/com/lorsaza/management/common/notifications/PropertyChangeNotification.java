/*
 * A notification that carries a property name and value, built either from explicit fields or by
 * copying a plain Notification whose user data holds the pair. getParameters and getSignature
 * expose the pair as two String arguments for RPC conversion.
 */
package com.lorsaza.management.common.notifications;

import com.lorsaza.management.framework.rpc.ConvertsToParameters;

import javax.management.Notification;

public class PropertyChangeNotification extends Notification implements ConvertsToParameters {

    private static final long serialVersionUID = -2593856828113904929L;
    private static long seqNum;
    private String propertyName, propertyValue;

    public PropertyChangeNotification(String type, Object source, long sequenceNumber,
            String message, String propName, String propVal)
            {
        super(type,source,sequenceNumber,message);
        propertyName = propName;
        propertyValue = propVal;
            }

    /**
     * Turns a plain Notification into this type, keeping its type, source, sequence number,
     * timestamp and message.
     */
    public PropertyChangeNotification(
            Notification fromNotification)
            {
        super(fromNotification.getType(),fromNotification.getSource(),
                fromNotification.getSequenceNumber(),fromNotification.getTimeStamp(),
                fromNotification.getMessage() );
        // User data must be an Object[] holding the name at index 0 and the value at index 1.
        // Null, a non-array, a shorter array or non-String elements throw at these lines.
        Object[] userData = (Object[])fromNotification.getUserData();

        propertyName = (String)userData[0];
        propertyValue = (String)userData[1];
            }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    /**
     * The order here, name then value, must stay in step with the two entries of getSignature.
     */
    public Object[] getParameters() {
        return new Object[]{propertyName,propertyValue};
    }

    public String[] getSignature() {
        return new String[]{"java.lang.String","java.lang.String"};
    }
}
