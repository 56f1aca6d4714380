package com.lorsaza.management.smm;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.threads.ThreadSequencer;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.framework.rpc.StreamReplyHandler;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainElementEventListener;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;

import java.util.ArrayList;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class SmmDomainHandler implements StreamReplyHandler, DomainElementEventListener {
    private static Logger logcat = Logger.getLogger(SmmDomainHandler.class);

    protected DataRepository subscriberDb;

    private String domain;

    private MBeanServer mbeanServer;

    private SEHandlers seHandlers = new SEHandlers();

    private SmmMbean smmMBean;

    private boolean voidDomain = false;

    /**
     * Carries the SE logical name and the subscriber or VPN name through an asynchronous request,
     * so the reply can be tied back to the box and the party it was sent for.
     */
    static class Handback {
        public String se;

        public String name;

        public boolean isVpn = false;

        Handback(String seLogicalName, String subscriberName) {
            this.se = seLogicalName;
            this.name = subscriberName;
        }

        Handback(String seLogicalName, String subscriberName, boolean _isVpn) {
            this(seLogicalName, subscriberName);
            this.isVpn = _isVpn;
        }

        public String toString() {
            return super.toString() + '[' + se + ',' + name + ']';
        }
    }

    /**
     * Background thread that synchronizes a cascade pair. Failures are logged and never leave
     * run().
     */
    static class SyncCascadeThread extends Thread {
        SEHandler seHandler;

        SEHandler pairHandler;

        @Override
        public String toString() {
            return super.toString();
        }

        public SyncCascadeThread(String name, SEHandler _seHandler, SEHandler _pairHandler) {
            super(name);
            this.seHandler = _seHandler;
            this.pairHandler = _pairHandler;
        }

        public static Thread synchronizeCascadePair(String message, SEHandler _seHandler,
            SEHandler _pairHandler) throws SeException {
            SEHandler activeHandler = null;
            SEHandler standbyHandler = null;
            // Whichever of the two handlers reports active redundancy status is synced last; if
            // _seHandler is not active, _pairHandler is taken as active without being checked.
            if (_seHandler.isRedundancyStatusActive()) {
                activeHandler = _seHandler;
                standbyHandler = _pairHandler;
            } else {
                activeHandler = _pairHandler;
                standbyHandler = _seHandler;
            }
            // first synchronize standby, then active
            SeException standbyException = null;
            try {
                standbyHandler.synchronizeBox(message, false, null);
            } catch (SeException ex) {
                standbyException = ex;
                logcat.error("Error occurred during synchronization of "
                    + standbyHandler.getLogicalName() + ':' + ex.getMessage());
            }

            SeException activeException = null;
            Thread activeThread = null;
            try {
                activeThread = activeHandler.synchronizeBox(message, false, null);
            } catch (SeException ex) {
                activeException = ex;
                logcat.error("Error occurred during synchronization of "
                    + activeHandler.getLogicalName() + ':' + ex.getMessage());
            }
            // With both failed, one SeException carries the active message, a newline, then the
            // standby message, tagged with the active box's name. With one failed, that exception
            // is rethrown unchanged. The active box's thread is returned only when neither failed.
            if (standbyException != null) {
                if (activeException != null) {
                    throw new SeException(activeException.getMessage() + '\n'
                        + standbyException.getMessage(), activeHandler.getLogicalName());
                } else {
                    throw standbyException;
                }
            } else {
                if (activeException != null) {
                    throw activeException;
                } else {
                    return activeThread;
                }
            }
        }

        /**
         * Errors are only logged here, because nothing above a thread's run() could catch them.
         */
        @Override
        public void run() {
            try {
                synchronizeCascadePair("explicit request", seHandler, pairHandler);
            } catch (SeException ex) {
                logcat.error("failed to synchronize cascade boxes, ex=", ex);
            }
        }
    }

    /**
     * Holds this domain's SE handlers. Access is synchronized on this object;
     * setSEPullConfiguration locks it too, so no add or remove can happen during its loop.
     */
    public class SEHandlers {
        private ArrayList list = new ArrayList();

        @Override
        public String toString() {
            return super.toString();
        }

        SEHandlers() {
        }

        public synchronized String[] getLogicalNames() {
            String[] names = new String[list.size()];
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                names[i] = ((SEHandler) list.get(i)).getLogicalName();
            }
            return names;
        }

        public synchronized String[] getSeInfoStrings() {
            String[] infos = new String[list.size()];
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                infos[i] = String.valueOf(list.get(i));
            }
            return infos;
        }

        public synchronized void clearAll() {
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                SEHandler h = (SEHandler) list.get(i);
                h.close();
            }
            list.clear();
        }

        public synchronized int size() {
            return list.size();
        }

        /**
         * Looks a box up by its exact logical name or by that name plus "_cascade1" or
         * "_cascade2". For example, "sce1" finds a handler registered as "sce1_cascade2". It
         * returns the first match in list order, or null. size() and get(int) lock on their own,
         * so a concurrent change between them can shift the indexes unless the caller holds this
         * object's lock.
         */
        public SEHandler get(String name) {
            int size = size();
            for (int i = 0; i < size; i++) {
                SEHandler h = get(i);
                if (h.getLogicalName().equals(name)) {
                    return h;
                } else if (h.getLogicalName().equals(name + "_cascade1")) {
                    return h;
                } else if (h.getLogicalName().equals(name + "_cascade2")) {
                    return h;
                }
            }
            return null;
        }

        /**
         * Only names ending in "_cascade1" or "_cascade2" have a pair: "sce1_cascade1" maps to
         * "sce1_cascade2" and the reverse. Any other name gives null, as does a partner that is
         * not registered.
         */
        public SEHandler getPairSEHandler(String fullName) {
            if (fullName.endsWith("_cascade1") || fullName.endsWith("_cascade2")) {
                // The base is cut at the first "_cascade", so a base name that itself contains
                // "_cascade" is split early.
                String name = fullName.substring(0, fullName.indexOf("_cascade"));
                String suffix = fullName.substring(fullName.indexOf("_cascade"));
                if (suffix.equals("_cascade1"))
                    return get(name + "_cascade2");
                if (suffix.equals("_cascade2"))
                    return get(name + "_cascade1");
            }
            return null;
        }

        public synchronized SEHandler get(int index) {
            return (SEHandler) list.get(index);
        }

        /**
         * Adding an already-known name does nothing. The name also matches through its cascade
         * suffixes, so "sce1" is ignored when "sce1_cascade1" exists.
         */
        public synchronized void add(String name) {
            if (get(name) != null) {
                return;
            }
            // The SE is written to the subscriber database only while the database agent is
            // active. The in-memory handler is created either way.
            if (smmMBean.dbOperationalStateAgent.isActive()) {
                subscriberDb.addSE(name);
            }
            SEHandler handler = new SEHandler(name);

            {
                // Both members of a cascade pair must point at each other and share one lock
                // object, so work on the two boxes can be serialized. A box with no partner yet
                // gets its own new lock. The partner that arrives later adopts that lock.
                SEHandler pair = getPairSEHandler(name);
                handler.setPairHandler(pair);
                if (pair != null) {
                    pair.setPairHandler(handler);
                    handler.setCascadeLock(pair.getCascadeLock());
                } else {
                    Object lock = new Object();
                    handler.setCascadeLock(lock);
                }
            }
            add(handler);
        }

        private void add(SEHandler handler) {
            list.add(handler);
        }

        /**
         * The handler is closed and the partner's back-reference is cleared before the handler
         * leaves the list, so the partner never keeps a closed handler. The partner keeps the
         * shared cascade lock.
         */
        private void remove(SEHandler handler) {
            handler.close();
            if (smmMBean.dbOperationalStateAgent.isActive()) {
                subscriberDb.completelyRemoveSE(handler.getLogicalName());
            }
            SEHandler pair = handler.getPairHandler();
            if (pair != null) {
                pair.setPairHandler(null);
            }
            list.remove(handler);
        }

        public synchronized void remove(String name) {
            SEHandler handler = get(name);
            if (null != handler) {
                remove(handler);
            }
        }
    }

    /**
     * Per-box state: RPC session, synchronization task, version, statistics counters and cascade
     * pairing.
     */
    public class SEHandler implements RpcNotificationListener,
        ElementConnectionEventListener {
        private boolean connectionActive;

        private String seLogicalName;

        private RpcSessionObjectImpl rpcSession;

        private SeSynchronizationTask syncTask;

        private Thread syncTaskThread;

        private int syncCount = 0;

        private boolean duringSubscriberRemoval = false;

        private String vpnToRemove = null;

        private double minorVersion = -1;

        private int majorVersion = -1;

        private int smSynchronizationFailuresPercentage = -1;

        private long missedReplyExceptionCounter = 0;

        private ThreadSequencer eventsSequencer = null;

        private boolean isRedundancyStatusActive;
        private Object cascadeLock = new Object();
        private SEHandler pairHandler = null;

        private boolean isMappingAdditive = true;

        public boolean isSCE8k = false;

        public boolean isSCE10k = false;

        public boolean isvSCE = false;

        private String scePlatform = null;

        private String sce8k = "SCE8000";

        private String sce10k = "SCE10000";

        private String vSCE = "vSCE";

        StatsVar statsVarLogin = null;

        StatsVar statsVarLogout = null;

        StatsVar statsVarVpnLogin = null;

        StatsVar statsVarVpnLogout = null;

        StatsVar statsVarPullResponse = null;

        StatsVar statsVarRename = null;

        StatsVar statsVarDroppedPullRequests = null;
        protected LogonOperationCreator logonOperationsCreator = null;

        /**
         * Volatile because other threads can switch pull handling while notifications are
         * arriving.
         */
        private volatile boolean shouldHandlePullNotifications = true;

        private static final String IP_ADRESS_ARGUMENT = "ipAddress";

        private static final String PARTY_NAME_NAME = "partyName";

        private static final String PREFIX = "prefix";

        private static final String STATE_NAME = "stateData";

        private static final String STATE_TIME_NAME = "time";

        /**
         * Statistics counters are named after the logical name, so two handlers with the same name
         * would share counter names.
         */
        public SEHandler(String logicalName) {
            seLogicalName = logicalName;

            statsVarLogin = new StatsVar(seLogicalName + ".Login.SEHandler");
            statsVarLogout = new StatsVar(seLogicalName + ".Logout.SEHandler");
            statsVarVpnLogin = new StatsVar(seLogicalName + ".VpnLogin.SEHandler");
            statsVarVpnLogout = new StatsVar(seLogicalName + ".VpnLogout.SEHandler");
            statsVarPullResponse = new StatsVar(seLogicalName + ".PullResponse.SEHandler");
            statsVarRename = new StatsVar(seLogicalName + ".Rename.SEHandler");
            statsVarDroppedPullRequests = new StatsVar(seLogicalName
                + ".pullRequestsDropped.SEHandler");
            eventsSequencer = new ThreadSequencer(false);

            // A failure to activate the connection is logged and not rethrown, so the handler is
            // still built and registered.
            try {
                setConnectionToActive();
            } catch (RuntimeException e) {
                logcat.error(e, e);
            }
            initConnectionStateEventListener();
            try {
                boolean isNetworkMappingAdditive = true;
                boolean isStarted = false;
                // Reads both attributes in one call. When the call fails, or the RADIUS leg is not
                // started, isMappingAdditive keeps its default of true.
                AttributeList attributesList = mbeanServer.getAttributes(MBeanNames.RDR_RADIUS_LEG,
                    new String[] { "isStarted", "isMappingAdditive" });

                for (Iterator listIterator = attributesList.iterator(); listIterator.hasNext();) {
                    Attribute attribute = (Attribute) listIterator.next();
                    String attributeName = attribute.getName();
                    if (attributeName.equals("isStarted")) {
                        isStarted = ((Boolean) attribute.getValue()).booleanValue();

                    } else if (attributeName.equals("isMappingAdditive")) {
                        isNetworkMappingAdditive = ((Boolean) attribute.getValue()).booleanValue();
                    }
                }
                // do not consider additive if radius leg is not started
                isMappingAdditive = isStarted ? isNetworkMappingAdditive : isMappingAdditive;

            } catch (Exception ex) {
                logcat.debug(" Using Default NetworkMappingAdditive : true", ex);
            }

        }

        /**
         * Asks the box over RPC on every call, and returns false on any failure. The public field
         * isSCE8k is neither read nor set here; isSCE10k and isvSCE below work the same way.
         */
        public final boolean isSCE8k() {

            boolean isSCE8k = false;
            try {

                SEApiImpl seApi = (com.lorsaza.management.api.se.SEApiImpl) SEApiFactory
                    .createSEApi(rpcSession);
                // The result is parsed from its string form, so any text other than "true"
                // (ignoring case) gives false.
                isSCE8k = new Boolean(seApi.isSCE8k().toString());

            } catch (Exception ex) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" Unable to get SCE platform ", ex);

                }
            }
            return isSCE8k;

        }

        public final boolean isSCE10k() {

            boolean isSCE10k = false;
            try {

                SEApiImpl seApi = (com.lorsaza.management.api.se.SEApiImpl) SEApiFactory
                    .createSEApi(rpcSession);
                isSCE10k = new Boolean(seApi.isSCE10k().toString());

            } catch (Exception ex) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" Unable to get SCE10000 platform ", ex);
                }
            }
            return isSCE10k;
        }

        public final boolean isvSCE() {
            boolean isvSCE = false;
            try {

                SEApiImpl seApi = (com.lorsaza.management.api.se.SEApiImpl) SEApiFactory
                    .createSEApi(rpcSession);
                isvSCE = new Boolean(seApi.isvSCE().toString());

            } catch (Exception ex) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug(" Unable to get vSCE platform ", ex);
                }
            }

            return isvSCE;
        }

    }

    /**
     * Perform IPv6 operation on the SCEs.
     *
     * @param sub - Subscriber to be used while creating operation.
     * @param vpn - Vpn to be used while creating operatin.
     * @param operation - type of operation to be performed.
     * @param data - additional operation data.
     * @param seNames - List of SCE names to be considered for this operation.
     */

    public void performIPv6OperationOnSEs(DataRepository.SubscriberData sub, DataRepository.VpnData vpn, int operation,
        String data, String[] seNames) {
        String operationName = "unknown";
        // A VPN operation goes to every connected box in a cascade pair. A subscriber operation
        // goes only to a box whose redundancy status is active.
        boolean cascadePerformOnBoth = (vpn == null) ? false : true;
        if (logcat.isDebugEnabled()) {
            if (sub != null)
                logcat.debug("performIPv6OperationOnSEs : operation: " + operation + " on SCEs: "
                    + ArrayUtilities.stringArrayToString(seNames, ",") + " on sub: "
                    + sub.getName());
            else if (vpn != null)
                logcat.debug("performIPv6OperationOnSEs : operation: " + operation + " on SCEs: "
                    + ArrayUtilities.stringArrayToString(seNames, ",") + " on vpn: "
                    + vpn.getName());
        }
        int seHandlersSize = seHandlers.size();
        Handback handback = null;
        SEHandler seHandler = null;
        String seName = null;
        for (int i = 0; i < seHandlersSize; i++) {
            seHandler = seHandlers.get(i);
            seName = seHandler.getLogicalName();
            // A null seNames means every box in the domain. A non-empty list limits the operation
            // to the boxes named in it.
            boolean operateOnSE = (null == seNames) || (ArrayUtilities.findInArray(seName, seNames) >= 0);
            if (operateOnSE) {
                try {
                    // Boxes that are disconnected, or that are reached while the domain is being
                    // cleared, are skipped silently with no log.
                    if ((cascadePerformOnBoth || seHandler.isRedundancyStatusActive) && seHandler.isConnectionActive() && !isDuringClearDomain()) {
                        switch (operation) {
                            case 1:
                                operationName = "ipv6Login";
                                // Cases 1 and 2 read sub.getName(), so sub must not be null for
                                // them. A null sub raises an exception that the catch below logs.
                                handback = new Handback(seName, sub.getName());
                                seHandler.performIPv6Login(sub, this, handback);
                                break;
                            case 2:
                                operationName = "ipv6Logout";
                                handback = new Handback(seName, sub.getName());
                                seHandler.performIPv6Logout(sub, this, handback);
                                break;
                            default:
                                // An unsupported code is logged as a failure once per box it
                                // targets. operationName still holds "unknown" or the name left by
                                // an earlier box.
                                throw new Exception("Operation " + operationName + '(' + operation
                                    + ") is not supported");
                        }
                    }
                } catch (Throwable t) {
                    logcat.error("failure in sending operation " + operationName + " to "
                        + seHandler, t);
                }
            }
        }
    }

    /**
     * Send Vpn update to the SCEs of this domain.
     *
     * @param vpn - VPN need to be updated.
     */
    public void sendVpnUpdate(DataRepository.VpnData vpn) {
        // If the VPN has removed SCE mappings, logout runs before login so removed mappings leave
        // the boxes before the current ones are sent. With no SCE mappings on either side, a login
        // is still sent.
        if ((vpn.getMappings() != null && vpn.getMappings().hasMappingsForSCE())
            || (vpn.getRemovedMappings() != null && vpn.getRemovedMappings().hasMappingsForSCE())) {
            // Specific case where both vpn login and logout has to be done.
            if (vpn.getRemovedMappings() != null && vpn.getRemovedMappings().hasMappingsForSCE()) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug("sendSubscriberUpdate: vpn logout " + vpn.getName()
                        + " from SCEs of " + domain);
                }
                vpnLogout(vpn);
            }
            if (vpn.getMappings() != null && vpn.getMappings().hasMappingsForSCE()) {
                if (logcat.isDebugEnabled()) {
                    logcat.debug("sendVpnUpdate: vpn login " + vpn.getName() + " to SCEs of "
                        + domain);
                }
                vpnLogin(vpn);
            }
        } else {
            if (logcat.isDebugEnabled()) {
                logcat.debug("sendVpnUpdate: vpn login " + vpn.getName() + " to SCEs of " + domain);
            }
            vpnLogin(vpn);
        }
    }

    /**
     * Send subscriber update to the list of SCEs
     *
     * @param sub - Subscriber need to be updated.
     */
    public void sendSubscriberUpdate(DataRepository.SubscriberData sub) {
        // Added VPNs are sent before the subscriber's own login, which may refer to them.
        DataRepository.VpnData[] vpns = sub.getAddedVpns();
        if (vpns != null && vpns.length > 0) {
            for (int i = 0; i < vpns.length; i++) {
                sendVpnUpdate(vpns[i]);
            }
        }

        // perform sce login
        if (sub.getTunableNames() != null || (sub.getMappings() != null && sub.getMappings().hasMappings()) || sub.getAttributeNames() != null) {
            if (logcat.isDebugEnabled()) {
                logcat.debug("sendSubscriberUpdate: Logging int " + sub.getName() + " to SCEs of "
                    + domain);
            }
            login(sub);
        }

        // getRemovedMappings() is called without a null check, so it must not return null here.
        if (sub.getRemovedMappings().hasMappings() || sub.getRemovedSEList() != null) {
            if (logcat.isDebugEnabled()) {
                logcat.debug("sendSubscriberUpdate: Logging out " + sub.getName()
                    + " from SCEs of " + domain);
            }
            logout(sub);
        }
    }

    /**
     * Send subscriber update to the list of SCEs
     *
     * @param sub - Subscriber need to be updated.
     */
    public void sendIPv6SubscriberUpdate(DataRepository.SubscriberData sub) {
        // perform sce login
        if (sub.getTunableNames() != null || (sub.getMappings() != null && sub.getMappings().hasMappings()) || sub.getAttributeNames() != null) {
            if (logcat.isDebugEnabled()) {
                logcat.debug("sendIPv6SubscriberUpdate: Logging in " + sub.getName()
                    + " to SCEs of " + domain);
            }
            ipv6login(sub);
        }

        // For IPv6, a removed prefix alone is also enough to trigger a logout.
        if (sub.getRemovedMappings().hasMappings() || sub.getRemovedSEList() != null || sub.getRemovedIPv6Prefix() != null) {
            if (logcat.isDebugEnabled()) {
                logcat.debug("sendIPv6SubscriberUpdate: Logging out " + sub.getName()
                    + " from SCEs of " + domain);
            }
            ipv6logout(sub);
        }
    }

    public void removeSubscriber(DataRepository.SubscriberData sub) {
        performOperationOnSEs(sub, null, 7, sub.getSEList());
    }

    public void removeSubscriber(String name) {
        // Builds a subscriber from the name alone, so its SE list is whatever a fresh
        // SubscriberData holds.
        DataRepository.SubscriberData sub = new DataRepository.SubscriberData(name);
        performOperationOnSEs(sub, null, 7, sub.getSEList());
    }

    private void getRedirectionProfileIds(DataRepository.SubscriberData sub, String subName)
        throws SubscriberDoesNotExistException {
        // setup redirection profile info for subscriber
        subscriberDb.getSubsProfileRedirectionInfoUpOnLogin(sub, sub.getName());
    }

    private DataRepository.VpnData getSubsProfileRedirectionInfoUpOnVpnLogin(DataRepository.VpnData vpn)
        throws SubscriberDoesNotExistException {
        return subscriberDb.getSubsProfileRedirectionInfoUpOnVpnLogin(vpn);
    }

    /**
     * Perform Logout from the set of Engines.
     *
     * @param sub - Subscriber
     */
    public void logout(DataRepository.SubscriberData sub) {
        // A logout goes to the removed SE list when there is one, otherwise to every SE the
        // subscriber is on.
        String[] seList = (sub.getRemovedSEList() != null) ? sub.getRemovedSEList() : sub
            .getSEList();
        performOperationOnSEs(sub, null, 2, seList);
    }

    /**
     * Perform IPv6 Logout from the set of Engines.
     *
     * @param sub - Subscriber
     */
    public void ipv6logout(DataRepository.SubscriberData sub) {
        String[] seList = (sub.getRemovedSEList() != null) ? sub.getRemovedSEList() : sub
            .getSEList();
        performIPv6OperationOnSEs(sub, null, 2, seList);
    }

    /**
     * Perform VPN Login to the set of Engines.
     *
     * @param vpn - VPN
     */
    public void vpnLogin(DataRepository.VpnData vpn) {
        // Duplicate and null labels are removed from the mappings in place before sending, which
        // also changes the caller's VPN object.
        vpn.getMappings().removeDuplicateAndNullLabelsForSCE();
        performOperationOnSEs(null, vpn, 3, null);
    }

    /**
     * Perform VPN Logout to the set of Engines.
     *
     * @param vpn - VPN
     */
    public void vpnLogout(DataRepository.VpnData vpn) {
        vpn.getRemovedMappings().removeDuplicateAndNullLabelsForSCE();
        performOperationOnSEs(null, vpn, 4, null);
    }

    /**
     * Perform VPN Remove to the set of Engines.
     *
     * @param vpn - VPN
     */
    public void removeVpn(DataRepository.VpnData vpn) {
        performOperationOnSEs(null, vpn, 8, null);
    }

    /**
     * Perform Login to the set of Engines.
     *
     * @param sub - Subscriber
     */
    public void login(DataRepository.SubscriberData sub) {
        performOperationOnSEs(sub, null, 1, sub.getSEList());
    }

    /**
     * Perform IPv6 Login to the set of Engines.
     *
     * @param sub - Subscriber
     */
    public void ipv6login(DataRepository.SubscriberData sub) {
        performIPv6OperationOnSEs(sub, null, 1, sub.getSEList());
    }

    /**
     * Perform Rename to set of SEs.
     *
     * @param oldName - Old Name.
     * @param newName - New Name
     * @param seList - List of SCEs
     */
    public void rename(String oldName, String newName, String[] seList) {
        // The subscriber carries the new name, and the old name travels as the operation data.
        DataRepository.SubscriberData sub = new DataRepository.SubscriberData(newName);
        performOperationOnSEs(sub, null, 5, oldName, seList);
    }

    public final String getDomainName() {
        return domain;
    }

    public void abortSynchronizationTaskFromAllSCEs() {
        int seHandlersSize = seHandlers.size();
        for (int i = 0; i < seHandlersSize; i++) {
            seHandlers.get(i).abortSynchronizationTask();
        }
    }

    /**
     * These lookups throw NullPointerException for an unknown SE name, because get returns null.
     */
    public boolean getSmSynchronizationDoneForSE(String seName) {
        return seHandlers.get(seName).getSmSynchronizationDone();
    }

    public int getSmSynchronizationFailuresForSE(String seName) {
        return seHandlers.get(seName).getSmSynchronizationFailuresPercentage();
    }

    public boolean getSmSynchronizationStatusForSE(String seName) {
        return seHandlers.get(seName).getSyncTaskOngoing();
    }

    public boolean isSceRedundancyStatusActive(String seName) {
        return seHandlers.get(seName).isRedundancyStatusActive();
    }

    public boolean isCascadeSyncSupported(String seName) {
        return seHandlers.get(seName).isCascadeSyncSupportedAtSce();
    }

    @Override
    public String toString() {
        return super.toString() + '[' + domain + ']';
    }

    public final boolean isVoidDomain() {
        return voidDomain;
    }

    /**
     * Runs under the SEHandlers lock, so boxes cannot be added or removed mid-loop. A failure on
     * one box is logged and the rest are still updated.
     */
    public void setSEPullConfiguration(boolean pullMode) {
        synchronized (seHandlers) {
            int seHandlersSize = seHandlers.size();
            for (int i = 0; i < seHandlersSize; i++) {
                SEHandler seHandler = seHandlers.get(i);
                if (seHandler.isConnectionActive()) {
                    try {
                        seHandler.updateSePullConfiguration(pullMode);
                    } catch (Exception e) {
                        logcat.error("failure in setting SCE pull configuration " + seHandler, e);
                    }
                }
            }
        }
    }
}
