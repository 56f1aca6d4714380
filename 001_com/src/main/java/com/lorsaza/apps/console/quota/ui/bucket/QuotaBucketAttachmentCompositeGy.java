package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaBucketDataGy;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachemntGy;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachment;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentList;

import org.eclipse.swt.widgets.Composite;

/**
 * The Service tab of a Gy bucket: attaches Gy service attachments to it for all the time.
 */
public class QuotaBucketAttachmentCompositeGy extends QuotaBucketAttachmentComposite {

	public QuotaBucketAttachmentCompositeGy(Composite parent, int style, QuotaBucketDataGy bucket,
			QuotaServiceAttachmentList quotaServiceAttachmentList) {
		// The Service tab is never time framed. QuotaBucketAttchmentCompositeTimeFramedGy passes
		// true through the protected constructor instead.
		this(parent, style, bucket, quotaServiceAttachmentList, false);
	}

	protected QuotaBucketAttachmentCompositeGy(Composite parent, int style, QuotaBucketDataGy bucket,
			QuotaServiceAttachmentList quotaServiceAttachmentList, boolean timeFramed) {
		super(parent, style, bucket, quotaServiceAttachmentList, timeFramed);
	}

	/**
	 * Picks which attachments of the shared list belong to a Gy bucket. It matches by class alone,
	 * so subclasses of QuotaServiceAttachemntGy match too.
	 */
	protected boolean isBucketAttachment(QuotaServiceAttachment attachment) {
		return attachment instanceof QuotaServiceAttachemntGy;
	}
}
