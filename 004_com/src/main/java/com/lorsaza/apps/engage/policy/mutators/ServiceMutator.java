package com.lorsaza.apps.engage.policy.mutators;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;
import com.lorsaza.apps.engage.policy.ServiceArray;

/**
 * Applies the changes to the services of a policy that was read in an older PQB format.
 * For formats below 31003, the 'Generic Upload/Download' service is renamed to
 * 'Behavioral Upload/Download'.
 */
public class ServiceMutator {
	
	private Policy policy;
	private float pqbFormatNumber;
	
	protected ServiceMutator(Policy policy, float pqbFormatNumber) {
		this.policy = policy;
		this.pqbFormatNumber = pqbFormatNumber;
	}
	
	protected void mutate() {
		renameService("Generic Upload/Download",
				"Behavioral Upload/Download",
				31003,
				pqbFormatNumber);
	}

	private void renameService(String oldServiceName, String newServiceName,
			float applyToPqbFormatNumber, float pqbFormatNumber) {
		// Strictly below 31003, unlike the protocol step which also covers 31003 itself.
		if (pqbFormatNumber < applyToPqbFormatNumber) {
			try {
				ServiceArray serviceList = policy.getServiceList();
				
				//rename only if the old service exists and the new name
				//is not already taken.
				if (serviceList.contains(oldServiceName) &&
					!serviceList.contains(newServiceName)) {
					
					Service service = serviceList.getService(oldServiceName);
					service.setName(newServiceName);
					Engage.fireNotification
					("Service '" + oldServiceName +  "' " +
							" has been renamed to '" +
							newServiceName  + "'.");
				}
			} catch (ItemNotFoundException e) {
				throw new RuntimeException(e);
			} catch (DuplicateItemException e) {
				throw new RuntimeException(e);
			}
		}
	}

}
