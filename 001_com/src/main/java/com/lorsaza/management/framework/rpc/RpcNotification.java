/*
 * Builds JMX notifications for RPC connection and server events. An int code picks the type string
 * from TYPES, the source is always "rpc server", and a static counter shared by all instances
 * supplies sequence numbers. getTypeIndex maps the type string back to its code, and
 * getNotificationInfo lists every type for MBean metadata.
 */
package com.lorsaza.management.framework.rpc;

import java.net.InetAddress;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

public class RpcNotification extends Notification
{
    private static final long serialVersionUID = -7690180157710459445L;

    /**
     * These codes are indexes into TYPES, so the two must stay in the same order.
     */
    public static final int CONNECTION_ESTABLISHED_SUCCESSFULY = 0;
    public static final int CONNECTION_ESTABLISHMENT_FAILED = 1;
    public static final int CONNECTION_CLOSED_NORMAL = 2;
    public static final int CONNECTION_CLOSED_ERROR = 3;
    public static final int SERVER_STARTED = 4;
    public static final int SERVER_STOPPED = 5;
    
    public static final String[] TYPES = 
    {
        "framework.rpc.connection.established.success",
        "framework.rpc.connection.established.fail",
        "framework.rpc.connection.closed.normal",
        "framework.rpc.connection.closed.error",
        "framework.rpc.server.started",
        "framework.rpc.server.stopped"
    };

    public RpcNotification(int type,String message,String clientName,InetAddress address)
    {
        // A type outside 0..5 throws ArrayIndexOutOfBoundsException; the post-increment gives the
        // first notification sequence number 0.
        super(TYPES[type], "rpc server", sequenceNumber++,message);

        this.name = clientName;
        this.clientAddress = address;
    }
    
    public String getClientName()
    {
        return name;
    }
    
    public InetAddress getClientAddress()
    {
        return clientAddress;
    }

    public static MBeanNotificationInfo getNotificationInfo()
    {
        return new MBeanNotificationInfo(
            TYPES,
            "com.lorsaza.management.framework.rpc.RpcNotification",
            "RPC server events");
    }

    public String toString()
    {
        String type = getType();
        return type + ": name=" + name + ", client=" + clientAddress;
    }

    /**
     * Linear search back to the code, for example "framework.rpc.server.started" gives 4; an
     * unmatched type throws.
     */
    public int getTypeIndex()
    {
        String t = getType();
        for(int i = 0; i < TYPES.length; i++)
            if(TYPES[i].equals(t))
                return i;
        throw new RuntimeException("unknown notification type "+t);
    }
    
    private static long sequenceNumber = 0;
    private String name;
    private InetAddress clientAddress;
}
