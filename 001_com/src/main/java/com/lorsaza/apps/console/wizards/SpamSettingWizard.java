/*
 * Builds an AntiSpamTableModel from the policy when the wizard is constructed and shows it in a
 * single SpamSettingPage. In performFinish the model writes back to the policy, and the policy is
 * then marked dirty.
 */
package com.lorsaza.apps.console.wizards;

import com.lorsaza.apps.engage.policy.Policy;

import org.apache.log4j.Category;
import org.eclipse.jface.wizard.Wizard;

public class SpamSettingWizard extends Wizard {

	private static Category logcat = Category.getInstance(SpamSettingWizard.class);
	private SpamSettingPage page1;
	private Policy policy;
	private AntiSpamTableModel antiSpamTableModel;

	public SpamSettingWizard(Policy policy) {
		this.policy = policy;
		this.antiSpamTableModel = new AntiSpamTableModel(policy);
		setWindowTitle("Spam Detection and Mitigation settings");
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		// The page gets the same model that performFinish later writes back.
		page1 = new SpamSettingPage(policy, antiSpamTableModel);
		
		addPage(page1);
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		antiSpamTableModel.performFinish();
		policy.setDirty(true);
		return true;
	}

	
}
