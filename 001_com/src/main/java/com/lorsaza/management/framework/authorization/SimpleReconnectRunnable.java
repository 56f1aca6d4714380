/*
 * Adapts a SessionObjectImpl's reconnect call to Runnable, so it can be handed to any Runnable
 * consumer.
 */
package com.lorsaza.management.framework.authorization;

/**
 * Just does a reconnect action.
 * 
 */
class SimpleReconnectRunnable implements Runnable {
    SessionObjectImpl so;
    SimpleReconnectRunnable(SessionObjectImpl so){
        this.so=so;
    }

    public void run() {
        so.reconnect();
    }

}
