package com.lorsaza.apps.engage.policy;

// simple interface allowing an object to be notified that the policy has been modified
public interface IPolicyDirtyMarker
{
	/**
	 * Called whenever a change is made that has to be reflected in the saved policy.
	 */
	void setPolicyModified();
}
