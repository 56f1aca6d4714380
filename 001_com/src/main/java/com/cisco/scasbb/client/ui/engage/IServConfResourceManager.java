package com.cisco.scasbb.client.ui.engage;

import com.lorsaza.apps.engage.policy.Policy;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * When implemented by a class this interface provides access
 * to a service configuration and its corresponding resource.
 */

public interface IServConfResourceManager {
	public IProject getProject();
	/**
	 * Maps between a policy and the workspace resource holding it, in both directions.
	 */
	public IResource getPolicyReource(Policy pqb);
	public Policy getPolicy(IResource pqbRes);
	
}
