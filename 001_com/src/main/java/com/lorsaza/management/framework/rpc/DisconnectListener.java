/*
 * Callback with no arguments reporting that the connection is down.
 */
package com.lorsaza.management.framework.rpc;

public interface DisconnectListener
{
    public void connectionIsDown();
}
