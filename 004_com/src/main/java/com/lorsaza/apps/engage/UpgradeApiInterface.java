package com.lorsaza.apps.engage;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.management.framework.client.SessionObject;

/**
 * The main upgrader interface. To create a new upgrader you have to implement the class
 * that instantiates this interface.
 * 
 *
 */
public interface UpgradeApiInterface {
	
	/**
	 * Performs actual upgrade of a given policy. The general idea of the upgrade process is that
	 * it either brings required upgrade to the output models (policy, device, dc, ...) or throws
	 * an exception.
	 * 
	 * @param policy the policy to upgrade
	 * @return true if and only if the policy has been upgraded
	 * @throws ApplyException
	 */
	boolean upgradePolicy(Policy policy) throws ApplyException;
	
	/**
	 * Performs actual upgrade of the default policy. The general idea of the upgrade process is that
	 * it either brings required upgrade to the output models (policy, device, dc, ...) or throws
	 * an exception.
	 * 
	 * @param policy the policy to upgrade
	 * @return true if and only if the policy has been upgraded
	 * @throws ApplyException
	 */
	boolean upgradeDefaultPolicy(Policy policy) throws ApplyException;
	
	/**
	 * Performs actual upgrade of the remote SCE. The general idea of the upgrade process is that
	 * it either brings required upgrade to the output models (policy, device, dc, ...) or throws
	 * an exception.
	 * 
	 * @param session a session to the SCE
	 * @param policy the policy
	 * @throws ApplyException
	 */
	boolean upgradeSce(SessionObject session, Policy policy) throws ApplyException;

	/**
	 * Returns the version of this upgrader.
	 */
	public String getVersion();
	
	/**
	 * Returns the description for this complex upgrader.
	 */
	public String getDescription();
}
