/*
 * Settings page for the Dynamic Signatures Script of a policy. It stacks a DssInfoViewer above a
 * row of buttons for importing from a file, importing the default script and removing the current
 * one. Imports run through ImportTask with a job listener, which calls refresh on the UI thread
 * once the job is done. Removal runs synchronously after confirmation and then refreshes the page.
 * refresh re-reads the script from the policy, sets each button's enabled state and pushes policy
 * and script into the viewer. setPolicy and createControl must both come before refresh.
 */
package com.cisco.scasbbc.client.ui.engage.signatures;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.lorsaza.apps.console.BaseDialog;
import com.lorsaza.apps.console.task.ImportTask;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.DssImporter;
import com.lorsaza.apps.engage.policy.DynamicSignaturesScript;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.PolicyInconsistencyException;
import com.lorsaza.infra.util.message.ResourceMessage;

import java.awt.Toolkit;
import java.io.File;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class DssSettingsPage extends DialogPage {

	/**
	 * Parallel to DSS_FILE_EXTENSION_NAMES: the entry at each index pairs a filter pattern with
	 * its display name.
	 */
	private static final String[] DSS_FILE_EXTENSIONS = { "*.dss" };
	private static final String[] DSS_FILE_EXTENSION_NAMES = { "Dynamic Signatures Script" };
	private static Category logcat = Category.getInstance(DssSettingsPage.class); 
	
    private Policy policy;
	private DynamicSignaturesScript dynamicSignaturesScript;
	
	private DssInfoViewer infoViewer;

	private Button importButton;
	private Button removeButton;
	private Button importDefaultDssButton;
	
	public DssSettingsPage() {
	    super();
	}
	public DssSettingsPage(String title) {
		super(title);
	}
	public DssSettingsPage(String title, ImageDescriptor image) {
		super(title, image);
	}
	public void createControl(Composite parent) {
	    Composite composite = new Composite(parent, SWT.NONE);
		FormLayout formLayout = new FormLayout();
		composite.setLayout(formLayout);
	
		Composite buttonsComposite = new Composite(composite, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.type = SWT.HORIZONTAL;
		rowLayout.spacing = 4;
		buttonsComposite.setLayout(rowLayout);
		FormData fd = new FormData();
		buttonsComposite.setLayoutData(fd);
		fd.left = new FormAttachment(0, 7);
		fd.right = new FormAttachment(100, -7);
		// The button row has no top attachment, so its height comes from the row layout and it
		// stays pinned to the bottom edge.
		fd.bottom = new FormAttachment(100, -7);
		
		infoViewer = new DssInfoViewer();
		Control infoViewerControl = infoViewer.createControl(composite, SWT.NONE);
		fd = new FormData();
		infoViewerControl.setLayoutData(fd);
		fd.left = new FormAttachment(0, 7);
		fd.top = new FormAttachment(0, 7);
		fd.right = new FormAttachment(100, -7);
		// Attaching to the button row makes the viewer end 7 px above the buttons and take all
		// remaining height.
		fd.bottom = new FormAttachment(buttonsComposite, -7);
		
		this.importButton = new Button(buttonsComposite, SWT.PUSH);
		this.importButton.setText("Import from File...");
		attachImportBtnSelectionListener(importButton);
		
		this.importDefaultDssButton = new Button(buttonsComposite, SWT.PUSH);
		this.importDefaultDssButton.setText("Import Default DSS");
		attachImportDefaultSelectionListener(importDefaultDssButton);
		
		this.removeButton = new Button(buttonsComposite, SWT.PUSH);
		this.removeButton.setText("Remove");
		attachRemoveBtnSelectionListener(removeButton);
		
		this.setControl(composite);
	}

	private void attachRemoveBtnSelectionListener(Button button) {
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				performRemoveDss();
			}
		});
	}
	
	/**
	 * An answer of 0 is treated as confirmation at both prompts. A plain removal is tried first.
	 * If it raises PolicyInconsistencyException, the user gets a beep and a second prompt, and
	 * confirming retries with true. Any exception from either attempt ends in a failure dialog
	 * carrying its message.
	 */
	protected void performRemoveDss() {
		Policy policy = getPolicy();
		String scriptName = policy.getDynamicSignatureScript().getName();
		ResourceMessage resMsg = BaseDialog.getMessage("policy.dss.remove", scriptName);
		int answer = resMsg.showConfirmDialog();
		if (answer != 0) {
			return;
		}
		DssImporter importer = new DssImporter(policy);
		try {
			try {
				importer.removeDynamicSignatureScript(false);
			} catch (PolicyInconsistencyException e) {
				Toolkit.getDefaultToolkit().beep();
				resMsg = BaseDialog.getMessage("policy.dss.protocol_ref", 
						policy.getDynamicSignatureScript().getName());
				answer = resMsg.showConfirmDialog();
				if (answer == 0) {
					 // An exception thrown by this retry is caught by the outer handler, not by
					 // the inner one.
					 importer.removeDynamicSignatureScript(true);
				}
			}
		} catch (Exception e) {
			resMsg = BaseDialog.getMessage("policy.dss.remove.failed",
					new Object[] { e.getMessage() });
			resMsg.showMessageDialog();
		}
		// Runs whether removal succeeded, failed or was declined at the second prompt, so the
		// policy is marked dirty and the editor view is refreshed in every case that reaches here.
		refresh();
		Policy.setDirty(policy, true);
		EngagePlugin.getDefault().getServConfViewManager().getActiveServConfEditor().refreshPolicyView();
	}

	private void attachImportDefaultSelectionListener(Button button) {
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ResourceMessage resMsg = 
					BaseDialog.getMessage("file.import.override");
				// Only an answer of 0 continues to the import of the default file.
				int answer = resMsg.showConfirmDialog(0);
				if (answer != 0) {
					return;
				}
				// actually perform the import
				IJobChangeListener listener = getJobListener(getShell());
				File defaultDss = DssImporter.getDefaultDssFile();
				// Returns once the task is started; the page updates later through the listener's
				// refresh.
				ImportTask.performTask(ImportTask.DSS, defaultDss, null, getPolicy(), listener);
			}
		});
	}
	
	private void attachImportBtnSelectionListener(Button button) {
		button.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// actually perform the import
				IJobChangeListener listener = getJobListener(getShell());
				// FileDialog.open returns null when the user cancels; the length check also
				// ignores an empty path.
				String filename = openFileDialog(getShell());
				if (filename == null || filename.length() == 0) {
					return;
				}
				File file = new File(filename);
				ImportTask.performTask(ImportTask.DSS, file, null, getPolicy(), listener);
			}
		});
	}
	
	protected String openFileDialog(Shell shell) {
		FileDialog openFileDialog = new FileDialog(shell, SWT.OPEN);
		openFileDialog.setFilterExtensions(DSS_FILE_EXTENSIONS);
		openFileDialog.setFilterNames(DSS_FILE_EXTENSION_NAMES);
		return openFileDialog.open();
	}
	
	/**
	 * done is delivered on the job's thread, and SWT widgets may only be touched on the display
	 * thread. asyncExec therefore queues refresh there instead of calling it directly.
	 */
	private IJobChangeListener getJobListener(final Shell shell) {
	    IJobChangeListener listener = new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}
		};
		return listener;
	}
	
	public Policy getPolicy() {
		return policy;
	}
	
	protected void updateScriptFromPolicy(Policy policy) {
	    this.dynamicSignaturesScript = policy.getDynamicSignatureScript();
	}
	
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}
	/**
	 * Enables Remove only when a non-empty script is attached.
	 */
	public void refresh() {
		updateScriptFromPolicy(getPolicy());
		boolean empty = this.dynamicSignaturesScript == null
				|| this.dynamicSignaturesScript.isEmpty();
		
		this.removeButton.setEnabled(!empty);
		
		try {
			// Enables the default import only when the default file exists and the policy does not
			// already have it attached.
			this.importDefaultDssButton.setEnabled(DssImporter.getDefaultDssFile().exists() && 
					!DssImporter.isDefaultDssAttached(this.policy));
		} catch (ImportExportException e) {
			logcat.error(e);
			this.importDefaultDssButton.setEnabled(false);
		}
		
		this.infoViewer.setPolicy(getPolicy());
		this.infoViewer.setScript(this.dynamicSignaturesScript);
		this.infoViewer.updateInfoText();
	}
}
