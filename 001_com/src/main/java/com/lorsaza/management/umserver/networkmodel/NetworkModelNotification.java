package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.framework.rpc.ConvertsToParameters;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

/**
 * Notification reporting network model events. 
 *
 */
public class NetworkModelNotification extends Notification implements ConvertsToParameters {

	private static final long serialVersionUID = -2951103569286468830L;
	
	/**
	 * Every notification type string starts with this prefix; the type constants below are indexes
	 * into TYPES.
	 */
	public static final String TYPE_PREFIX = "umserver.networkmodel.";
	
	/**
	 * This is the notification that is emitted when
	 * a network element is added
	 */
	public static final int NETWORK_ELEMENT_ADDED = 0;
	/**
	 * This is the notification that is emitted when
	 * a network element is removed
	 */
	public static final int NETWORK_ELEMENT_REMOVED = 1;
	/**
	 * This is the notification that is emitted when
	 * a network element is connected
	 */
	public static final int NETWORK_ELEMENT_CONNECTED = 2;
	/**
	 * This is the notification that is emitted when
	 * the connection state of a network element changes
	 */
	public static final int NETWORK_ELEMENT_CONNECTION_STATE_CHANGED = 3;

	/**
	 * The order must match the index constants above: ADDED is 0 and CONNECTION_STATE_CHANGED is
	 * 3. toString and the index-based constructor rely on this.
	 */
	public static final String[] TYPES = { 
		TYPE_PREFIX + "element.added",
		TYPE_PREFIX + "element.removed",
		TYPE_PREFIX + "element.connected",
		TYPE_PREFIX + "element.connectionStateChanged",
	};
	
	public static final int NUM_OF_NOTIFICATION_TYPES = TYPES.length;

	/**
	 * Rebuilds a notification from its transported form, whose user data is the array produced by
	 * getParameters: type index, connection state, logical name, element type. The timestamp is
	 * not copied.
	 */
	public NetworkModelNotification(Notification rpcNotification) {
	    super(rpcNotification.getType(), rpcNotification.getSource(),
	    			rpcNotification.getSequenceNumber(), 
	    			rpcNotification.getMessage());
	    Object[] userData = (Object[])rpcNotification.getUserData();
	    typeIndex = ((Integer)userData[0]).intValue();
	    connectionState = ((Integer)userData[1]).intValue();
	    logicalName = (String)userData[2];
	    elementType = (String)userData[3];
	}

	
	/**
	 * type must be a valid index into TYPES, otherwise ArrayIndexOutOfBoundsException is thrown.
	 * The connection state stays -1 unless it is set later.
	 */
	NetworkModelNotification(int type, String logicalName, String elementType, Object source, String s) {
		// The sequence counter is static and incremented without synchronization.
		super(TYPES[type], source, sequenceNumber++, System.currentTimeMillis(), s);
		typeIndex = type;
		this.logicalName = logicalName;
		this.elementType = elementType;
	}
	private static long sequenceNumber = 0;

	/**
	 * 
	 * @return Index of type of the notification
	 */
	public int getEventTypeIndex() {
		return typeIndex;
	}
	
	/**
	 * 
	 * @return type of the network element
	 */
	public String getElementType() {
		return elementType;
	}

	/**
	 * 
	 * @return name of the network element
	 */
	public String getLogicalName() {
		return logicalName;
	}

	public int getConnectionState() {
		return connectionState;
	}

	
	void setConnectionState(int connectionState) {
		this.connectionState = connectionState;
	}
	
	private int connectionState = -1;
	private int typeIndex;
	private String logicalName;
	private String elementType;
	
	public static MBeanNotificationInfo getNotificationInfo() {
		return new MBeanNotificationInfo(TYPES,
		        "com.lorsaza.management.umserver.networkmodel.NetworkModelNotification",
		        "Network model related events are reported through this notification");
	}
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Event type: " + getEventTypeIndex() + ". " + "Event text: " + TYPES[getEventTypeIndex()] + ". ");
        buffer.append("Element name: " + getLogicalName() + ". ");
        buffer.append("Element type: " + getElementType() + ". ");
        buffer.append("Connection state: " + getConnectionState() + ". ");
        
        return buffer.toString();
    }
	/* (non-Javadoc)
	 * @see com.lorsaza.management.framework.rpc.ConvertsToParameters#getParameters()
	 */
	public Object[] getParameters() {
		// The order must match getSignature and the array the wrapping constructor reads back.
		Object[] parameters = new Object[4];
		parameters[0] = new Integer(typeIndex);
		parameters[1] = new Integer(connectionState);
		parameters[2] = logicalName;
		parameters[3] = elementType;
		return parameters;
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.framework.rpc.ConvertsToParameters#getSignature()
	 */
	public String[] getSignature() {
		return new String[] {"int", "int", "java.lang.String", "java.lang.String"};
	}


}
