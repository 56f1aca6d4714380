/*
 * Adds single and bulk state-restore indications to the QuotaListener callbacks.
 */
package com.lanravo.api.sce;

import com.lanravo.common.Quota;
import com.lanravo.common.Quota_BULK;

public interface QuotaListenerEx extends QuotaListener
{	
	public void quotaStateRestoreIndication(String subscriberID, Quota quota);
	public void quotaStateRestoreBulkIndication(Quota_BULK quotas);	
}
