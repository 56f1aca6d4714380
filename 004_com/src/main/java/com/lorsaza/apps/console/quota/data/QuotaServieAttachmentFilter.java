/*
 * Predicate whose true result drops an attachment from getAllServieAttahmnets.
 */
package com.lorsaza.apps.console.quota.data;

public interface QuotaServieAttachmentFilter 
{
	
	public boolean filter(QuotaServiceAttachment attach);

}
