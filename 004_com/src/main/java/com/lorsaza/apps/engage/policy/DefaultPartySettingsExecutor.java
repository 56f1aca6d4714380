/*
 * Configures the default party for unmapped subscriber traffic in two steps, run in order. First
 * it makes "N/A" the default party name, removing any existing party of that name when the
 * configured default differs. Then it assigns that party to the policy's unknown-subscriber
 * package. The lookup and removal are sent straight through the session's dispatcher, while
 * setDefaultPartyName and updateParty go through a SEApi built over the given batch.
 */
package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import org.apache.log4j.Category;

class DefaultPartySettingsExecutor {

    private final static Category logcat = Category.getInstance(DefaultPartySettingsExecutor.class);

    private static final String DEFAULT_PARTY_NAME = "N/A";

    DefaultPartySettingsExecutor() {}

    /**
     * Any WrapperException from either step is logged and turned into an ApplyException. The
     * exception keeps only a fixed message, not the cause.
     */
    void initDefaultParty(Policy policy, Batch batch, SessionObject sessionObject) throws ApplyException {
        try {
            SEApi seApi = new SEApiImpl(new BatchApiDispatcher(batch));
            resetDefaultPartyName(seApi, sessionObject);
            assignDefaultPartyToPkg(policy, seApi);
        } catch (WrapperException e) {
            logcat.error(e.getMessage(), e);
            throw new ApplyException("failed to initialize unmapped subscriber traffic");
        }
    }

    private void assignDefaultPartyToPkg(Policy policy, SEApi seApi) throws WrapperException {
        // The package index is sent as its decimal string form in the "packageId" tunable.
        String defaultPartyPkgId = Integer.toString(policy.getPackageList().getUnknownSubscriberPackageIndex());

        String[] tuneableNames = new String[] { "packageId" };
        String[] tuneableValues = new String[] { defaultPartyPkgId };
        seApi.updateParty(DEFAULT_PARTY_NAME, true, true, tuneableNames, tuneableValues, true);
    }

    /**
     * <p>
     * reset default subscriber name: 1. remove the default-named party if the configured default name
     * differs 2. set the default name
     * 
     * @throws WrapperException
     */
    private void resetDefaultPartyName(SEApi seApi, SessionObject sessionObject) throws WrapperException {

        try {
            // check if the default-named party needs to be removed
            Arguments inArgs = new Arguments();

            // Reads the name currently configured as the default party.
            String defaultPartyName = SeInvoker.wrappedFuncInvoke(
                new ProxyHandlerApiDispatcher(sessionObject),
                "PRT_getDefaultPartyNameCfg",
                inArgs).getAsString("name");

            // When the configured default is some other name, a party already called "N/A" is an
            // ordinary party. It is removed, including static parties and all their IP entries,
            // without saving the database, so that the name can take over as the default.
            if (defaultPartyName.compareTo(DEFAULT_PARTY_NAME) != 0) {
                Arguments args = new Arguments();
                args.putArgument("partyName", new String(DEFAULT_PARTY_NAME));
                args.putArgument("evenIfStatic", Boolean.TRUE);
                args.putArgument("removeAllIpEntries", Boolean.TRUE);
                args.putArgument("saveDB", Boolean.FALSE);
                SeInvoker.wrappedFuncInvoke(
                    new ProxyHandlerApiDispatcher(sessionObject),
                    "PRT_removeParty",
                    args);
            }
        } catch (WrapperException we) {

            // if command fail, probably the party is not in DB yet.

            logcat.debug("Failed to remove subscriber " + DEFAULT_PARTY_NAME + " - probably not in DB", we);
        }

        // Runs whether or not the removal above succeeded. A WrapperException thrown here
        // propagates to initDefaultParty.
        seApi.setDefaultPartyName(DEFAULT_PARTY_NAME);
        logcat.error("Getting default subscriber name");

    }

}
