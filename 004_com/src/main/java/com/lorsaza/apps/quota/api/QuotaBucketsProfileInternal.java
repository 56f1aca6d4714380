/*
 * Builds an internal quota profile around a QuotaProfileDataInternal created by the factory, whose
 * buckets are QuotaBucketDataPeriodical objects. Setup runs in two phases: setBucketType and
 * setBucketVolume edit buckets by id, then the attach methods link services, found by name in the
 * policy's service list, to session, up or down buckets. The first attach call sets isAttached,
 * after which both setters throw; both also refuse bucket 0. The main method walks through this
 * order on a fresh policy.
 */
package com.lorsaza.apps.quota.api;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataLegacy;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataPeriodical;
import com.lorsaza.apps.console.quota.data.QuotaDataException;
import com.lorsaza.apps.console.quota.data.QuotaInterfaceType;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.console.quota.data.QuotaProfileDataFactory;
import com.lorsaza.apps.console.quota.data.QuotaProfileDataInternal;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

public class QuotaBucketsProfileInternal extends QuotaBucketsProfileLegacy {
	/**
	 * Shared lock for setBucketType and setBucketVolume; it is raised before each delegated attach
	 * and never reset.
	 */
	private boolean isAttached = false;
	private QuotaProfileDataInternal myQuotaProfile = null; 
	
	public QuotaBucketsProfileInternal(Policy p, String name){
		super(p,name);
		// The factory's result for QuotaInterfaceType.Internal is cast directly and given the same
		// name as this profile.
		myQuotaProfile = (QuotaProfileDataInternal) QuotaProfileDataFactory.create(QuotaInterfaceType.Internal, p);
		myQuotaProfile.setMyName(name);
	}

	public void setBucketType(int id, InternalBucketType type) {
		if (isAttached) {
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket type after attaching services!");
		}
		// The lock is checked before the id, so after attaching, bucket 0 also gets the attach
		// error.
		if (id ==0){
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket 0 type have no meaning");

		}
		QuotaBucketDataPeriodical bucket = (QuotaBucketDataPeriodical) myQuotaProfile.getBucketById(id);
		// Session becomes Number_Of_Sessions, while Volume_L3_KBytes or null becomes
		// Volume_L3_KBytes, since only Session is tested.
		bucket.setBucketType(type == InternalBucketType.Session ? QuotaBucketDataLegacy.BucketType.Number_Of_Sessions : QuotaBucketDataLegacy.BucketType.Volume_L3_KBytes);
	}
	
	/**
	 * Writes the bucket's value under the same guards as setBucketType; for example
	 * setBucketVolume(1, 10000) stores 10000 on bucket 1 whatever its type.
	 */
	public void setBucketVolume(int id, long value) {
		if (isAttached) {
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket type after attaching services!");
		}
		if (id ==0){
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket 0 voulume have no meaning");
		}
		QuotaBucketDataPeriodical bucket = (QuotaBucketDataPeriodical) myQuotaProfile.getBucketById(id);
		bucket.setValue(value);
	}
	
	/**
	 * Each private attach overload raises the flag and then delegates, so even a failing attach
	 * freezes the setters.
	 */
	private void attachSessionBucket(Service service, int bucketId) throws QuotaDataException {
		isAttached = true;
		myQuotaProfile.attachSessionBucket(service, bucketId);
	}

	/**
	 * The public attach forms take a service name; an unknown name is rethrown as
	 * QuotaDataException with the lookup exception as its cause.
	 */
	public void attachSessionBucket(String serviceName, int bucketId) throws QuotaDataException {
		try {
			Service srv = myPolicy.getServiceList().getService(serviceName);
			attachSessionBucket(srv,bucketId);
		} catch (ItemNotFoundException e) {
			throw new QuotaDataException("service :" + serviceName+ " wasn't found",e);
		}
	}
	
	private void attachSessionBucket(Service service, int bucketId, int serviceFrameNum) throws QuotaDataException {
		isAttached = true;
		myQuotaProfile.attachSessionBucket(service,bucketId, serviceFrameNum);
	}

	/**
	 * Adds serviceFrameNum, passed unchanged to the data object; the up and down variants below
	 * mirror this pair.
	 */
	public void attachSessionBucket(String serviceName, int bucketId, int serviceFrameNum) throws QuotaDataException {
		try {
			Service srv = myPolicy.getServiceList().getService(serviceName);
			attachSessionBucket(srv,bucketId, serviceFrameNum);
		} catch (ItemNotFoundException e) {
			throw new QuotaDataException("service :" + serviceName+ " wasn't found",e);
		}
	}

	private void attachUpBucket(Service service, int bucketId) throws QuotaDataException {
		isAttached = true;
		myQuotaProfile.attachUpBucket(service, bucketId);
	}
	
	public void attachUpBucket(String serviceName, int bucketId) throws QuotaDataException {
		try {
			Service srv = myPolicy.getServiceList().getService(serviceName);
			attachUpBucket(srv,bucketId);
		} catch (ItemNotFoundException e) {
			throw new QuotaDataException("service :" + serviceName+ " wasn't found",e);
		}
	}

	private void attachUpBucket(Service service, int bucketId, int serviceFrameNum) throws QuotaDataException {
		isAttached = true;
		myQuotaProfile.attachUpBucket(service, bucketId, serviceFrameNum);
	}

	public void attachUpBucket(String serviceName, int bucketId, int serviceFrameNum) throws QuotaDataException {
		try {
			Service srv = myPolicy.getServiceList().getService(serviceName);
			attachUpBucket(srv,bucketId, serviceFrameNum);
		} catch (ItemNotFoundException e) {
			throw new QuotaDataException("service :" + serviceName+ " wasn't found",e);
		}
	}
	
	
	private void attachDownBucket(Service service, int bucketId) throws QuotaDataException {
		isAttached = true;
		myQuotaProfile.attachDownBucket(service, bucketId);
	}
	
	public void attachDownBucket(String serviceName, int bucketId) throws QuotaDataException {
		try {
			Service srv = myPolicy.getServiceList().getService(serviceName);
			attachDownBucket(srv,bucketId);
		} catch (ItemNotFoundException e) {
			throw new QuotaDataException("service :" + serviceName+ " wasn't found",e);
		}
	}

	private void attachDownBucket(Service service, int bucketId, int serviceFrameNum) throws QuotaDataException {
		isAttached = true;
		myQuotaProfile.attachDownBucket(service, bucketId, serviceFrameNum);
	}

	public void attachDownBucket(String serviceName, int bucketId, int serviceFrameNum) throws QuotaDataException {
		try {
			Service srv = myPolicy.getServiceList().getService(serviceName);
			attachDownBucket(srv,bucketId, serviceFrameNum);
		} catch (ItemNotFoundException e) {
			throw new QuotaDataException("service :" + serviceName+ " wasn't found",e);
		}
	}

	@Override
	protected QuotaProfileData getQuotaProfile() {
		return myQuotaProfile;
	}
	
	/**
	 * Runs the expected order end to end: create a policy and package, build the profile,
	 * configure bucket 1, then hand the profile to the package.
	 */
	public static void main(String[] args) throws QuotaDataException {
		Policy p = new Policy();
		com.lorsaza.apps.engage.policy.Package pkg = new com.lorsaza.apps.engage.policy.Package(p);
		// A profile name already in the policy's profile list would make this constructor throw.
		QuotaBucketsProfileInternal buckets = new QuotaBucketsProfileInternal(p,"sample");
		buckets.setBucketType(1,InternalBucketType.Session);
		buckets.setBucketVolume(1,10000);
		// The package receives the configured profile; no service has been attached, so bucket 1
		// stays editable.
		pkg.setQuotaBucketsArray(buckets);
	}
}
