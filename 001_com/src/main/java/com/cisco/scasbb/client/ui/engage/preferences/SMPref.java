package com.cisco.scasbb.client.ui.engage.preferences;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.Messages;
import com.cisco.scasbb.client.ui.engage.SMViewCommandsVisibiltyState;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * a class that defines all the properties that can be set in the preferences for the subscriber
 * manager
 * 
 */

public class SMPref extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    /**
     * Identifier other code uses to open this page; it has to match the page id this page is
     * registered under.
     */
    public static final String PAGE_ID = "com.cisco.scasbb.client.ui.engage.preferences.SMPref";

    // ids for the preferences
    public static final String SM_PAGE_SIZE_PREF = "SMPageSize";
    /**
     * Label text comes from the message bundle, so the shown wording can change without touching
     * this class.
     */
    public static final String SM_PAGE_SIZE_PREF_TEXT = Messages
            .getString("SMPref.LABEL_TEXT_SM_PAGE_SIZE");

    public static final String SM_PAGE_REMOVE_ALL_VISIBILITY = "RemoveAllVisibility";
    public static final String SM_PAGE_REMOVE_ALL_VISIBILITY_TEXT = Messages
            .getString("SMPref.LABEL_TEXT_REMOVE_ALL_FEATURE");

    public static final String SM_PAGE_ENHANCED_SUBSCRIBER_DATA_MODE = "EnhancedSubscriberDataMode";
    public static final String SM_PAGE_PACKAGE_ID_TO_NAME_MAPPING_MODE = "EnablePackageIdToNameMapping";

    public static final String SM_PAGE_ENHANCED_SUBSCRIBER_DATA_MODE_TEXT = Messages
            .getString("SMPref.LABEL_TEXT_ENHANCED_DATA_MODE");
    public static final String SM_PAGE_PACKAGE_ID_TO_NAME_MAPPING_MODE_TEXT = Messages
            .getString("SMPref.LABEL_TEXT_PACKAGE_ID_TO_NAME_MAPPING_MODE");

    /**
     * Page size bounds enforced by the field editor; values outside 1..200 keep OK disabled.
     */
    public static final int SM_PAGE_SIZE_MIN_VALUE = 1;
    public static final int SM_PAGE_SIZE_MAX_VALUE = 200;

    // field editors
    private BooleanFieldEditor removeAllVisibility;
    private BooleanFieldEditor enhancedSubscriberDataMode;
    private BooleanFieldEditor packageIdNameMappingMode;

    private IntegerFieldEditor smPageSizeFieldEditor;

    /**
     * The class constructor
     */
    public SMPref() {
        // GRID layout lets each field editor lay out its label and control in aligned columns.
        super(FieldEditorPreferencePage.GRID);
        // Shares the plugin's preference store, so the keys here are read by SMPrefInitializer and
        // by the view.
        setPreferenceStore(EngagePlugin.getDefault().getPreferenceStore());
    }

    /**
     * Creates all the field editors for this page (preferences)
     */
    protected void createFieldEditors() {
        smPageSizeFieldEditor = new IntegerFieldEditor(SM_PAGE_SIZE_PREF, SM_PAGE_SIZE_PREF_TEXT,
                getFieldEditorParent());
        addField(smPageSizeFieldEditor);
        // Range is set after addField; the editor checks it when it validates its input.
        smPageSizeFieldEditor.setValidRange(SM_PAGE_SIZE_MIN_VALUE, SM_PAGE_SIZE_MAX_VALUE);

        removeAllVisibility = new BooleanFieldEditor(SM_PAGE_REMOVE_ALL_VISIBILITY,
                SM_PAGE_REMOVE_ALL_VISIBILITY_TEXT, getFieldEditorParent());
        addField(removeAllVisibility);

        enhancedSubscriberDataMode = new BooleanFieldEditor(
                SM_PAGE_ENHANCED_SUBSCRIBER_DATA_MODE,
                SM_PAGE_ENHANCED_SUBSCRIBER_DATA_MODE_TEXT,
                getFieldEditorParent());
        addField(enhancedSubscriberDataMode);

        packageIdNameMappingMode = new BooleanFieldEditor(
                SM_PAGE_PACKAGE_ID_TO_NAME_MAPPING_MODE,
                SM_PAGE_PACKAGE_ID_TO_NAME_MAPPING_MODE_TEXT,
                getFieldEditorParent());
        addField(packageIdNameMappingMode);
    }

    /**
     * Method invoked when the OK button is pressed on the preference page
     * 
     * @return true if the job is successful otherwise false
     */
    public boolean performOk() {

        // Pushes the new values to an open view before the store is written; if no view is open,
        // only the store is updated.
        try {
            // get the SMView object from the instance
            SubscriberManagerView smView = SubscriberManagerView.getViewInstance();
            // check for null value
            if (smView != null) {
                // update the page size in the SMView
                smView.updateTablePageSize(smPageSizeFieldEditor.getIntValue());
                // update the package mapping, then get the table view and update the table
                smView.updatePackageIdNameMapping(packageIdNameMappingMode.getBooleanValue());
                // The table is refreshed only after the package mapping flag is updated, so the
                // refresh sees the new mapping.
                smView.getSmTableView().updateTable(enhancedSubscriberDataMode.getBooleanValue());
                // get the command state
                SMViewCommandsVisibiltyState commandsVisibiltyState = smView
                        .getVisibiltyState();
                // Shows or hides the Remove All command according to the checkbox.
                commandsVisibiltyState.setCurrentState(removeAllVisibility.getBooleanValue());

            }
            // proceed to the normal processing
            return super.performOk();
        }
        catch (Exception e) {
            // unable to perform the operation
            e.printStackTrace();
        }
        // Any exception thrown while updating the view lands here, and the dialog stays open
        // because false is returned.
        return false;
    }

    public void init(IWorkbench workbench) {
    }

    public String toString() {
        return super.toString();
    }
}
