package com.cisco.scasbb.client.ui.engage.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

/**
 * Class used to initialize default preference values.
 */
public class EngagePreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {
		// Default scope: these values apply only while the user has stored nothing for the key.
		Preferences node = new DefaultScope()
				.getNode("com.cisco.scasbb.client.ui.engage");

		// set default device type pref
		node.putLong("device type", 0);

	}
}
