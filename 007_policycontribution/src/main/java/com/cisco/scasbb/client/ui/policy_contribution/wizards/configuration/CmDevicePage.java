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
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for the CM device address and credentials, which uses
 * DialogSettings to store and restore the addresses
 */
public class CmDevicePage extends FocusableWizardPage {

    /** key for CM IPs in site.xml profile settings */
    public static final String DLG_CM_IPS_LOC_KEY = CmDevicePage.class
            .getName()
            + ":SCE_IPS";

    /** The title of the page body area. */
    private static final String BODY_TITLE = Messages
            .getString("CmDevicePage.BODY_TITLE");

    /** The text of the page body area. */
    private static final String BODY_TEXT = Messages
            .getString("CmDevicePage.BODY_TEXT");

    /** text label for cm ip */
    private static final String LABEL_PROVIDE_IP = Messages
            .getString("CmDevicePage.LABEL_PROVIDE_IP");

    /** text label for username */
    private static final String LABEL_PROVIDE_USERNAME_CM = Messages
            .getString("CmDevicePage.LABEL_PROVIDE_USERNAME_CM");

    /** text label for password */
    private static final String LABEL_PROVIDE_PASSWORD_CM = Messages
            .getString("CmDevicePage.LABEL_PROVIDE_PASSWORD_CM");

    /** text label for skip button */
    private static final String BUTTON_DISABLE_CM = Messages
            .getString("CmDevicePage.BUTTON_DISABLE_CM");

    /** initial value for cm ip */
    private String initialIp = "";

    /** initial value for cm user name */
    private String initialUsername = "scmscm";

    /** initial value for cm password */
    private String initialPassword ="";

    /**
     * The maximum number of addresses to save in the address combo.
     */
    private static final int MAX_SAVE_LOCATIONS = 5;

    /** The button to skip the CM configuration. */
    private Button skipButton;

    /** The combo box for cm addresses. */
    private Combo cmAddress;

    private Text user;

    private Text password;

    /** The profile */
    private IDialogSettings dialogSettings = site_xmlEditorPlugin.getPlugin()
            .getDialogSettings();

    /** key for dialog settings */
    private String dlgCMIpsLocKey;

    /**
     * The constructor for an empty page without any input.
     * 
     * @param title
     *            The title to display in this wizard page.
     */
    protected CmDevicePage(String title) {
        super(title);
        setTitle(BODY_TITLE);
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NULL);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);

        container.setLayoutData(gd);

        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 1;

        Label text = new Label(container, SWT.WRAP);
        text.setText(BODY_TEXT);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        skipButton = new Button(container, SWT.CHECK);
        skipButton.setText(BUTTON_DISABLE_CM);
        skipButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean enabled = !skipButton.getSelection();
                cmAddress.setEnabled(enabled);
                user.setEnabled(enabled);
                password.setEnabled(enabled);
                updateMessageAndCompleteAndResult();
            }
        });

        Composite dataContainer = new Composite(container, SWT.NULL);

        dataContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        dataContainer.setLayout(new GridLayout(2, false));

        Label label = new Label(dataContainer, SWT.NONE);
        label.setText(LABEL_PROVIDE_IP);

        cmAddress = new Combo(dataContainer, SWT.SINGLE | SWT.BORDER);
        cmAddress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        cmAddress.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateMessageAndCompleteAndResult();
            }
        });

        String[] savedLocations = null;
        // The key is prefixed with the wizard class name, so each wizard keeps its own address
        // history.
        dlgCMIpsLocKey = getWizard().getClass().getName() + DLG_CM_IPS_LOC_KEY;
        savedLocations = dialogSettings.getArray(dlgCMIpsLocKey);
        if (savedLocations != null) {
            cmAddress.setItems(savedLocations);
        }
        // This fills in the initial IP after the history items, so the editable text holds the
        // given value and not an item from the history.
        cmAddress.setText(initialIp);

        label = new Label(dataContainer, SWT.NONE);
        label.setText(LABEL_PROVIDE_USERNAME_CM);

        user = new Text(dataContainer, SWT.SINGLE | SWT.BORDER);
        user.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        user.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateMessageAndCompleteAndResult();
            }
        });
        if (initialUsername.length() > 0) {
            user.setText(initialUsername);
        }

        label = new Label(dataContainer, SWT.NONE);
        label.setText(LABEL_PROVIDE_PASSWORD_CM);

        password = new Text(dataContainer, SWT.PASSWORD | SWT.BORDER);
        password.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        password.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateMessageAndCompleteAndResult();
            }
        });
        if (initialPassword.length() > 0) {
            password.setText(initialPassword);
        }

        setControl(container);
        // This sets the first error message and completion state. Because skipButton is already
        // set here, validation runs fully.
        updateMessageAndCompleteAndResult();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPageComplete(boolean complete) {
        // This override also hands the CM data to the wizard whenever the page becomes complete.
        // It is skipped while skipButton is null, during construction before the controls exist.
        super.setPageComplete(complete);

        if (complete && skipButton != null) {
            BaseConfigurationWizard bcw = (BaseConfigurationWizard) getWizard();
            if (!skipButton.getSelection()) {
                // The address is passed untrimmed while the user name and password are trimmed.
                // Validation checks only the trimmed address.
                bcw.setCMDevice(cmAddress.getText(), user.getText().trim(),
                        password.getText().trim());
            } else {
                // This calls setCmDevice (not setCMDevice) with null, which marks the CM as
                // skipped.
                bcw.setCmDevice(null);
            }
        }
    }

    /**
     * Update pages' complete status and result.
     */
    private void updateMessageAndCompleteAndResult() {

        // Validate input
        if (skipButton != null && !skipButton.getSelection()) {
            String address = cmAddress.getText().trim();

            if (address == null || address.length() == 0) {
                setErrorMessage(Messages
                        .getString("CmDevicePage.MESSAGE_ERROR_PROVIDE_IP"));
                setPageComplete(false);
                return;
            }
            // Address present, go ahead and change the dialog's message.
            setMessage(null, IMessageProvider.WARNING);

            if (!DeviceData.isIpValid(address)) {
                setErrorMessage(Messages.format(
                        "CmDevicePage.MESSAGE_ERROR_NOT_VALID_IP", address));
                setPageComplete(false);
                return;
            }

            // Only the empty string is rejected here, so a user name or password made only of
            // spaces passes, and setPageComplete then trims it to empty.
            if (user == null || user.getText() == null
                    || user.getText().length() == 0) {
                setErrorMessage(Messages
                        .getString("CmDevicePage.MESSAGE_ERROR_PROVIDE_USERNAME"));
                setPageComplete(false);
                return;
            }

            if (password == null || password.getText() == null
                    || password.getText().length() == 0) {
                setErrorMessage(Messages
                        .getString("CmDevicePage.MESSAGE_ERROR_PROVIDE_PASSWORD"));
                setPageComplete(false);
                return;
            }
        }

        setErrorMessage(null);
        setPageComplete(true);
    }

    /**
     * Adds the passed address to the combo, if not already being displayed.
     * 
     * @param filename
     *            The address to add to the combo.
     */
    protected void addFilenameToComboIfNew(String filename) {

        // This is an exact string match, so addresses that differ only in spacing or case are
        // stored separately. New entries go to the top.
        String[] comboLocations = cmAddress.getItems();
        for (int i = 0; i < comboLocations.length; i++) {
            if (comboLocations[i].equals(filename)) {
                return;
            }
        }
        cmAddress.add(filename, 0);
    }

    /**
     * Return the widget (control) to focus when entering this wizard page.
     * 
     * @return The widget to focus when entering the page.
     */
    @Override
    protected Control getControlToFocus() {
        return cmAddress;
    }

    /**
     * The current text is first added to the top of the combo, then at most 5 items are saved,
     * newest first. For example, with 7 items only items 0 to 4 are saved. An empty address text
     * is also added.
     */
    protected void saveComboDialogSettings() {
        addFilenameToComboIfNew(cmAddress.getText());

        String[] comboLocations = cmAddress.getItems();
        int numLocationsToSave = comboLocations.length;
        if (numLocationsToSave > MAX_SAVE_LOCATIONS) {
            numLocationsToSave = MAX_SAVE_LOCATIONS;
        }
        String[] addresses = new String[numLocationsToSave];

        for (int i = 0; i < numLocationsToSave; i++) {
            addresses[i] = comboLocations[i];
        }

        dialogSettings.put(dlgCMIpsLocKey, addresses);
    }

    /**
     * This must be called before createControl, because the values are read only while the widgets
     * are built.
     */
    protected void setInitialData(String ip, String username, String password) {
        this.initialIp = ip;
        this.initialUsername = username;
        this.initialPassword = password;
    }
}
