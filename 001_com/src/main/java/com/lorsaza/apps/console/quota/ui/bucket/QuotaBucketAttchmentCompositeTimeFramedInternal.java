package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataPeriodical;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentList;

import org.eclipse.swt.widgets.Composite;

/**
 * The Timeframe tab of an internal bucket: attaches internal service attachments of the bucket's type (sessions or volume) to it for the time frame chosen in the tab.
 */
public class QuotaBucketAttchmentCompositeTimeFramedInternal extends QuotaBucketAttachmentCompositeInternal {

	public QuotaBucketAttchmentCompositeTimeFramedInternal(Composite parent, int style, QuotaBucketDataPeriodical bucket,
			QuotaServiceAttachmentList quotaServiceAttachmentList) {
		// true makes the base composite work on the time frame chosen in the tab rather than on
		// all time.
		super(parent, style, bucket, quotaServiceAttachmentList, true);
	}
}
