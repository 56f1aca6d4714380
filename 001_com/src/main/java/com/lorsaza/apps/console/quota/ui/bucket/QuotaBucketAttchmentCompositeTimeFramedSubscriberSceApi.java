package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataSCESubscriberAPI;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentList;

import org.eclipse.swt.widgets.Composite;

/**
 * The Timeframe tab of a subscriber SCE API bucket: attaches subscriber SCE API service attachments of the bucket's type (sessions or volume) to it for the time frame chosen in the tab.
 */
public class QuotaBucketAttchmentCompositeTimeFramedSubscriberSceApi extends QuotaBucketAttachmentCompositeSubscriberSCEApi {

	public QuotaBucketAttchmentCompositeTimeFramedSubscriberSceApi(Composite parent, int style, QuotaBucketDataSCESubscriberAPI bucket,
			QuotaServiceAttachmentList quotaServiceAttachmentList) {
		// true makes the base composite work on the time frame chosen in the tab rather than on
		// all time.
		super(parent, style, bucket, quotaServiceAttachmentList, true);
	}
}
