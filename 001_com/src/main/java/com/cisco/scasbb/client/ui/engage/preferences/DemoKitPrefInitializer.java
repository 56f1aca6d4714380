/*
 * Sets false as the default for the DemoMode preference in the default scope of the plugin's node,
 * so experimental features stay off until the user enables them on the demo kit page. toString
 * only delegates to the superclass.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

public class DemoKitPrefInitializer extends AbstractPreferenceInitializer{

    /**
     * Default value of the demo mode preference
     * 
     */
    private static final boolean DEFAULT_DEMO = false;
	
    /**
     * toString override
     * 
     */
    @Override
    public String toString() {
    	return super.toString();
    }

    /**
     * Stores the default preference values
     * 
     */
    public void initializeDefaultPreferences() {
        DefaultScope defaultScope = new DefaultScope();
        Preferences defaultPrefs = defaultScope.getNode("com.cisco.scasbb.client.ui.engage");

        defaultPrefs.putBoolean(DemoKitPref.DEMO_PREF, DEFAULT_DEMO);                       
    }    
}
