/*
 * Runs a configuration wizard that only collects SCE devices, their password, a CM device and a
 * connection check, then shows the shared final page. It contributes no policy: createPolicy
 * returns null and isFullyFunctionalPolicy returns false. The constructor sets the window title
 * and page image and sets the anonymous-subscriber flag to false. performFinish saves the CM
 * page's combo settings and then delegates to the base wizard. setFinalPageDescription builds the
 * summary text from the chosen SCE devices and, when one is set, the CM device.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.policy.Policy;

/**
 * Wizard for creating SCE and CM devices.
 * 
 */
public class NetNavSceAndCmCreationWizard extends BaseConfigurationWizard {

    /** Text to display in the beginning */
    private static final String INITIAL_DESCRIPTION = Messages
            .getString("NetNavSceAndCmCreationWizard.INITIAL_DESCRIPTION"); //$NON-NLS-1$

    private static final String TITLE = Messages.getString("NetNavSceAndCmCreationWizard.TITLE"); //$NON-NLS-1$

    private static final String IMAGE_NET_NAV_PATH = "network_navigetor.gif"; //$NON-NLS-1$

    /**
     * Constructor
     */
    public NetNavSceAndCmCreationWizard() {
        super();
        setWindowTitle(TITLE);
        setDefaultPageImageDescriptor(PolicyContribPlugin.getDefault().getImageDescriptor(IMAGE_NET_NAV_PATH));
        // No AnonymousSubscriberPage is added in this wizard, unlike the P2P wizards, so the flag
        // is fixed to false here.
        setAnonymousSubscriber(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#addPages()
     */
    @Override
    public void addPages() {
        // Uses the two-argument DescriptionPage, without the body title the P2P wizards pass.
        DescriptionPage initialPage = new DescriptionPage(getTitle(), getDescription());
        addPage(initialPage);
        scePage = new SceDevicesPage(getTitle());
        addPage(scePage);
        scePasswordPage = new ScePasswordPage(getTitle());
        addPage(scePasswordPage);
        cmPage = new CmDevicePage(getTitle());
        addPage(cmPage);
        // Passes false where the P2P wizards in this package pass true.
        devicesConnectionVerificationPage = new DeviceConnectionVerificationPage(getTitle(), false);
        addPage(devicesConnectionVerificationPage);
        // finalPage is inherited and not created here; adding it last makes the summary the
        // closing page, and setInitialData runs only once every page exists.
        addPage(finalPage);
        setInitialData();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#performFinish()
     */
    @Override
    public boolean performFinish() {
        // CM combo settings are saved before the base finish, the same order the P2P wizard uses.
        cmPage.saveComboDialogSettings();
        super.performFinish();
        // Whatever the base performFinish returns is discarded, and true is returned.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#createPolicy()
     */
    @Override
    protected Policy createPolicy() throws ImportExportException {
        return null;
    }

    protected String getDescription() {
        return INITIAL_DESCRIPTION;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#isFullyFunctionalPolicy()
     */
    @Override
    protected boolean isFullyFunctionalPolicy() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#setFinalPageDescription()
     */
    @Override
    protected void setFinalPageDescription() {
        // Two SCE devices produce two lines, each starting with a tab and ending in CR LF, after
        // the two fixed headings.
        StringBuffer buf = new StringBuffer();
        buf.append(Messages.getString("NetNavSceAndCmCreationWizard.MESSAGE_ACTIONS_PERFORMED")); //$NON-NLS-1$
        buf.append(Messages.getString("NetNavSceAndCmCreationWizard.MESSAGE_CREATE_SCE_DEVICE")); //$NON-NLS-1$
        DeviceData[] sces = getSceDevices();
        for (int sceIdx = 0; sceIdx < sces.length; sceIdx++) {
            buf.append("\t" + sces[sceIdx].getIp() + "\r\n");//$NON-NLS-1$ //$NON-NLS-2$
        }
        // The CM creation and SCE-to-CM steps appear only when a CM device was chosen; otherwise
        // the summary lists only SCE creation.
        if (cmDevice != null) {
            buf.append(Messages.format("NetNavSceAndCmCreationWizard.MESSAGE_CREATE_CM_DEVICE", cmDevice.getIp()));//$NON-NLS-1$
            buf.append(Messages.getString("NetNavSceAndCmCreationWizard.MESSAGE_SET_SCE_CM")); //$NON-NLS-1$
        }
        finalPage.setContent(buf.toString());
    }
}
