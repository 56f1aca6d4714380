/*
 * Configuration wizard action whose initWizard puts a UsageAnalysisWizard into the inherited
 * wizard field before the superclass setup runs.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.UsageAnalysisWizard;

public class UsageAnalysisAction extends ConfigurationWizardAction {

	public UsageAnalysisAction() {
		super();
	}

	protected void initWizard() {
		wizard = new UsageAnalysisWizard();
		super.initWizard();
	}

}
