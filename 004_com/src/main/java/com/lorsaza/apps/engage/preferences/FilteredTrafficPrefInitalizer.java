package com.lorsaza.apps.engage.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

/**
 * The purpose of this class is to apply the default preferences to the
 * preference store associated with this plugin.
 */


public class FilteredTrafficPrefInitalizer extends AbstractPreferenceInitializer {

    /**
     * Must match the default count in FilteredTrafficPref, because that value is also the page's
     * minimum.
     */
    private static final int DEFAULT_PORT_BASED_FILTER_COUNT = 21;    

    /**
     * Writes the default under the same node id the page's store belongs to; a different node
     * would leave the page without a default.
     */
    public void initializeDefaultPreferences() {

        /* get a reference to this plugin's preference store */
        Preferences prefs = new DefaultScope()
                        .getNode("com.cisco.scasbb.backend.servconf");
        /* Set the default values */
        prefs.putLong(FilteredTrafficPref.MAX_PORT_BASED_FILTERS,
                        DEFAULT_PORT_BASED_FILTER_COUNT);
    }
}
