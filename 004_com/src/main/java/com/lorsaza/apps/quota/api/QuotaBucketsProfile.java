/*
 * Abstract base for named quota bucket profiles bound to a policy; the constructor validates the
 * policy and name, and each subclass supplies its own quota data object through getQuotaProfile.
 */
package com.lorsaza.apps.quota.api;

import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.engage.policy.Policy;

public abstract class QuotaBucketsProfile {
	protected String myName = null;
	protected Policy myPolicy = null;

	public String getMyName() {
		return myName;
	}

	protected QuotaBucketsProfile(Policy p, String name) {
		if(p == null){
			throw new IllegalQuotaConfigurationExcpetion("Illegal parameter : policy is null");
		}
		// A name already in the policy's profile list is rejected before any field is set.
		if(p.getQuotaData().getProfilesList().isProfileNameExists(name)) {
			throw new IllegalQuotaConfigurationExcpetion("Duplictae name. QuotaBuckets must have a unique name");
		}
		this.myName = name;
		myPolicy=p;
	}

	protected abstract QuotaProfileData getQuotaProfile() ;
}
