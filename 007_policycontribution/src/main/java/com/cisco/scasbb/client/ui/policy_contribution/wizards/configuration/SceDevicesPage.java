/*
 * Wizard page where the user types SCE device addresses into a multi-line text field. Addresses
 * may be separated by line breaks, spaces, commas or tabs. Each edit revalidates the text: it must
 * not be empty, may hold at most twenty addresses, and each address must have no more than three
 * dots and pass DeviceData.isIpValid. Only when every check passes does setPageComplete(true) hand
 * the parsed array to BaseConfigurationWizard.setSceDevices. While the page is hidden the text is
 * kept in initialAddresses, and it is restored, trimmed, when the page is shown again.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SceDevicesPage extends FocusableWizardPage {
    private static final String BODY_TEXT = Messages
            .getString("SceDevicesPage.BODY_TEXT");
    private static final String BODY_TITLE = Messages
            .getString("SceDevicesPage.BODY_TITLE");

    /**
     * Limits the number of addresses, not their length; for example 21 addresses are rejected.
     */
    private static final int MAX_IP_LENGTH = 20;

    private static final String SCE_DELIMITER = "\r\n ,\t";

    /**
     * Holds the text while the page is hidden; setVisible copies it into and out of the field.
     */
    private String initialAddresses = "";

    private Text sceAddresses;

    /**
     * Obj Ctor.
     * 
     * @param title
     *            title of page
     */
    protected SceDevicesPage(String title) {
        super(title);

        setTitle(BODY_TITLE);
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

        Label text = new Label(container, SWT.WRAP);
        text.setText(BODY_TEXT);

        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        sceAddresses = new Text(container, SWT.MULTI | SWT.BORDER
                | SWT.V_SCROLL);
        sceAddresses.setLayoutData(new GridData(GridData.FILL_BOTH));
        sceAddresses.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateMessageAndCompleteAndResult();
            }
        });

        setControl(container);
        // Starts incomplete; showing the page fills the field, which fires the modify listener and
        // validates the text.
        setPageComplete(false);
    }

    /**
     * {@inheritDoc}
     * 
     */
    public void setPageComplete(boolean complete) {
        super.setPageComplete(complete);
        if (complete) {
            BaseConfigurationWizard wizard = (BaseConfigurationWizard) getWizard();
            // The text is split again on each completion, so the wizard gets the addresses as they
            // are at that moment.
            wizard.setSceDevices(getSceAddresses());
        }
    }

    /**
     * Sets the initial SCE addresses text.
     * 
     * @param addresses
     *            SCE addresses
     */
    public void setSceAddresses(String addresses) {
        // Shown at the next setVisible(true); if the page is visible now, hiding it replaces this
        // value with the field's text.
        initialAddresses = addresses;
    }

    /**
     * {@inheritDoc}
     * 
     */
    public void setVisible(boolean visible) {
        if (visible) {
            // Setting the text fires the modify listener, so the restored addresses are validated
            // right away.
            sceAddresses.setText(initialAddresses.trim());
        } else {
            // Saving the text on hide keeps the user's edits when moving back and forth between
            // pages.
            initialAddresses = sceAddresses.getText();
        }
        super.setVisible(visible);
    }

    /**
     * Splits the entered text into the list of SCE addresses.
     * 
     * @return The IPs.
     */
    private String[] getSceAddresses() {
        StringTokenizer tok = new StringTokenizer(sceAddresses.getText(),
                SCE_DELIMITER);
        ArrayList arr = new ArrayList(tok.countTokens());
        while (tok.hasMoreTokens()) {
            arr.add(tok.nextToken().trim());
        }
        // Empty text gives an empty array.
        return (String[]) arr.toArray(new String[0]);
    }

    /**
     * Update the screen feedback with messages and complete status.
     */
    private void updateMessageAndCompleteAndResult() {
        // Text made only of whitespace counts as empty.
        String addresses = sceAddresses.getText().trim();
        if (addresses == null || addresses.length() == 0) {
            setErrorMessage(Messages
                    .getString("SceDevicesPage.MESSAGE_SCE_IP"));
            setPageComplete(false);
        } else {
            setMessage(null, IMessageProvider.WARNING);

            String[] ips = getSceAddresses();

            if (ips.length > MAX_IP_LENGTH) {
                setErrorMessage(Messages.format(
                        "SceDevicesPage.MESSAGE_ERROR_LIMIT_SCE",
                        Integer.valueOf(MAX_IP_LENGTH)));
                setPageComplete(false);
                return;
            }
 
            for (int ipIdx = 0; ipIdx < ips.length; ipIdx++) {
                String nextToken = ips[ipIdx];

                // check that there are only three dots in the IP
                if (nextToken.replaceAll("[^.]", "").length() > 3) {
                    setErrorMessage(Messages.format(
                            "SceDevicesPage.MESSAGE_ERROR_INVALID_IP",
                            nextToken));
                    setPageComplete(false);
                    return;
                }

                // check that the IP is valid
                if (!DeviceData.isIpValid(nextToken)) {
                    setErrorMessage(Messages.format(
                            "SceDevicesPage.MESSAGE_ERROR_INVALID_IP",
                            nextToken));
                    setPageComplete(false);
                    return;
                }

            }
            // Reached only after every token passes both checks.
            setErrorMessage(null);
            setPageComplete(true);
        }
    }

    /**
     * sets the focus to the specific control.
     * 
     * @return Control to focus on.
     */
    protected Control getControlToFocus() {
        return sceAddresses;
    }

}
