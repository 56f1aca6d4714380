package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaBucketData;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataLegacy;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachment;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentLegacy;

/**
 * An entry of the attachment trees of a bucket page: one service attachment, shown for the bucket being edited.
 */
public class AttachmentNode {
	private final QuotaServiceAttachment myAttachment;
	private final QuotaBucketData myBucket;

	public AttachmentNode(QuotaServiceAttachment attachment, QuotaBucketData bucket) {
		myAttachment = attachment;
		myBucket = bucket;
	}

	public QuotaServiceAttachment getAttachment() {
		return myAttachment;
	}

	public QuotaBucketData getBucket() {
		return myBucket;
	}

	/**
	 * A session bucket counts only session attachments and a volume bucket only the others; buckets and
	 * attachments without such types always match.
	 */
	public boolean isSessionTypeMatch() {
		// The session flag is compared only when both are the legacy kind; in any other mix the
		// node counts as matching.
		if (myBucket instanceof QuotaBucketDataLegacy && myAttachment instanceof QuotaServiceAttachmentLegacy)
			return ((QuotaBucketDataLegacy) myBucket).isSessionType() == ((QuotaServiceAttachmentLegacy) myAttachment)
					.isSessionType();
		return true;
	}

	public String getText() {
		return myAttachment.getText();
	}

	/**
	 * Gives the text, so a viewer without a label provider still shows the service.
	 */
	public String toString() {
		return getText();
	}
}
