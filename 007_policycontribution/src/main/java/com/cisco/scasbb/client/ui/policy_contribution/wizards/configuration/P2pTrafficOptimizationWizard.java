package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;
import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.common.BWController;
import com.lorsaza.apps.engage.common.DuplicateItemException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.policy.BwPrioritizationMode;
import com.lorsaza.apps.engage.policy.Package;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.ServiceRule;
import com.lorsaza.apps.engage.policy.ServiceRuleArray;

/**
 * P2P traffic optimization policy wizard.
 * 
 * <ul>
 * This policy include:
 * <li>BW controllers</li>
 * <li>service rules</li>
 * <li>upstream and downstream controllers</li>
 * </ul>
 */
public class P2pTrafficOptimizationWizard extends BaseConfigurationWizard {

    /**
     * These names build controller names such as "Upstream P2P", and createRules looks up exactly
     * those names. The names must stay in step with that lookup.
     */
    private static final String SERVICE_OTHER = "Other"; //$NON-NLS-1$
    private static final String SERVCIE_VOICE_AND_VIDEO_CALLS = "Voice and Video Calls"; //$NON-NLS-1$
    private static final String SERVICE_P2P = "P2P"; //$NON-NLS-1$

    private static final String INITIAL_BODY_DESCRIPTION = Messages
            .getString("P2pTrafficOptimizationWizard.INITIAL_BODY_DESCRIPTION"); //$NON-NLS-1$
    private static final String INTIAL_BODY_TITLE = Messages
            .getString("P2pTrafficOptimizationWizard.INTIAL_BODY_TITLE"); //$NON-NLS-1$

    private static final String TITLE = Messages.getString("P2pTrafficOptimizationWizard.TITLE"); //$NON-NLS-1$

    private static final String IMAGE_P2P_OPT_PATH = "P2P-traffic-optimization_b.gif"; //$NON-NLS-1$

    private long downstreamBw;
    private long upstreamBw;

    PolicyDescriptionPage policyDescriptionPage;

    /**
     * This a simple constructor which initiating the wizard with title and an image.
     */
    public P2pTrafficOptimizationWizard() {
        setDefaultPageImageDescriptor(PolicyContribPlugin.getDefault().getImageDescriptor(IMAGE_P2P_OPT_PATH));
        // getTitle is overridable, so a subclass's getTitle runs here before that subclass's
        // constructor body.
        setWindowTitle(getTitle());
    }

    /**
     * Add wizard pages.
     */
    public void addPages() {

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

        addPage(new AnonymousSubscriberPage(getTitle()));

        policyDescriptionPage = new PolicyDescriptionPage(getTitle());
        addPage(policyDescriptionPage);

        bandwidthPage = new BandwidthPage(getTitle());
        addPage(bandwidthPage);
        addPage(finalPage);
        setInitialData();
    }

    /*
     * Stores the chosen bandwidth values and the dialog settings before finishing.
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#performFinish()
     */
    @Override
    public boolean performFinish() {
        // The bandwidth values are captured before super.performFinish, because createPolicy reads
        // these fields.
        downstreamBw = bandwidthPage.getDownstreamBw();
        upstreamBw = bandwidthPage.getUpstreamBw();
        cmPage.saveComboDialogSettings();
        bandwidthPage.saveBWDialogSettings();
        super.performFinish();
        return true;
    }

    /**
     * This method is a util method and is used for creating rules for specific package. This method creates service
     * rules (according to service name which is specified), and configures the upstream and downstream controllers of
     * the configured rule.
     * 
     * @param _package package
     * @param _serviceName _serviceName (service name according the specific policy (in this case, it is one of the
     * {@link P2pTrafficOptimizationWizard#SERVICE_P2P}, {@link P2pTrafficOptimizationWizard#SERVCIE_VOICE_AND_VIDEO_CALLS},
     * {@link P2pTrafficOptimizationWizard#SERVICE_OTHER})
     * @throws ItemNotFoundException
     * @throws DuplicateItemException
     * @see Package#getServiceRuleList()
     */
    private void createRules(Package _package, String _serviceName) throws ItemNotFoundException,
            DuplicateItemException {
        ServiceRuleArray serviceRuleList = _package.getServiceRuleList();
        ServiceRule rule = null;
        // "Other" reuses the package's existing first rule instead of adding a new one. This only
        // works if the list is not empty.
        if (_serviceName.equals(SERVICE_OTHER)) {
            rule = serviceRuleList.getAt(0);
        } else {
            rule = new ServiceRule(_package);
            rule.setServiceName(_serviceName);
            _package.setServiceRule(rule);
            rule.setPackageIndex(_package.getPackageIndex());
        }
        // The controllers for this service must already exist, so
        // createUpstreamAndDownstreamBwControllers has to run first.
        rule.getDefaultRule().setPreUpBWCIdx(
                _package.getBWControllers().getIndexOfItem("Upstream " + _serviceName)); //$NON-NLS-1$
        rule.getDefaultRule().setPreDownBWCIdx(
                _package.getBWControllers().getIndexOfItem("Downstream " + _serviceName)); //$NON-NLS-1$
    }

    /**
     * This method is a util method and is used for creating upstream and downstream bwControllers for specific package
     * 
     * @param _package package
     * @param _serviceName service name according the specific policy (in this case, it is one of the
     * {@link P2pTrafficOptimizationWizard#SERVICE_P2P}, {@link P2pTrafficOptimizationWizard#SERVCIE_VOICE_AND_VIDEO_CALLS},
     * {@link P2pTrafficOptimizationWizard#SERVICE_OTHER})
     * @param cir minimal value for bw
     * @param pir maximal value for bw
     * @param assuranceLevel assurance level for the directions of the bw controller
     * @throws Exception
     * @see Package#getBWControllers()
     */
    private void createUpstreamAndDownstreamBwControllers(Package _package, String _serviceName, long cir, long pir,
            int assuranceLevel) throws Exception {

        // Each call adds two controllers, upstream and then downstream, with the same CIR, PIR and
        // assurance level.
        int newBWControllerIndex = _package.getBWControllers().addNewBWController();

        BWController bwController = _package.getBWControllers().getAt(newBWControllerIndex);

        bwController.setName("Upstream " + _serviceName); //$NON-NLS-1$
        bwController.setIsSubBWController(false);

        bwController.setCIR(cir);
        bwController.setPIR(pir);

        bwController.setAssuranceLevel(assuranceLevel);
        // upstream direction
        bwController.setDirection(1);

        newBWControllerIndex = _package.getBWControllers().addNewBWController();
        bwController = _package.getBWControllers().getAt(newBWControllerIndex);
        bwController.setName("Downstream " + _serviceName); //$NON-NLS-1$
        bwController.setIsSubBWController(false);

        bwController.setCIR(cir);
        bwController.setPIR(pir);

        bwController.setAssuranceLevel(assuranceLevel);

        // downstream direction
        bwController.setDirection(2);
    }

    /**
     * This method is a util method and is used for creating upstream and downstream bwControllers and the rules for
     * specific package. calling the method {@link #createUpstreamAndDownstreamBwControllers(Package, String, long, long, int)},
     * and after creating them, creating the rules using the method {@link #createRules(Package, String)}
     * 
     * @param _package package
     * @param _serviceName service name according the specific policy (in this case, it is one of the
     * {@link P2pTrafficOptimizationWizard#SERVICE_P2P}, {@link P2pTrafficOptimizationWizard#SERVCIE_VOICE_AND_VIDEO_CALLS},
     * {@link P2pTrafficOptimizationWizard#SERVICE_OTHER})
     * @param cir minimal value for bw
     * @param pir maximal value for bw
     * @param assuranceLevel assurance level for the directions of the bw controller
     * @throws Exception
     * @see Package#getBWControllers()
     * @see Package#getServiceRuleList()
     */
    private void createUpstreamAndDownstreamBwControllersAndRules(Package _package, String _serviceName, long cir,
            long pir, int assuranceLevel) throws Exception {

        // insert the controllers
        createUpstreamAndDownstreamBwControllers(_package, _serviceName, cir, pir, assuranceLevel);
        // create the rules
        createRules(_package, _serviceName);

    }

    /**
     * This method is a util method and is used for setting bw controllers information and creating rules for specific
     * package when the proper bw controllers are defined
     * 
     * @param _package package
     * @throws ItemNotFoundException
     * @throws Exception
     */
    private void setPackageBWControllersAndRules(Package _package) throws Exception, ItemNotFoundException {

        // For example, P2P gets CIR 0 and PIR 500000 with assurance 1, so it has no guaranteed
        // rate. Voice and video get CIR equal to PIR (500000) with assurance 10. Other gets
        // 500000/500000 with assurance 1.
        createUpstreamAndDownstreamBwControllersAndRules(_package, SERVICE_P2P, 0L, 500000L, 1);
        createUpstreamAndDownstreamBwControllersAndRules(_package, SERVCIE_VOICE_AND_VIDEO_CALLS, 500000L, 500000L, 10);
        // This runs last and uses rule 0 instead of the new rules.
        createUpstreamAndDownstreamBwControllersAndRules(_package, SERVICE_OTHER, 500000L, 500000L, 1);
    }

    /*
     * This method loads the default policy (the split flow one in split flow mode), and performs some modifications as
     * following: <li>aggregation: true</li> <li>system state: active</li> <li>global BW prioritization</li>
     * <li>transaction RDR total rate divided among the SCE devices</li> <li>upstream and downstream global
     * controllers</li> <li>BW controllers and service rules of the default and unknown subscriber packages</li>
     * 
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#createPolicy()
     */
    @Override
    protected Policy createPolicy() throws Exception {

        // loading the default policy and changing it
        Policy policy = null;

        // The split-flow default policy is used only when a subclass reports split-flow mode.
        if (isSplitFlowMode()) {
            policy = PolicyAPI.loadDefaultSplitFlowPolicy();
        } else {
            policy = PolicyAPI.loadDefaultPolicy();
        }

        policy.getPolicySettings().setAggregateGcModeEnabled(true);
        // active system state
        policy.getPolicySettings().setSystemState(1);
        policy.getPolicySettings().setBwPrioritizationMode(BwPrioritizationMode.GLOBAL);

        // The total rate is shared across the SCE devices. For example, 100 across 3 devices gives
        // 33. This needs at least one device, or the division by zero throws.
        int TRRate = policy.getPolicySettings().getTransactionRDRTotalRate();
        TRRate = TRRate / getSceDevices().length;
        // Integer division can round down to zero, for example 2 across 3 devices. The rate is
        // kept at a minimum of 1.
        if (TRRate == 0) {
            TRRate = 1;
        }
        policy.getPolicySettings().setTransactionRDRTotalRate(TRRate);

        // setting the bw controllers of the default policy
        policy.getPolicySettings().getDownstreamAggregatedGlobalControllersArray().setBW(0, downstreamBw);
        policy.getPolicySettings().getUpstreamAggregatedGlobalControllersArray().setBW(0, upstreamBw);

        // get the default package and creating the proper rules
        int packageIndex = policy.getPackageList().getDefaultPackageIndex();
        Package _package = policy.getPackageList().getAt(packageIndex);
        // The default package and the unknown-subscriber package get the same controllers and
        // rules.
        setPackageBWControllersAndRules(_package);

        // get the unknow subscriber package and creating the proper rules
        packageIndex = policy.getPackageList().getUnknownSubscriberPackageIndex();
        _package = policy.getPackageList().getAt(packageIndex);
        setPackageBWControllersAndRules(_package);

        return policy;
    }

    /**
     * As part of the template method pattern, this method is overrid to configure the title of the body of the title in
     * {@link #addPages()}
     * 
     * @return
     */
    protected String getBodyTitle() {
        return INTIAL_BODY_TITLE;
    }

    /**
     * As part of the template method pattern, this method is overrid to configure the description of the wizard in
     * {@link #addPages()}
     * 
     * @return
     */
    protected String getDescription() {
        return INITIAL_BODY_DESCRIPTION;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#getTitle()
     */
    @Override
    protected String getTitle() {
        return TITLE;
    }

    /*
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#isFullyFunctionalPolicy()
     */
    @Override
    protected boolean isFullyFunctionalPolicy() {
        return true;
    }

    /**
     * This is a util method, which is used for classes which extends this class to get an information about the
     * selection of split flow mode selection. As part of the template method pattern, this method is overrid to
     * configure the split flow mode
     * 
     * @return indication for split flow mode selection
     */
    protected boolean isSplitFlowMode() {
        // This is false in this class; subclasses override it to turn split flow on.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.BaseConfigurationWizard#setFinalPageDescription()
     */
    @Override
    protected void setFinalPageDescription() {
        StringBuffer buf = new StringBuffer();
        buf.append(Messages.getString("P2pTrafficOptimizationWizard.MESSAGE_ACTIONS_DESCRIPTION")); //$NON-NLS-1$
        buf.append(Messages.getString("P2pTrafficOptimizationWizard.MESSAGE_CREATE_SCE")); //$NON-NLS-1$
        DeviceData[] sces = getSceDevices();
        for (int sceIdx = 0; sceIdx < sces.length; sceIdx++) {
            buf.append("\t" + sces[sceIdx].getIp() + "\r\n");//$NON-NLS-1$ //$NON-NLS-2$
        }
        if (cmDevice != null) {
            buf.append(Messages.format("P2pTrafficOptimizationWizard.MESSAGE_CREATE_CM", cmDevice.getIp()));//$NON-NLS-1$
            buf.append(Messages.getString("P2pTrafficOptimizationWizard.MESSAGE_SET_CM_IN_SCE")); //$NON-NLS-1$
        }
        if (isSetAnonymousSubscriber()) {
            buf.append(Messages.getString("P2pTrafficOptimizationWizard.MESSAGE_SET_ANONYMOUS_IN_SCE")); //$NON-NLS-1$
        }
        buf.append(Messages.getString("P2pTrafficOptimizationWizard.MESSAGE_FULLY_FUNCTIONAL_POLICY")); //$NON-NLS-1$
        if (isSplitFlowMode()) {
            buf.append(Messages.getString("P2pTrafficOptimizationWizard.MESSAGE_ASYMETRIC_ROUTING")); //$NON-NLS-1$
        }
        buf.append(Messages.format("P2pTrafficOptimizationWizard.MESSAGE_DEFAULT_UP_CIR_SET", bandwidthPage //$NON-NLS-1$
                .getUpstreamBw()));
        buf.append(Messages.format("P2pTrafficOptimizationWizard.MESSAGE_DEFAULT_DOWN_CIR_SET", bandwidthPage //$NON-NLS-1$
                .getDownstreamBw()));
        buf.append(Messages.getString("P2pTrafficOptimizationWizard.MESSAGE_SET_BW_FOR_PACKAGES")); //$NON-NLS-1$
        buf.append(Messages.getString("P2pTrafficOptimizationWizard.MESSAGE_CONFIGURATION_DETAILS1")); //$NON-NLS-1$
        buf.append(Messages.getString("P2pTrafficOptimizationWizard.MESSAGE_CONFIGURATION_DETAILS2")); //$NON-NLS-1$
        buf.append(Messages.getString("P2pTrafficOptimizationWizard.MESSAGE_CONFIGURATION_DETAILS3")); //$NON-NLS-1$
        buf.append(Messages.getString("P2pTrafficOptimizationWizard.MESSAGE_APPLY_POLICY")); //$NON-NLS-1$
        // The database lines are added only when a reporter device is set.
        if (reporterDevice != null) {
            buf.append(Messages.format("P2pTrafficOptimizationWizard.MESSAGE_CREATE_DB", reporterDevice.getIp())); //$NON-NLS-1$
            buf.append(Messages.getString("P2pTrafficOptimizationWizard.MESSAGE_ASSIGN_DB")); //$NON-NLS-1$
        }
        finalPage.setContent(buf.toString());
    }
}
