/*
 * Configuration wizard action for P2P traffic optimization. It assigns the wizard, then calls the
 * superclass initWizard.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.P2pTrafficOptimizationWizard;

public class P2PTrafficOptimizationAction extends ConfigurationWizardAction
{
    @Override
    protected void initWizard()
    {
        wizard = new P2pTrafficOptimizationWizard();
        super.initWizard();
    }
}
