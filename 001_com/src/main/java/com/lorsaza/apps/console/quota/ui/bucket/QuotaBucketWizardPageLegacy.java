/*
 * Base for both bucket wizard pages: each subclass defines getNonAttachedFilter, which its
 * type-change handler uses to choose which attachments to clear.
 */
package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaServieAttachmentFilter;

public abstract class QuotaBucketWizardPageLegacy extends QuotaBucketWizardPageAbstract{
	
	
	//////////////////////////////////////////////
	//OBJECT MEHTHIDS
	////////////////
	  protected QuotaBucketWizardPageLegacy(String pageName){
		    super(pageName);
	
		   
		}
	  
	public abstract QuotaServieAttachmentFilter getNonAttachedFilter();
}
