package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Upgrade wizard page for the service configuration the SCE platforms run after the upgrade: the current one kept,
 * the default one, or one from a PQB file of this workstation.
 */
public class PqbUpgradePage extends FocusableWizardPage {

    private Button keepCurrent;
    private Button applyDefault;
    private Button applyFromFile;
    private Text localFilename;
    private Button browse;

    protected PqbUpgradePage(String title) {
        super(title);
        setTitle(Messages.getString("PqbUpgradePage.BODY_TITLE"));
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        container.setLayout(new GridLayout(3, false));

        Label text = new Label(container, SWT.WRAP);
        text.setText(Messages.getString("PqbUpgradePage.BODY_TEXT"));
        text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

        SelectionAdapter choiceListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateMessageAndCompleteAndResult();
            }
        };

        keepCurrent = new Button(container, SWT.RADIO);
        keepCurrent.setText(Messages.getString("PqbUpgradePage.BUTTON_KEEP_CURRENT"));
        keepCurrent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        keepCurrent.setSelection(true);
        keepCurrent.addSelectionListener(choiceListener);

        applyDefault = new Button(container, SWT.RADIO);
        applyDefault.setText(Messages.getString("PqbUpgradePage.BUTTON_APPLY_DEFAULT"));
        applyDefault.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        applyDefault.addSelectionListener(choiceListener);

        applyFromFile = new Button(container, SWT.RADIO);
        applyFromFile.setText(Messages.getString("PqbUpgradePage.BUTTON_APPLY_FROM_FILE"));
        applyFromFile.addSelectionListener(choiceListener);
        localFilename = new Text(container, SWT.SINGLE | SWT.BORDER);
        localFilename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        localFilename.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateMessageAndCompleteAndResult();
            }
        });
        browse = new Button(container, SWT.NONE);
        browse.setText(Messages.getString("PqiUpgradePage.BUTTON_BROWSE"));
        browse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog fd = new FileDialog(getShell());
                fd.setFilterExtensions(new String[] { "*.pqb", "*.*" });
                fd.setFilterNames(new String[] { "PQB Files (*.pqb)", "All Files (*.*)" });
                String file = fd.open();
                if (file != null) {
                    localFilename.setText(file);
                }
            }
        });

        setControl(container);
        updateMessageAndCompleteAndResult();
    }

    /**
     * @return the PQB file to apply, or null when the current or the default configuration is chosen
     */
    public String getLocalFilename() {
        return applyFromFile.getSelection() ? localFilename.getText().trim() : null;
    }

    public boolean isApplyDefault() {
        return applyDefault.getSelection();
    }

    public boolean isPqbKeepCurrent() {
        return keepCurrent.getSelection();
    }

    private void updateMessageAndCompleteAndResult() {
        localFilename.setEnabled(applyFromFile.getSelection());
        browse.setEnabled(applyFromFile.getSelection());
        String error = null;
        if (applyFromFile.getSelection()) {
            error = PqiUpgradePage.checkLocalFile(localFilename.getText().trim(), "pqb", "PQB");
        }
        setErrorMessage(error);
        setPageComplete(error == null);
    }

    @Override
    protected Control getControlToFocus() {
        return keepCurrent;
    }
}
