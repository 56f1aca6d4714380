/*
 * Shows DeviceBwForLegacyGcPolicyPage and, on Finish, stores the chosen value in the static bw
 * field. It also writes that value to the plugin preference store under the key device type when
 * the page's checkbox is ticked.
 */
package com.lorsaza.apps.console.wizards;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;

import org.apache.log4j.Category;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.Wizard;

/**
 * Asks the user for the device type used by legacy policies
 */
public class DeviceBwForLegacyGcPolicyWizard extends Wizard {

	private static Category logcat = Category.getInstance(SpamSettingWizard.class);
	private DeviceBwForLegacyGcPolicyPage page1;
	/**
	 * Static, so the last finished choice is shared by every instance and can be read without one.
	 */
	public static long bw;

	public DeviceBwForLegacyGcPolicyWizard() {
		setWindowTitle(DeviceBwForLegacyGcPolicyPage.DEVICE_TYPE_FOR_LEGACY_POLICIES);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		this.page1 = new DeviceBwForLegacyGcPolicyPage();
		addPage(page1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		setBw(page1.getSelectedBw());
		
		if(page1.saveOption()){
			// Remembers the selected bandwidth
			IPreferenceStore store = EngagePlugin.getDefault().getPreferenceStore();
			store.setValue("device type",getBw());
		}
		
		return true;
	}

	public void setBw(long pl) {
		bw = pl;
	}

	public long getBw() {
		return bw;
	}

	
}
