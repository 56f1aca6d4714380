/*
 * Preference page with four integer fields for CPU and memory warning and error thresholds, each
 * bound to a key in the plugin's preference store. OnlineStatusPrefInitalizer supplies the
 * defaults under the same keys. The page stores only the values; comparing readings against them
 * happens outside this page.
 */
package com.cisco.scasbb.client.ui.policy_contribution.preferences;

import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class OnlineStatusPref extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public static final String PAGE_ID = "com.cisco.scasbb.client.ui.policy_contribution.preferences.OnlineStatusPref";
	/**
	 * These keys contain spaces and are used unchanged as store keys; OnlineStatusPrefInitalizer
	 * refers to the constants, so both stay in step if a value is edited here.
	 */
	public static final String CPU_UTILIZATION_WARN_PREF = "cpu utilization warning";
	public static final String CPU_UTILIZATION_ERROR_PREF = "cpu utilization error";
	public static final String MEMORY_UTILIZATION_WARN_PREF = "memory utilization warning";
	public static final String MEMORY_UTILIZATION_ERROR_PREF = "memory utilization error";

	public OnlineStatusPref() {

		super(FLAT);
		// The plugin's own store is the one the initializer fills, so the fields show its defaults
		// until the user saves other values.
		setPreferenceStore(PolicyContribPlugin.getDefault().getPreferenceStore());

	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * FLAT layout stacks the four editors in the order added: CPU warning, CPU error, memory
	 * warning, memory error. Each IntegerFieldEditor only accepts text that parses as an integer
	 * before the page can be saved.
	 */
	public void createFieldEditors() {
        this.addField(new IntegerFieldEditor(CPU_UTILIZATION_WARN_PREF,
        		"Show Warning Indication when CPU Utilization is more than or equal to: ",
        		this.getFieldEditorParent()));

        this.addField(new IntegerFieldEditor(CPU_UTILIZATION_ERROR_PREF,
        		"Show Error Indication when CPU Utilization is more than or equal to: ",
        		this.getFieldEditorParent()));

        this.addField(new IntegerFieldEditor(MEMORY_UTILIZATION_WARN_PREF,
        		"Show Warning Indication when Memory Utilization is more than or equal to: ",
        		this.getFieldEditorParent()));

        this.addField(new IntegerFieldEditor(MEMORY_UTILIZATION_ERROR_PREF,
        		"Show Error Indication when Memory Utilization is more than or equal to: ",
        		this.getFieldEditorParent()));

	}

	@Override
	public String toString() {
		return getClass().getName();
	}

}
