/*
 * Registers false as the default for the DEMO_PREF key, so the demo checkbox page shows unchecked
 * until a user value is stored.
 */
package com.cisco.scasbb.client.ui.policy_contribution.preferences;

import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class DemoKitPrefInitializer extends AbstractPreferenceInitializer {

	private static final boolean DEFAULT_DEMO = false;
	public DemoKitPrefInitializer() {
		super();
	}

	@Override
	public void initializeDefaultPreferences() {

		PolicyContribPlugin.getDefault().getPreferenceStore().setDefault(DemoKitPref.DEMO_PREF,DEFAULT_DEMO);

	}

}
