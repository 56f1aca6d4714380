package com.cisco.scasbb.client.ui.engage.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

/**
 * A class which defines the default value for the properties in the preference page for the
 * subscriber manager view<br>
 * 
 */
public class SMPrefInitializer extends AbstractPreferenceInitializer {

    /**
     * Default page size of 30, inside the 1..200 range that SMPref enforces.
     */
    private static final int DEFAULT_NUM_OF_SUBS_PER_PAGE = 30;
    private static final boolean DEFAULT_STATE_OF_REMOVE_ALL_FEATURE = false;
    private static final boolean DEFAULT_STATE_OF_ENHANCED_SUBSCRIBER_DATA_MODE = false;
    private static final boolean DEFAULT_STATE_OF_PACKAGE_ID_NAME_MAPPING = false;

    public String toString() {
        return super.toString();
    }

    /**
     * Set the default values for the preferences of this page
     */
    public void initializeDefaultPreferences() {
        // set the values
        Preferences node = new DefaultScope().getNode("com.cisco.scasbb.client.ui.engage");
        // Defaults go into the default scope under the plugin node, so a user value in another
        // scope overrides them and a restore brings them back.
        node.putInt(SMPref.SM_PAGE_SIZE_PREF, DEFAULT_NUM_OF_SUBS_PER_PAGE);
        node.putBoolean(SMPref.SM_PAGE_REMOVE_ALL_VISIBILITY, DEFAULT_STATE_OF_REMOVE_ALL_FEATURE);
        node.putBoolean(SMPref.SM_PAGE_ENHANCED_SUBSCRIBER_DATA_MODE,
                DEFAULT_STATE_OF_ENHANCED_SUBSCRIBER_DATA_MODE);
        node.putBoolean(SMPref.SM_PAGE_PACKAGE_ID_TO_NAME_MAPPING_MODE,
                DEFAULT_STATE_OF_PACKAGE_ID_NAME_MAPPING);
    }
}
