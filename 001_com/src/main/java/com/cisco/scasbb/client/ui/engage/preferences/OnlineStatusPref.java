/*
 * Preference page with four integer fields for the CPU and memory utilization levels at which
 * warning and error indications appear, kept in the plugin preference store. The defaults come
 * from OnlineStatusPrefInitalizer, which writes the same four keys, and the page only edits and
 * saves the values the user types in.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class allows the online status preferences to be seen and changed.
 */
public class OnlineStatusPref extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	public static final String PAGE_ID = "com.cisco.scasbb.client.ui.engage.preferences.OnlineStatusPref";

	//Preference identifiers
	public static final String CPU_UTILIZATION_WARN_PREF = "cpu utilization warning";
	/**
	 * These keys are shared with OnlineStatusPrefInitalizer, so renaming one moves both the edited
	 * value and its default to a new key.
	 */
	public static final String CPU_UTILIZATION_ERROR_PREF = "cpu utilization error";
	public static final String MEMORY_UTILIZATION_WARN_PREF = "memory utilization warning";
	public static final String MEMORY_UTILIZATION_ERROR_PREF = "memory utilization error";
	
	public OnlineStatusPref() {
		
	    super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(EngagePlugin.getDefault().getPreferenceStore());
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * Each label says more than or equal to, so a value equal to the threshold triggers the
	 * indication. IntegerFieldEditor rejects non-integer text, and the warning and error fields
	 * are edited independently of each other.
	 */
	public void createFieldEditors() {
		addField(
			new IntegerFieldEditor(
				CPU_UTILIZATION_WARN_PREF,
				"Show Warning Indication when CPU Utilization is more than or equal to: ",
				getFieldEditorParent()));
		addField(
				new IntegerFieldEditor(
					CPU_UTILIZATION_ERROR_PREF,
					"Show Error Indication when CPU Utilization is more than or equal to: ",
					getFieldEditorParent()));
		addField(
				new IntegerFieldEditor(
					MEMORY_UTILIZATION_WARN_PREF,
					"Show Warning Indication when Memory Utilization is more than or equal to: ",
					getFieldEditorParent()));
		addField(
				new IntegerFieldEditor(
					MEMORY_UTILIZATION_ERROR_PREF,
					"Show Error Indication when Memory Utilization is more than or equal to: ",
					getFieldEditorParent()));

	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Returns the runtime class name instead of the default identity string.
		return super.getClass().getName();
	}



}
