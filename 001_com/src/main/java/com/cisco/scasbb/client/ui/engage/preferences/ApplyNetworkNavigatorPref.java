/*
 * Defines a preference page with two integer fields, bound to the keys maxApplyConcurrency and
 * applyTimeout in the plugin's preference store, that limit how many policy apply operations may
 * run at once and how many minutes one apply may take. The JFace field editors load, range-check
 * and save the values; the page only builds them and points them at the store.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/* 
* This class implements the Preference Page and extends from
* FieldEditorPreferencepage 
*/

public class ApplyNetworkNavigatorPref extends FieldEditorPreferencePage
        implements IWorkbenchPreferencePage{
    public static final String PAGE_ID =
            "com.cisco.scasbb.client.ui.policy_contribution.pref.ApplyNetworkNavigatorPref";
    
    /**
     * Keys are public so that code reading the plugin preference store can look the values up by
     * the same name.
     */
    public static final String MAX_APPLY_CONCURRENCY = "maxApplyConcurrency";
    private static final String MAX_APPLY_CONCURRENCY_STR = 
        "maximum concurrent policy apply operation";
    
    public static final String APPLY_TIMEOUT = "applyTimeout";
    
    private static final String APPLY_TIMEOUT_STR = "Apply timeout for large no of flavors(Mins)";
    
    private static final int MAX_CONCUURENCY = 50;
    private static final int MAX_TIMEOUT = 60;
        
    
    public ApplyNetworkNavigatorPref() {
        super(GRID);
        
        setPreferenceStore(EngagePlugin.getDefault().getPreferenceStore());
        
    }

    public void createFieldEditors(){    
        
        IntegerFieldEditor maxApplyCon = new IntegerFieldEditor(MAX_APPLY_CONCURRENCY, 
                MAX_APPLY_CONCURRENCY_STR, this.getFieldEditorParent());
        
        // A value outside 1 to 50, such as 0 or 51, makes the editor report an error and keeps the
        // page from storing it.
        maxApplyCon.setValidRange(1, MAX_CONCUURENCY); //1 to 50 concurrency possible
        
        IntegerFieldEditor applyTimeout = new IntegerFieldEditor(APPLY_TIMEOUT, 
                APPLY_TIMEOUT_STR, this.getFieldEditorParent());
        
        applyTimeout.setValidRange(10, MAX_TIMEOUT); // 10 mins to 60 mins
        
        addField(maxApplyCon); 
        addField(applyTimeout);
        
    } 
    
    public void init(IWorkbench workbench) {
    }

}
