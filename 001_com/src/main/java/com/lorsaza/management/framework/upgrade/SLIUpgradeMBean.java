/*
 * Carries out the UpgradePerformerMBean contract by swapping the application on a set of named SEs
 * to a new SLI file. setRunTimeArguments must run first, because it stores the SE names that both
 * the compatibility check and the swap use. performUpgrade then builds the network-model API, its
 * proxy and an inspector, and checks the SLI path. Next it fetches the current tunables section
 * from the SEs and requires that the new file's global and party tunables contain the current
 * ones. Only after these checks pass does it ask SEApi to swap the application and store the
 * returned result array. The completion flag is set only when every step returns without throwing.
 */
package com.lorsaza.management.framework.upgrade;

import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.network.NetworkModelApiFactory;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.GenUtilities;
import com.lorsaza.management.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.utilities.SliSectionFetcher;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.lorsaza.management.umserver.networkmodel.TouchyComparingInspector;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class SLIUpgradeMBean extends ExtendedMBean implements UpgradePerformerMBean {

    private static final long serialVersionUID = 3907671722010072386L;
    private static Logger logcat = Logger.getLogger(SLIUpgradeMBean.class);
    public static final String NEW_SLI = "new_sli";

    /**
     * Starts false in the constructor and is set true only at the very end of performUpgrade, so
     * any exception leaves it unchanged.
     */
    private boolean status;
    /**
     * Never changed after initialisation, so every swap request asks the SEs to stop on the first
     * error.
     */
    private boolean stopOnError = true;
    private UpgradeHeaderSection section;
    private String zipFileName;
    private String newSliFullPath;
    private String[] neNames;
    private TouchyComparingInspector inspector;
    /**
     * Stays null until swapApplication returns, and getUpgradeResult hands out this same array.
     */
    private Object[] upgradeResult;
    private NetworkModelApi networkModelApi;
    private NetworkModelProxy proxy;
    protected MBeanServer myMBeanServer;

    private SLIUpgradeMBean() {
        super();
        status = false;
    }

    public SLIUpgradeMBean(String newSliFullPath, MBeanServer server) {
        this();
        this.newSliFullPath = newSliFullPath;
        this.myMBeanServer = server;
    }

    /**
     * Must run before performUpgrade, because neNames is read by both the check step and the swap
     * step.
     */
    public void setRunTimeArguments(String[] names, UpgradeHeaderSection section,
                                    String zipName, String rollbackPackageDir) {
        this.section = section;
        zipFileName = zipName;
        neNames = names;
    }

    /**
     * main call for performing the upgrade
     * 
     * @throws Exception
     */
    public void performUpgrade() throws Exception {
        // The inspector and proxy are created before the checks, because chechNewSliXMLSection
        // reads both of these fields.
        inspector = new TouchyComparingInspector();
        networkModelApi = NetworkModelApiFactory.createNetworkModelApi(myMBeanServer);
        proxy = networkModelApi.getNetworkModelProxy();
        String newSLI = getNewSLIName();
        // The compatibility check comes before the swap, so an incompatible or unreadable SLI
        // throws before any SE is asked to change.
        chechNewSliXMLSection(newSLI);
        uploadSliToSEsAndSwap(newSLI, neNames);
        // Reached only if the check and the swap both returned normally.
        status = true;
        logcat.info("No error");
    }

    public Object[] getUpgradeResult() {
        return upgradeResult;
    }

    public boolean upgradeCompletedSuccessfully() {
        return status;
    }

    public void rollback() throws Exception {}

    private void chechNewSliXMLSection(String sliPath) throws Exception {
        // This SEApi is built with the inspector, while the one used for the swap is built without
        // it.
        SEApi seApi = SEApiFactory.createSEApi(proxy, neNames, inspector);
        String assignedApplication = seApi.extractAssignedApplication(seApi.getAssignedApplication());
        if (assignedApplication == null || assignedApplication.equals("")) {
            throw new Exception("No assigned application to be upgraded");
        }
        byte[] newSliXMLSection = getXMLSection(sliPath);
        // The current section is returned as an Object, which is cast to byte[] and passed through
        // GenUtilities.deflateZippedArray before it is compared with the section read from the new
        // file.
        byte[] currentXMLSection = GenUtilities.deflateZippedArray((byte[]) seApi.getCurrentXMLSection());
        // The global check runs first; if it throws, the party check never runs.
        checkSliApplicationUpgedability(currentXMLSection, newSliXMLSection);
        checkSliPartyUpgedability(currentXMLSection, newSliXMLSection);
    }

    private void uploadSliToSEsAndSwap(String SLIPath, String[] SEs) throws Exception {
        logcat.info("Started upgrade on SEs: " + ArrayUtilities.stringArrayToString(SEs, ","));
        logcat.info("SLI full path: " + SLIPath);
        SEApi seApi = SEApiFactory.createSEApi(proxy, SEs);
        // The reply is cast to Object[], so any other reply type fails here with a
        // ClassCastException before the result is stored.
        upgradeResult = (Object[]) seApi.swapApplication(SLIPath, stopOnError);
        logcat.info("Finished swap to " + SLIPath);
    }

    private String getNewSLIName() throws Exception {
        String name = newSliFullPath;
        if (name == null) {
            throw new Exception("Illegal SLI file name (null)");
        }
        // Surrounding whitespace is removed before the emptiness test: " app.sli " becomes
        // "app.sli", while "   " becomes "" and is rejected below.
        name = name.trim();
        if (name.equals("")) {
            throw new Exception("Illegal SLI file name (empty)");
        }
        return name;
    }

    private byte[] getXMLSection(String sliName) throws Exception {
        SliSectionFetcher sliFetcher = new SliSectionFetcher(sliName);
        byte[] newSLISection = sliFetcher.getTunablesTextConfiguration();
        sliFetcher.close();
        return newSLISection;
    }

    private void checkSliApplicationUpgedability(byte[] currentSliXML, byte[] newSliXML)
        throws Exception {
        System.out.println("Started check");
        // Both byte arrays are decoded with the platform default charset, because String(byte[])
        // is called without naming a charset.
        String currentSliAsString = new String(currentSliXML);
        String newSliAsString = new String(newSliXML);
        // 1 selects the global tunables
        ApplicationGroupConfiguration newGlobalApplicationConfiguration = new ApplicationGroupConfiguration(new StringReader(newSliAsString),
                                                                                                            1);
        System.out.println("newGlobalApplicationConfiguration is ready");
        ApplicationGroupConfiguration globalApplicationConfiguration = new ApplicationGroupConfiguration(new StringReader(currentSliAsString),
                                                                                                         1);
        System.out.println("globalApplicationConfiguration is ready");
        // The new global configuration must report that it contains the current one; otherwise the
        // upgrade stops before the swap.
        if (!newGlobalApplicationConfiguration.contains(globalApplicationConfiguration)) {
            throw new Exception("New SLI file does not support old SLI global tunables");
        }
        newGlobalApplicationConfiguration = null;
        globalApplicationConfiguration = null;
        System.out.println("finished check is ready");
    }

    private void checkSliPartyUpgedability(byte[] currentSliXML, byte[] newSliXML)
        throws Exception {
        // 2 selects the party tunables
        ApplicationGroupConfiguration partyApplicationConfiguration = new ApplicationGroupConfiguration(new ByteArrayInputStream(currentSliXML),
                                                                                                        2);

        ApplicationGroupConfiguration newPartyApplicationConfiguration = new ApplicationGroupConfiguration(new ByteArrayInputStream(newSliXML),
                                                                                                           2);
        // As in the global check, the new party configuration must contain the current one for the
        // upgrade to go on to the swap.
        if (!newPartyApplicationConfiguration.contains(partyApplicationConfiguration)) {
            throw new Exception("New SLI file does not support old SLI party tunables");
        }
        partyApplicationConfiguration = null;
        newPartyApplicationConfiguration = null;
    }
}
