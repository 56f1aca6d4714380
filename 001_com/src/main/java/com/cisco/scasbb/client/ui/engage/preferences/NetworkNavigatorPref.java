/*
 * Preference page for the Network Navigator editor that uses the plugin preference store and sets
 * its description, but adds no field editors, so it shows only that description.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class allows the network navigator preferences to be seen and changed.
 */
public class NetworkNavigatorPref extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public static final String PAGE_ID = "com.cisco.scasbb.client.ui.policy_contribution.pref.NetworkNavigatorPref";


	public NetworkNavigatorPref() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(EngagePlugin.getDefault().getPreferenceStore());
		setDescription("Preferences for the Network Navigator Editor");

	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Empty, so the page has no fields to load or store.
	 */
	protected void createFieldEditors() {

	}
	

	

}
