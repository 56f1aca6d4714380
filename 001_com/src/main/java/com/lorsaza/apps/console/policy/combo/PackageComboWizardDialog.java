/*
 * Shows a PackageComboPanel in a dialog, tracks edits to it, and on close records those edits on
 * the policy and schedules a validation job. setModel adds the panel, and showModal then starts
 * tracking over the dialog's sub-components, so setModel must come first for the panel's fields to
 * be tracked. doCloseAction reads the tracker, so it relies on showModal having run. OK refuses to
 * close while no combo is selected.
 */
package com.lorsaza.apps.console.policy.combo;

import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.InputChangesTracker;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

public class PackageComboWizardDialog extends BaseDialog
{	
	/**
	 * Each constructor call overwrites this with the newest instance.
	 */
	private static PackageComboWizardDialog thisWizardDialog = null;
	//Model
	private PackageComboWizardDataModel dataModel =null;	
	private InputChangesTracker inputChangesTracker;
	
	PackageComboPanel comboPanel = null;
	private Policy policy;
	public PackageComboWizardDialog( Policy policy)
	{
		// Passes a null owner frame, an empty title and modal set to true.
		this ( null, "", true, policy );
	}

	public PackageComboWizardDialog( Frame frame, String title, boolean modal, Policy policy )
	{
		super( frame, title, modal );		
		this.policy = policy;
		thisWizardDialog = this;
		
	}
	
	
	public void setModel( PackageComboWizardDataModel dataModel )
	{
		this.dataModel = dataModel;
		comboPanel = new PackageComboPanel( this.dataModel, policy);			
		this.getContentPane().add( comboPanel );
		comboPanel.setPreferredSize(new Dimension(1310,500));
		
	}
	
	public int showModal()
	{
		// A new tracker for each showing, so the dirty state reflects only changes made during
		// this showing.
		inputChangesTracker = new InputChangesTracker();		
		inputChangesTracker.trackChangesOnSubComponents( this );	
	
		return super.showModal();
	}
	protected void doCloseAction()
	{	
		// update the policy's IsDirty flag to reflect the footer dialog button
		Policy.updateDirty(getPolicy(), inputChangesTracker.isDirty());
		
		// The dialog is disposed before a validation job for the same policy is scheduled.
		this.dispose();
		PolicyVaildationJob job = PolicyVaildationJob.createJob();
		job.setPolicy( getPolicy() );
		PolicyVaildationJob.schedule( job );
		super.setVisible(false);    
	}
	
	@Override
	public void doDefaultCancelAction() 
	{			
		doCloseAction();
	}
	@Override
	public void doDefaultOkAction() 
	{	
		// With nothing selected, the dialog beeps, shows the "policy.combo.empty" message and
		// stays open.
		if(comboPanel.getCurrentSelectedCombos().size()==0)
		{
			Toolkit.getDefaultToolkit().beep();
			ResourceMessage resMsg = getMessage( "policy.combo.empty" );
			resMsg.showMessageDialog();
			return;
		}
		else{
			doCloseAction();
		}
	}
	
}
