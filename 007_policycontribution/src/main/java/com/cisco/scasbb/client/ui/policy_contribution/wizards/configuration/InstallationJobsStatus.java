/*
 * Holds cancellation flags, one for the CM, one for the SM and one per SCE by position, all
 * starting false and read by DevicesConfigurationJob.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import java.util.ArrayList;

/**
 * InstallationJobsStatus
 * information regarding the installation status of the devices
 * such as CM,SM,SCEs
 */

class InstallationJobsStatus
{
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return super.toString();
	}
	
	/**
	 * Creates one false flag per SCE; sceSize fixes the list length, so
	 * setSceInstallationCancelled accepts only indexes 0 to sceSize-1.
	 */
	InstallationJobsStatus(int sceSize)
	{
		for (int i=0;i<sceSize; i++)
			isSceInstallationCancelled.add(false);
	}
	
	private boolean isCmInstallationCancelled = false;
	private boolean isSmInstallationCancelled = false;
	private ArrayList<Boolean> isSceInstallationCancelled = new ArrayList<Boolean>();
	public boolean isCmInstallationCancelled()
	{
		return this.isCmInstallationCancelled;
	}

	public boolean isSmInstallationCancelled()
	{
		return this.isSmInstallationCancelled;
	}

	public void setCmInstallationCancelled( boolean cmInstallationCancelled )
	{
		this.isCmInstallationCancelled = cmInstallationCancelled;
	}

	public void setSmInstallationCancelled( boolean smInstallationCancelled )
	{
		this.isSmInstallationCancelled = smInstallationCancelled;
	}

	/**
	 * Returns the list itself rather than a copy, so later setSceInstallationCancelled calls are
	 * visible to anyone holding it.
	 */
	public ArrayList<Boolean> isSceInstallationCancelled()
	{
		return this.isSceInstallationCancelled;
	}
	
	public void setSceInstallationCancelled(boolean sceInstallationCancelled,int sceIndex)
	{
		this.isSceInstallationCancelled.set(sceIndex,sceInstallationCancelled);
	}
}
