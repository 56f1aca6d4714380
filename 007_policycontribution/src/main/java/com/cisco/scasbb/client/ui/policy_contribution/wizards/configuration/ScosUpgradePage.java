package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Upgrade wizard page for the SCE firmware (PKG): the file as on the application software page, and what the
 * upgrade does besides installing it (clean the SCE file system first, erase the startup configuration, copy this
 * workstation's clock to the SCE).
 */
public class ScosUpgradePage extends PqiUpgradePage {

    private Button cleanFileSystem;
    private Button eraseConfigAll;
    private Button copyLocalTimeToSce;

    protected ScosUpgradePage(String title) {
        super(title, Messages.getString("ScosUpgradePage.BODY_TITLE"), Messages.getString("ScosUpgradePage.BODY_TEXT"),
                "pkg", "PKG", true);
    }

    @Override
    protected void createOptions(Composite container) {
        cleanFileSystem = addOption(container, Messages.getString("ScosUpgradePage.BUTTON_CLEAN_FILE_SYSTEM"));
        eraseConfigAll = addOption(container, Messages.getString("ScosUpgradePage.BUTTON_ERASE_CONFIG"));
        copyLocalTimeToSce = addOption(container, Messages.getString("ScosUpgradePage.BUTTON_COPY_TIME"));
    }

    private Button addOption(Composite container, String text) {
        Button option = new Button(container, SWT.CHECK);
        option.setText(text);
        // The check box fills and grabs horizontally across three columns of the container's grid,
        // so each option gets its own row.
        option.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        return option;
    }

    /**
     * @return whether the old files are removed from the SCE before the firmware is installed
     */
    public boolean isCleanFileSystem() {
        // A skipped page reports false whatever the box shows, and so does the erase option below.
        return !isSkipped() && cleanFileSystem.getSelection();
    }

    /**
     * @return whether the SCE's startup configuration is erased with the upgrade
     */
    public boolean isEraseConfigAll() {
        return !isSkipped() && eraseConfigAll.getSelection();
    }

    /**
     * @return whether the SCE's clock is set to this workstation's time
     */
    public boolean isCopyLocalTimeToSce() {
        return copyLocalTimeToSce.getSelection();
    }
}
