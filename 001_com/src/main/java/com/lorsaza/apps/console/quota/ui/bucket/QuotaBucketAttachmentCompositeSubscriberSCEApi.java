package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataSCESubscriberAPI;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmetSceSubscriber;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachment;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentList;

import org.eclipse.swt.widgets.Composite;

/**
 * The Service tab of a subscriber SCE API bucket: attaches subscriber SCE API service attachments of the bucket's type (sessions or volume) to it for all the time.
 */
public class QuotaBucketAttachmentCompositeSubscriberSCEApi extends QuotaBucketAttachmentComposite {

	public QuotaBucketAttachmentCompositeSubscriberSCEApi(Composite parent, int style, QuotaBucketDataSCESubscriberAPI bucket,
			QuotaServiceAttachmentList quotaServiceAttachmentList) {
		// false means the attachment holds for all time.
		// QuotaBucketAttchmentCompositeTimeFramedSubscriberSceApi passes true through the
		// protected constructor instead.
		this(parent, style, bucket, quotaServiceAttachmentList, false);
	}

	protected QuotaBucketAttachmentCompositeSubscriberSCEApi(Composite parent, int style, QuotaBucketDataSCESubscriberAPI bucket,
			QuotaServiceAttachmentList quotaServiceAttachmentList, boolean timeFramed) {
		super(parent, style, bucket, quotaServiceAttachmentList, timeFramed);
	}

	/**
	 * Matches by class alone, so any subclass of QuotaServiceAttachmetSceSubscriber matches too.
	 * This decides which attachments of the shared list the tab offers.
	 */
	protected boolean isBucketAttachment(QuotaServiceAttachment attachment) {
		return attachment instanceof QuotaServiceAttachmetSceSubscriber;
	}
}
