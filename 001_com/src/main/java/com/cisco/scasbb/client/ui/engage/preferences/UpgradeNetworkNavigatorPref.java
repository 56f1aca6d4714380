package com.cisco.scasbb.client.ui.engage.preferences;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A class which defines all the properties that can be set in the preferences for the network
 * navigator view<br>
 * 
 */
public class UpgradeNetworkNavigatorPref extends FieldEditorPreferencePage implements
    IWorkbenchPreferencePage {

  /**
   * This id is in another namespace from the other pages here; any reference to this page has to
   * use it exactly as written.
   */
  public static final String PAGE_ID = "com.cisco.scasbb.client.ui.policy_contribution.pref.UpgradeNetwrokNavigatorPref";

  public static final String MAX_UPGRADE_CONCURRENCY = "maxUpgradeConcurrency";
  private static final String MAX_UPGRADE_CONCURRENCY_STR = "maximum concurrent sce upgrade operations";
  /**
   * Upper limit on concurrent upgrades; the editor accepts 1 to 50.
   */
  private static final int MAX_APPLY = 50;

  /**
   * The class constructor
   */
  public UpgradeNetworkNavigatorPref() {
	super(FieldEditorPreferencePage.GRID);
	setPreferenceStore(EngagePlugin.getDefault().getPreferenceStore());
  }

  /**
   * Creates all the field editors for this page (preferences)
   */
  public void createFieldEditors() {

	// No default for this key is set in the initializers shown, so an unset value reads as the
	// store's integer default.
	IntegerFieldEditor maxUpgradeCon = new IntegerFieldEditor(MAX_UPGRADE_CONCURRENCY,
	    MAX_UPGRADE_CONCURRENCY_STR, getFieldEditorParent());
	maxUpgradeCon.setValidRange(1, MAX_APPLY);
	addField(maxUpgradeCon);
  }

  /**
   * Initializes the page, does nothing
   */
  public void init(IWorkbench workbench) {
  }
}
