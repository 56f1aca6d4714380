/*
 * Configuration wizard action for P2P optimization at a peering point. It assigns the wizard, then
 * calls the superclass initWizard.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.P2pTrafficOptimizationInPeeringPointWizard;

public class P2PTrafficOptimizationInPeeringPointAction extends ConfigurationWizardAction
{
    @Override
    protected void initWizard()
    {
        wizard = new P2pTrafficOptimizationInPeeringPointWizard();
        super.initWizard();
    }
}
