/*
 * Adapts a plain QuotaListener to QuotaListenerEx. The six QuotaListener callbacks are forwarded
 * unchanged to the wrapped listener. The two state-restore callbacks return without doing
 * anything, since QuotaListener has no matching method.
 */
package com.lanravo.api.sce;

import com.lanravo.common.Quota;
import com.lanravo.common.Quota_BULK;

public class QuotaListenerExProxy implements QuotaListenerEx
{
	
	/**
	 * Not checked for null; with a null listener each forwarding call throws NullPointerException.
	 */
	private QuotaListener listener;
	public QuotaListenerExProxy(QuotaListener listener) 
	{
		this.listener = listener;
	}
	
	/**
	 * Dropped, because the wrapped listener cannot receive state-restore events.
	 */
	public void quotaStateRestoreIndication(String subscriberID, Quota quota)
	{
		return;
	}

	public void quotaStateRestoreBulkIndication(Quota_BULK quotas)
	{
		return;		
	}
	
	public void quotaStatusIndication(String subscriberID, Quota quota)
	{
		listener.quotaStatusIndication(subscriberID, quota);
	}

	public void quotaStatusBulkIndication(Quota_BULK quotas)
	{
		listener.quotaStatusBulkIndication(quotas);
	}
	
	public void quotaBelowThresholdIndication(String subscriberID, Quota quota)
	{
		listener.quotaBelowThresholdIndication(subscriberID, quota);
	}

	public void quotaBelowThresholdBulkIndication(Quota_BULK quotas)
	{
		listener.quotaBelowThresholdBulkIndication(quotas);
	}
	
	public void quotaDepletedIndication(String subscriberID, Quota quota)
	{
		listener.quotaDepletedIndication(subscriberID, quota);
	}

	public void quotaDepletedBulkIndication(Quota_BULK quotas)
	{
		listener.quotaDepletedBulkIndication(quotas);
	}		
	
}
