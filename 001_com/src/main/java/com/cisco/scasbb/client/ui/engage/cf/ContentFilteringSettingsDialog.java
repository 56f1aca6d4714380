/*
 * Modal dialog for editing a policy's HTTP content-filtering setup: a feature checkbox, a tab with
 * the packages to enable it for, and a tab showing the database settings with Remove and Import
 * buttons. The dialog is given its policy through setPolicy before it opens, because both
 * createContents and createDialogArea read it. While the dialog is open, package checks, the
 * feature checkbox and a confirmed removal live only in the widgets and the performRemove flag.
 * close() writes them into the policy only when the return code is OK. A successful import is
 * different: its settings are read back from the policy's classification config as soon as the
 * wizard finishes.
 */
package com.cisco.scasbb.client.ui.engage.cf;

import com.cisco.scasbb.backend.classification.ContentFilteringDbSettings;
import com.cisco.scasbb.backend.classification.mng.ContentFilteringManager;
import com.cisco.scasbb.client.ui.emf.PolicyVaildationJob;
import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.imex.ImportContentFilteringSettingsWizard;
import com.cisco.scasbb.client.ui.engage.provider.PackageArrayContentProvider;
import com.cisco.scasbb.client.ui.engage.provider.PackageLabelProvider;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class ContentFilteringSettingsDialog extends TitleAreaDialog {
	
	/**
	 * Policy being edited; it must be set before the dialog opens.
	 */
	Policy policy;

	CheckboxTreeComposite packagesTreeComposite;

	ContentFilteringDbSettingsPage settingsPage;

	Button removeButton;

	Button updateButton;
	Button featureEnabledButton;
	
	/**
	 * Set by a confirmed Remove and cleared by a later successful import, so a removal is carried
	 * out at close only if no settings were imported after it.
	 */
	private boolean performRemove = false;

	public ContentFilteringSettingsDialog(Shell parentShell) {
        super(parentShell);
        // Application-modal and resizable, so the rest of the application stays blocked until the
        // dialog closes.
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);

        setTitle("HTTP Content Filtering Settings Dialog");
        getShell().setText("HTTP Content Filtering Settings");

        // Message order: the split-mode warning wins over the no-settings notice. In split mode
        // where flavors are allowed, no message is shown even if the settings are null.
        if (isSplitFlowModeEnabled()) {
            if (!PolicyAPI.isFlavorsAllowedInAsymmetric) {
                setMessage(getContentFilteringInSplitModeErrMsg(), IMessageProvider.WARNING);
            }
        } else if (policy.getClassificationCfg().getContentFilteringSettings() == null) {
            setNoSettingsMessage();
        }

        return contents;
    }
    
    private String getContentFilteringInSplitModeErrMsg() {
    	return "HTTP Content Filtering  is not supported when System Asymmetric Routing Classification Mode is enabled!";
    }
    
    /**
     * Only a topological mode of exactly 1 counts as split flow; every other value returns false.
     */
    private boolean isSplitFlowModeEnabled() {
        int splitMode = policy.getPolicySettings().getSystemTopologicalMode();
        if (splitMode == 1) {
            return true;
        }
        return false;
    }

	private void setNoSettingsMessage() {
		setMessage("The Service Configuration has no database settings.");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) composite.getLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 5;
		
		featureEnabledButton = new Button(composite, SWT.CHECK);
		featureEnabledButton.setText("Enable HTTP content filtering");
		GridData data = new GridData(GridData.FILL_BOTH);
		// Spanning all columns of the parent grid puts the checkbox on a row of its own above the
		// tab folder.
		data.horizontalSpan = gridLayout.numColumns;
		data.horizontalIndent = 10;
		featureEnabledButton.setLayoutData(data);
		updateEnableButtonState();
		featureEnabledButton.addSelectionListener(createFeatureEnabledButtonSelectionListener());

		TabFolder tabWrapper = new TabFolder(composite, SWT.TOP);

		settingsPage = new ContentFilteringDbSettingsPage();
		settingsPage.setPolicy(policy);

		Composite packagesComposite;
		Composite wrapper = createTabItem(tabWrapper, "Package Settings");

		packagesTreeComposite = new CheckboxTreeComposite() {
			@Override
			protected Label createHeaderLabel(Composite parent, int style) {
				return addPackageSettingsHeader(parent, style);
			}
		};

		packagesComposite = packagesTreeComposite.createControl(wrapper, SWT.NONE);
		packagesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		CheckboxTableViewer cbTableViewer = (CheckboxTableViewer) packagesTreeComposite.getCheckableViewer();
		cbTableViewer.setLabelProvider(new PackageLabelProvider());
		cbTableViewer.setContentProvider(new PackageArrayContentProvider());
		// Offer only packages within the policy-apply limit, without the global rule package
		PackageArray tmp = (PackageArray) policy.getPackageList().clone();
		// Removes from the end while the index is above the limit, keeping indices 0 through
		// MAX_POLICY_APPLY_PACKAGES. For example, 10 entries and a limit of 5 would remove indices
		// 9 down to 6 and keep six.
		for (int c = tmp.getInternalList().size() - 1; c > Policy.MAX_POLICY_APPLY_PACKAGES; c--)
			tmp.getInternalList().remove(tmp.getInternalList().get(c));

		tmp.getInternalList().remove(Policy.GLOBAL_RULE_PACKAGE);
		cbTableViewer.setInput(tmp);
		// Check marks come from the policy's full package list, not from the trimmed copy shown in
		// the viewer.
		updateCheckedPackages();

		wrapper = createTabItem(tabWrapper, "Database Settings");

		addDbSettingsHeader(wrapper);

		Composite settingsComposite = settingsPage.createControl(wrapper, SWT.NONE);

		settingsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		settingsPage.updateView();

		Composite btnComposite = addRemoveAndUpdateButtons(wrapper);
		data = new GridData(SWT.END, SWT.CENTER, false, false);
		btnComposite.setLayoutData(data);
		// Remove is only useful when the policy currently holds database settings.
		removeButton.setEnabled(isPolicyHasContentFilteringSettings());

		return composite;
	}

	
    private SelectionListener createFeatureEnabledButtonSelectionListener() {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The listener runs after the toggle, so this reads the new state. Only switching
                // the feature on in split mode is blocked: the error is shown and the box is
                // unchecked again.
                if (isSplitFlowModeEnabled() && isContentFilteringEnabled()) {
                    if (!PolicyAPI.isFlavorsAllowedInAsymmetric) {
                    	MessageDialog.openError(
                    			getShell(),
                    			"Content Filtering Enablement Error",
                    			getContentFilteringInSplitModeErrMsg());
                    	featureEnabledButton.setSelection(false);
                    }
                }
            }
        };
    }

	private void updateEnableButtonState() {
		featureEnabledButton.setSelection(getPolicy().getClassificationCfg().isHttpContentFilteringEnabled());
	}

	private Composite createTabItem(TabFolder tabFolder, String tabLabel) {
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(tabLabel);

		Composite wrapper = new Composite(tabFolder, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 7;
		layout.marginWidth = 7;
		layout.verticalSpacing = 7;
		wrapper.setLayout(layout);
		tabItem.setControl(wrapper);
		return wrapper;
	}

	protected void addDbSettingsHeader(Composite dbSettingsComposite) {
		Label header = new Label(dbSettingsComposite, SWT.WRAP);
		header.setText("This section displays the information contained in the imported Database Settings XML file");
	}

	protected Label addPackageSettingsHeader(Composite container, int style) {
		Label header = new Label(container, style | SWT.WRAP);
		header.setText("Specify the packages where HTTP Content Filtering should be enabled:");
		return header;
	}

	protected Composite addRemoveAndUpdateButtons(Composite dbSettingsComposite) {
		Composite btnComposite = new Composite(dbSettingsComposite, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.type = SWT.HORIZONTAL;
		rowLayout.spacing = 6;
		btnComposite.setLayout(rowLayout);

		removeButton = new Button(btnComposite, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.setToolTipText("Remove the Content Filtering Database Settings");
		RowData data = new RowData();
		data.width = 75;
		removeButton.setLayoutData(data);
		removeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				removeButtonPressed();
			}
		});

		updateButton = new Button(btnComposite, SWT.PUSH);
		updateButton.setText("Import...");
		updateButton.setToolTipText("Import a new Content Filtering Database Configuration File");
		data = new RowData();
		data.width = 75;
		updateButton.setLayoutData(data);
		updateButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
                // The import is refused in split mode when flavors are not allowed there, so the
                // wizard never opens.
                if (isSplitFlowModeEnabled()) {
                    if (!PolicyAPI.isFlavorsAllowedInAsymmetric) {
                    	MessageDialog.openError(
                    			getShell(),
                    			"Content Filtering Error",
                    			getContentFilteringInSplitModeErrMsg());
                        return;
                    }
                }
				updateButtonPressed();
			}
		});

		return btnComposite;
	}

	public Policy getPolicy() {
		return policy;
	}

	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	@Override
	public boolean close() {
		// A Cancel or a window close skips all of this, leaving the policy as it was before the
		// dialog opened, apart from settings already imported through the wizard.
		if (getReturnCode() == Window.OK) {
		    if (performRemove) {
		        // The deferred removal runs before the package and feature states are written, so
		        // those final states come from the widgets.
		        performRemove();
		    }
			applyCheckedPackages(packagesTreeComposite.getCheckedElements());
			applyFeatureEnabledState();
			// Marking the policy dirty and scheduling a validation job let the rest of the
			// application notice the change. The active editor's policy view is then refreshed.
			Policy.setDirty(policy, true);
            PolicyVaildationJob job = PolicyVaildationJob.createJob();
            job.setPolicy(policy);
            PolicyVaildationJob.schedule(job);        
            
            EngagePlugin.getDefault().getServConfViewManager().getActiveServConfEditor().refreshPolicyView();
		}
		return super.close();
	}
	
	private void applyFeatureEnabledState() {
        getPolicy().getClassificationCfg().setHttpContentFilteringEnabled(isContentFilteringEnabled());
	}
	
	/**
	 * Reads the checkbox, so it is valid only while the widgets exist.
	 */
	public boolean isContentFilteringEnabled() {
	    return featureEnabledButton.getSelection();
	}

	protected void updateCheckedPackages() {
		List checked = new ArrayList();
		Iterator iter = policy.getPackageList().iterator();
		Package pkg;

		while (iter.hasNext()) {
			pkg = (Package) iter.next();
			if (pkg.isContentFilteringEnabled()) {
				checked.add(pkg);
			}
		}

		packagesTreeComposite.setCheckedElements(checked.toArray());
	}

	/**
	 * First clears the flag on every package in the policy's full list, then sets it on the
	 * checked ones. Packages trimmed from the viewer can't be checked there, so they end up
	 * disabled.
	 */
	protected void applyCheckedPackages(Object[] checkedPackages) {
		Iterator iter = policy.getPackageList().iterator();
		Package pkg;

		while (iter.hasNext()) {
			pkg = (Package) iter.next();
			pkg.setContentFilteringEnabled(false);
		}

		for (int i = 0; i < checkedPackages.length; i++) {
			((Package) checkedPackages[i]).setContentFilteringEnabled(true);
		}
	}

	protected boolean isPolicyHasContentFilteringSettings() {
		if (getPolicy().getClassificationCfg().getContentFilteringSettings() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the widgets change here: the settings page is blanked, Remove is disabled and the
	 * feature box is unchecked. The real removal waits for close() with OK.
	 */
	protected void removeButtonPressed() {
	    performRemove = MessageDialog.openConfirm(
	            getShell(),
	            "Confirm Content Filtering Settings Removal",
	            "Removing the Content Filtering Settings will:\n\n" +
	            "- Remove Content Categories from Flavors\n" +
	            "- Delete all Content Categories\n" +
	            "- Disable Content Filtering");

		if (performRemove) {
			removeButton.setEnabled(false);
			settingsPage.setSettings(null);
			settingsPage.updateView();
			featureEnabledButton.setSelection(false);
			setNoSettingsMessage();
		}
	}
	
    /**
     * Delegates the removal to a ContentFilteringManager built on the policy's classification
     * config; it always returns true.
     */
    protected boolean performRemove() {
        ContentFilteringManager manager = new ContentFilteringManager(getPolicy().getClassificationCfg());
        manager.removeContentFilteringDbSettings();
        return true;
    }

	protected void updateButtonPressed() {
		ImportContentFilteringSettingsWizard wizard = new ImportContentFilteringSettingsWizard();
		wizard.init(EngagePlugin.getDefault().getWorkbench(), null);

		WizardDialog dialog = new WizardDialog(getShell(), wizard);

		if (dialog.open() == Window.OK) {
			// The imported settings are read from the policy's classification config, not from the
			// wizard object.
			ContentFilteringDbSettings settings = getPolicy().getClassificationCfg().getContentFilteringSettings();

			settingsPage.setSettings(settings);
			settingsPage.updateView();
			// Remove and the feature box follow whether settings now exist; a null result leaves
			// performRemove unchanged.
			removeButton.setEnabled(settings != null);
			featureEnabledButton.setSelection(settings != null);
			if (settings != null) {
				// A fresh import supersedes an earlier confirmed removal, so close() will not
				// delete the new settings.
				performRemove = false;
				setMessage("Database Settings have been updated");
			}
		}
	}
}
