package com.lorsaza.management.framework.agent;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

/**
 * JMX notification for security events: a connection that the access control list refused. It
 * carries the host and port of the refused peer.
 */
public class SecurityMBeanNotification extends Notification {

    private static final long serialVersionUID = 1L;

    /**
     * Index into TYPES; a new code needs its type string at the same position there.
     */
    public static final int CONNECTION_BLOCKED = 0;

    /** Indexed by the codes above. */
    public static final String TYPES[] = new String[]{
        "Security.connection.blocked",
    };

    private String host;
    private int port;

    public SecurityMBeanNotification(int type, String host, int port, SecurityMBean mbean, String message) {
        // A code outside TYPES throws ArrayIndexOutOfBoundsException. The sequence number is
        // shared by every instance of this class.
        super(TYPES[type], mbean, nextSequenceNumber(), message);
        this.host = host;
        this.port = port;
    }

    /**
     * Synchronized on the class so notifications built concurrently get distinct numbers.
     */
    private static synchronized long nextSequenceNumber() {
        return sequenceNumber++;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public static MBeanNotificationInfo getNotificationInfo() {
        return new MBeanNotificationInfo(TYPES,
                "com.lorsaza.management.framework.agent.SecurityMBeanNotification",
                "Security related events notification");
    }

    private static long sequenceNumber = 0L;
}
