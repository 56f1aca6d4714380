/*
 * Wizard page that collects a reporter device's address and database type, with an optional check
 * box to skip it. createControl builds the widgets and loads an address history from the plugin's
 * dialog settings. Any edit, type change or skip toggle runs updateMessageAndCompleteAndResult,
 * which validates the input and calls setPageComplete. setPageComplete then hands the result to
 * the owning BaseConfigurationWizard. saveComboDialogSettings writes up to five addresses back
 * under the key built in createControl, so it must run after createControl.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.client.ui.netnav.site_xml.presentation.site_xmlEditorPlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Asks the user for the Reporter device IP.
 */
public class ReporterDevicePage extends FocusableWizardPage {

    private static final String BODY_DB_TEXT = Messages
            .getString("ReporterDevicePage.BODY_DB_TEXT");
    private static final String BODY_IP_TEXT = Messages
            .getString("ReporterDevicePage.BODY_IP_TEXT");
    private static final String BODY_NO_REPORTER_TEXT = Messages
            .getString("ReporterDevicePage.BODY_NO_REPORTER_TEXT");

    private static final String BODY_TEXT = Messages
            .getString("ReporterDevicePage.BODY_TEXT");

    private static final String BODY_TITLE = Messages
            .getString("ReporterDevicePage.BODY_TITLE");
    // The index key used to store the address history in the
    // dialog settings.
    public static final String DLG_REPORTER_IPS_LOC_KEY = ReporterDevicePage.class
            .getName()
            + ":SCE_IPS"; //$NON-NLS-1$

    /**
     * Upper bound on saved addresses; saveComboDialogSettings keeps the first five combo items,
     * and new addresses are inserted at index 0, so the newest ones survive.
     */
    private static final int MAX_SAVE_LOCATIONS = 5;
    private static final String SKIP_COMMENT = Messages
            .getString("ReporterDevicePage.SKIP_COMMENT");

    /**
     * Decides whether the skip check box exists and whether a skipped page hands a null reporter
     * to the wizard.
     */
    private boolean allowSkip = true;
    private IDialogSettings dialogSettings;
    /**
     * Assigned only in createControl, so saving history before the controls exist has no usable
     * key.
     */
    private String dlgReporterIpsLocKey;
    /**
     * An empty initial address leaves the page incomplete when it is created.
     */
    private String initialIp = "";
    /**
     * Index into the database type list built in createControl; 0 selects the first entry.
     */
    private int initialSelection = 0;
    private Combo reporterAddress;
    private Combo reporterType;
    private Button skipButton;

    /**
     * Constructs a new obj Ctor.
     * 
     * @param title
     *            the page title
     */
    protected ReporterDevicePage(String title) {
        this(title, true);
    }

    /**
     * Constructs a new obj Ctor.
     * 
     * @param title
     *            the page title
     * @param allowSkip
     *            whether skipping button should appear
     */
    protected ReporterDevicePage(String title, boolean allowSkip) {
        super(title);

        // The plugin's dialog settings are shared with other pages, so createControl makes the
        // history key unique per wizard.
        dialogSettings = site_xmlEditorPlugin.getPlugin().getDialogSettings();

        setTitle(BODY_TITLE);

        this.allowSkip = allowSkip;
    }

    /**
     * {@inheritDoc}
     * 
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridLayout layout = new GridLayout();
        container.setLayout(layout);

        layout.numColumns = 1;

        Label text = new Label(container, SWT.WRAP);
        // The skip explanation is appended only when the check box will be shown.
        text.setText(allowSkip ? BODY_TEXT + SKIP_COMMENT : BODY_TEXT);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        if (allowSkip) {
            skipButton = new Button(container, SWT.CHECK);
            skipButton.setText(BODY_NO_REPORTER_TEXT);
            skipButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // A checked box disables both combos; the validation run that follows skips
                    // the address checks and completes the page with a null reporter.
                    boolean enabled = !skipButton.getSelection();
                    reporterAddress.setEnabled(enabled);
                    reporterType.setEnabled(enabled);

                    updateMessageAndCompleteAndResult();
                }
            });
        }

        Composite dataContainer = new Composite(container, SWT.NONE);
        dataContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        dataContainer.setLayout(new GridLayout(2, false));

        Label label;
        label = new Label(dataContainer, SWT.NONE);
        label.setText(BODY_IP_TEXT);

        reporterAddress = new Combo(dataContainer, SWT.DROP_DOWN | SWT.BORDER);
        reporterAddress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        reporterAddress.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateMessageAndCompleteAndResult();
            }
        });

        String[] savedLocations = null;

        // Prefixing with the wizard's class name gives each wizard its own history; the page must
        // already belong to a wizard here.
        dlgReporterIpsLocKey = getWizard().getClass().getName()
                + DLG_REPORTER_IPS_LOC_KEY;

        savedLocations = dialogSettings.getArray(dlgReporterIpsLocKey);

        if (savedLocations != null) {
            reporterAddress.setItems(savedLocations);
        }

        // Set after the history items so the initial address, not a blank, is shown; this fires
        // the modify listener before reporterType exists, which the null checks in setPageComplete
        // cover.
        reporterAddress.setText(initialIp);

        label = new Label(dataContainer, SWT.NONE);
        label.setText(BODY_DB_TEXT);

        reporterType = new Combo(dataContainer, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);

        // The position in this array is what setPageComplete casts to a byte and passes on, so the
        // order matters: Sybase 0, Oracle 1, MySQL 2.
        final String[] dbTypes = new String[] {
                "Sybase", "Oracle", "MySQL" };

        reporterType.setItems(dbTypes);
        reporterType.select(initialSelection);
        reporterType.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateMessageAndCompleteAndResult();
            }
        });

        setControl(container);
        // At creation, completeness depends only on whether an initial address was given; the
        // first edit replaces this with full validation.
        setPageComplete(initialIp.length() > 0);
    }

    /**
     * Sets the initial IP.
     * 
     * @param ip
     *            The IP.
     */
    public void setInitialIp(String ip) {
        initialIp = ip;
        // After the controls exist, the combo is filled only while it is still empty, so text the
        // user typed is not overwritten.
        if (reporterAddress != null
                && reporterAddress.getText().length() == 0) {
            reporterAddress.setText(ip);
        }
    }

    /**
     * Sets the initially selected Reporter DB type.
     * 
     * @param selection
     *            The index of the combo.
     */
    public void setInitialReporterTypeSelection(int selection) {
        // Only stored; createControl reads it, so a call made after the combo is built changes
        // nothing on screen.
        initialSelection = selection;
    }

    /**
     * {@inheritDoc}
     * 
     */
    public void setPageComplete(boolean complete) {
        super.setPageComplete(complete);
        if (complete) {
            // Assumes the page was added to a BaseConfigurationWizard; any other wizard fails the
            // cast.
            BaseConfigurationWizard wizard = (BaseConfigurationWizard) getWizard();
            // Without a skip option the device is set only once both combos exist; otherwise the
            // wizard keeps its previous value.
            if (!allowSkip) {
                if (reporterAddress != null && reporterType != null) {
                    // The selection index becomes the type code, e.g. choosing Oracle passes 1.
                    wizard.setReporterDevice(
                            reporterAddress.getText(),
                            (byte) reporterType.getSelectionIndex());
                }
            } else
            if (skipButton == null
                    || skipButton.getSelection() == true
                    || reporterAddress == null
                    || reporterType == null) {
                // A checked skip box, or controls that are not yet built, give the wizard no
                // reporter.
                wizard.setReporterDevice(null);
            } else {
                wizard.setReporterDevice(reporterAddress.getText(),
                        (byte) reporterType.getSelectionIndex());
            }
        }
    }

    /**
     * Updates the error message and page complete status.
     */
    private void updateMessageAndCompleteAndResult() {
        // && binds tighter than ||, so the checks run when skipping is not allowed or the box
        // exists and is unchecked; a checked box goes straight to completion.
        if (allowSkip == false
                || skipButton != null
                && skipButton.getSelection() == false) {
            // Trimming makes an address of only spaces count as empty.
            String address = reporterAddress.getText().trim();
            if (address == null || address.length() == 0) {
                setErrorMessage(Messages
                        .getString("ReporterDevicePage.NO_SCE_ERROR_MSG"));
                setPageComplete(false);
                return;
            } else {
                // Clears any earlier warning before the address format is checked.
                setMessage(null, IMessageProvider.WARNING);
                // Format checking is left to DeviceData.isIpValid; a rejected address appears in
                // the error text and the page stays incomplete.
                if (!DeviceData.isIpValid(address)) {
                    setErrorMessage(Messages.format(
                            "ReporterDevicePage.NOT_VALID_IP_ERROR",
                            address));
                    setPageComplete(false);
                    return;
                }
            }
        }
        // Reached on valid input or a checked skip box; setPageComplete(true) then passes either
        // the device or null to the wizard.
        setErrorMessage(null);
        setPageComplete(true);
    }

    /**
     * Adds the specified address to the history of addresses. No duplicates are
     * added to the list.
     * 
     * @param address
     *            The enter address.
     */
    protected void addFilenameToComboIfNew(String address) {
        // Exact string comparison, so a difference in case or spacing counts as a new entry.
        String[] comboLocations = reporterAddress.getItems();
        for (int itemIdx = 0; itemIdx < comboLocations.length; itemIdx++) {
            // a duplicate exists, so return
            if (comboLocations[itemIdx].equals(address)) {
                return;
            }
        }
        // no dup was found, so add it to the list
        reporterAddress.add(address, 0);
    }

    /**
     * Sets the initial focus to the address selection field.
     * 
     * @return the control to initially focus on
     */
    protected Control getControlToFocus() {
        return reporterAddress;
    }

    /**
     * Updates the index history with the paths found on the ComboBoxes.
     */
    protected void saveComboDialogSettings() {
        // The current text goes first when new, e.g. items [a,b,c,d,e] plus text f become
        // [f,a,b,c,d,e], and only f through d are saved.
        addFilenameToComboIfNew(reporterAddress.getText());
        String[] comboLocations = reporterAddress.getItems();
        int numLocationsToSave = comboLocations.length;

        if (numLocationsToSave > MAX_SAVE_LOCATIONS) {
            numLocationsToSave = MAX_SAVE_LOCATIONS;
        }

        String[] addresses = new String[numLocationsToSave];
        for (int addressIdx = 0; addressIdx < numLocationsToSave; addressIdx++) {
            addresses[addressIdx] = comboLocations[addressIdx];
        }

        // Replaces the whole stored array for this wizard's key.
        dialogSettings.put(dlgReporterIpsLocKey, addresses);
    }
}
