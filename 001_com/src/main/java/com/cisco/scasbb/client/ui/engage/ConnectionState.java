/*
 * Publishes one workbench source variable whose value is CONNECTED or DISCONNECTED, so workbench
 * expressions can react when the connection changes.
 */
package com.cisco.scasbb.client.ui.engage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

public class ConnectionState extends AbstractSourceProvider {

	public static final String CONNECTED_STATE = "com.cisco.scasbb.client.ui.engage.connectionState";
	
	public static final String CONNECTED = "CONNECTED";
	public static final String DISCONNECTED = "DISCONNECTED";
	
	private boolean connected = false;
	
	public void dispose() {
		// nothing to do
	}

	/**
	 * Builds a new map on each call, holding the single current value.
	 */
	public Map getCurrentState() {
		Map map = new HashMap(1);
		
		String value = connected ? CONNECTED : DISCONNECTED;
		
		map.put(CONNECTED_STATE, value);
		return map;
	}
	
	public String[] getProvidedSourceNames() {
		return new String[]{CONNECTED_STATE};
	}
	
	public void setCurrentState(boolean connectedState) {
		this.connected = connectedState;
		
		String value = connected ? CONNECTED : DISCONNECTED;
		// Notifies listeners on every call, even when the value is unchanged.
		fireSourceChanged(ISources.WORKBENCH, CONNECTED_STATE, value);
	}

}
