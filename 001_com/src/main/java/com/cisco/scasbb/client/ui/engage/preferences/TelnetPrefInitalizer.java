/*
 * Seeds the plugin's default preference scope with an empty external Telnet client path.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

public class TelnetPrefInitalizer extends AbstractPreferenceInitializer {

	public String toString() {
		return super.toString();
	}

	private static final String DEFAULT_TELNET_CLIENT = "";

	/**
	 * Initialize the default Preferences
	 */
	public void initializeDefaultPreferences() {
		Preferences node = new DefaultScope().getNode("com.cisco.scasbb.client.ui.engage");
		// The key comes from TelnetPref's non-final public static, read when this runs, so the
		// default lands under whatever key that field holds then.
		node.put(TelnetPref.EXTERNAL_TELNET_CLIENT_PATH, DEFAULT_TELNET_CLIENT);
	}
}
