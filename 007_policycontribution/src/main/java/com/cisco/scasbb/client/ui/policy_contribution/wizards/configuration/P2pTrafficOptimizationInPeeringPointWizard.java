/*
 * Extends the P2P optimization wizard with a split-flow choice. It builds the same page sequence
 * plus a SplitFlowModePage just before the final page, and supplies its own title, body title,
 * description and image. isSplitFlowMode reads that page, and the parent uses the answer to pick
 * the split-flow default policy in createPolicy and to add the asymmetric-routing line to the
 * summary.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;

/**
 * P2P traffic optimization in peering point policy wizard. It extends P2P traffic optimization wizard and gives to user
 * to choose split flow mode
 * 
 * @see P2pTrafficOptimizationWizard
 * 
 */

public class P2pTrafficOptimizationInPeeringPointWizard extends P2pTrafficOptimizationWizard {

    private static final String INITIAL_DESCRIPTION = Messages
            .getString("P2pTrafficOptimizationInPeeringPointWizard.INITIAL_DESCRIPTION"); //$NON-NLS-1$
    private static final String INTIAL_BODY_TITLE = Messages
            .getString("P2pTrafficOptimizationInPeeringPointWizard.INTIAL_BODY_TITLE"); //$NON-NLS-1$

    private static final String TITLE = Messages.getString("P2pTrafficOptimizationInPeeringPointWizard.TITLE"); //$NON-NLS-1$

    private static final String IMAGE_P2P_OPT_PEER_PATH = "P2P-_b48_blue.gif"; //$NON-NLS-1$

    /**
     * Created in addPages; isSplitFlowMode must not be called before then, because the field is
     * still null.
     */
    private SplitFlowModePage splitPage;

    /**
     * This a simple constructor which sets the default page image of the wizard.
     */
    public P2pTrafficOptimizationInPeeringPointWizard() {
        // The parent constructor runs first and calls the overridden getTitle, so the window title
        // is already this class's TITLE; only the image is replaced here.
        setDefaultPageImageDescriptor(PolicyContribPlugin.getDefault().getImageDescriptor(IMAGE_P2P_OPT_PEER_PATH));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.P2pTrafficOptimizationWizard#addPages()
     */
    @Override
    public void addPages() {

        // The overridden getters supply this wizard's title, body title and description to the
        // first page.
        DescriptionPage initialPage = new DescriptionPage(getTitle(), getBodyTitle(), getDescription());
        addPage(initialPage);
        scePage = new SceDevicesPage(getTitle());
        addPage(scePage);
        scePasswordPage = new ScePasswordPage(getTitle());
        addPage(scePasswordPage);
        cmPage = new CmDevicePage(getTitle());
        addPage(cmPage);
        devicesConnectionVerificationPage = new DeviceConnectionVerificationPage(getTitle(), true);
        addPage(devicesConnectionVerificationPage);
        // Not kept in a field; nothing in this class reads it later.
        addPage(new AnonymousSubscriberPage(getTitle()));
        policyDescriptionPage = new PolicyDescriptionPage(getTitle());
        addPage(policyDescriptionPage);
        bandwidthPage = new BandwidthPage(getTitle());
        addPage(bandwidthPage);
        splitPage = new SplitFlowModePage(getTitle());
        // The split page follows the bandwidth page and sits just before the final page.
        addPage(splitPage);
        addPage(finalPage);
        // Runs only once every page, including the split page, has been added.
        setInitialData();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.P2pTrafficOptimizationWizard#getBodyTitle()
     */
    @Override
    protected String getBodyTitle() {
        return INTIAL_BODY_TITLE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.P2pTrafficOptimizationWizard#getDescription()
     */
    @Override
    protected String getDescription() {
        return INITIAL_DESCRIPTION;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.P2pTrafficOptimizationWizard#getTitle()
     */
    @Override
    protected String getTitle() {
        return TITLE;
    }

    /*
     * isSplitFlowMode (non-Javadoc)
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.P2pTrafficOptimizationWizard#isSplitFlowMode()
     */
    @Override
    protected boolean isSplitFlowMode() {
        // This answer decides whether the parent's createPolicy loads the split-flow default
        // policy or the ordinary one.
        return splitPage.isSplitFlowMode();
    }
}
