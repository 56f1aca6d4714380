/*
 * Writes default values for apply concurrency, upgrade concurrency and apply timeout, each 10,
 * into the default scope of the plugin's preference node.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

/**
 * Class used to initialize default values.
 */
public class NetworkNavigatorPrefInitalizer extends
		AbstractPreferenceInitializer {
	private static final int DEFAULT_APPLY_CON = 10;

	private static final int DEFAULT_UPGRADE_CON = 10;

	public void initializeDefaultPreferences() {

		Preferences node = new DefaultScope()
				.getNode("com.cisco.scasbb.client.ui.engage");

		// set default concurrency and apply timeout
		node.putLong("maxApplyConcurrency", DEFAULT_APPLY_CON);
		node.putLong("maxUpgradeConcurrency",
				DEFAULT_UPGRADE_CON);
		node.putLong("applyTimeout",
				DEFAULT_APPLY_TIMEOUT);
	}

	/**
	 * Method bodies may refer to static fields declared later, so placing it after
	 * initializeDefaultPreferences has no effect.
	 */
	private static final int DEFAULT_APPLY_TIMEOUT = 10;



}
