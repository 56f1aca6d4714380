package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataGy;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentList;

import org.eclipse.swt.widgets.Composite;

/**
 * The Timeframe tab of a Gy bucket: attaches Gy service attachments to it for the time frame chosen in the tab.
 */
public class QuotaBucketAttchmentCompositeTimeFramedGy extends QuotaBucketAttachmentCompositeGy {

	public QuotaBucketAttchmentCompositeTimeFramedGy(Composite parent, int style, QuotaBucketDataGy bucket,
			QuotaServiceAttachmentList quotaServiceAttachmentList) {
		// true makes the base composite work on the time frame chosen in the tab rather than on
		// all time.
		super(parent, style, bucket, quotaServiceAttachmentList, true);
	}
}
