/*
 * A one-page wizard that builds a QuotaProfileEditorWizardPage from the given quota data and
 * policy and hands back that same data object through getQuotaCfgdata.
 */
package com.lorsaza.apps.console.quota.ui;

import com.lorsaza.apps.console.quota.data.QuotaData;
import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.jface.wizard.Wizard;

public class QuotaProfileEditorWiazrd extends Wizard {

	private QuotaData myQuotaCfgdata = null; 
	private Policy myPolicy = null;
	public QuotaProfileEditorWiazrd( QuotaData quotaCfgData, Policy policy ) {
		
		setWindowTitle("Quota Profile Editor");
		myQuotaCfgdata =  quotaCfgData;
		myPolicy = policy;
	}
	
	@Override
	public void addPages() {
		super.addPages();
		
		QuotaProfileEditorWizardPage p = new QuotaProfileEditorWizardPage(myQuotaCfgdata, myPolicy);
		addPage(p);
	}
	
	@Override
	public boolean performFinish() {
		// Finish always returns true, and marking the policy dirty is its only effect.
		myPolicy.setDirty(true);
		return true;
	}

	public QuotaData getQuotaCfgdata() {
		return myQuotaCfgdata;
	}

}
