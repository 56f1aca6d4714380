/*
 * Builds Quota and QuotaOperation objects from an array of quota names; either call may throw any
 * Exception.
 */
package com.lanravo.api.sce;

import com.lanravo.common.Quota;
import com.lanravo.common.QuotaOperation;

public interface QuotaFactory
{
	public Quota getQuotaObject(String[] vlinkChannelQuotaNames,  boolean narbEnabled) throws Exception;
	public QuotaOperation getQuotaOperationObject(String[] vlinkChannelQuotaNames) throws Exception;
}
