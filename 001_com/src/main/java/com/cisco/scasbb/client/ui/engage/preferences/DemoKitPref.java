package com.cisco.scasbb.client.ui.engage.preferences;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Class to display the preferences panel for the Demo Kit.
 * 
 */
public class DemoKitPref extends FieldEditorPreferencePage 
        implements IWorkbenchPreferencePage{

    /** Page ID for the demo kit. */
    public static final String PAGE_ID =
            "com.cisco.scasbb.client.ui.engage.preferences.DemoKitPref";
    
    /** Demo Kit preference page option. */
    public static final String DEMO_PREF = "DemoMode";
     
    /**
     * toString method override
     */
    @Override
    public String toString() {
        // Overrides only delegate to the superclass.
        return super.toString();
    }
    
    /**
     * Constructor: creates a dialog for grid entry by default.
     */
    public DemoKitPref() {
        // GRID layout aligns the field editor label and checkbox in columns.
        super(GRID);        
        // Uses the shared plugin store, so code reading DEMO_PREF sees what this page saves.
        setPreferenceStore(EngagePlugin.getDefault().getPreferenceStore());        
    }
    
    /**
     * Create the appropriate field editors in the panel.
     * 
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage
     *      #createFieldEditors()
     */
    @Override
    protected void createFieldEditors() {     
        // The stored key is DEMO_PREF although the label speaks of experimental features; its
        // default of false is set by DemoKitPrefInitializer.
        addField(new BooleanFieldEditor(DEMO_PREF, 
                             "Enable Experimental Features",
                             getFieldEditorParent()));                
    }

    /**
     * initialize service not used for demo kit.
     * @param workbench the Eclipse workbench object
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init
     */
    public void init(IWorkbench workbench) {       
    }
}
