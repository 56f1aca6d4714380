package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaBucketData;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataGy;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataPeriodical;
import com.lorsaza.apps.console.quota.data.QuotaBucketDataSCESubscriberAPI;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentList;

import org.eclipse.jface.wizard.Wizard;

/**
 * Edits one bucket of a quota profile with the page of its kind (Gy, internal or subscriber SCE API), on the
 * bucket and attachment list given; the caller takes them back after Finish.
 */
public class QuotaBucketEditorWizard extends Wizard {
	private QuotaBucketData myBucket = null;
	private QuotaServiceAttachmentList myServiceAttachmentList = null;

	public QuotaBucketEditorWizard(QuotaBucketData bucket, QuotaServiceAttachmentList serviceAttachmentList) {
		setWindowTitle("Quota Bucket Editor");
		myBucket = bucket;
		myServiceAttachmentList = serviceAttachmentList;
	}

	public void addPages() {
		super.addPages();
		// The first matching type wins. A bucket that is an instance of more than one of these
		// types gets the earlier page.
		if (myBucket instanceof QuotaBucketDataGy) {
			addPage(new QuotaBucketWizardPageGy((QuotaBucketDataGy) myBucket, myServiceAttachmentList));
		} else if (myBucket instanceof QuotaBucketDataPeriodical) {
			addPage(new QuotaBucketWizardPageInternal((QuotaBucketDataPeriodical) myBucket, myServiceAttachmentList));
		} else if (myBucket instanceof QuotaBucketDataSCESubscriberAPI) {
			addPage(new QuotaBucketWizardPageSubscriberSceAPI((QuotaBucketDataSCESubscriberAPI) myBucket,
					myServiceAttachmentList));
		} else {
			// A bucket of any other type, or a null bucket, fails here when the wizard adds its
			// pages.
			throw new IllegalArgumentException("no editor for bucket " + myBucket);
		}
	}

	/**
	 * Finish is always accepted and nothing is applied here. The caller reads the results through
	 * the bucket and getServiceAttachmentList().
	 */
	public boolean performFinish() {
		return true;
	}

	public QuotaServiceAttachmentList getServiceAttachmentList() {
		return myServiceAttachmentList;
	}
}
