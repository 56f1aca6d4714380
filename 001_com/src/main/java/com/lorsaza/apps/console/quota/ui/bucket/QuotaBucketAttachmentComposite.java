package com.lorsaza.apps.console.quota.ui.bucket;

import com.lorsaza.apps.console.quota.data.QuotaBucketData;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachment;
import com.lorsaza.apps.console.quota.data.QuotaServiceAttachmentList;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A tab of the bucket editor that attaches services to the bucket: the services that may be attached on the
 * left, those attached to this bucket on the right, and buttons to move the selected ones across. The main tab
 * attaches for all the time; a time-framed tab attaches for the time frame chosen in its combo. Changes go
 * straight into the attachments of the list.
 */
public abstract class QuotaBucketAttachmentComposite extends Composite {
	private static final int TIME_FRAMES = 4;

	protected QuotaBucketData myBucket;
	protected QuotaServiceAttachmentList myQuotaServiceAttachmentList;
	private boolean timeFramed;
	private Combo myTimeFrameCombo;
	private Tree myAvailableTree;
	private Tree myAttachedTree;

	protected QuotaBucketAttachmentComposite(Composite parent, int style, QuotaBucketData bucket,
			QuotaServiceAttachmentList quotaServiceAttachmentList, boolean timeFramed) {
		super(parent, style);
		myBucket = bucket;
		myQuotaServiceAttachmentList = quotaServiceAttachmentList;
		this.timeFramed = timeFramed;
		// updateTrees calls isBucketAttachment from this constructor, before subclass fields are
		// set, so the subclass must not rely on them there.
		createContents();
		updateTrees();
	}

	/** True for the attachments of the kind that this bucket counts (Gy, internal or subscriber SCE API). */
	protected abstract boolean isBucketAttachment(QuotaServiceAttachment attachment);

	/** -1 for the main tab, else the time frame chosen. */
	protected int getTimeFrame() {
		// Combo indexes 0..3 stand for Time Frame 1..4.
		return timeFramed ? myTimeFrameCombo.getSelectionIndex() : -1;
	}

	private void createContents() {
		// Three columns: available tree, buttons, attached tree. The labels below fill one row of
		// three.
		setLayout(new GridLayout(3, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (timeFramed) {
			Label label = new Label(this, SWT.NONE);
			label.setText("Time frame:");
			myTimeFrameCombo = new Combo(this, SWT.READ_ONLY);
			for (int i = 1; i <= TIME_FRAMES; i++)
				myTimeFrameCombo.add("Time Frame " + i);
			myTimeFrameCombo.select(0);
			myTimeFrameCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					updateTrees();
				}
			});
			// This empty label fills the third cell, so the headings start a new row.
			new Label(this, SWT.NONE);
		}
		new Label(this, SWT.NONE).setText("Services");
		// The empty cell above the buttons column.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE).setText("Attached to " + myBucket.getName());

		myAvailableTree = createTree();
		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(1, true));
		Button attach = new Button(buttons, SWT.PUSH);
		attach.setText("Attach >>");
		attach.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				move(myAvailableTree, true);
			}
		});
		Button detach = new Button(buttons, SWT.PUSH);
		detach.setText("<< Detach");
		detach.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				move(myAttachedTree, false);
			}
		});
		myAttachedTree = createTree();
	}

	private Tree createTree() {
		Tree tree = new Tree(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Size hints keep empty trees visible; grab settings let them grow with the tab.
		data.widthHint = 220;
		data.heightHint = 300;
		tree.setLayoutData(data);
		return tree;
	}

	private void move(Tree from, boolean attach) {
		// The time frame is read once, so every selected item moves for the same frame.
		int timeFrame = getTimeFrame();
		TreeItem[] selection = from.getSelection();
		for (int i = 0; i < selection.length; i++) {
			QuotaServiceAttachment attachment = ((AttachmentNode) selection[i].getData()).getAttachment();
			if (attach) {
				// The attachment is changed in place and then the list is told of it.
				attachment.attachBucket(myBucket, timeFrame);
				myQuotaServiceAttachmentList.attached(attachment);
			} else {
				// Detaching clears the bucket only for this time frame.
				attachment.attachBucket(null, timeFrame);
				myQuotaServiceAttachmentList.release(attachment);
			}
		}
		// The trees are refilled from the list, which also clears the selection.
		updateTrees();
	}

	/**
	 * Fills the trees again from the attachment list: attached are the bucket's attachments for the time frame,
	 * available are the others of the bucket's kind and session type that are free for it.
	 */
	public void updateTrees() {
		int timeFrame = getTimeFrame();
		// Both trees are emptied first, and each attachment of this kind lands in at most one of
		// them.
		myAvailableTree.removeAll();
		myAttachedTree.removeAll();
		ArrayList<QuotaServiceAttachment> all = myQuotaServiceAttachmentList.getAllServieAttahmnets(null);
		for (QuotaServiceAttachment attachment : all) {
			if (!isBucketAttachment(attachment))
				continue;
			AttachmentNode node = new AttachmentNode(attachment, myBucket);
			// An attachment held by another bucket for this frame shows in neither tree.
			if (attachment.isAttached(timeFrame)) {
				// The main tab reads the all-time bucket id; a time-framed tab reads the id for
				// its frame.
				int bucketId = timeFrame == -1 ? attachment.getBucketId() : attachment.getBucketId(timeFrame);
				if (bucketId == myBucket.getId())
					addItem(myAttachedTree, node);
			} else if (node.isSessionTypeMatch()) {
				addItem(myAvailableTree, node);
			}
		}
	}

	private static void addItem(Tree tree, AttachmentNode node) {
		TreeItem item = new TreeItem(tree, SWT.NONE);
		item.setText(node.getText());
		// The node is kept on the item so move() can get the attachment back.
		item.setData(node);
	}
}
