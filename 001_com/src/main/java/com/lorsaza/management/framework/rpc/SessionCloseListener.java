/*
 * Callback receiving a session name and a closeObjects flag.
 */
package com.lorsaza.management.framework.rpc;

interface SessionCloseListener {

    void close(String sessionName, boolean closeObjects);
}
