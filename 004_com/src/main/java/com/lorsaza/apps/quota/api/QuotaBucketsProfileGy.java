/*
 * Builds a Gy quota profile around a QuotaProfileDataGy object that the factory creates in the
 * constructor. Per-bucket settings (quota request on login, consumption, holding and validity
 * times, and final unit action) are written straight to the bucket that getBucketById returns.
 * Every setter refuses to run once any service is attached and refuses bucket 0, so callers must
 * configure buckets before attaching. attachBucket looks up the service by name in the policy and
 * delegates, with an optional service frame number.
 */
package com.lorsaza.apps.quota.api;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataGy;
import com.lorsaza.apps.console.quota.data.QuotaDataException;
import com.lorsaza.apps.console.quota.data.QuotaInterfaceType;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.console.quota.data.QuotaProfileDataFactory;
import com.lorsaza.apps.console.quota.data.QuotaProfileDataGy;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

public class QuotaBucketsProfileGy extends QuotaBucketsProfile {
	/**
	 * Set on the first attach attempt and never cleared, so it freezes all five per-bucket setters
	 * for the life of this profile.
	 */
	private boolean isAttached = false;
	private QuotaProfileDataGy myQuotaProfile = null; 
	
	public QuotaBucketsProfileGy(Policy p, String name){
		super(p, name);
		myQuotaProfile = (QuotaProfileDataGy) QuotaProfileDataFactory.create(QuotaInterfaceType.Gy, p);
		myQuotaProfile.setMyName(name);
	}
	
	/**
	 * The attach lock is tested before the id, so after attaching, even bucket 0 gets the attach
	 * error.
	 */
	public void setReqQuotaUponLogin(int bucketId, boolean reqQuotaUponLogin) {
		if (isAttached) {
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket type after attaching services!");
		}
		if (bucketId ==0){
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket 0 parameters have no meaning");
		}
		// The cast assumes every bucket of a Gy profile is a QuotaBucketDataGy; the flag is stored
		// as given.
		QuotaBucketDataGy bucket = (QuotaBucketDataGy) myQuotaProfile.getBucketById(bucketId);
		bucket.setReqQuotaUponLogin(reqQuotaUponLogin);
	}

	/**
	 * Same guards as setReqQuotaUponLogin; the long is forwarded unchanged, and the holding and
	 * validity setters below follow the same pattern.
	 */
	public void setQuotaConsumptionTime(int bucketId, long quotaConsumptionTime) {
		if (isAttached) {
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket type after attaching services!");
		}
		if (bucketId ==0){
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket 0 parameters have no meaning");
		}
		QuotaBucketDataGy bucket = (QuotaBucketDataGy) myQuotaProfile.getBucketById(bucketId);
		bucket.setQuotaConsumptionTime(quotaConsumptionTime);
	}

	public void setQuotaHoldingTime(int bucketId, long quotaHoldingTime) {
		if (isAttached) {
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket type after attaching services!");
		}
		if (bucketId ==0){
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket 0 parameters have no meaning");
		}
		QuotaBucketDataGy bucket = (QuotaBucketDataGy) myQuotaProfile.getBucketById(bucketId);
		bucket.setQuotaHoldingTime(quotaHoldingTime);
	}

	public void setQuotaValidityTime(int bucketId, long quotaValidityTime) {
		if (isAttached) {
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket type after attaching services!");
		}
		if (bucketId ==0){
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket 0 parameters have no meaning");
		}
		QuotaBucketDataGy bucket = (QuotaBucketDataGy) myQuotaProfile.getBucketById(bucketId);
		bucket.setQuotaValidityTime(quotaValidityTime);
	}

	public void setFinalUnitAction(int bucketId, QuotaBucketDataGy.FinalUnitAction finalUnitAction) {
		if (isAttached) {
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket type after attaching services!");
		}
		if (bucketId ==0){
			throw new IllegalQuotaConfigurationExcpetion(
					"Setting bucket 0 parameters have no meaning");
		}
		QuotaBucketDataGy bucket = (QuotaBucketDataGy) myQuotaProfile.getBucketById(bucketId);
		bucket.setFinalUnitAction(finalUnitAction);
	}
	
	
	private void attachBucket(Service service, int bucketId) throws QuotaDataException {
		// The flag is raised before the data object is called, so a failing attach still locks the
		// setters.
		isAttached = true;
		myQuotaProfile.attachBucket(service, bucketId);
	}

	/**
	 * A failed service lookup is rethrown as QuotaDataException, with the lookup exception kept as
	 * its cause.
	 */
	public void attachBucket(String serviceName, int bucketId) throws QuotaDataException {
		try {
			Service srv = myPolicy.getServiceList().getService(serviceName);
			attachBucket(srv,bucketId);
		} catch (ItemNotFoundException e) {
			throw new QuotaDataException("service :" + serviceName+ " wasn't found",e);
		}
	}
	
	private void attachBucket(Service service, int bucketId, int serviceFrameNum) throws QuotaDataException {
		isAttached = true;
		myQuotaProfile.attachBucket(service,bucketId, serviceFrameNum);
	}

	/**
	 * Same as the two-argument form, and also forwards serviceFrameNum to the data object.
	 */
	public void attachBucket(String serviceName, int bucketId, int serviceFrameNum) throws QuotaDataException {
		try {
			Service srv = myPolicy.getServiceList().getService(serviceName);
			attachBucket(srv,bucketId, serviceFrameNum);
		} catch (ItemNotFoundException e) {
			throw new QuotaDataException("service :" + serviceName+ " wasn't found",e);
		}
	}

	@Override
	protected QuotaProfileData getQuotaProfile() {
		return myQuotaProfile;
	}
	
	
}
