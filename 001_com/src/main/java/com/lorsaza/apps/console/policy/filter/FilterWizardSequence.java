/*
 * Chooses the filter wizard's page order from the protocol stored in the shared data model.
 */
package com.lorsaza.apps.console.policy.filter;

import com.lorsaza.apps.engage.policy.IgnoreFilterRule;
import com.lorsaza.infra.swing.wizard.AbstractWizardPanel;
import com.lorsaza.infra.swing.wizard.DefaultWizardSequence;

/**
 * Wizard Sequence
 */
public class FilterWizardSequence extends DefaultWizardSequence
{
	WizardDataModel dataModel = null;	
	public FilterWizardSequence()
	{
		
	}
	public FilterWizardSequence( AbstractWizardPanel[] panels, WizardDataModel dataModel )
	{
		super( panels );
		this.dataModel = dataModel;
	}
	
	public int getNextPanelIndex( int currentPanel )
	{
		int nextPanelIndex;
		
		// After the destination IP page, a protocol other than TCP or UDP jumps three pages past
		// both port pages. With the panel order in FilterWizardDialog, index 3 goes to 6, the ToS
		// page.
		if(getPanelAt(currentPanel) instanceof WizardDestIPPanel && 
				!IgnoreFilterRule.isProtocolTcpUdp(this.dataModel.getTransportType()))
		{				
			return currentPanel + 3;		
		}
		else
		{
			nextPanelIndex = currentPanel + 1;
		}
		return nextPanelIndex;
	}
	
	public int getBackPanelIndex( int currentPanel )
	{
		int backPanelIndex;
		
		// Mirrors the forward skip: going back from the ToS page with a protocol other than TCP or
		// UDP goes from index 6 to 3.
		if(getPanelAt(currentPanel) instanceof WizardToSPanel && 
				!IgnoreFilterRule.isProtocolTcpUdp(this.dataModel.getTransportType()))
		{		
			return currentPanel - 3;
		}
		else
		{
			backPanelIndex = currentPanel - 1;
		}
		
		return backPanelIndex;
	}
}
