/*
 * Pushes a dynamic signatures script to an SCE device and manages the device tunables around it,
 * using the session, policy and platform data given at construction. copyDssToSce uploads the
 * script to a temp path under the platform user directory. runDssCliScriptOnSce then runs the file
 * at that same path, so the copy must come first. Other methods reset several indexed tunable
 * arrays to fixed defaults and toggle six DSS processing modules. Indexed tunable names are
 * produced by filling the "{0}" placeholder of a template with each index of a half-open range.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.convertors.DssSubstringSearchConvertor;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.se.SceProxyHandlerApiDispatcherWithAuth;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.SparseArrayEntry;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Category;

class DssApplyExecutor {
    
    // constants
    private static final int FLOW_TYPE_DEFAULT = 15;
    private static final int DSS_SPLIT_FLOW_MODE_STATE_DEFAULT = 2;
    private static Category logcat = Category.getInstance(DssApplyExecutor.class);
    /**
     * Appended directly to the user directory, so that directory string must end with its own
     * separator for the path to be well formed.
     */
    private static final String TEMP_DSS_IN_SCE = "engage/temp.dss";
    
    // members
    private Policy policy;
    private SessionObject sessionObject;
    private SePlatformData sePlatformData;
    
    /**
     * Stores only the session, policy and platform data; appCfg is not kept.
     */
    DssApplyExecutor(SessionObject sessionObject,
                     Policy policy, 
                     SePlatformData sePlatformData, 
                     ApplicationGroupConfiguration appCfg) {
        this.sessionObject = sessionObject;
        this.policy = policy;
        this.sePlatformData = sePlatformData;
    }
    
    DssApplyExecutor(SessionObject sessionObject, 
                     Policy policy, 
                     SePlatformData sePlatformData) {
        this.sessionObject = sessionObject;
        this.policy = policy;
        this.sePlatformData = sePlatformData;
    }

    /**
     * Hands the strings to the convertor together with limits of 255 strings and 32 characters per
     * string.
     */
    void applySearchedStringsAsByteArray(SEApi seApi, String[] searchStrings) throws ApplyException {
        final int NUM_NUM_STRINGS = 255;
        final int MAX_STRING_LENGTH = 32;
        DssSubstringSearchConvertor stringToByteArrayConvertor = new DssSubstringSearchConvertor(seApi);
        stringToByteArrayConvertor.convert(searchStrings, NUM_NUM_STRINGS, MAX_STRING_LENGTH);
    }
    
    /**
     * Builds the names p2p_complex_exp_substring_search_strs[0] through [254], reads them in one
     * call, and returns the array stored under the "values" key of the wrapped reply.
     */
    String[] readConfigueredSearchedStringFromSce() throws WrapperException{
        final SEApi seApi = SEApiFactory.createSEApi(sessionObject);

        String[] substringSearchTunableNames =
            getTunableArrayNamesFromTemplate(appendArrayBracketsToTunableName("p2p_complex_exp_substring_search_strs"),
                0, 255);
        Object substringSearchTunableValuesObj = seApi.getTuneables(substringSearchTunableNames);

        final Arguments substringSearchTunableValues =
            new Arguments((Object[])substringSearchTunableValuesObj);

        String[] searchStrings = (String[])substringSearchTunableValues.get("values");

        return searchStrings;
    }
    
    /**
     * The session must be an RpcSessionObjectImpl, because the cast supplies the device IP used to
     * look up the user name. The script runs without halting on errors. The method returns true
     * when the reply reports a nonzero numLinesFailed, and false when every line succeeded.
     */
    boolean runDssCliScriptOnSce() throws WrapperException, ApplyException {
        SEApiFactory.createSEApi(sessionObject);
        String seip = "";
        seip = ((RpcSessionObjectImpl) sessionObject).getIpAddress();

        String userName = sePlatformData.getUserName(seip);
        logcat.info("User Name retrieved from seplatform data " + userName + " for SCE IP " + seip);
        Object[] params = {getTempDssInSce(), new Boolean(false)};
        String[] signatures = {"scriptFileName", "haltAtErr"};
        
        SceProxyHandlerApiDispatcherWithAuth sceWithAuth = 
            new SceProxyHandlerApiDispatcherWithAuth(sessionObject,
                                                  15L, userName, 15L);
        Object argsObject = 
            sceWithAuth.invoke(MBeanNames.FUNCTIONALITY, "BOX_runCliScript", params, signatures);
        final Arguments retVal = new Arguments((Object[])argsObject);
        logcat.info("Dynamic Signatures Script execution result: " + retVal);
        
        if (retVal.getAsInteger("numLinesFailed").intValue() != 0) {
            return true;
        }
        return false;
    }
    
    void copyDssToSce(DynamicSignaturesScript dss) throws FileNotFoundException, WrapperException, IOException {
        // copy the DSS script file to the SCE device
        CLIScript cliScript = dss.getScriptFile();
        
        Utilities.copyLocalToDeviceRMI(sessionObject, cliScript.getFile().getAbsolutePath(), getTempDssInSce());
    }
    
    /**
     * Returns false after sending a warning notification to the session's host when the policy's
     * script is not compatible; callers use the result to decide whether to go on.
     */
    boolean checkDssCompatibilityAndNotify() {
        // see if it's compatible, otherwise issue a warning
        DynamicSignaturesScript dss = policy.getDynamicSignatureScript();
        if (!DssImporter.isDssEngageCompatible(dss)) {
            Engage.fireWarningNotification("Skipping DSS execution: it is incompatible with this SCA BB version.", 
                                          sessionObject.getHost());
            return false;
        }
        return true;
    }
    
    /**
     * Each call covers indices 0 to 254 of its array. The sparse reset of dssSubStringBytesArray
     * covers indices 0 to 8159.
     */
    void resetDssTunablesOnSce(SEApi seApi) throws WrapperException {

        resetTunableArrayValue(seApi, "p2p_leader_exp_strings[{0}].split_flow_mode_state", 0, 255, 
                               new Integer(DSS_SPLIT_FLOW_MODE_STATE_DEFAULT));

        resetTunableArrayValue(seApi, "p2p_leader_exp_strings[{0}].split_flow_type_support", 0, 255, 
                                new Integer(FLOW_TYPE_DEFAULT));

        resetTunableArrayValue(seApi, "p2p_leader_exp_payload_lengths[{0}].split_flow_mode_state", 0, 255, 
                               new Integer(DSS_SPLIT_FLOW_MODE_STATE_DEFAULT));
        resetTunableArrayValue(seApi, "p2p_leader_exp_payload_lengths[{0}].split_flow_type_support", 0, 255, 
                                new Integer(FLOW_TYPE_DEFAULT));

        resetSparseTunableArrayValue(seApi, "p2p_complex_exp_substring_search_strs", 0, 255, "%00");
        resetSparseTunableArrayValue(seApi, "dssSubStringBytesArray", 0, 8160, new Integer(0));
    }
    
    /**
     * One sparse entry covers endIdx - firstIdx slots from firstIdx. For example, (0, 255) sets
     * 255 entries, the last at index 254.
     */
    private void resetSparseTunableArrayValue(SEApi seApi, String tunableArrayName, int firstIdx, int endIdx, Object value) throws WrapperException {
        SparseArrayEntry e = new SparseArrayEntry(firstIdx, endIdx - firstIdx, value);
        seApi.setTunableSequencialSparseArrayEntries(tunableArrayName, new SparseArrayEntry[] {e});
    }
    
    /**
     * Sets each generated name to the same value in a single call; the names and values arrays
     * both have endIdx - firstIdx entries.
     */
    private void resetTunableArrayValue(SEApi seApi, String tunableArrayName, int firstIdx, int endIdx, Object value) throws WrapperException {
        String[] tunableNames = getTunableArrayNamesFromTemplate(tunableArrayName, firstIdx, endIdx);
        Object[] values = new Object[endIdx - firstIdx];
        java.util.Arrays.fill(values, value);
        seApi.setTuneables(tunableNames, values);
    }
    
    /**
     * All six module tunables receive the same state: FALSE when isDisabled is true, TRUE
     * otherwise.
     */
    void disablePlDssProcessing(SEApi seApi, boolean isDisabled) throws WrapperException {
        String[] modulesEnabledTunables = {
            "GT_PL_MODULE__DSS_PL_TOR_ENABLED",
            "GT_PL_MODULE__DSS_PL_TEE_ENABLED",
            "GT_PL_MODULE__DSS_HTTP_BASED_PL_TOR_ENABLED",
            "GT_PL_MODULE__DSS_PRECHECK_PL_TOR_ENABLED",
            "GT_PL_MODULE__DSS_PRECHECK_PL_TEE_ENABLED",
            "GT_PL_MODULE__DSS_HTTP_BASED_PRECHECK_PL_TOR_ENABLED"
        };
        
        Object[] modulesEnabledState = new Object[modulesEnabledTunables.length];
        java.util.Arrays.fill(modulesEnabledState, isDisabled ? Boolean.FALSE : Boolean.TRUE);
        seApi.setTuneables(modulesEnabledTunables, modulesEnabledState);
    }
    
    private String appendArrayBracketsToTunableName(String tunableName) {
        return tunableName + "[{0}]";
    }
    
    /**
     * endIdx is exclusive. For example, the template "a[{0}].b" with (0, 3) gives "a[0].b",
     * "a[1].b" and "a[2].b". Only the first "{0}" in the template is replaced, matched literally
     * through the escaped regex, and an empty range gives an empty array.
     */
    private String[] getTunableArrayNamesFromTemplate(String tunableNameTemplate, int firstIdx, int endIdx) {
        String[] tunableNames = new String[endIdx - firstIdx];
        for (int i = 0, j = firstIdx; j < endIdx; ++j, ++i) {
            tunableNames[i] = tunableNameTemplate.replaceFirst("\\{0\\}", Integer.toString(j));
        }
        return tunableNames;
    }
    
    private String getTempDssInSce() {
        return sePlatformData.getUserDir() + TEMP_DSS_IN_SCE;
    }
}
