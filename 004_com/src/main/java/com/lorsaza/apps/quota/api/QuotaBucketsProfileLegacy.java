/*
 * Abstract middle layer for the internal and external profiles, providing the shared
 * InternalBucketType choice for their bucket setters.
 */
package com.lorsaza.apps.quota.api;

import com.lorsaza.apps.engage.policy.Policy;

public abstract class QuotaBucketsProfileLegacy extends QuotaBucketsProfile {
	public enum InternalBucketType {Session, Volume_L3_KBytes}

	protected QuotaBucketsProfileLegacy(Policy p, String name) {
		super(p, name);
	}
}
