/*
 * Preference page with one integer field for the maximum number of port based filters, saved under
 * the MAX_PORT_BASED_FILTERS key. The constructor binds the preference store of
 * ApplyContribPlugin's default instance before createFieldEditors runs, so the field loads from
 * and saves to that store.
 */
package com.lorsaza.apps.engage.preferences;

import com.cisco.scasbb.backend.servconf.ApplyContribPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class FilteredTrafficPref extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    
    /** Preference identifier for max port based filter number */
    public static final String MAX_PORT_BASED_FILTERS = "maxPortBasedFilters"; 
    
    private static final String MAX_PORT_BASED_FILTERS_STR = "Maximum Port Based Filters";
    private static final int DEFAULT_PORT_BASED_FILTER_COUNT = 21;
    private static final int MAX_PORT_BASED_FILTER_COUNT = 55;
 
    public FilteredTrafficPref() {
        super(GRID);
        IPreferenceStore pfStore = ApplyContribPlugin.getDefault().getPreferenceStore();
        setPreferenceStore(pfStore);
    }

    

    public void createFieldEditors() {

        IntegerFieldEditor maxPortBased = new 
            IntegerFieldEditor(MAX_PORT_BASED_FILTERS, MAX_PORT_BASED_FILTERS_STR, 
                    getFieldEditorParent());
        // The lower bound is the same as the default of 21, so only values from 21 through 55 are
        // accepted, and the page rejects a smaller entry instead of saving it.
        maxPortBased.setValidRange(DEFAULT_PORT_BASED_FILTER_COUNT, 
                                   MAX_PORT_BASED_FILTER_COUNT);
        addField(maxPortBased);
    }
    
    /**
     * IWorkbenchPreferencePage requires this method; the store is already set in the constructor,
     * so there is nothing to do here.
     */
    public void init(IWorkbench workbench) {
    }
}
