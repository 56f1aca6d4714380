/*
 * Receives NetworkElementEvent callbacks when a network element is added or removed.
 */
package com.lorsaza.management.umserver.networkmodel.events;

import java.util.EventListener;

public interface NetworkElementEventListener extends EventListener{
    void networkElementAdded(NetworkElementEvent event);
    void networkElementRemoved(NetworkElementEvent event);
}
