/*
 * Publishes one workbench source variable whose value is VISIBLE or INVISIBLE, starting from the
 * RemoveAllVisibility preference.
 */
package com.cisco.scasbb.client.ui.engage;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

public class SMViewCommandsVisibiltyState extends AbstractSourceProvider {
	
	final public static String VISIBILITY_STATE = "com.cisco.scasbb.client.ui.engage.visibilityState";
	final public static String VISIBLE = "VISIBLE";
	final public static String INVISIBLE = "INVISIBLE";
	
	private boolean visible=false;
	
	public SMViewCommandsVisibiltyState(){
		this.visible = EngagePlugin.getDefault().getPreferenceStore().getBoolean("RemoveAllVisibility");
	}

	public void dispose() {
	}

	/**
	 * A fresh single-entry map is built on each call from the current flag.
	 */
	public Map getCurrentState() {
		Map map = new HashMap(1);
		String value = visible ? VISIBLE : INVISIBLE;
		map.put(VISIBILITY_STATE, value);
		return map;
	}

	public String[] getProvidedSourceNames() {
		return new String[] {VISIBILITY_STATE};
	}
	
	public void setCurrentState(boolean state){
		// Listeners are notified only when the value actually flips, so repeated calls with the
		// same state are silent.
		if (visible != state){
			visible = state;
			String value = visible ? VISIBLE : INVISIBLE;
			fireSourceChanged(67108864, VISIBILITY_STATE, value);
		}
	}

}
