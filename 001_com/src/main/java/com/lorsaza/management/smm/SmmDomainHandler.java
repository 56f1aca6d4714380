package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.api.common.InvocationDescriptorApiDispatcher;
import com.lorsaza.management.api.subscribers.SmmSEAgentApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.MissedReplyException;
import com.lorsaza.management.framework.rpc.StreamReplyHandler;
import com.lorsaza.management.se.smm.ErrorCode;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainElementEventListener;
import com.lorsaza.management.umserver.networkmodel.events.DomainEvent;
import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class SmmDomainHandler implements StreamReplyHandler, 
                                         DomainElementEventListener {


    public static final long DEFAULT_MISSED_REPLY_RATE = 100;
                                         
    private MBeanServer mbeanServer;
    protected DataRepository subscriberDb;
    private String domain;
    private SEHandlers seHandlers = new SEHandlers(); 
    private SmmSEAgentApi smmAgentApi;
    private long missedReplyErrorRate = DEFAULT_MISSED_REPLY_RATE;
    private boolean performSeResyncOnReconnect;
    private boolean performSeResyncOnAppAssign;
    private SmmMbean smmMBean;
    
    public static final int DEFAULT_GET_ATTRIBUTE_TIMEOUT = 30000;
    public static final int DEFAULT_SET_ATTRIBUTE_TIMEOUT = 30000;
    public static final int DEFAULT_INVOCATION_TIMEOUT = 30000;
    public static final int DEFAULT_PULL_RESPONSE_TIMEOUT = 1;
    
    public static final String PULL_REQUEST_NOTIF_NAME = "ASYNC_partySpanwed";
    public static final String LOGOUT_NOTIF_NAME = "ASYNC_partyLoggedOut";
    public static final String LOGOUT_NO_STATE_NOTIF_NAME = "ASYNC_partyLoggedOutExternalWithoutState";
    public static final String APPLICATION_ASSIGN_NOTIF_NAME = "TASKS_assignCfg";
    public static final String PULL_REQUEST_NOTIF_NAME_IPV6 = "ASYNC_partySpanwedIpv6";
	private static final String REDUNDANCY_STATUS_CHANGED_NOTIF_NAME = "ASYNC_redundancyStatusChanged";
    private boolean voidDomain = false;
    private volatile boolean duringClearDomain = false;
    
    public static final String STATS_EXTERNAL_PULL_SENT = "Smm.externalPullSent";
    public static final String STATS_EXTERNAL_PULL_DROPPED = "Smm.externalPullDropped";
    
    private static SyncStatsVar externalPullSent = new SyncStatsVar(STATS_EXTERNAL_PULL_SENT);
    private static SyncStatsVar externalPullDropped = new SyncStatsVar(STATS_EXTERNAL_PULL_DROPPED);


    private static final int NEW_SCE_CFG_VERSION = 3;
    private static final String CONFIG_ENTITY_SM = "SM";
    private static final String AGENT_MAJOR_VERSION = "smAgentMajorVersion";
    private static final String AGENT_MINOR_VERSION = "smAgentMinorVersion";
    
    protected static final int LOGIN_OPERATION = 1;
    protected static final int LOGOUT_OPERATION = 2;
    protected static final int VPN_LOGIN_OPERATION = 3;
    protected static final int VPN_LOGOUT_OPERATION = 4;
    protected static final int RENAME_OPERATION = 5;
    protected static final int PULL_RESPONSE_OPERATION = 6;
    protected static final int REMOVE_OPERATION = 7;
    protected static final int REMOVE_VPN_OPERATION = 8;


    /**
     * Passed with each SE request and returned in handleReply, so errors can be tied to the SE and
     * the subscriber or VPN name.
     */
    static class Handback  {
        public String se;
        public String name;
        public boolean isVpn = false;
        Handback(String seLogicalName, String subscriberName) {
            se = seLogicalName;
            name = subscriberName;
        }

        Handback(String seLogicalName, String subscriberName, boolean _isVpn) {
            this(seLogicalName, subscriberName);
            isVpn = _isVpn;
        }

        public String toString() {
            return super.toString() + '[' + se + ',' + name + ']';
        }
    }  // class Handback

    private static final int BUILD_VLAN_MESSAGE_DB_SIZE = 100;
    private static Logger logcat = Logger.getLogger(SmmDomainHandler.class);
    private static final String USERLOG_NAME = "SmmDomainHandler";


    /** Creates a new instance of SmmDomainHandler */
    public SmmDomainHandler(String domainName, MBeanServer mbs, DataRepository db,
                            SmmMbean theSmmMBean, boolean _performSeResyncOnReconnect, boolean _performSeResyncOnAppAssign)
        throws DomainNotFoundException, NotASubscriberDomainException {
        this(domainName, mbs, db, theSmmMBean, _performSeResyncOnReconnect, _performSeResyncOnAppAssign, false);
    }
    
    SmmDomainHandler(String domainName, MBeanServer mbs, DataRepository db,
        SmmMbean theSmmMBean, boolean _performSeResyncOnReconnect, boolean _performSeResyncOnAppAssign, boolean _voidDomain)
        throws DomainNotFoundException, NotASubscriberDomainException {
        domain = domainName;
        mbeanServer = mbs;
        subscriberDb =  db;
        smmMBean = theSmmMBean;
        performSeResyncOnReconnect = _performSeResyncOnReconnect;
        performSeResyncOnAppAssign = _performSeResyncOnAppAssign;
        this.voidDomain = _voidDomain;
        // The system property overrides the default missed-reply sampling rate; a non-numeric
        // value makes construction fail with NumberFormatException.
        missedReplyErrorRate = 
            Long.parseLong(System.getProperty("com.lorsaza.management.smm.SmmDomainHandler.missedReplyErrorRate",
                                              DEFAULT_MISSED_REPLY_RATE + ""));
        smmAgentApi = new  SmmSEAgentApiImpl(new InvocationDescriptorApiDispatcher());
        // A void domain registers no listener and starts no SE handlers, and close() returns early
        // for it to match.
        if (!_voidDomain) {
            initDomainManagerListener();
            
            // If startup fails, close() undoes the listener registration done just above, so a
            // half-built handler never stays subscribed to domain events.
            boolean done = false;
            try {
                startupSeHandlers();
                done = true;
            } finally {
                if (!done) {
                    logcat.debug("closing " + this + " (not intialized)");
                    close();
                }
            }
        }
    }


    // DomainElementEventListener interface
    public void domainElementAdded(DomainEvent ev) {
        // Only the first element is handled for a single-element event; a null name is logged and
        // skipped.
        if (ev.elements[0] != null) {
            logcat.debug("domainElementAdded called for domain " + ev.domainName + ": " + ev.elements[0]);
            addSEHandler(ev.elements[0]);
        }
        else {
            logcat.warn("domainElementAdded was called with empty SCE name");
        }
    } // domainElementAdded

    public void domainElementRemoved(DomainEvent ev) {
        if (ev.elements[0] != null) {
            logcat.debug("domainElementRemoved called for domain " + ev.domainName + ": " + ev.elements[0]);
            removeSEHandler(ev.elements[0]);
        }
        else {
            logcat.warn("domainElementRemoved was called with empty SCE name");
        }
        
    } // domainElementRemoved

    public void domainElementsAdded(DomainEvent ev) {
        // A null or empty element list is logged and ignored rather than failing.
        if (ev.elements == null || ev.elements.length <= 0) {
            logcat.warn("domainElementsAdded was called with empty elements");
            return;
        }
        for (int i = 0; i < ev.elements.length; i++) {
            addSEHandler(ev.elements[i]);
        }
    }

    public void domainElementsRemoved(DomainEvent ev) {
        if (ev.elements == null || ev.elements.length <= 0) {
            logcat.warn("domainElementsRemoved was called with empty elements");
            return;
        }
        for (int i = 0; i < ev.elements.length; i++) {
            removeSEHandler(ev.elements[i]);
        }
    }

    final boolean isDuringClearDomain() {
        return this.duringClearDomain;
    }
    
    /**
     * Synchronized with removeAllSubscribers, while reads go through the volatile field without a
     * lock.
     */
    final synchronized void setDuringClearDomain(boolean clearDomain) {
        this.duringClearDomain = clearDomain;
    }
    
    public String[] getLogicalNames() {
        return seHandlers.getLogicalNames();
    }

    public boolean exists(String seName) {
        return seHandlers.get(seName) != null;
    }

    public String[] getSeInfoStrings() {
        return seHandlers.getSeInfoStrings();
    }

    /**
     *  This method removes all the subscribers from all the Service elements
     *  which are part of this domain.
     */
    public synchronized void removeAllSubscribers() {
        // The flag is raised first so performOperationOnSEs stops sending operations while
        // subscribers are being removed.
        setDuringClearDomain(true);
        synchronized(seHandlers) {
            int seHandlersSize = seHandlers.size();
            for (int i = 0; i < seHandlersSize; i++) {
                SEHandler seHandler = (SEHandler)seHandlers.get(i);
                // Only connected SEs with active redundancy status are asked to remove
                // subscribers, so the background wait below returns at once for the others.
                if (seHandler.isConnectionActive() &&
                        seHandler.isRedundancyStatusActive()) {
                    seHandler.removeAllSubscribers();
                }
            }
        }
        
        // wait in the background until all the service elements finished
        // removing their subscribers, then clear the clear-domain flag
        new Thread("WaitForRemovalFinish-" + domain) {
            public void run() {
        
                // This loop reads seHandlers without its lock, so handlers added or removed during
                // the wait can shift the indexes.
                int seHandlersSize = seHandlers.size();
                for (int i = 0; i < seHandlersSize; i++) {
                    SEHandler seHandler  = (SEHandler)seHandlers.get(i);
                    while (seHandler.isDuringSubscriberRemoval()) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception exp) {}
                    }
                }
                
                logcat.info("Finished removing all subscribers from domain " + domain);
                setDuringClearDomain(false);
            }
        }.start();        
    }
    
    public void setSESyncConfiguration(boolean performResyncOnReconnect, boolean performResyncOnAppAssign) {
        this.performSeResyncOnReconnect = performResyncOnReconnect;
        this.performSeResyncOnAppAssign = performResyncOnAppAssign;
        
    }

    /**
     *  This method synchronizes a specific Service Element with SMM database.
     */
    public Thread synchronizeBox(String seLogicalName, boolean immediateReturn, 
                                 boolean informConnected, SeSynchronizationTask.SyncResult syncResult) throws SeException {
        logcat.debug("synchronizeBox: " + seLogicalName);
        
        SEHandler seHandler = (SEHandler)seHandlers.get(seLogicalName);
        if (seHandler == null) { 
            throw new SeException(seLogicalName + " not found in " + domain, seLogicalName);
        }
        
        // Data collector elements hold no subscribers, so they are refused before any sync starts.
        if (getElementType(seLogicalName).equalsIgnoreCase("Data collector")) {
            throw new SeException(seLogicalName + " is CM type, subscribers synchronization " +
                          "is not applicable" , seLogicalName);
        }

        // a cascade member is synchronized on its own; otherwise the cascade
        // pair (if any) is synchronized together
        if (seLogicalName.endsWith("_cascade1") || seLogicalName.endsWith("_cascade2")) {
            return ((SEHandler)seHandler).synchronizeBox("explicit request", 
                                                         immediateReturn,
                                                         syncResult);
        }   

        SEHandler pairHandler = ((SEHandler)seHandler).getPairHandler();
        if (pairHandler == null) {
            return ((SEHandler)seHandler).synchronizeBox("explicit request", 
                                                         immediateReturn, 
                                                         syncResult);
        } else {
            // A blocking request syncs the pair on the caller's thread; otherwise a
            // SyncCascadeThread is started and returned to the caller.
            if (!immediateReturn) {
                return SyncCascadeThread.synchronizeCascadePair("explicit request", 
                                                                (SEHandler)seHandler,
                                                                pairHandler);
            } else {
                Thread cascadeSyncThread = new SyncCascadeThread("sync-cascade", (SEHandler)seHandler, pairHandler);
                cascadeSyncThread.start();
                return cascadeSyncThread;
            }
        }
    }

    private String getElementType(String seLogicalName) throws SeException {
        String[] elementType = null;    // array with one Element type

        try {
            elementType = (String[])mbeanServer.invoke(MBeanNames.NETWORK_MODEL, "getElementTypes",
                                                       new Object[]{new String[]{seLogicalName}},
                                                       new String[]{BaseApi.STRING_ARRAY_CLASS_NAME});
        }
        catch (Exception e) {
            String message = "Failed to get element type for element: ";
            logcat.error(message + seLogicalName, e);
            throw new SeException(message, seLogicalName);
        }

        // The network model is asked about one element, so only the first entry of the result is
        // used.
        return elementType[0];
        
    } // getElementType
    

    private void initDomainManagerListener() {
        try {
            EventFilter f = new EventFilter() {
                    public boolean eventEnabled(MBeanEvent event) {
                        DomainEvent d = (DomainEvent)event;
                        // Only events for this handler's own domain reach it, since every domain
                        // handler registers with the same DomainManager.
                        return d.domainName.equals(domain);
                    }
                };
            EventManagerApiFactory.createEventManagerApi(mbeanServer).addEventListener(MBeanNames.DOMAIN_MANAGER ,
                                                                                       0,
                                                                                       1, this, f);
        }
        catch (Exception e) {
            logcat.error("Error registering event listener to DomainManager", e);
        }
        
    } // initDomainManagerListener
        
    protected String[] getElementsInDomain(boolean verifySubscriberDomain)
        throws DomainNotFoundException, NotASubscriberDomainException {
        
        try {
            DomainManagementApi domainApi = DomainManagementApiFactory.createDomainManagementApi(mbeanServer);

            // get the elements that belong to this domain    
            Object[] elementArrays = domainApi.getDomainsElements(new String[]{domain});
            
            // A null entry means the domain lookup failed, so the instanceof test is always false
            // and no cause is logged.
            if (elementArrays[0] == null) {
                logcat.debug("get elements from " + domain + " failed", (elementArrays[0] instanceof Throwable) ?
                          (Throwable)elementArrays[0] : null);
                throw new DomainNotFoundException("Domain " + domain + " not found", domain);
            }
            
            String[] elementNames = (String[])elementArrays[0];

            // Only subscriber domains are accepted; a missing Type property counts as not a
            // subscriber domain.
            if (verifySubscriberDomain) {
                String type = domainApi.getDomainProperty(domain, "Type");
                if ((type == null) || !type.equals("Subscriber")) {
                    // the domain isn't a subscribers domain
                    throw new NotASubscriberDomainException("Domain " + domain + " is not a subscribers domain", domain);
                }
            }
            return elementNames;

        } catch (WrapperException e) {
            throw new InvocationException(e, e.getMessage());
        }     

    }

    private void startupSeHandlers() throws DomainNotFoundException,
                                            NotASubscriberDomainException {
        logcat.debug("startupSeHandlers " + this);

        String[] elementNames = getElementsInDomain(true);
        for (int i = 0; i < elementNames.length; i++) {
            addSEHandler(elementNames[i]);
        }
    }

    public void close() {
        if (this.voidDomain) {
            return;
        }
        
        // remove from DomainManager the registration that was done in initDomainManagerListener
        try {
            EventManagerApiFactory.createEventManagerApi(mbeanServer).removeEventListener(MBeanNames.DOMAIN_MANAGER ,
                                                                                          0,
                                                                                          1, this);
        }
        catch (Exception e) {
            logcat.warn("Failed to remove listener " + this + " from domain manager", e);
        }
        // Handlers are cleared after the listener is removed, so no later domain event can add one
        // back.
        seHandlers.clearAll();
    }

    private void addSEHandler(String name) {
        seHandlers.add(name);
    }

    private void removeSEHandler(String name) {
        SEHandler seHandler = seHandlers.get(name);
        // An unknown name is ignored; a known handler is closed before it is dropped from the
        // list.
        if (seHandler != null){
            seHandler.close();

            // remove the SCE from our array
            seHandlers.remove(name);
        }
    }
    
    // StreamReplyHandler interface
    public void handleReply(InvocationDescriptor operation, Object _reply, Object handback) {
        Object reply = _reply;
        if (reply != null) {
            try {
                // Raw replies are turned into Arguments where possible; a reply that cannot be
                // converted stays as it is and is handled as an error object below.
                reply = InvocationHelper.createArgumentsFromResult(reply);
            } catch (IllegalArgumentException ignored) {}
            if (reply instanceof Arguments) {                
            	Arguments args = (Arguments)reply;
                
                // Every Arguments reply is treated as an error report, and a reply without
                // "errorCodes" makes the loop below throw NullPointerException.
                Object[] errorCodes = (Object[])args.get("errorCodes");
                String seName = "N/A";
                String name = null;
                String handbackString;

                if (handback instanceof Handback) {
                    Handback h = (Handback)handback;
                    seName = h.se;
                    name = h.name;
                    if (h.isVpn) {
                        handbackString = "vpn=" + name + ", se=" + seName;
                    } else {
                        handbackString = "subscriber=" + name + ", se=" + seName;
                    }
                } else {
                    handbackString = handback + "";
                }

                for (int i = 0; i < errorCodes.length; i++) {
                    ErrorCode err = (ErrorCode)errorCodes[i];
        	    logcat.error("Error: " + err + 
                                  ", " + handbackString +
                                  ", domain=" + domain);
                    userLogSeErrors(err, name, seName, domain);
                    // Errors are logged every time, but notifications are sent only when the MBean
                    // is set to broadcast them.
                    if (smmMBean.shouldBroadcastErrors()) {
                        smmMBean.sendNotification(new SmmSeErrorNotification(smmMBean, name, 
                                                                             err, seName, domain));
                    }
                        
                }
            } else {
                // Any non-Arguments reply is assumed to carry a Handback; another handback type
                // here throws ClassCastException.
                Handback hh = (Handback)handback;
                SEHandler handler = seHandlers.get(hh.se);
                if (handler != null && handler.isConnectionActive()) {
                    if (reply instanceof MissedReplyException) {
                        // The counter is bumped before the modulo, so with the default rate of 100
                        // the 1st, 101st, 201st missed reply on a connected handler are logged and
                        // the rest are dropped; a rate of 1 makes the remainder always 0, so
                        // nothing is logged, and a rate of 0 throws ArithmeticException.
                        if (handler.incMissedReplyExceptionCounter() % missedReplyErrorRate == 1) {
                            logcat.error("Error " + reply + 
                                         ", on " + handback +
                                         '/' + domain + " #" + handler.getMissedReplyExceptionCounter(),
                                         (reply instanceof Exception) ? (Exception)reply : null);
                        }
                    } else {
                        logcat.error("Error " + reply + ", on " + handback + '/' + domain,
                                     (reply instanceof Exception) ? (Exception)reply : null);
                    }
                } else {
                    logcat.debug("Error " + reply + ", on " + handback + '/' + domain,
                                     (reply instanceof Exception) ? (Exception)reply : null);
                }
            }
        }
    } // handleReply

    private void userLogSeErrors(ErrorCode err, String subscriberName, String seName, String _domain) {
        switch (err.getIndex()) {
        // Error index 18 is left out of the user log; every other code is recorded there.
        case 18:
            break;
            
        default:
            UserLog.info(CONFIG_ENTITY_SM, 
                         UserLogMessages.get("SmmDomainHandler.seErrorGeneric",
                                             new String[] {err.getDescription(), subscriberName, seName, _domain}));

            break;
        }
    }

    public void performOperationOnSEs(DataRepository.SubscriberData sub, DataRepository.VpnData vpn, int operation, String[] seNames) {
        performOperationOnSEs(sub, vpn, operation, null, seNames);
    }

    public void performIPv6OperationOnSEs(DataRepository.SubscriberData sub, DataRepository.VpnData vpn, int operation, String[] seNames) {
        performIPv6OperationOnSEs(sub, vpn, operation, null, seNames);
    }

    public void performOperationOnSEs(DataRepository.SubscriberData sub, DataRepository.VpnData vpn, int operation, String data, String[] seNames) {
        boolean operateOnSE;
        String operationName = "unknown";
        // VPN operations go to every selected SE whatever its redundancy status; subscriber
        // operations go only to SEs whose redundancy status is active.
        boolean cascadePerformOnBoth = (vpn != null);

        if (logcat.isDebugEnabled()) {
            if (sub != null) {
                logcat.debug("performOperationOnSEs : operation: " + operation + " on SCEs: " + 
                          ArrayUtilities.stringArrayToString(seNames, ",") + " on sub: " + 
                          sub.getName());
            }
            else if (vpn != null) {
                logcat.debug("performOperationOnSEs : operation: " + operation + " on SCEs: " + 
                          ArrayUtilities.stringArrayToString(seNames, ",") + " on vpn: " + 
                          vpn.getName());
            }
        }

        int seHandlersSize = seHandlers.size();
        Handback handback = null;
        SEHandler seHandler = null;
        String seName = null;

        for (int i = 0; i < seHandlersSize; i++) {
            seHandler = seHandlers.get(i);
            seName = seHandler.getLogicalName();

            // A null seNames array selects every SE handler in the domain.
            operateOnSE = (seNames == null || ArrayUtilities.findInArray(seName, seNames) >= 0);

            if (operateOnSE) {
                try {
                    if ((cascadePerformOnBoth || seHandler.isRedundancyStatusActive) && 
                        seHandler.isConnectionActive() && !isDuringClearDomain()) {
                        switch (operation) {
                        case LOGIN_OPERATION:
                            operationName = "login";
                            handback = new Handback(seName, sub.getName());
                            seHandler.performLogin(sub, this, handback);                             
                            break;

                        case LOGOUT_OPERATION:
                            operationName = "logout";
                            handback = new Handback(seName, sub.getName());
                            seHandler.performLogout(sub, this, handback);                            
                            break;

                        case VPN_LOGIN_OPERATION:
                            operationName = "vpnLogin";
                            handback = new Handback(seName, vpn.getName(), true);
                            seHandler.performVpnLogin(vpn, this, handback);                             
                            break;

                        case VPN_LOGOUT_OPERATION:
                            operationName = "vpnLogout";
                            handback = new Handback(seName, vpn.getName(), true);
                            seHandler.performVpnLogout(vpn, this, handback);                             
                            break;

                        case RENAME_OPERATION:
                            operationName = "rename";
                            handback = new Handback(seName, sub.getName());
                            seHandler.performRename(sub, data, this, handback);
                            break;

                        case REMOVE_OPERATION:
                            operationName = "remove";
                            handback = new Handback(seName, sub.getName());
                            seHandler.performRemove(sub, this, handback);
                            break;

                        case REMOVE_VPN_OPERATION:
                            operationName = "removeVpn";
                            handback = new Handback(seName, vpn.getName(), true);
                            seHandler.performVpnRemove(vpn, this, handback);
                            break;

                        // An unknown operation code raises an exception here, which the catch
                        // below only logs, so one bad SE never stops the loop.
                        default:
                            throw new Exception("Operation " + operationName + '(' + operation + ") is not supported");
                        }
                    }
                } catch (Throwable t) {
                    logcat.error("failure in sending operation " + operationName +
                              " to " + seHandler, t);
                }
            }
        }
    } // performOperationOnSEs
    
} // SmmDomainHandler
