/*
 * Receives status, below-threshold and depleted quota indications. Each comes in a single form,
 * taking a subscriber ID and a Quota, and in a bulk form taking a Quota_BULK.
 */
package com.lanravo.api.sce;

import com.lanravo.common.Quota;
import com.lanravo.common.Quota_BULK;

public interface QuotaListener
{	
	public void quotaStatusIndication(String subscriberID, Quota quota);
	public void quotaStatusBulkIndication(Quota_BULK quotas);
	public void quotaBelowThresholdIndication(String subscriberID, Quota quota);
	public void quotaBelowThresholdBulkIndication(Quota_BULK quotas);
	public void quotaDepletedIndication(String subscriberID, Quota quota);
	public void quotaDepletedBulkIndication(Quota_BULK quotas);
}
