/*
 * Registers false as the default for the asymmetric flavor preference in the default scope of the
 * plugin's node. A user who never saved the page therefore reads false, and a value stored through
 * AsymmetricFlavorPref overrides it.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

public class AsymmetricFlavorPrefInitalizer extends AbstractPreferenceInitializer{

    /**
     * Default value of asymmetricFlavorsPrefValue
     * 
     */
    private static final boolean DEFAULT_ASYMMETRIC_FLAVORS_PREF_VALUE = false;    

    /**
     * Stores the default preference values
     * 
     */
    public void initializeDefaultPreferences() {
       
        DefaultScope defaultScope = new DefaultScope();
        Preferences defaultPrefs = defaultScope.getNode("com.cisco.scasbb.client.ui.engage");
        
        defaultPrefs.putBoolean(AsymmetricFlavorPref.ASYMMETRIC_FLAVORS_PREF_VALUE, 
                DEFAULT_ASYMMETRIC_FLAVORS_PREF_VALUE);                
        
       
    }
    
}
