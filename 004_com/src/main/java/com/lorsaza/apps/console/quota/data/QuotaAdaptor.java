/*
 * Maps quota profile data to small numeric codes. adaptExternalMode gives 0 for Internal profiles
 * and 1 for Gy, SceSubcriberAPI and Gx. getResolution gives 0 for hourly and 1 for daily
 * aggregation on non-external profiles. Any other value throws IllegalArgumentException.
 */
package com.lorsaza.apps.console.quota.data;

public class QuotaAdaptor 
{
	public int adaptExternalMode (QuotaProfileData quotaProfileData)
	{
		QuotaInterfaceType quotaProfileType = quotaProfileData.getType();
		switch (quotaProfileType)
		{
			case Internal:
				return 0;
			case Gy:
			case SceSubcriberAPI:
			case Gx:
				return 1;
			default:
				throw new IllegalArgumentException ("Can't adpat following wuota profile type: " + quotaProfileType);
		}
	}
	
	public byte getResolution (QuotaProfileData quotaProfileData)
	{
		// Only non-external profiles pass this check, and the cast below then requires them to be
		// QuotaProfileDataInternal instances, otherwise a ClassCastException follows.
		if (quotaProfileData.isExternal ())
			throw new IllegalArgumentException ("Profile type don't match");
		QuotaProfileDataInternal qutoaProfile = (QuotaProfileDataInternal) quotaProfileData;
		final byte HOUR_RES = 0;
		final byte DAY_RES = 1;
		switch (qutoaProfile.getAggregationPeriod())
		{
			case Hourly:
				return HOUR_RES;
			case Daily:
				return DAY_RES;
			default:
				throw new IllegalArgumentException ("Quota Resolution " + qutoaProfile.getAggregationPeriod() + " is an illegal value");
		}
	}
}
