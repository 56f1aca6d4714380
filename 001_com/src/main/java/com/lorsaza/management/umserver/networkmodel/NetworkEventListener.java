/*
 * Callback for network events, passed along with the handback object given when the listener was
 * added.
 */
package com.lorsaza.management.umserver.networkmodel;

import java.util.EventListener;

public interface NetworkEventListener extends EventListener {
	
	public void networkEventOccured(NetworkEventObject event, Object handback);
}
