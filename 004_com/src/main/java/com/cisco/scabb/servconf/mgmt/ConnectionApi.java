package com.cisco.scabb.servconf.mgmt;

import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.ConnectionStateChangedListener;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPException;

import java.io.IOException;

/**
 * This class represents the connection to the element which is managed.
 * Instances are normally obtained via SCABB.login methods.
 * If the Connection object is no longer used you must free the connection by 
 * calling SCABB.logout().
 */
public class ConnectionApi
{
    /**
     * Package-visible so SCABB.logout and ServiceConfigApi can hand the wrapped Connection to the
     * engage layer directly.
     */
    protected Connection connection;

    /**
     * Create an instance of ConnectionApi class.
     * 
     * @param connection instance of com.lorsaza.apps.engage.Connection class.
     */
    public ConnectionApi(Connection connection) {
        this.connection = connection;
    }

    /**
     * Create an instance of ConnectionApi class.
     * 
     * @param sessionObject Management Framework SessionObject used by 
     * com.lorsaza.apps.engage.Connection.
     */
    public ConnectionApi(SessionObject sessionObject) {
        this.connection = new Connection(sessionObject);
    }

    /**
     * Synchronized on this wrapper, so add and remove calls through the same ConnectionApi never
     * interleave.
     */
    public synchronized void addConnectionStateNotificationListener(ConnectionStateChangedListener connectionStateChangedListener)
    {
        connection.addConnectionStateNotificationListener(connectionStateChangedListener);
    }

    /**
     * Delegates to the wrapped Connection; any IO, wrapper or FTP failure reaches the caller
     * unchanged.
     */
    public void authenticate(
            String hostNameOrIp,
            String deviceType,
            String userName,
            String password) throws IOException, WrapperException, FTPException
    {
        connection.authenticate(hostNameOrIp, deviceType, userName, password);
    }

    public SessionObject getSessionObject()
    {
        return connection.getSessionObject();
    }

    public boolean isConnected()
    {
        return connection.isConnected();
    }

    public synchronized void removeConnectionStateNotificationListener(ConnectionStateChangedListener connectionStateChangedListener)
    {
        connection.removeConnectionStateNotificationListener(connectionStateChangedListener);
    }
}
