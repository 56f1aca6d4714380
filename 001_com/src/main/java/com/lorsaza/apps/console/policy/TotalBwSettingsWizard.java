/*
 * Wraps TotalBwSettingWizardPage in a single-page wizard and, on Finish, writes each link's limit
 * back into the policy settings for the port chosen by direction. The page is built in addPages,
 * so performFinish relies on addPages having run first. The policy is marked dirty only when some
 * value differs from what was stored.
 */
package com.lorsaza.apps.console.policy;

import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicySettings;

import org.eclipse.jface.wizard.Wizard;

public class TotalBwSettingsWizard extends Wizard
{
	private boolean isDirty = false;
	private boolean isEnabledLink2AndUp;
	private int direction;
	private Policy policy;
	
	private TotalBwSettingWizardPage wizardPage;
	
	public TotalBwSettingsWizard( Policy policy, int direction,
			   					  boolean isEnabledLink2AndUp )
	{
		this.policy = policy;
		this.isEnabledLink2AndUp = isEnabledLink2AndUp;
		this.direction = direction;
	}
	
	/**
     * Creates the pages of the wizard.
     */
	public void addPages()
    {
        wizardPage = new TotalBwSettingWizardPage( policy, direction, isEnabledLink2AndUp );
        setWindowTitle( wizardPage.getTitle() );
        addPage( wizardPage );
    }
    
	public boolean performFinish()
	{
		// Must match the page's link count, because getLinkBw is called for each index.
		final int NUM_OF_LINKS = (isEnabledLink2AndUp ? 16 : 1);
		// Port 2 by default, port 1 for direction 2.
		int dir = 2;
		if ( direction == 2 )
		{
			dir = 1;
		}
		
		PolicySettings policySettings = policy.getPolicySettings();
		for ( int i = 0; i < NUM_OF_LINKS; i++ )
		{
			Double newValue = wizardPage.getLinkBw( i );
			double oldValue = policySettings.getPortTotalWireTimeBasedBWLimit( i+1, dir ).getDefaultValue();
			// newValue is unboxed, so 'Unlimited' (-1) against a stored -1 counts as unchanged.
			if ( newValue != oldValue )
			{
				isDirty = true;
			}
			policySettings.setPortTotalWireBWLimit( i+1, dir, newValue.longValue() );

			// With a single link i is 0, so the same value is also written to link 2.
			if (!isEnabledLink2AndUp) // We treat single channel SE like link 2 in dual channel SEs.
			{
				policySettings.setPortTotalWireBWLimit( i+2, dir, newValue.floatValue() );
			}			
			
		}
		
		if (isDirty)
		{
			policy.setDirty(isDirty);
		}
		return true;
	}
	

}//end of TotalBwSettingsWizard class
