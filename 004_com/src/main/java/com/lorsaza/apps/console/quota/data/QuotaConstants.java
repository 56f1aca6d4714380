/*
 * Shared limits and defaults for quota configuration. They cover bucket counts per interface type,
 * Gy bucket timing defaults, and tariff, grace period and accounting-unit defaults.
 */
package com.lorsaza.apps.console.quota.data;

import com.lorsaza.apps.engage.EngageSMLConfiguration;

public class QuotaConstants
{
	public static final int NUMBER_OF_BUCKETS = 16;
	public static final int NUMBER_OF_BUCKETS_Gy = 127;
	/**
	 * This is not a compile-time constant, so it is read from configuration once, when
	 * QuotaConstants is first initialized, and every isLimited check sees that value.
	 */
	public static final int UNLIMITED_QUOTA_BUCKET_ID = EngageSMLConfiguration.getUnlimitedQuotaBucketId();
	
	public static final long DEFAULT_QUOTA_CONSUMPTION_TIME = 0;
	public static final long DEFAULT_QUOTA_HOLDING_TIME = 0xFFFFFFFFL; 
	public static final long DEFAULT_QUOTA_VALIDITY_TIME = 0xFFFFFFFFL;
	public static final QuotaBucketDataGy.FinalUnitAction DEFAULT_FINAL_UNIT_ACTION = QuotaBucketDataGy.FinalUnitAction.TERMINAE;
	
	public static final long DEFAULT_TARIFF_TIME = 0xFFFFFFFFL;
	
	public static final int DEFAULT_MAX_TARIFF_PER_PACKAGE = 4;
	public static final String DEFAULT_PROFILE_NAME = "Default Profile";
	public static final int DEFAULT_GRACE_PERIOD_TIME = 5;
	
	public static final int DEFAULT_QM_VOLUME_ACCOUNTING_UNITS = 10;
	public static final int DEFAULT_GY_VOLUME_ACCOUNTING_UNITS = 0;
	
	public static final int DEFAULT_INTERNAL_VOLUME_ACCOUNTING_UNITS = 10;
	
	public static final int ACTIVE_BUCKET_ARRAY_SIZE = 4;
	public static final int SERVICE_TIME_FRAME_SIZE = 4;
	/**
	 * As an int literal, 0xFFFFFFFF has all 32 bits set and equals -1, unlike the long 0xFFFFFFFFL
	 * defaults above, which equal 4294967295.
	 */
	public static final int NO_TIME_FRAMED_SERVICE = 0xFFFFFFFF;
	public static final int DEFAUKT_TREE_OPEN_LEVEL = 2;

	public static final int NUMBER_OF_BUCKETS_Gx = 127;

	public static final int DEFAULT_GRACE_PERIOD_TIME_Gx = 2;

	public static final int DEFAULT_GX_VOLUME_ACCOUNTING_UNITS = 0;
}
