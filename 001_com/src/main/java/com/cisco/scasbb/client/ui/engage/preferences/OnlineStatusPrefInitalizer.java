/*
 * Writes the default CPU and memory thresholds, warning 80 and error 95 for each, into the default
 * scope of the plugin's preference node under the keys defined by OnlineStatusPref.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

/**
 * Class used to initialize default values.
 */
public class OnlineStatusPrefInitalizer extends
        AbstractPreferenceInitializer {
	// Default values for CPU and Memory utilization 
	private static final int DEFAULT_CPU_WARNING = 80;
	private static final int DEFAULT_CPU_ERROR = 95;
	private static final int DEFAULT_MEMORY_WARNING = 80;
	private static final int DEFAULT_MEMORY_ERROR = 95;

    /**
     * Default scope values apply only where the user has stored nothing, so saved settings win.
     */
    public void initializeDefaultPreferences() {

	    Preferences node = new DefaultScope().getNode("com.cisco.scasbb.client.ui.engage");

		// set default CPU and memory utilization thresholds
		node.putLong(OnlineStatusPref.CPU_UTILIZATION_ERROR_PREF, DEFAULT_CPU_ERROR);
		node.putLong(OnlineStatusPref.CPU_UTILIZATION_WARN_PREF, DEFAULT_CPU_WARNING);
		node.putLong(OnlineStatusPref.MEMORY_UTILIZATION_ERROR_PREF, DEFAULT_MEMORY_ERROR);
		node.putLong(OnlineStatusPref.MEMORY_UTILIZATION_WARN_PREF, DEFAULT_MEMORY_WARNING);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Returns the runtime class name.
		return super.getClass().getName();
	}



}
