/*
 * Preference page with one checkbox bound to the boolean preference under
 * PREF_KEY_DEFAULT_AUTO_ZONE_ALWAYS_DISABLE. init loads the stored value, defaulting to false,
 * into alwaysDisable. createContents shows that value and copies each toggle back into the field.
 * performOk writes the field to the plugin preferences. The workbench calls init before
 * createContents, so the checkbox starts from the stored value.
 */
package com.cisco.scasbb.client.ui.engage;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AutoZoneProvPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public static final String PREF_KEY_DEFAULT_AUTO_ZONE_ALWAYS_DISABLE = "DefaultAutoZoneProvisioning.alwaysDisable";
	 
	private boolean alwaysDisable;
	
	@Override
	protected Control createContents(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData();
		composite.setLayoutData(data);
		GridLayout layout =
			new GridLayout();
		composite.setLayout(layout);
		final Button askBeforeAddButton = 
			new Button(composite, SWT.CHECK);
		askBeforeAddButton.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING));
		askBeforeAddButton.setText("Enable Automatic Zone Provisioning");
		// The box starts from the value read in init, and a checked box corresponds to true.
		askBeforeAddButton.setSelection(alwaysDisable);
		askBeforeAddButton.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Only the field changes here. Nothing is stored until performOk, so
						// cancelling the dialog drops the toggle.
						alwaysDisable = askBeforeAddButton
								.getSelection();
					} });
		return composite;
	}

	@Override
	public void init(IWorkbench workbench) {
		Preferences prefs =
			EngagePlugin.getDefault().getPluginPreferences();
		// The default of false applies while the key has never been set, so the box first appears
		// unchecked.
		prefs.setDefault(PREF_KEY_DEFAULT_AUTO_ZONE_ALWAYS_DISABLE, false);
		alwaysDisable =
			prefs.getBoolean(PREF_KEY_DEFAULT_AUTO_ZONE_ALWAYS_DISABLE);
	}

	
	
	@Override
	public boolean performOk() {
		Preferences prefs = EngagePlugin.getDefault()
				.getPluginPreferences();
		// Stores the field under the key, then returns the base class result so the page's normal
		// OK handling still runs.
		prefs.setValue(PREF_KEY_DEFAULT_AUTO_ZONE_ALWAYS_DISABLE,
				alwaysDisable);
		return super.performOk();
	}

}
