/*
 * Preference page with one checkbox bound to the boolean DEMO_PREF key in the plugin's preference
 * store; DemoKitPrefInitializer sets that key's default to false, so the box starts unchecked.
 */
package com.cisco.scasbb.client.ui.policy_contribution.preferences;

import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DemoKitPref extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public static final String PAGE_ID = "com.cisco.scasbb.client.ui.policy_contribution.preferences.DemoKitPref";
	/**
	 * Key shared with DemoKitPrefInitializer, which writes its default under this same name.
	 */
	public static final  String  DEMO_PREF = "DemoMode";


	public DemoKitPref() {
		super(FLAT);

			// Binding the page to the plugin store makes the checkbox load and save the same key
			// the initializer defaults.
			setPreferenceStore(PolicyContribPlugin.getDefault().getPreferenceStore());


	}

	@Override
	protected void createFieldEditors() {
        this.addField(new BooleanFieldEditor(DEMO_PREF, "Enable Experimental Features",
        		this.getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) {
	}

}
