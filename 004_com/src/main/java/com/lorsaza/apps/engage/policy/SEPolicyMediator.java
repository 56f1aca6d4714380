/*
 * Applies a Policy to a remote device and reads one back from it. applyPolicy first runs checks
 * over the live session: engine version, platform type, split-flow support, PP upgrade version and
 * virtual-link sizes. It then records everything into one FileBatch, bracketed by the
 * updating-configuration tunable set to true and then to false. The closed batch is copied to the
 * device's user directory and executed through the engine MBean. After that come the dynamic
 * signatures script, a running-config save, registration of the uploaded policy file and an
 * optional push of reporter values to data collectors. Progress goes out as Engage notifications,
 * and failures surface as ApplyException.
 */
package com.lorsaza.apps.engage.policy;

import com.cisco.scabb.backend.signatures.DssManager;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.apply.ClassificationApplyContext;
import com.cisco.scasbb.backend.classification.apply.ClassificationApplyInstructions;
import com.cisco.scasbb.backend.classification.impl.SvcElemOrderOfPriority;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.apps.engage.EngageVersion;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.apply.EngageApplyContext;
import com.lorsaza.apps.engage.apply.EngageApplyInstructions;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.LogUtils;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptionDescriptor;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.apply.ApplicationConfigurationApi;
import com.lorsaza.apps.framework.apply.ApplicationConfigurationApiImpl;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.apps.framework.batch.filebatch.FileBatch;
import com.lorsaza.apps.framework.commons.Version;
import com.lorsaza.apps.framework.newapply.ApplyEngine;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.management.InstanceNotFoundException;

import org.apache.log4j.Category;
import org.xml.sax.SAXException;

/**
 * The purpose of this class is to provide functionalities for applying policy to SCE and for creating policy from
 * SCE config (import policy from SCE).
 * This class hides the complexity of translation between policy to configuration script in SCE domain and
 * also hides the communication mechanism which is used for these purposes (RPC)
 */
public final class SEPolicyMediator {
    /**
     * Zone id handed to the zones adaptor as the default zone before classification instructions
     * run.
     */
    private static final int DEFAULT_ZONE_INDEX = 0;
    /**
     * Loopback address. Reporter destinations equal to it are skipped when building the
     * data-collector list.
     */
    private static final String LOCAL_HOST = "127.0.0.1";
    /**
     * Leading text of the message recorded in the device logs and SNMP trap after an apply.
     */
    private static final String LOG_MSG_ENGAGE_POLICY_APPLIED = "Engage Policy Applied";
    /**
     * Log4j category shared by every static method here.
     */
    private static Category logcat = Category.getInstance(SEPolicyMediator.class);
    /**
     * Path relative to the device user directory. It is used both to build the upload target and,
     * through fetchUserDir, to resolve the path registered with the MBean.
     */
    private static final String TEMP_POLICY_PQB_PATH_IN_SE = "engage/tmp.pqb";

    /**
     * Convenience overload that passes an empty message prefix, so notifications are sent without
     * a prefix.
     */
    public static void applyPolicy(Policy policy, SessionObject sessionObject, boolean updateDc, Properties dcIpRemap, 
    		int dcUpdateMethod,int rpcPort, boolean forceSetTemplateVirtualLinksInVlMode,  boolean partOfPpUpgrade)
            throws ApplyException {
    	// Delegates every argument unchanged, adding "" as msgPrefix.
    	applyPolicy(policy, sessionObject, updateDc, dcIpRemap, dcUpdateMethod, rpcPort, forceSetTemplateVirtualLinksInVlMode, partOfPpUpgrade, "" );
    }

    /**
     * Apply the specified policy in the SCE.
     * During the apply operation it creates a batch script and execute it in the SCE.
     * Temporary config files are copied to the SCE.
     * @param policy The policy to apply.
     * @param sessionObject - parent sessionObject
     * @throws ApplyException in case of an error, the status of the apply is returned in this exception
     */
    public static void applyPolicy(Policy policy, SessionObject sessionObject, 
            boolean updateDc, Properties dcIpRemap, int dcUpdateMethod,int rpcPort,
            boolean forceSetTemplateVirtualLinksInVlMode, boolean partOfPpUpgrade, String msgPrefix) throws ApplyException {
        // Each caught checked failure below is logged and rethrown as an ApplyException carrying
        // only the root cause's message. An ApplyException raised by a step passes through
        // untouched, as does any runtime exception other than IllegalStateException.
        try {
            // Runs first, so an engine version mismatch stops the apply before platform data is
            // read or anything is written to the device.
            validateVersionCompatibility(sessionObject);
            
            // Host of the session. It is used as the source address in every notification fired
            // during this apply.
            String seip = sessionObject.getHost();
            
            // read platform data
            fireInfoNotification(msgPrefix + "Reading SCE platform data ...", seip);
            // Reads platform data over the live session. Later steps rely on its platform type,
            // link count, SLI XML section, hostname and user directory.
            SePlatformData sePlatformData = SePlatformData.createFromSessionObject(sessionObject);
            // The two platform types named in the message are rejected here, before any batch is
            // built.
            if (sePlatformData.getPlatformType().equals("SCE2000") || 
            	sePlatformData.getPlatformType().equals("SCE1000")	) {
            	throw new ApplyException("Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
            }            	
            // Does nothing unless the policy asks for split topology. In that case it queries the
            // device directly, because the answer is needed before building the batch.
            checkSplitFlowValidity(policy, sessionObject);
            
            // Throws when the device's PP upgrade version and the policy's upgrade version are
            // incompatible.
            checkPpVersion(policy, sePlatformData, seip);
            // Compares virtual-link controller counts with the device, unless the force flag makes
            // the batch reset them.
            checkVlinkMode(policy, sessionObject, forceSetTemplateVirtualLinksInVlMode, seip);
            
            int actualMaxLinks = sePlatformData.getNumOfLinks();
            // Stores the device's real link count on the policy settings, so the converters below
            // build configuration for the links that actually exist.
            policy.getPolicySettings().setActualLinksNum(actualMaxLinks);

            fireInfoNotification(msgPrefix + "Preparing configuration script for " + 
            					SePlatformData.createPlatformDescription(sePlatformData) +
            					" ...", 
            					seip
            );
            // Seeds the application configuration from the device's SLI XML section. The second
            // argument is passed as 1.
            ApplicationGroupConfiguration appCfg = new ApplicationGroupConfiguration(sePlatformData.getSliXmlSection(),
                    1);
            // The XML section has been consumed by the constructor above and is released here.
            // Later code must not ask sePlatformData for it again.
            sePlatformData.freeSliXmlSection();

            // Limits which tunable names the configuration accepts to the keys of the bundled
            // allowed_tunables resource.
            appCfg.setAllowedTunableNames(loadAllowedTunableNames());

            // Assigned only after all writers have filled the batch, so the after-apply handler
            // call is recorded after their calls.
            BatchApiDispatcher batchApi;
            FileBatch batch = new FileBatch();
            
            // Records the updating-configuration tunable as true as the very first call in the
            // batch. The matching false is recorded last, so the device executes the whole script
            // inside this bracket.
            writeUpdateCfgStateToBatch(batch, true);
            
            // Records the VSA RDR switch. A failure here is only logged and does not stop the
            // apply.
            writeVsaRdrSetting(batch, policy);
            //#RDR OS FP
            if ( sePlatformData.getPlatformType().equals("SCE8000") )
            	writeOSFPSetting(batch, policy);
            
            // convert policy to app conf and write low-level api calls to the batch
            AppCfgConvertor appCfgConvertor = new AppCfgConvertor();
            // The converter both changes appCfg and records its own low-level calls straight into
            // the batch.
            appCfgConvertor.convert(appCfg, /* batch is feed with the app cfg changes made by the converter */ batch,
                    policy, sePlatformData, sessionObject);

            // in order to optimize conversion we first convert to app config ModelTrees
            ApplyEngine engine = new ApplyEngine(appCfg);
            // Runs the engage apply instructions over the configuration model trees, using the
            // policy and platform data as context.
            engine.run(new EngageApplyContext(policy, sePlatformData), EngageApplyInstructions.instructions);

            // classifier conversion
            ClassificationApplyContext classContext = new ClassificationApplyContext(policy.getClassCfg());
            // Default service, priority order and default zone must be set on the context before
            // the classification instructions run, or they would see unset defaults.
            setDefaultIndexes(policy, classContext);
            engine.run(classContext, ClassificationApplyInstructions.instructions);

            // optimize script before run
            appCfgConvertor.optimize(appCfg, policy);

            // write to the same batch the app conf changes made by other writers
            writeAppCfgToBatch(appCfg, batch);

            // Records filtered-traffic rules, the default party, bandwidth limits, time slots, log
            // messages and package names, in that order.
            writeOtherSettingsToBatch(policy, sePlatformData, batch, forceSetTemplateVirtualLinksInVlMode, sessionObject);

            // Records the split-topology tunable, the OS topology call and the system state after
            // all other settings.
            writeSystemModeToBatch(policy, batch);
            
            batchApi = new BatchApiDispatcher(batch);
            // The dispatcher wraps the batch, so this records the runAfterApplyHandler invocation
            // instead of calling the device now.
            invokeEngageMbean(batchApi, "runAfterApplyHandler");
            
            // Last recorded call: clears the updating-configuration tunable set at the start of
            // the batch.
            writeUpdateCfgStateToBatch(batch, false);
            
            // The batch must be closed before it is copied, so the local file holds the complete
            // script.
            batch.close();

            // The policy file is uploaded before the script runs, under the path that is
            // registered with the MBean after the script completes.
            fireInfoNotification(msgPrefix + "Sending configuration to SCE ...", seip);
            // save pqb in the SCE
            savePqbInSE(sessionObject, policy, getTempPqbFilenameInSe(sePlatformData));

            // The batch file is copied to the device, executed there, and followed by the dynamic
            // signatures script.
            fireInfoNotification(msgPrefix + "Executing configuration script on SCE ...", seip);
            // run batch on se
            copyBatchToSeAndExecute(sessionObject, batch, sePlatformData);

            // apply DSS (dynamic signatures scripts)
            copyDSSToSeAndExecute(sessionObject, policy, sePlatformData, partOfPpUpgrade);

            // Persists the running configuration. A connection-down error here is logged but not
            // fatal.
            fireInfoNotification(msgPrefix + "Updating configuration registry ...", seip);
            saveSeRunningConfig(sessionObject);

            // Resolves the full on-device path of the policy file uploaded above, so it can be
            // recorded as the last applied file.
            String pqb_path = sePlatformData.fetchUserDir(TEMP_POLICY_PQB_PATH_IN_SE, sessionObject);

            // Logged at debug level so the registered path can be matched against the file saved
            // on the device.
            logcat.debug("applyPolicy pqb_path is " + pqb_path);

            // Any failure while registering becomes an ApplyException with a fixed message.
            registerPqpWithSEMbean(sessionObject, pqb_path);

            // Device hostname, passed on to the reporter values written for data collectors.
            String seName = sePlatformData.getHostname();
            
            // Returns at once when updateDc is false. Otherwise it pushes values to every
            // collector without stopping on a per-host failure.
            createReportersDataFile(updateDc, dcIpRemap, dcUpdateMethod, sessionObject,
                    policy, rpcPort, seName, sePlatformData);

            // Release resources
            sePlatformData.clearUserName(seip);
        } catch (WrapperException e) {
        	// All four handlers behave the same way: log the full exception, then throw an
        	// ApplyException holding the root cause's message.
        	logcat.error(e.getMessage(), e);
            throw new ApplyException(Exceptions.getRoot(e).getMessage()); 
        } catch (IOException e) {
        	logcat.error(e.getMessage(), e);
            throw new ApplyException(Exceptions.getRoot(e).getMessage()); 
        } catch (SAXException e) {
        	logcat.error(e.getMessage(), e);
            throw new ApplyException(Exceptions.getRoot(e).getMessage()); 
        } catch (IllegalStateException e) { 
        	logcat.error(e.getMessage(), e);
        	throw new ApplyException(Exceptions.getRoot(e).getMessage()); 
        }
    }

    /**
     * Write OSFP commands to batch.
     * @param batch - in parameter
     * @param policy - in parameter
     */
    //#RDR OS FP
    private static void writeOSFPSetting(FileBatch batch, Policy policy) {
        // Every invocation below is recorded into the batch through this dispatcher rather than
        // executed at once.
        Api api = createBatchApi(batch);

        // All seven flags are read up front. Each one chooses between a default call, or a disable
        // call, and a call that carries an explicit value.
        boolean osfpValue = policy.getPolicySettings().getOSFPEnableDesable();
        boolean enableDefultSamplePeriod = policy.getPolicySettings().getDefaultSamplePeriod();
        boolean enableDefultSampleInterval = policy.getPolicySettings().getDefaultSampleInterval();
        boolean enableFlush = policy.getPolicySettings().getEnableFlush();
        boolean enableNat = policy.getPolicySettings().getEnableNat();
        boolean enableDefultScanPort = policy.getPolicySettings().getDefaultScanPort();
        boolean enableGXReport = policy.getPolicySettings().getEnableGxReport();

        System.out.println(new StringBuilder("Apply OSFP Setting ... ").append(osfpValue).toString());
        try {
           // When fingerprinting is off, only the single disable call is recorded and every
           // sub-setting is left out.
           if (osfpValue){
        	   Arguments inArgs = new Arguments();
               // Enable is recorded first, so every sub-setting call that follows is executed with
               // fingerprinting already on.
               SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_enableOFP",inArgs);
               if (enableDefultSamplePeriod) {
            	   Arguments inArgmnts = new Arguments();
            	   SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_default_sample_period",inArgmnts);
               }
               else {
            	   // Explicit values are sent as a Long under the argument name "data". The same
            	   // shape is used for interval, flush, NAT window and scan port.
            	   Arguments inArgs1 = new Arguments(new String[] {"data"},new Object[]{new Long(policy.getPolicySettings().getOSFPSamplePeriod()) });
            	   SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_sample_period", inArgs1);
               }   
               if (enableDefultSampleInterval) {
            	   Arguments inArgmnts = new Arguments();
            	   SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_default_sample_interval", inArgmnts);
               }
               else {
            	   Arguments inArgs2 = new Arguments(new String[] {"data"}, new Object[]{new Long(policy.getPolicySettings().getOSFPSampleInterval()) });
            	   SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_sample_interval", inArgs2);
               }  
               // The flush setting is either given an interval or explicitly disabled. A flag of
               // false therefore records a disable call, not a default call.
               if (enableFlush) {
            	   Arguments inArgs3 = new Arguments(new String[] {"data"}, new Object[]{new Long(policy.getPolicySettings().getOSFPFlushInterval()) });
            	   SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_flush_interval", inArgs3);
               } else {
            	   Arguments inArgmnts = new Arguments();
            	   SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_disable_flush_interval", inArgmnts);
               }  
               // The NAT detect window follows the same pattern: a value when enabled, a disable
               // call otherwise.
               if (enableNat) {
            	   Arguments inArgs4 = new Arguments(new String[] {"data"}, new Object[]{new Long(policy.getPolicySettings().getOSFPNATDetuctWindow()) });
            	   SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_nat_detect_window", inArgs4);
               }   else {
            	   Arguments inArgmnts = new Arguments();
            	   SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_disable_nat_detect_window", inArgmnts);
               }
               if (enableDefultScanPort) {
            	   Arguments inArgmnts = new Arguments();
            	   SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_default_set_scan_port", inArgmnts);
               }
               else {
            	   Arguments inArgs5 = new Arguments(new String[] {"data"}, new Object[]{new Long(policy.getPolicySettings().getScanPort()) });
            	   SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_scan_port", inArgs5);
               }   
               // The GX report uses no value; the flag only chooses between the enable call and
               // the disable call.
               if (enableGXReport) {
            	   Arguments inArgmnts = new Arguments();
            	   SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_enableGXReport", inArgmnts);
               } else {
            	   Arguments inArgmnts = new Arguments();
            	   SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_disableGXReport", inArgmnts);
               }
           }
           else  {
        	   Arguments inArgs = new Arguments();
        	   SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_disableOFP",inArgs);
           }
           
           System.out.println(new StringBuilder("Apply OSFP Setting finished... ").append(osfpValue).toString());
                      
        } catch (WrapperException e) {
            // A failure is logged and printed but swallowed, so the rest of the batch is still
            // built and applied.
            logcat.error(e.getMessage(), e);
            e.printStackTrace();
        }
    	
    }

    /**
     * Write VSA RDR setting rules to batch.
     * @param batch - in parameter
     * @param policy - in parameter
     */
    private static void writeVsaRdrSetting(FileBatch batch, Policy policy) {
        // Records the RDR reporting call into the batch.
        Api api = createBatchApi(batch);

        HashMap propDescriptors =
                policy.getPolicySettings().getAdvancedOptions().getDescriptors();
        // The setting comes from the advanced option descriptor with this id, read as a string.
        String propId = "GT_REP_VSA_EnableDisableRDR";
        String propValue = ((AdvancedOptionDescriptor)propDescriptors.get(propId)).getValue();

        try {
            // Boolean(String) gives true only for "true" in any letter case. Any other text, and
            // null, records reporting as disabled.
            Arguments inArgs = new Arguments(new String[]{"enable"}, new Object[]{new Boolean(propValue)});
            SeInvoker.wrappedFuncInvoke(api, "VSA_setRdrReporting", inArgs);
        } catch (WrapperException e) {
            // A failure is logged and printed only. The apply goes on without this setting.
            logcat.error(e.getMessage(), e);
            e.printStackTrace();
        }
    }
    
    /**
     * Tunables-structure version of the locally running build. validateVersionCompatibility
     * compares it with the device's.
     */
    public static Version getLocalVersion() {
        return EngageVersion.getVersionInfo().getTunablesStructureVersion();
    }

    /**
     * Asks the device's engine MBean for its version and reduces it to the tunables-structure
     * version.
     */
    public static Version getSeEngageSysVer(SessionObject sessionObject)
            throws ApplyException {
        try {
            // The result is expected to be a String of properties text. It is cast without a
            // check.
            Object retVal = invokeEngageMbean(sessionObject, "getEngageVersionAsString");
            logcat.info("getEngageVersionAsString=" + retVal);
            Properties verProperties = new Properties();
            // The text is parsed as a properties file from an in-memory stream, using the platform
            // default charset.
            verProperties.load(new ByteArrayInputStream(((String)retVal).getBytes()));

            return EngageVersion.getVersionInfo(verProperties).getTunablesStructureVersion();
        } catch (IOException e) {
            // The stream is in memory, so an IOException here is unexpected and is rethrown
            // unchecked.
            throw new RuntimeException(e);
        } catch (WrapperException e) {
            logcat.error(Exceptions.getExceptionDumpString(e, false));
        	Throwable root = Exceptions.getRoot(e);
            String rootMsg = root.getMessage();
            // A root message that is null or only whitespace is replaced by a generic message, so
            // the ApplyException always carries readable text.
            boolean emptyMsg = rootMsg == null || rootMsg.trim().length() == 0;
            throw new ApplyException(emptyMsg ? "Version compatibility check failed" : rootMsg, root);
        }
    }

    /**
     * Reads a Policy back from the device configuration. It first rejects the same two platform
     * types that applyPolicy refuses, logging out before it throws.
     */
    public static Policy retrievePolicy(Connection connection) throws ApplyException, IOException {
    	SessionObject session = null;
    	try {
    		// A WrapperException while reading platform data is only printed, and retrieval goes
    		// ahead.
    		session = connection.getSessionObject();
        	String platformInfo = SePlatformData.getPlatformDataFromSessionObject(session);
        	if (platformInfo.equals("SCE2000") || platformInfo.equals("SCE1000")) {
        		if (session !=null)
        			session.logout();
        		throw new ApplyException("Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
        	} 
        } catch (WrapperException e) {
        	e.printStackTrace();
        } 
        // The session object is fetched from the connection again, and the retriever builds the
        // Policy from the device configuration.
        return new ConfigurationRetriever().retrievePolicy(connection.getSessionObject());
    }

    /**
     * Send the reporter values to each of the given DCs and install them,
     * stopping on the first failure.
     */
    public static void setDCWithValuesIni(
    			String[] dcHosts, String seAddress, Policy policy, int dcUpdateMethod, 
    			int rpcPort, String seName) throws ApplyException {
        // The public path stops at the first collector that fails and passes null as the platform
        // data to the reporter values provider.
        setDCWithValuesIni(dcHosts, seAddress, policy, dcUpdateMethod, rpcPort, true, seName, null);
    }
    
    /**
     *
     * Check version validity
     * @param sessionObject SCE session object.
     * @throws ApplyException Thrown incase that versions are incompatible
     */
    public static void validateVersionCompatibility(SessionObject sessionObject) throws ApplyException {
        // Both versions are fetched before the platform check. A failure to reach the engine MBean
        // already surfaces as an ApplyException from getSeEngageSysVer.
        Version seVer = getSeEngageSysVer(sessionObject);
        Version localVer = getLocalVersion();
        // In case of SCE2000 - skip engage MBean error, we'll get it during apply
        try {
            String platformInfo = SePlatformData.getPlatformDataFromSessionObject(sessionObject);
            if (platformInfo.equals("SCE2000") || platformInfo.equals("SCE1000")) {
                throw new ApplyException("Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
            }
        } catch (Exception ex) {
            // ignored, proceed with the standard version check
        }
        // Versions must match exactly. A null SCE version also enters this branch and is
        // reported as unknown.
        if (seVer == null || !localVer.equals(seVer)) {
            // Both versions are logged before the mismatch error is built, so the exact values are
            // kept in the log.
            logcat.info("local engage ver = " + localVer);
            logcat.info("se engage ver = " + seVer);
            // Each side is formatted as its version number, then " build ", then its build number.
            // A null device version prints as "unknown".
            String seVersionStr = seVer == null ? "unknown" : seVer.getVersionNumber() + " build "
                                    + seVer.getBuildNumber();
            String localVersionStr = localVer.getVersionNumber() + " build "
                                    + localVer.getBuildNumber();
            // The byte argument 9 is passed to the ApplyException along with the text.
            throw new ApplyException("SCE version " + seVersionStr +" is incompatible with "
                          + "client's version " + localVersionStr, (byte) 9);
        }
    }

    /**
     * Records setAppliedPolicyInfo into the batch. The single parameter is a String array holding
     * the message, declared with the String[] class name as its signature.
     */
    private static void addMsgToAgentLog(Batch batch, String policyAppliedMsg) throws WrapperException, ApplyException {
        Object[] params = new Object[] { new String[] { policyAppliedMsg } };
        String[] signatures = new String[] { String[].class.getName() };
        invokeEngageMbean(new BatchApiDispatcher(batch), "setAppliedPolicyInfo", params, signatures);
    }

    /**
     * Allows the apply only when both PP version strings match ignoring case, or when the device
     * reports none and the policy's version contains no "PP".
     */
    private static void checkPpVersion(Policy policy, SePlatformData sePlatformData, String seip)
            throws ApplyException {
        // The device version is trimmed, so a value of only spaces counts as "no PP version".
        String sePPVerString = sePlatformData.getPpUpgradeVesion().trim();

        // Examples: device "" with a policy version without "PP" is allowed; device "PP1" with
        // policy "pp1" is allowed; device "" with policy "PP2" is rejected; device "PP1" with
        // policy "PP2" is rejected.
        String policyUpgradeVerString = SePlatformData.parseLatestUpgradeVersion(policy);
        // versions differ and either the SCE has a PP version or the client has a PP upgrade - apply is not allowed
        if(!sePPVerString.equalsIgnoreCase(policyUpgradeVerString)
                && (!sePPVerString.equals("") || policyUpgradeVerString.indexOf("PP") >= 0)) {
        	// The error text names both versions and is logged before it is thrown.
        	StringBuilder error = new StringBuilder(); 
        	error.append("Client version \"");
        	error.append(policyUpgradeVerString);
        	error.append("\" is different than SCE version \"");
        	error.append(sePPVerString);
        	error.append("\", therefore apply is not allowed");
        	logcat.error(error.toString());
        	throw new ApplyException(error.toString());
        }
        // On success an info line with both versions is logged.
        StringBuilder info = new StringBuilder(); 
        info.append("Upgrade is allowed. Client version: \"");
        info.append(policyUpgradeVerString);
        info.append("\" SCE version: \"");
        info.append(sePPVerString);
        info.append("\"");
        logcat.info(info.toString());
    }

    /**
     * A read-only check made over the live session before the batch is built.
     */
    private static void checkSplitFlowValidity(Policy policy, SessionObject session)
            throws ApplyException, WrapperException {
        // Fetch asymmetric routing configuration from policy
        int sysTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
        // Topological mode 1 is the split (asymmetric routing) mode. Any other value skips the
        // check.
        boolean isSplitMode = sysTopoMode == 1;
        
        // Only required to check if assymetric routing will be applied
        if (!isSplitMode)
            return;

        // Fetch enhanced flow mode from SCE
        Arguments getModeInArgs = new Arguments(new String[] { "slot" }, new String[] { "0" });
        // Called directly on the device, with slot "0" passed as a string, because the result is
        // needed now rather than recorded in the batch.
        Arguments getModeOutArgs = SeInvoker.wrappedFuncInvoke(new ProxyHandlerApiDispatcher(session),
                "CARDS_getEnhancedFlowOpenMode", getModeInArgs);

        // The Boolean is unboxed. When it is false, split mode cannot be applied and the apply
        // stops.
        Boolean enabled = getModeOutArgs.getAsBoolean("enabled");
        if (!enabled)
            throw new ApplyException("Assymetric routing cannot be enabled - "
                    + "the configured SCE Flow Open Mode is not enhanced.");

    }
    
    /**
     * Makes sure that, without forcing, the policy's template and global virtual-link controller
     * counts match the device's for both directions.
     */
    private static void checkVlinkMode(Policy policy, SessionObject sessionObject, 
    				boolean forceSetTemplateVirtualLinksInVlMode, String seip) throws WrapperException, ApplyException {
    	
    		// With the force flag set, no comparison is made and the batch later resets the
    		// virtual links to the template.
    		if ( !forceSetTemplateVirtualLinksInVlMode ) { 
	    		// Only virtual-links mode needs the check. Otherwise the method returns without
	    		// querying the device.
	    		if ( policy.getPolicySettings().isVirtualLinksMode() ) { 
	    			Object[] params;
	    			String[] signatures;
	    			try {
	    				// Argument 0 is paired with the upstream arrays and argument 1 with the
	    				// downstream arrays. The calls go live through the session.
	    				params = new Object[] {new Integer(0)};
	    			    signatures = new String[] { Integer.class.getName() };
	    			    Object obj = invokeEngageMbean(sessionObject, "getVirtualLinksGCTemplateSize",params, signatures );
	    			    int sceUpstreamTemplateSize = ((Integer) obj).intValue();
	    			    GlobalControllersArray upstreamGcArray = policy.getPolicySettings().getUpstreamTemplateVirtualLinkGlobalControllerArray();
	    		    	// Template size is the number of type-2 controllers plus one. For example,
	    		    	// 3 type-2 controllers give 4, which must equal the device's value.
	    		    	int policyUpstreamTemplateSize = upstreamGcArray.getNumberOfGlobalControllerByType(2) + 1;
	    				if ( sceUpstreamTemplateSize != policyUpstreamTemplateSize )
	    					throw new ApplyException("Template Upstream Virtual Link differ from the one in the SCE - cannot apply without the force reset all Virtual Links to Template rate limits option");

	    			    params = new Object[] {new Integer(0)};
	    			    signatures = new String[] { Integer.class.getName() };
	    			    obj = invokeEngageMbean(sessionObject, "getVirtualLinksGlobalGCSize",params, signatures );
	    			    int sceUpstreamGlobalGcSize = ((Integer) obj).intValue();
	    			    
	    			    // Global controllers are the rest of the array. For example, an array of
	    			    // size 10 with a template size of 4 needs the device to report 6.
	    			    int policyUpstreamGlobalGcSize =  upstreamGcArray.getSize() - policyUpstreamTemplateSize;
	    				if ( sceUpstreamGlobalGcSize != policyUpstreamGlobalGcSize )
	    					throw new ApplyException("Number of Global Upstream Virtual Link Global Controllers differ from the one in the SCE - cannot apply without the force reset all Virtual Links to Template rate limits option");
	    				
	    				
	    				
	    				params = new Object[] {new Integer(1)};
	    			    signatures = new String[] { Integer.class.getName() };
	    			    obj = invokeEngageMbean(sessionObject, "getVirtualLinksGCTemplateSize",params, signatures );
	    			    int sceDownstreamTemplateSize = ((Integer) obj).intValue();
	    			    GlobalControllersArray downstreamGcArray = policy.getPolicySettings().getDownstreamTemplateVirtualLinkGlobalControllerArray();
	    		    	// Same template rule as upstream, applied to the downstream array.
	    		    	int policyDownstreamTemplateSize = downstreamGcArray.getNumberOfGlobalControllerByType(2) + 1;
	    				if ( sceDownstreamTemplateSize != policyDownstreamTemplateSize )
	    					throw new ApplyException("Template Downstream Virtual Link differ from the one in the SCE - cannot apply without the force reset all Virtual Links to Template rate limits option");

	    			    params = new Object[] {new Integer(1)};
	    			    signatures = new String[] { Integer.class.getName() };
	    			    obj = invokeEngageMbean(sessionObject, "getVirtualLinksGlobalGCSize",params, signatures );
	    			    int sceDownstreamGlobalGcSize = ((Integer) obj).intValue();
	    			    
	    			    // Same global rule as upstream: downstream array size minus the downstream
	    			    // template size.
	    			    int policyDownstreamGlobalGcSize =  downstreamGcArray.getSize() - policyDownstreamTemplateSize;
	    				if ( sceDownstreamGlobalGcSize != policyDownstreamGlobalGcSize )
	    					throw new ApplyException("Number of Global Downstream Virtual Link Global Controllers differ from the one in the SCE - cannot apply without the force reset all Virtual Links to Template rate limits option");
	    				
	
	    			} catch (ItemNotFoundException e) {
	    				// A lookup failure in the controller arrays is logged and rethrown
	    				// unchecked.
	    				logcat.error(e.getMessage(), e);
	    				throw new RuntimeException(e.toString());
	    			}
	    		} 
	    	} 
    	
    }

    /**
     * Uploads the closed batch file, then runs it through the engine MBean.
     */
    private static void copyBatchToSeAndExecute(SessionObject sessionObject, FileBatch batch, SePlatformData sePlatformData)
            throws WrapperException, IOException {
        // A fixed name under engage/ in the user directory, so each apply overwrites the previous
        // batch file.
        String tempBatchFilenameInSe = sePlatformData.getUserDir() + "engage/batch.ser";
        Utilities.copyLocalToDeviceRMI(sessionObject, batch.getLocalFilename(), tempBatchFilenameInSe);
        executeBatchOnSe(sessionObject, tempBatchFilenameInSe);
    }

    private static void copyDSSToSeAndExecute(SessionObject sessionObject, Policy policy, SePlatformData sePlatformData, boolean partOfPpUpgrade)
            throws WrapperException, IOException, ApplyException {
        // The executor drives every step of the signatures script against this session and
        // platform.
        DssApplyExecutor dssApplyExecutor = new DssApplyExecutor(sessionObject, policy, sePlatformData);
        DynamicSignaturesScript dss = policy.getDynamicSignatureScript();

        // When the script is incompatible with the device, the executor notifies and an empty
        // script is applied in its place.
        if (!dssApplyExecutor.checkDssCompatibilityAndNotify()) {
            dss = new DynamicSignaturesScript();  // use empty DSS instead
        }
        
        // Outside a PP upgrade, a non-empty script is replaced by a copy with its attachment
        // removed. Any failure there aborts the apply.
        if( (!partOfPpUpgrade) && (!dss.isEmpty())) {
            try {
        String removeScriptAttachmentFromDss = DssManager.removeScriptAttachmentFromDss(dss.getScriptFile().getFile().getPath());
        File cleanedFile = new File(removeScriptAttachmentFromDss);
        dss = new DynamicSignaturesScript(cleanedFile);
            } catch (Exception e) {
                logcat.error(e.getMessage(), e);
        throw new ApplyException(e);
            }
        }
        
        logcat.debug("Copying DSS to SCE...");
        // The copy happens even for an empty script, so the device's copy is always replaced.
        dssApplyExecutor.copyDssToSce(dss);
        logcat.debug("Disable DSS processing and reset tunables...");
        SEApi seApi = SEApiFactory.createSEApi(sessionObject);
        // Processing is disabled and tunables are reset before the script runs, so it starts from
        // a known state.
        dssApplyExecutor.disablePlDssProcessing(seApi, true);
        dssApplyExecutor.resetDssTunablesOnSce(seApi);
        logcat.debug("Execute DSS on SCE...");
        // True when the script reported errors. Processing then stays disabled.
        boolean isHasErrors = dssApplyExecutor.runDssCliScriptOnSce();
        if (isHasErrors) {
            // notify that DSS processing stays disabled
            String seip = sessionObject.getHost();
            // Reported as an error notification. The apply itself still goes on.
            fireErrorNotification(
                "Dynamic Signatures Script execution failed. "
                        + "Script file may be corrupted or contains "
                        + "invalid CLI commands. DSS processing will not be activated",
                seip);
        }
        logcat.debug("Convert serached strings to byte-array and enable DSS processing...");
        // Search strings are read from the device and applied as byte arrays even when the script
        // had errors. Processing is re-enabled afterwards only if it had none.
        String[] searchStrings = dssApplyExecutor.readConfigueredSearchedStringFromSce();
        dssApplyExecutor.applySearchedStringsAsByteArray(seApi, searchStrings);
        
        // enable DSS processing only if the script ran without errors
        if (!isHasErrors)
            dssApplyExecutor.disablePlDssProcessing(seApi, false);
        logcat.debug("Done applying DSS.");
    }
    
    /**
     * Each call makes a new dispatcher over the same batch, so every caller's invocations are
     * appended to one script.
     */
    private static BatchApiDispatcher createBatchApi(Batch batch) {
        return new BatchApiDispatcher(batch);
    }

    /**
     * Format: the fixed prefix, ": ", user and host, the original file name (maybe empty), then
     * the policy description, joined by ", ".
     */
    private static String createPolicyAppliedMsg(Policy policy) {
        return LOG_MSG_ENGAGE_POLICY_APPLIED + ": " + LogUtils.getUserAndHostName() + ", "
                + getOriginalPqbFilename(policy) + ", " + createPolicyDescription(policy);
    }

    private static String createPolicyDescription(Policy policy) {
        String systemMode = getSysModeAsString(policy);
        // One package is shown apart. For example, 5 used packages print as "4(+1) Packages".
        String numOfPkgs = (policy.getPackageList().getNumOfUsedPackages() - 1) + "(+1) Packages";
        String numOfSvcs = policy.getServiceList().getNumOfUsedServices() + " Services";
        return systemMode + ", " + numOfPkgs + ", " + numOfSvcs;
    }

    private static void createReportersDataFile(
    			boolean updateDc, Properties dcIpRemap, int dcUpdateMethod,
    			SessionObject sessionObject, Policy policy,
    			int rpcPort, String seName, SePlatformData sePlatformData) {
        
		// Nothing is sent unless the caller asked for collectors to be updated.
		if (!updateDc) return;
		
		String seAddress;
		
		try {
			// providing the SCE actual address instead of 127.0.0.1
			seAddress = InetAddress.getByName(sessionObject.getHost()).getHostAddress();
            logcat.debug("seAddress=" + seAddress);
        } catch (UnknownHostException e) {
            logcat.error(e.getMessage(), e);
            // An unresolvable host stops the apply with an unchecked exception.
            throw new RuntimeException(e.toString());
		}
			
		// Iterates the RDR destinations configured on the device.
		Iterator dcIterator = new SeRdrFormatterApi().getRdrDestIterator(sessionObject);
		// The sorted set drops duplicates, including two destinations that remap to the same
		// address, and keeps hosts in string order.
		SortedSet dcHostList = new TreeSet();

        // DC in SCE OS
		while(dcIterator.hasNext()) {
			String dcAddress =(String)dcIterator.next();
			// Destinations equal to the loopback constant or to the device itself are skipped.
			if(dcAddress.equals(LOCAL_HOST) || dcAddress.equals(seAddress))
				continue;
			// Maps each address through dcIpRemap. An address with no entry is used unchanged.
			String remappedDcAddress = dcIpRemap.getProperty(dcAddress, dcAddress);
			dcHostList.add(remappedDcAddress);
		}
		
		// The device address is remapped the same way before it is sent to the collectors.
		String remappedSeAddress = dcIpRemap.getProperty(seAddress, seAddress);
		setDcWithValuesNoFail(
		    				(String[]) dcHostList.toArray(new String[0]),
		    				remappedSeAddress, policy, dcUpdateMethod, rpcPort, seName, sePlatformData
		);
	}

    /**
     * Any exception from the MBean call, including the ApplyException raised for a missing MBean,
     * is logged and rethrown as WrapperException.
     */
    private static void executeBatchOnSe(SessionObject sessionObject, String seBatchFilename)
            throws WrapperException {
        try {
            invokeEngageMbean(sessionObject, "executeBatch",
                    new Object[] { seBatchFilename }, new String[] { String.class.getName() });
        } catch (ConnectionDownException e) {
            logcat.error(e.getMessage(), e);
            throw new WrapperException(e);
        } catch (Exception e) {
            logcat.error(e.getMessage(), e);
            throw new WrapperException(e);
        }
    }

    /**
     * Differs from the info notification only in its first byte code.
     */
    private static void fireErrorNotification(String msg, String seip) {
        Engage.fireNotification(new Notification(msg, seip, (byte) 2,
                   (byte) 2, (byte) 0));
    }

    private static void fireInfoNotification(String msg, String seip) {
        Engage.fireNotification(new Notification(msg, seip, (byte) 0,
                    (byte) 2, (byte) 0));
    }

    /**
     * Falls back to an empty string when the policy has no originFilename property, so the applied
     * message never contains "null".
     */
    private static String getOriginalPqbFilename(Policy p) {
        String filename = p.getCustomNonPersistentProperties().getProperty("originFilename");
        return filename == null ? "" : filename;
    }

    /**
     * Reads the classification priority order option as text and looks up the matching enum value
     * by its description.
     */
    private static SvcElemOrderOfPriority getSvcElemOrderOfPriority(Policy policy) {
        HashMap propDescriptors =
                policy.getPolicySettings().getAdvancedOptions().getDescriptors();
        String propId = "GT_CLS_CLASSIFICATION_PRIORITIES_ORDER";
        String propValue = ((AdvancedOptionDescriptor)propDescriptors.get(propId)).getValue();
        SvcElemOrderOfPriority orderOfPriority = SvcElemOrderOfPriority.findByDesc(propValue);
        return orderOfPriority;
    }

    private static String getSysModeAsString(Policy policy) {
        int systemState = policy.getPolicySettings().getSystemState();
        // 0, 1 and 2 map to the three names below. Any other state throws, which aborts building
        // the applied message.
        switch (systemState) {
        case 0:
            return "Transparent";
        case 1:
            return "Fully-Functional";
        case 2:
            return "Report-Only";
        default:
            throw new RuntimeException(systemState + " is unkown systemState");
        }
    }

    /**
     * The user directory is prepended to the relative path.
     */
    private static String getTempPqbFilenameInSe(SePlatformData sePlatformData) {
        return sePlatformData.getUserDir() + TEMP_POLICY_PQB_PATH_IN_SE;
    }

    /**
     * Operation with no parameters: params and signatures are both passed as null.
     */
    private static Object invokeEngageMbean(Api api, String operationName) throws WrapperException, ApplyException {
        return invokeEngageMbean(api, operationName, null, null);
    }

    private static Object invokeEngageMbean(Api api, String operationName, Object[] params,
            String[] signatures) throws WrapperException, ApplyException {
        try {
            // A null params array is logged as "null". Otherwise its list form is logged.
            String paramString = params!= null ? Arrays.asList(params).toString() : "null";
            logcat.info("invokeEngageMbean started: api=" + api + "; operation=" + operationName + "; params=" + paramString);
            long startTime = System.currentTimeMillis();
            // Invokes the named operation on the engine MBean through whichever dispatcher is
            // given: the live session or the batch being recorded.
            Object invokeResult = api.invoke(EngageMBeanNames.ENGAGE_SE, operationName, params, signatures);
            // The duration in milliseconds is logged with the result.
            long duration = System.currentTimeMillis() - startTime;
            logcat.info("invokeEngageMbean completed: duration=" + duration + "ms; result=" + invokeResult);
            return invokeResult;
        } catch (InvocationException e) {
        	logcat.error(e.getMessage(), e);
            logcat.error(Exceptions.getExceptionDumpString(e, false));
            Throwable wrappedThrowable = e.getWrappedThrowable();
            // A wrapped InstanceNotFoundException means the MBean is not registered, and it is
            // reported as an installation problem.
            if (wrappedThrowable instanceof InstanceNotFoundException) {
                throw new ApplyException("PQI is probably not installed properly");
            }
            // Every other invocation failure is rethrown as a WrapperException.
            throw new WrapperException(e);
        } catch (Exception e) {
            logcat.error(Exceptions.getExceptionDumpString(e, false));
            throw new WrapperException(e);
        }
    }

    /**
     * The session dispatcher sends the call to the device now, unlike the batch dispatcher, which
     * records it.
     */
    private static Object invokeEngageMbean(SessionObject sessionObject, String operationName)
            throws WrapperException, ApplyException {
        return invokeEngageMbean(new ProxyHandlerApiDispatcher(sessionObject), operationName);
    }

    private static Object invokeEngageMbean(SessionObject sessionObject, String operationName,
            Object[] params, String[] signatures) throws WrapperException, ApplyException {
        return invokeEngageMbean(new ProxyHandlerApiDispatcher(sessionObject), operationName, params, signatures);
    }

    /**
     * Only the property keys are returned. The values in the resource are ignored. A read failure
     * is rethrown unchecked.
     */
    private static Set loadAllowedTunableNames() {
        try {
            Properties p = new Properties();
            // Resolved relative to this class's package on the classpath.
            InputStream in = SEPolicyMediator.class.getResourceAsStream("allowed_tunables.properties");
            p.load(in);
            in.close();
            return p.keySet();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Records three calls into the batch: the applied-policy info for the agent log, a user log
     * message at level 3, and an SNMP trap with the same text.
     */
    private static void logConfigurationInfoInSe(Policy policy, Batch batch) throws ApplyException {
        try {
            String policyAppliedMsg = createPolicyAppliedMsg(policy);
            addMsgToAgentLog(batch, policyAppliedMsg);
            Api api = createBatchApi(batch);
            SeNotifApi.addUserMsgToLog(api, policyAppliedMsg, 3);
            SeNotifApi.sendSnmpTrap(api, "com.lorsaza.apps.engage.policy.applied", policyAppliedMsg);
        } catch (WrapperException e) {
            logcat.error(e.getMessage(), e);
            // A recording failure is rethrown as ApplyException with its own message.
            throw new ApplyException(e.getMessage());
        }
    }

    /**
     * Same read as loadAllowedTunableNames, except that a read failure is logged and null is
     * returned instead of throwing.
     */
    private static Set readAllowedTunableNamesFromResource() {
        try {
            Properties p = new Properties();
            InputStream in = SEPolicyMediator.class.getResourceAsStream("allowed_tunables.properties");
            p.load(in);
            in.close();
            return p.keySet();
        } catch (IOException e) {
            logcat.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Register the given pqb path in the SCE MBean as the last applied file.
     * @param sessionObject
     * @param tmpFilename
     * @throws ApplyException
     */
    private static void registerPqpWithSEMbean(SessionObject sessionObject, String tmpFilename) throws ApplyException {
        // Any failure, including a missing MBean, is logged and replaced by an ApplyException with
        // a fixed message.
        try {
            invokeEngageMbean(sessionObject, "setLastAppliedFile",
                    new Object[] { tmpFilename }, new String[] { String.class.getName() });
        } catch (Exception e) {
            logcat.error(e.getMessage(), e);
            throw new ApplyException("Failed to register pqb with SCE MBean.");
        }
    }

    /**
     * Save policy in a pqb file under engage folder in the SCE.
     * @param sessionObject
     * @param newPolicy
     * @param tempPqbFilenameInSe
     * @throws ApplyException
     */
    private static void savePqbInSE(SessionObject sessionObject, Policy newPolicy, String tempPqbFilenameInSe)
            throws ApplyException {
        File tempFile = null;
        PrintStream print = null;
        try {
            // A local temporary file holds the exported policy until it is copied.
            tempFile = File.createTempFile("engage", ".pqb");
            // Also scheduled for deletion at JVM exit, in addition to the delete in finally.
            tempFile.deleteOnExit();
            print = new PrintStream(new FileOutputStream(tempFile));
            // Writes the policy in the XML export format.
            ImportExportUtils.exportPolicy(newPolicy, ImportExportUtils.getXmlFormatterInstance(), print);
            // save in SCE - overwrite previous file
            logcat.debug("Saving PQB in se under " + tempPqbFilenameInSe);
            // The copy overwrites the previous file at the same device path.
            Utilities.copyLocalToDeviceRMI(sessionObject, tempFile.getCanonicalPath(),
                    tempPqbFilenameInSe);
        } catch (FileNotFoundException e) {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(e.getMessage());
        } catch (IOException e) {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(e.getMessage());
        } catch (ImportExportException e) {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(e.getMessage());
        } catch (WrapperException e) {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(e.getMessage());
        } finally {
            // The stream is closed before the local file is deleted. Both checks for null cover a
            // failure before they were created.
            if (print != null)
                print.close();
            if (tempFile != null)
                tempFile.delete();
        }
    }

    private static void saveSeRunningConfig(SessionObject sessionObject) throws WrapperException, ApplyException {
        try {
            // Only a connection-down error is tolerated. Any other WrapperException still fails
            // the apply.
            invokeEngageMbean(sessionObject, "saveRunningConfigAllLater");
        } catch (ConnectionDownException e) {
            // in a case the CLI is locked (in reboot/save for example) this exception is thrown
            // this should not fail the apply operation, however, there is a rare case in which
            // if call saverc.log is called and the CLI is still locked the changes maybe aren't
            // saved but this is OK, since you cannot be sure in that case if you can perform save
            logcat.error(e.getMessage(), e);
        }
    }

    private static void setDCWithValuesIni(String[] dcHosts, String seAddress, Policy policy, int dcUpdateMethod, 
    		int rpcPort, boolean stopOnFailure, String seName, SePlatformData sePlatformData)
            throws ApplyException {
    		
            // Reporter values are computed once and reused for every collector host.
            ReporterValuesProvider reporterValuesProvider = new ReporterValuesProvider();
    		ReporterValuesProvider.ReporterValues reporterValues 
    				= reporterValuesProvider.getValuesIniString(seAddress, policy, seName, sePlatformData);
    	
    		// An empty host array sends nothing.
    		for (int dcIdx = 0; dcIdx < dcHosts.length; dcIdx++) {
    			reporterValuesProvider.setDCWithValuesIni(dcHosts[dcIdx], seAddress, reporterValues, dcUpdateMethod, rpcPort);
                // Moves on when this host succeeded or when failures are tolerated. Otherwise it
                // throws on the first failing host.
                if (!reporterValuesProvider.isFailed() || !stopOnFailure)
                    continue;
                throw new ApplyException("failed to update DC with service configuration values");
            }
	}

    private static void setDcWithValuesNoFail(String[] dcHosts, String seAddress, Policy policy, int dcUpdateMethod, 
    			int rpcPort, String seName, SePlatformData sePlatformData) {
        
    	try {
            // Failures are tolerated, so every host in the list is attempted.
            setDCWithValuesIni(dcHosts, seAddress, policy, dcUpdateMethod, rpcPort, /* stop on failure */false, seName, sePlatformData);
        } catch (ApplyException e) {
            // An ApplyException here is logged and rethrown unchecked.
            logcat.error(e.getMessage(), e);
            throw new RuntimeException(e.toString());     // should not happened since stopOnFailure is false
        }
    }

    private static void setDefaultIndexes(Policy policy, ClassificationApplyContext classContext) {
        // The numeric id of the policy's default service becomes the services adaptor's default
        // index.
        int defaultSrv = policy.getServiceList().getDefaultService().getNumericId();
        classContext.getServicesAdaptor().setDefaultServiceIndex(defaultSrv);
        // The priority order comes from the policy's advanced option, not from a fixed value.
        classContext.getServicesAdaptor().setOrderOfPriority(getSvcElemOrderOfPriority(policy));
        classContext.getZonesAdaptor().setDefaultZoneId(DEFAULT_ZONE_INDEX);
    }

    private static void setOsTopologicalMode(Api api, boolean isSplitMode) throws WrapperException {
        // Slot 0 as an Integer and the split flag as a Boolean, recorded into the batch.
        Arguments osTopoModeInArgs = new Arguments(new String[] { "slot", "enable" }, new Object[] {
                new Integer(0), new Boolean(isSplitMode) });
        SeInvoker.wrappedFuncInvoke(api, "CARDS_setAsymmetricRoutingTopologyMode", osTopoModeInArgs);
    }

    private static void storePkgNamesForSm(Policy policy, Batch batch) {
        logcat.debug("Setting packages names in Engage SCE MBean");
        // Package names are recorded into the batch, so they reach the MBean only when the script
        // runs on the device.
        String[] packages = policy.getPackageList().getPackagesNames();
        // Set packages names in the Engage SCE MBean
        batch.invoke(EngageMBeanNames.ENGAGE_SE,
                    "setAppliedPackagesNames", new Object[] { packages }, new String[] { String[].class.getName() });
    }

    private static void writeAppCfgToBatch(ApplicationGroupConfiguration appCfg, Batch batch) throws ApplyException {
        try {
            ApplicationConfigurationApi appCfgApi = new ApplicationConfigurationApiImpl(createBatchApi(batch));
            // Allowed names are re-read here, and a read failure yields null.
            Set allowedTunableNames = readAllowedTunableNamesFromResource();
            // The api's current variable filter is wrapped together with the allowed names.
            appCfgApi.setVariableFilter(
                    new TunableNameFilter(appCfgApi.getVariableFilter(), allowedTunableNames));
            // Every configuration change is recorded into the batch through the wrapped api.
            appCfgApi.applyAll(appCfg, true);
        } catch (WrapperException e) {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(Exceptions.getRoot(e).getMessage()); 
        }
    }

    private static void writeOtherSettingsToBatch(Policy policy, SePlatformData sePlatformData, Batch batch,
            boolean forceTemplateVirtualLinks, SessionObject sessionObject) throws ApplyException {
    	
    	// filtered traffic rules are applied differently on SCE8000 and on other platforms
    	if (sePlatformData.getPlatformType().equals("SCE8000")) { 
    		// The executor depends on the platform type. Both record their rules into the same
    		// batch.
    		new FilteredTrafficSettingsExecutor().applyFilteredTrafficRules(policy, sePlatformData, batch);
        } else 
        	new FilteredTrafficSettingsExecutor2k().applyFilteredTrafficRules(policy, sePlatformData, batch);

        // set default Service to be used by filtered traffic
        new DefaultPartySettingsExecutor().initDefaultParty(policy, batch, sessionObject);
        
        // One batch api is shared by the bandwidth executor. The executor also gets the live
        // session and the force flag.
        Api api = createBatchApi(batch);
        new GlobalBwSettingsExecutor().applyGcAndTotalLinkLimits(
                policy, sePlatformData, api, sessionObject, forceTemplateVirtualLinks);
        
        new TimeFrameSettingsExecutor().setTimeSlots(policy.getCalendarList(), batch);
        
        // Log and trap records come after the settings, so they are executed once the settings are
        // in place.
        logConfigurationInfoInSe(policy, batch);
        storePkgNamesForSm(policy, batch);
    }

    private static void writeSystemModeToBatch(Policy policy, FileBatch batch) throws WrapperException {
        BatchApiDispatcher batchApi = createBatchApi(batch);
        SEApiImpl seApi = new SEApiImpl(batchApi);

        // Set asymmetric routing topology
        int sysTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
        // Same rule as the split-flow check: mode 1 means split.
        boolean isSplitMode = sysTopoMode == 1;
        
         // Set asymmetric routing tunables as set by user
        seApi.setTuneables(
                new String[] { "GT_PL_SYSTEM_SPLIT_FLOW_MODE_ENABLED" },
                new Boolean[] { new Boolean(isSplitMode) });
       
        // The OS topology call uses the same flag as the tunable, so the two cannot disagree.
        setOsTopologicalMode(batchApi, isSplitMode);

        // Set system state to be transparent/normal
        int sysMode = policy.getPolicySettings().getSystemState();
        
        
        
        // The system state number is sent unchanged as a Long to the system mode tunable.
        seApi.setTuneables(new String[] { "GT_GLB_system_mode" },
                new Long[] { new Long(sysMode) });
    }
    
    private static void writeUpdateCfgStateToBatch(FileBatch batch, boolean isUpdating) throws WrapperException {
        // Called twice by applyPolicy: with true as the first recorded call and with false as the
        // last.
        SEApiImpl seApi = new SEApiImpl(createBatchApi(batch));
        seApi.setTuneables(new String[] { "GT_RUL_UPDATING_CONF" },
                new Boolean[] { new Boolean(isUpdating) });
    }
    
    /**
     * Counts zone items across all zones together, not per zone, and throws as soon as the running
     * total passes 10000.
     */
    public static void validateZoneSize(Policy policy) throws ApplyException
    {
    	int counter = 0;
    	
    	Iterator iter = policy.getClassificationCfg().getZoneList().getZones().iterator();
    	
    	while (iter.hasNext())
    	{
    		// For example, zones with 6000 and then 5000 items reach 11000 at the second zone and
    		// throw. Exactly 10000 passes.
    		counter += ((Zone)iter.next()).getZoneItems().size();
    		if(counter > 10000 )
    		{
    			throw new ApplyException("SCE2000 can't support more than 10000 zones");
    		}
    	}
    }
    /**
     * Only static methods are offered, so construction is blocked.
     */
    private SEPolicyMediator() {
        // prevents instantiation.
    }
}
