/*
 * Builds a quota profile of the SCE subscriber API kind on a policy. The constructor gets a
 * QuotaProfileDataSubscriberSceAPI object from the factory and gives it the profile name, and
 * every later call edits that object. Bucket types must be set first: each public attach method
 * looks up a service by name in the policy's service list, and a private overload then sets
 * isAttached and delegates, after which setBucketType throws. Up, down and session attaches each
 * come in a plain form and one that also passes a service frame number.
 */
package com.lorsaza.apps.quota.api;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataLegacy;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataSCESubscriberAPI;
import com.lorsaza.apps.console.quota.data.QuotaDataException;
import com.lorsaza.apps.console.quota.data.QuotaInterfaceType;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.console.quota.data.QuotaProfileDataFactory;
import com.lorsaza.apps.console.quota.data.QuotaProfileDataSubscriberSceAPI;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

public class QuotaBucketsProfileExternal extends QuotaBucketsProfileLegacy {
	/**
	 * Once true it stays true, and it is set before the delegated attach runs, so even an attach
	 * that throws blocks further bucket type changes.
	 */
	private boolean isAttached = false;
	private QuotaProfileDataSubscriberSceAPI myQuotaProfile = null; 
	
	public QuotaBucketsProfileExternal(Policy p, String name){
		super(p, name);
		// The cast relies on the factory returning the subscriber API type for this interface
		// type; any other result ends construction with a ClassCastException.
		myQuotaProfile = (QuotaProfileDataSubscriberSceAPI) QuotaProfileDataFactory.create(QuotaInterfaceType.SceSubcriberAPI, p);
		myQuotaProfile.setMyName(name);
	}	
	
	public void setBucketType(int id, InternalBucketType type) {
		if (isAttached) {
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket type after attaching services!");
		}
		// Bucket 0 is refused here, and other ids go to getBucketById as given, so its handling of
		// an unknown id decides the outcome.
		if (id ==0){
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket 0 type have no meaning");

		}
		QuotaBucketDataSCESubscriberAPI bucket = (QuotaBucketDataSCESubscriberAPI) myQuotaProfile.getBucketById(id);
		// Session maps to Number_Of_Sessions, and every other value, null included, maps to
		// Volume_L3_KBytes; for example setBucketType(2, Volume_L3_KBytes) gives bucket 2 the
		// volume type.
		bucket.setBucketType(type == InternalBucketType.Session ? QuotaBucketDataLegacy.BucketType.Number_Of_Sessions : QuotaBucketDataLegacy.BucketType.Volume_L3_KBytes);
	}
	
	private void attachSessionBucket(Service service, int bucketId) throws QuotaDataException {
		isAttached = true;
		myQuotaProfile.attachSessionBucket(service, bucketId);
	}

	/**
	 * Resolves the service by name, then attaches; a missing name surfaces as a checked
	 * QuotaDataException instead of ItemNotFoundException, with the lookup exception kept as the
	 * cause.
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
	 * Same lookup as the two-argument form, with serviceFrameNum passed unchanged to the data
	 * object.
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
	
	/**
	 * The up and down attach methods follow the same lookup-then-delegate pattern as the session
	 * ones.
	 */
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

	/**
	 * Returns the object created in the constructor, so changes made through this profile are
	 * visible to anyone holding it.
	 */
	@Override
	protected QuotaProfileData getQuotaProfile() {
		return myQuotaProfile;
	}
	
	
}
