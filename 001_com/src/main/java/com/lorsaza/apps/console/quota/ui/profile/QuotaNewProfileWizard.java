package com.lorsaza.apps.console.quota.ui.profile;

import com.lorsaza.apps.console.quota.data.QuotaExternalType;
import com.lorsaza.apps.console.quota.data.QuotaInterfaceType;
import com.lorsaza.apps.console.quota.data.QuotaProfileList;

import org.eclipse.jface.wizard.Wizard;

/**
 * This class handles creation of a new quota profile
 * 
 */
public class QuotaNewProfileWizard extends Wizard {
	
	private QuotaExternalType myQuotaExternalType = null;
	private QuotaProfileList myQuotaProfileList = null;
	private String myProfileName = null;
	private QuotaNewProfileWizardPage myPage  = null;
	
	/**
	 * 
	 * @param profileName : suggested profile name
	 * @param exType : quota external type for which the profile being created
	 * @param qp : quota profile list to which the profile being added
	 */
	public QuotaNewProfileWizard(String profileName,QuotaExternalType exType,QuotaProfileList qp) {
		super();
		this.setWindowTitle("Add Quota Profile");
		myProfileName = profileName;
		myQuotaExternalType = exType;
		myQuotaProfileList = qp;
	}

	/**
	 * The single page is created here rather than in the constructor, so the getters below fail
	 * with a NullPointerException until the wizard has added its pages.
	 */
	public void addPages() {
		super.addPages();
		myPage = new QuotaNewProfileWizardPage(myProfileName, myQuotaExternalType,myQuotaProfileList);
		addPage(myPage);
	}

	@Override
	public boolean performFinish() {
		// Finishing has no side effect; the caller reads the name and type through the getters
		// after the dialog closes.
		return true;
	}
	
	/**
	 * get the selected profile name
	 * @return newly entered profile name after the wizard is finished successfully.
	 */
	public String getProfileName() {
		// Delegates to the page, which throws if the name was never set.
		return myPage.getProfileName();
	}
	
	/**
	 * get type of the profile
	 * @return selected quota interface type
	 */
	public QuotaInterfaceType getQuotaInterfaceType() {
		return myPage.getQuotaInterfaceType();
	}
}
