package com.lorsaza.apps.quota.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataLegacy;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataPeriodical;
import com.lorsaza.apps.console.quota.data.QuotaProfileData;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.Service;

public class QuotaProfilesTest {

	/** The sample main builds an internal profile and gives it to a package. */
	@Test
	public void mainAssignsTheSampleProfile() throws Exception {
		// With no arguments, main must finish without throwing. Nothing else is checked.
		QuotaBucketsProfileInternal.main(new String[0]);
	}

	/** An internal profile is built, frozen once services are attached, and stored with its package in the policy file. */
	@Test
	public void profileIsStoredInThePolicy() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		Package pkg = new Package(policy);
		pkg.setName("Metered");
		// The package is named and added to the policy so it can be found by name after the
		// reload.
		policy.getPackageList().add(pkg);

		QuotaBucketsProfileInternal profile = new QuotaBucketsProfileInternal(policy, "Monthly");
		// Bucket 1 counts sessions. Bucket 2 has no type set and comes back as an L3 volume in
		// KBytes.
		profile.setBucketType(1, QuotaBucketsProfileLegacy.InternalBucketType.Session);
		profile.setBucketVolume(1, 10000);
		profile.setBucketVolume(2, 2048);
		// Once a service is attached, the profile rejects volume changes, so the next call must
		// throw.
		profile.attachSessionBucket("Default Service", 1);
		try {
			profile.setBucketVolume(2, 4096);
			fail("volume set after attaching services");
		} catch (IllegalQuotaConfigurationExcpetion expected) {
		}
		pkg.setQuotaBucketsArray(profile);
		try {
			// Profile names are unique within a policy.
			new QuotaBucketsProfileInternal(policy, "Monthly");
			fail("second profile named Monthly");
		} catch (IllegalQuotaConfigurationExcpetion expected) {
		}

		// The policy is saved and reloaded, so the checks read the stored form. The finally block
		// removes the file even when the save or the load fails.
		File file = File.createTempFile("quota", ".pqb");
		Policy back;
		try {
			PolicyAPI.savePolicy(policy, file);
			back = PolicyAPI.loadPolicy(file);
		} finally {
			file.delete();
		}
		QuotaProfileData data = back.getPackageList().getPackage("Metered").getProfileData();
		assertEquals("Monthly", data.getMyName());
		QuotaBucketDataPeriodical sessions = (QuotaBucketDataPeriodical) data.getBucketById(1);
		assertEquals(QuotaBucketDataLegacy.BucketType.Number_Of_Sessions, sessions.getBucketType());
		assertEquals(10000, sessions.getValue());
		QuotaBucketDataPeriodical volume = (QuotaBucketDataPeriodical) data.getBucketById(2);
		assertEquals(QuotaBucketDataLegacy.BucketType.Volume_L3_KBytes, volume.getBucketType());
		assertEquals(2048, volume.getValue());
		// The default service, under the package's default rule, maps to bucket 1, the one
		// attached above.
		assertEquals(1, data.getSessionBucket(back.getServiceList().getDefaultService(),
				back.getPackageList().getPackage("Metered").getRule("Default Service").getDefaultRule()).getId());
	}

	/** A service added to the policy after the profile was built takes one of its buckets. */
	@Test
	public void serviceAddedLaterTakesABucket() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		Package pkg = new Package(policy);
		pkg.setName("Metered");
		policy.getPackageList().add(pkg);
		QuotaBucketsProfileInternal profile = new QuotaBucketsProfileInternal(policy, "Monthly");
		profile.setBucketType(1, QuotaBucketsProfileLegacy.InternalBucketType.Session);
		profile.setBucketVolume(1, 10000);
		pkg.setQuotaBucketsArray(profile);

		Service browsing = new Service(policy);
		browsing.setName("Browsing");
		policy.getServiceList().add(browsing);
		// Attaching works by service name even after the package already holds the profile. The
		// package's profile data shows the new service.
		profile.attachSessionBucket("Browsing", 1);
		assertEquals(1, pkg.getProfileData().getSessionBucket(browsing,
				pkg.getRule("Default Service").getDefaultRule()).getId());
	}
}
