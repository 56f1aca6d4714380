/*
 * Supplies a ReporterWizard to the shared configuration-wizard action by assigning it before the
 * base initWizard runs.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.ReporterWizard;

public class ReporterWizardAction extends ConfigurationWizardAction {

	@Override
	protected void initWizard() {
		wizard = new ReporterWizard();
		super.initWizard();
	}
}
