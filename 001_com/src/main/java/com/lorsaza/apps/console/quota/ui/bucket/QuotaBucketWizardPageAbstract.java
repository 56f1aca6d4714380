package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaServiceAttachment;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentList;
import com.lorsaza.apps.console.quota.data.QuotaServieAttachmentFilter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the bucket editor's pages: the attachment list that the page's tabs edit, the service tab, the size
 * of the tab folder, and the filters over the attachments.
 */
public abstract class QuotaBucketWizardPageAbstract extends WizardPage {
	/**
	 * Height and width of the service tab folder, shared by every page kind.
	 */
	protected static final int SERVICE_TAB_HIEGHT = 450;
	protected static final int SERVICE_TAB_WIDTH = 600;

	protected QuotaServiceAttachmentList myQuotaServiceAttachmentList;
	protected QuotaBucketAttachmentComposite myMainServicesTab;

	protected QuotaBucketWizardPageAbstract(String pageName) {
		super(pageName);
	}

	protected abstract void createDialogArea(Composite parent);

	protected abstract Point getInitialSize();

	/**
	 * Filters out (returns true for) the attachments that are attached to some bucket.
	 */
	public QuotaServieAttachmentFilter getAttachedFilter() {
		return new QuotaServieAttachmentFilter() {
			public boolean filter(QuotaServiceAttachment attachemnt) {
				return attachemnt.isAttached();
			}
		};
	}

	/**
	 * Each page kind decides which unattached attachments it offers, since the matching depends on
	 * the bucket kind.
	 */
	public abstract QuotaServieAttachmentFilter getNonAttachedFilter();

	/**
	 * Subclasses may override this to change how the session type of a node is checked.
	 */
	protected boolean isSessionTypeMatch(AttachmentNode node) {
		return node.isSessionTypeMatch();
	}

	public QuotaServiceAttachmentList getServiceAttachmentList() {
		return myQuotaServiceAttachmentList;
	}
}
