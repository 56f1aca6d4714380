/*
 * Sets the defaults for the four threshold keys that OnlineStatusPref edits: 80 for the CPU and
 * memory warning levels, 95 for their error levels. setDefault only changes the fallback value, so
 * any threshold a user has already saved is kept.
 */
package com.cisco.scasbb.client.ui.policy_contribution.preferences;

import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class OnlineStatusPrefInitalizer extends AbstractPreferenceInitializer {

	/**
	 * A reading at 80 or above uses the warning default until the user changes it; 95 is the
	 * matching error default.
	 */
	private static final int DEFAULT_CPU_WARNING = 80;
	private static final int DEFAULT_CPU_ERROR = 95;
	private static final int DEFAULT_MEMORY_WARNING = 80;
	private static final int DEFAULT_MEMORY_ERROR = 95;

 	public OnlineStatusPrefInitalizer() {


	}

	@Override
	public void initializeDefaultPreferences() {

		// The four setDefault calls are independent, so their order does not matter.
		PolicyContribPlugin.getDefault().getPreferenceStore().setDefault(OnlineStatusPref.CPU_UTILIZATION_ERROR_PREF,DEFAULT_CPU_ERROR);
		PolicyContribPlugin.getDefault().getPreferenceStore().setDefault(OnlineStatusPref.CPU_UTILIZATION_WARN_PREF,DEFAULT_CPU_WARNING);
		PolicyContribPlugin.getDefault().getPreferenceStore().setDefault(OnlineStatusPref.MEMORY_UTILIZATION_ERROR_PREF,DEFAULT_MEMORY_ERROR);
		PolicyContribPlugin.getDefault().getPreferenceStore().setDefault(OnlineStatusPref.MEMORY_UTILIZATION_WARN_PREF,DEFAULT_MEMORY_WARNING);


	}

	@Override
	public String toString() {
		return getClass().getName();
	}

}
