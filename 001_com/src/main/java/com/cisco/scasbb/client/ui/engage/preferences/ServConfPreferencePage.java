/*
 * Registers a grid-layout workbench preference page for the Service Configuration Editor that
 * shows only its description, since it defines no field editors.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ServConfPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	public static final String PAGE_ID = "com.cisco.scasbb.client.ui.engage.preferences.ServConfPreferencePage";

	/**
	 * The class constructor
	 */
	public ServConfPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		// Any field editors added here would load and store their values in the EngagePlugin
		// preference store, which the other preference pages in this package also use.
		setPreferenceStore(EngagePlugin.getDefault().getPreferenceStore());
		setDescription("Preferences for the Service Configuration Editor");
	}

	/**
	 * Overriden method, does nothing
	 * 
	 * @param workbench
	 * 
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Overridden method, does nothing
	 */
	protected void createFieldEditors() {
	}
}
