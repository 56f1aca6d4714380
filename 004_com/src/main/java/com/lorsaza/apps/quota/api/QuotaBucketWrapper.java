/*
 * Public static bridge that lets callers outside this package read a profile's protected quota
 * data object.
 */
package com.lorsaza.apps.quota.api;

import com.lorsaza.apps.console.quota.data.QuotaProfileData;

public class QuotaBucketWrapper {
	public static QuotaProfileData getQuotaProfileData(QuotaBucketsProfile profile) {
		return profile.getQuotaProfile();
	}
	
}
