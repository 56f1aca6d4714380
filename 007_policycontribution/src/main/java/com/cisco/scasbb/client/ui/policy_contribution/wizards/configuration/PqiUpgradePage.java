package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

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
 * Upgrade wizard page for the SCE application software (PQI): the user skips this step, or names a PQI file of
 * this workstation or one on an FTP server (ftp://user:password@host/path), and chooses whether a local file is
 * uploaded over PRPC or fetched by the SCE from this workstation's FTP server. The firmware and protocol pack
 * pages ask the same for their own files.
 */
public class PqiUpgradePage extends FocusableWizardPage {

    private final String bodyText;
    private final String fileSuffix;
    private final String fileDescription;
    private final boolean remoteAllowed;

    private Button skip;
    private Button local;
    private Button remote;
    private Text localFilename;
    private Button browse;
    private Text ftpFilename;
    private Button usePrpc;

    protected PqiUpgradePage(String title) {
        this(title, Messages.getString("PqiUpgradePage.BODY_TITLE"), Messages.getString("PqiUpgradePage.BODY_TEXT"),
                "pqi", "PQI", true);
    }

    /**
     * @param remoteAllowed whether the file may also be taken from an FTP server and uploaded in either way
     */
    protected PqiUpgradePage(String title, String bodyTitle, String bodyText, String fileSuffix,
            String fileDescription, boolean remoteAllowed) {
        super(title);
        setTitle(bodyTitle);
        this.bodyText = bodyText;
        this.fileSuffix = fileSuffix;
        this.fileDescription = fileDescription;
        this.remoteAllowed = remoteAllowed;
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        container.setLayout(new GridLayout(3, false));

        Label text = new Label(container, SWT.WRAP);
        text.setText(bodyText);
        text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

        SelectionAdapter choiceListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateMessageAndCompleteAndResult();
            }
        };
        ModifyListener modifyListener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateMessageAndCompleteAndResult();
            }
        };

        skip = new Button(container, SWT.RADIO);
        skip.setText(Messages.getString("PqiUpgradePage.BUTTON_SKIP"));
        skip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        skip.setSelection(true);
        skip.addSelectionListener(choiceListener);

        local = new Button(container, SWT.RADIO);
        local.setText(Messages.format("PqiUpgradePage.BUTTON_LOCAL", fileDescription));
        local.addSelectionListener(choiceListener);
        localFilename = new Text(container, SWT.SINGLE | SWT.BORDER);
        localFilename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        localFilename.addModifyListener(modifyListener);
        browse = new Button(container, SWT.NONE);
        browse.setText(Messages.getString("PqiUpgradePage.BUTTON_BROWSE"));
        browse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog fd = new FileDialog(getShell());
                String filter = "*." + fileSuffix;
                fd.setFilterExtensions(new String[] { filter, "*.*" });
                fd.setFilterNames(new String[] { fileDescription + " Files (" + filter + ")", "All Files (*.*)" });
                String file = fd.open();
                if (file != null) {
                    localFilename.setText(file);
                }
            }
        });

        if (remoteAllowed) {
            remote = new Button(container, SWT.RADIO);
            remote.setText(Messages.format("PqiUpgradePage.BUTTON_REMOTE", fileDescription));
            remote.addSelectionListener(choiceListener);
            ftpFilename = new Text(container, SWT.SINGLE | SWT.BORDER);
            ftpFilename.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            ftpFilename.setText("ftp://");
            ftpFilename.addModifyListener(modifyListener);

            usePrpc = new Button(container, SWT.CHECK);
            usePrpc.setText(Messages.getString("PqiUpgradePage.BUTTON_USE_PRPC"));
            usePrpc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
            usePrpc.setSelection(true);
        }

        createOptions(container);

        setControl(container);
        updateMessageAndCompleteAndResult();
    }

    /**
     * Adds the page's own options below the file choice; this page has none.
     */
    protected void createOptions(Composite container) {
    }

    /**
     * @return the local file to install, or null when this step is skipped or the file is on an FTP server
     */
    public String getLocalFilename() {
        if (local == null || !local.getSelection()) {
            return null;
        }
        return localFilename.getText().trim();
    }

    /**
     * @return the FTP location of the file to install, or null when this step is skipped or the file is local
     */
    public String getFtpFilename() {
        if (remote == null || !remote.getSelection()) {
            return null;
        }
        return ftpFilename.getText().trim();
    }

    /**
     * @return whether a local file is uploaded to the SCE over PRPC rather than fetched by the SCE over FTP
     */
    public boolean isUsePrpc() {
        return usePrpc == null || usePrpc.getSelection();
    }

    protected boolean isSkipped() {
        return skip.getSelection();
    }

    private void updateMessageAndCompleteAndResult() {
        localFilename.setEnabled(local.getSelection());
        browse.setEnabled(local.getSelection());
        if (remote != null) {
            ftpFilename.setEnabled(remote.getSelection());
        }
        String error = null;
        if (local.getSelection()) {
            error = checkLocalFile(localFilename.getText().trim(), fileSuffix, fileDescription);
        } else if (remote != null && remote.getSelection()) {
            error = checkFtpFile(ftpFilename.getText().trim(), fileSuffix, fileDescription);
        }
        setErrorMessage(error);
        setPageComplete(error == null);
    }

    /**
     * @return why the path names no existing file with the suffix, or null when it does
     */
    static String checkLocalFile(String file, String suffix, String description) {
        if (file.length() == 0) {
            return Messages.format("PqiUpgradePage.MESSAGE_ERROR_NO_FILE", description);
        }
        File f = new File(file);
        if (!f.isFile()) {
            return Messages.format("PqiUpgradePage.MESSAGE_ERROR_NOT_A_FILE", file);
        }
        if (!f.getName().toLowerCase().endsWith("." + suffix.toLowerCase())) {
            return Messages.format("PqiUpgradePage.MESSAGE_ERROR_WRONG_TYPE", file, description);
        }
        return null;
    }

    /**
     * @return why the location is no ftp://[user[:password]@]host[:port]/path of a file with the suffix, or null
     */
    private static String checkFtpFile(String location, String suffix, String description) {
        try {
            URI uri = new URI(location);
            if (!"ftp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getPath() == null
                    || !uri.getPath().toLowerCase().endsWith("." + suffix.toLowerCase())) {
                return Messages.format("PqiUpgradePage.MESSAGE_ERROR_FTP_LOCATION", location, description);
            }
        } catch (URISyntaxException e) {
            return Messages.format("PqiUpgradePage.MESSAGE_ERROR_FTP_LOCATION", location, description);
        }
        return null;
    }

    @Override
    protected Control getControlToFocus() {
        return skip;
    }
}
