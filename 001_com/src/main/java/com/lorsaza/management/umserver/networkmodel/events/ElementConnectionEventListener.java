/*
 * Receives NetworkElementEvent callbacks when an element's connection state changes or it
 * connects.
 */
package com.lorsaza.management.umserver.networkmodel.events;

import java.util.EventListener;

public interface ElementConnectionEventListener extends EventListener{
    void elementStateChanged(NetworkElementEvent event);
    void elementConnected(NetworkElementEvent event);
}
