package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataPeriodical;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentInternal;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachment;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentList;

import org.eclipse.swt.widgets.Composite;

/**
 * The Service tab of an internal bucket: attaches internal service attachments of the bucket's type (sessions or volume) to it for all the time.
 */
public class QuotaBucketAttachmentCompositeInternal extends QuotaBucketAttachmentComposite {

	public QuotaBucketAttachmentCompositeInternal(Composite parent, int style, QuotaBucketDataPeriodical bucket,
			QuotaServiceAttachmentList quotaServiceAttachmentList) {
		// false means the attachment holds for all time.
		// QuotaBucketAttchmentCompositeTimeFramedInternal passes true through the protected
		// constructor instead.
		this(parent, style, bucket, quotaServiceAttachmentList, false);
	}

	protected QuotaBucketAttachmentCompositeInternal(Composite parent, int style, QuotaBucketDataPeriodical bucket,
			QuotaServiceAttachmentList quotaServiceAttachmentList, boolean timeFramed) {
		super(parent, style, bucket, quotaServiceAttachmentList, timeFramed);
	}

	/**
	 * Matches by class alone, so any subclass of QuotaServiceAttachmentInternal matches too. This
	 * decides which attachments of the shared list the tab offers.
	 */
	protected boolean isBucketAttachment(QuotaServiceAttachment attachment) {
		return attachment instanceof QuotaServiceAttachmentInternal;
	}
}
