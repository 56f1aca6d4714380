/*
 * Preference initializer for the engage plugin. initializeDefaultPreferences fetches the
 * default-scope node for the plugin id and stores no values in it.
 */
package com.cisco.scasbb.client.ui.engage;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;

public class AutoZoneProvPreferenceIntializer extends
		AbstractPreferenceInitializer {

	private static final boolean DEFAULT_STATE_OF_AUTO_ZONE_FEATURE = false;// Disabled By Default 

	
	public String toString() {
		return super.toString();
	}
	
	
	@Override
	public void initializeDefaultPreferences() {
		new DefaultScope().getNode("com.cisco.scasbb.client.ui.engage");
	}

}
