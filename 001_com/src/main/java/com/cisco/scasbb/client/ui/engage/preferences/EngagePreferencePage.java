/*
 * Field-editor preference page with a single combo that stores the device type for legacy policies
 * in the plugin preference store. On OK it saves the combo, reads the stored value back and passes
 * it to SePlatformData as the reference device bandwidth.
 */
package com.cisco.scasbb.client.ui.engage.preferences;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.lorsaza.apps.engage.policy.SePlatformData;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class allows the engage preferences to be seen and changed.
 */
public class EngagePreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public static final String PAGE_ID = "com.cisco.scasbb.client.ui.engage.preferences.EngagePreferencePage";
	ComboFieldEditor devcieMaxBwDefault;

	public EngagePreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(EngagePlugin.getDefault().getPreferenceStore());
	}

	public void init(IWorkbench workbench) {
	}

	public void createFieldEditors() {
		
		devcieMaxBwDefault = new ComboFieldEditor(
				"device type",
				"Device type for legacy Policies",
				EngagePlugin.DEVICE_BW_TYPE,
				getFieldEditorParent());
		addField(devcieMaxBwDefault);
	}
	
	@Override
	public boolean performOk() {
		setData();
		return super.performOk();
	}
	
	private void setData() {

		// set default Refference
		devcieMaxBwDefault.store();
		// Reads back after store so that the value sent to SePlatformData matches the saved one.
		long val = EngagePlugin.getDefault().getPreferenceStore().getLong(
				"device type");
		// A stored 0, which EngagePreferenceInitializer sets as the default, becomes 10,000,000.
		if (val == 0)
			val = 10 * 1000 * 1000;
		SePlatformData.setRefferenceDeviceBw(val);

	}

}
