/*
 * Builds a Gx quota profile: the constructor gets a QuotaProfileDataGx from the factory and names
 * it, and attachBucket looks up a service by name before linking it to a bucket id. Unlike the
 * other profiles it keeps no attached flag, so nothing here limits call order.
 */
package com.lorsaza.apps.quota.api;

import com.lorsaza.apps.console.quota.data.QuotaDataException;
import com.lorsaza.apps.console.quota.data.QuotaInterfaceType;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.console.quota.data.QuotaProfileDataFactory;
import com.lorsaza.apps.console.quota.data.QuotaProfileDataGx;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

public class QuotaBucketsProfileGx extends QuotaBucketsProfile {
	private QuotaProfileDataGx quotaProfileDataGx = null;
	
	public QuotaBucketsProfileGx(Policy p, String name){
		super(p, name);
		quotaProfileDataGx = (QuotaProfileDataGx) QuotaProfileDataFactory.create(QuotaInterfaceType.Gx, p);
		quotaProfileDataGx.setMyName(name);
	}	
	
	@Override
	protected QuotaProfileData getQuotaProfile() {
		return quotaProfileDataGx;
	}
	
	private void attachBucket(Service service, int bucketId) throws QuotaDataException {
		quotaProfileDataGx.attachBucket(service, bucketId);
	}

	public void attachBucket(String serviceName, int bucketId) throws QuotaDataException {
		try {
			// An unknown service name becomes a QuotaDataException carrying the original
			// ItemNotFoundException as its cause.
			Service srv = myPolicy.getServiceList().getService(serviceName);
			attachBucket(srv,bucketId);
		} catch (ItemNotFoundException e) {
			throw new QuotaDataException("service :" + serviceName+ " wasn't found",e);
		}
	}

}
