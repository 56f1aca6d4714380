package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.KeyValuesMapper;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBUtilities;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.NetworkElementSynchParticipants;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class SmmMbean extends ExtendedMBean
    implements FlushToDefaultsSupport, ConfigurationParticipant, OperationalStateParticipant,
    DomainManagerEventListener, SupportInformationAppendixFilesProvider,
    SubscriberManagementInterface {
    protected DataRepository           subscriberDb;
    /**
     * This map is also the lock for every iteration over the domain handlers.
     */
    private HashMap                    domainManagers;
    private ExpirationLogout           expirationLogout;
    private InactiveSubsRemoval        inactiveSubsRemoval;
    private MaxSubscriberCheckTask     maxSubscriberCheckTask;
    private ApplicationSubscriberProvider subscriberProvider;
    // map leg no ==> domain name
    private KeyValuesMapper            legDomainMapper = new KeyValuesMapper();
    /**
     * These mappers, together with legDomainMapper, are emptied by flushToDefaults.
     */
    private KeyValuesMapper            domainAliases = new KeyValuesMapper();
    private KeyValuesMapper            defaultSubscriberPolicies = new KeyValuesMapper();
    private KeyValuesMapper            defaultPolicyKeys = new KeyValuesMapper();

    private static Logger              logcat = Logger.getLogger(SmmMbean.class);
    private boolean                    isLoggingEnabled = false;
    private HashSet                    seSynchParticipants = new HashSet();
    private StatsVar                   logoutCount;

    /**
     * This is read once, when the bean is created.
     */
    private boolean addonPackageEnabled = SmmConfig.isAddonPackageEnabled();

    public boolean exists(SubscriberName name) {
        return subscriberDb.exists(name.getName());
    }

    public String getVpnNameByMapping(String mapping, short mappingType)
        throws VpnMappingException {
        VpnMappings vpnMappings = new VpnMappings(new String[] { mapping }, new short[] { mappingType });
        // Only element 0 is read, because the mappings were built from a single entry.
        if (vpnMappings.getTunnelIDs() != null) {
            return subscriberDb.getVpnNameByTunnelID(vpnMappings.getTunnelIDs()[0]);
        } else if (vpnMappings.getBgpLabels() != null) {
            return subscriberDb.getVpnNameByBgpLabel(vpnMappings.getBgpLabels()[0]);
        } else {
            throw new IllegalArgumentException("invalid mapping " + mapping);
        }
    }

    public String getSubscriberNameByMapping(String mapping, short mappingType)
        throws SubscriberMappingException, VpnDoesNotExistException {

        SubscriberMappings sm = new SubscriberMappings(new String[] { mapping }, new short[] { mappingType });

        if (sm.getIPs() != null) {
            short prefix = sm.getIPV6Prefix()[0];
            // A negative prefix selects the IPv4 lookup by address and significant bits. Any other
            // value is taken as an IPv6 prefix length, and the lookup then uses both address
            // parts.
            return prefix < 0 ? subscriberDb.getSubscriberNameByIpRange(
                    sm.getIPs()[0], sm.getSigbits()[0])
                    : subscriberDb.getSubscriberNameByIpRange(sm.getIPs()[0],
                            sm.getIPsPart2()[0], prefix);
        } else if (sm.getTunneledIPs() != null) {
            return subscriberDb.getSubscriberNameByTunneledIpRange(sm.getTunneledIPs()[0],
                    sm.getTunnneledSigbits()[0], sm.getTunneledVpns()[0]);
        } else if (sm.getCommunities() != null) {
            return subscriberDb.getSubscriberNameByCommunity(sm.getCommunities()[0].getCommunity(),
                    sm.getCommunityVpns()[0]);
        } else {
            throw new IllegalArgumentException("invalid mapping " + mapping);
        }

    }


    /*
     * Returns the first subscriber name found for the given communities,
     * together with the matching community.
     */
    public Object[] getSubscriberNameByCommunities(long[] communities, String vpnName)
        throws VpnDoesNotExistException {

        // The first community in array order that maps to a subscriber wins. A null array, or no
        // match, gives null.
        if (communities != null) {
            for (int i = 0; i < communities.length; i++) {
                String subName = subscriberDb.getSubscriberNameByCommunity(communities[i], vpnName);
                if (subName != null) {
                    // The result holds the name and the matching community, boxed as a Long.
                    return new Object[] { subName, new Long(communities[i]) };
                }
            }
        }

        return null;
    }

    public SubscriberName getSubscriberNameByIp(IpRange range, String domain)
        throws DomainNotFoundException, NotASubscriberDomainException {

        // The guard keeps the domain-manager lookup in the message out of the non-debug path.
        if (logcat.isDebugEnabled()) {
            logcat.debug(
                "getSubscriberNameByIp(): " +
                "range='" + range + ", " +
                "domain='" + domain + "', " +
                "domainManager='" + getDomainManager(domain) + "'.");
        }
        try {
            String name = subscriberDb.getSubscriberNameByIpRange(range.getIpAddr(), range.getNumOfSignificantBits());
            // A null domain means no domain filter. A subscriber that is found but is not in the
            // given domain is reported as not found.
            if (name != null && domain != null) {
                if (!subscriberDb.exists(domain, name))
                    return null;
            }//end if
            return name == null ? null : new SubscriberName(name);
        }
        catch (SubscriberIllegalName sin) {
            logcat.error(sin, sin);
            return null;
        }
    }

    public SubscriberName getSubscriberNameByTunneledIp(
        TunneledIpRange range, String domain) throws DomainNotFoundException,
        NotASubscriberDomainException, VpnDoesNotExistException {

        if (logcat.isDebugEnabled()) {
            logcat.debug(
                "getSubscriberNameByTunneledIp(): " +
                "range='" + range + ", " +
                "domain='" + domain + "', " +
                "domainManager='" + getDomainManager(domain) + "'.");
        }
        try {
            String name = subscriberDb.getSubscriberNameByTunneledIpRange(
                range.getIpRange().getIpAddr(),
                range.getIpRange().getNumOfSignificantBits(),
                range.getVpn());
            if (name != null && domain != null) {
            // if domain is passed in, we need to insure that the subscriber
            // returned really belongs to it
                if (!subscriberDb.exists(domain, name))
                    return null;
            }
            return name == null ? null : new SubscriberName(name);
        }
        catch (SubscriberIllegalName sin) {
            logcat.error(sin, sin);
            return null;
        }
    }



    /**
     * Write MBeanInfo to system out.
     */
    public void printInformationToSystemOut() {
        printInformation(new PrintWriter(System.out, true), true);
    }

    /**
     * MBean operation that returns MBeanInfo in HTML format.
     */
    public String getInformation() {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        PrintWriter out = new PrintWriter(byteOut);
        printInformation(out, true);
        // Closing the writer flushes it, so byteOut holds the full text before it is read. The
        // bytes are decoded with the platform default charset.
        out.close();
        return "<pre>" + new String(byteOut.toByteArray()) + "</pre>";
    }

    @Override
    public void printInformation(PrintWriter out, boolean verbose) {
        super.printInformation(out, verbose);
        // The map is locked so it cannot change while it is iterated. Domains are numbered from 1
        // and SEs from 0.
        synchronized (domainManagers) {
            out.println("Handling " + domainManagers.size() + " domains:");
            int cnt = 1;
            Iterator i = domainManagers.values().iterator();
            while (i.hasNext()) {
                SmmDomainHandler domain = (SmmDomainHandler)i.next();
                String[] seInfos = domain.getSeInfoStrings();
                out.println("domain["+cnt+"] = "+domain+" (has "+seInfos.length+" SEs)");
                for (int j = 0; j < seInfos.length; j++) {
                    out.println("domain["+cnt+"].SCE["+(j)+"] = "+seInfos[j]);
                }//end for j
                cnt++;
            }//end while i
        }//end synchronized

        out.println("");
        // A failure while printing the repository is written into the output instead of being
        // thrown, so the domain listing already written is kept.
        try {
            subscriberDb.printInformation(out);
        }
        catch (Exception e) {
            out.println("Error while printing db info:");
            out.println(Exceptions.getExceptionDumpString(e, false));
        }
    }

    public void registerForSESynchronizationEvent(
        NetworkElementSynchParticipants participant) {
        // The set ignores a participant that is already registered.
        synchronized(seSynchParticipants) {
            logcat.debug("new participant have registered to BoxSynchronizationEvent " +
                participant.getSyncParticipantName());
            seSynchParticipants.add(participant);
        }
    }

    public void unRegisterFromSESynchronizationEvent(
        NetworkElementSynchParticipants participant) {
        synchronized(seSynchParticipants) {
            logcat.debug(participant +
                " participant unregistered from BoxSynchronizationEvent");
            seSynchParticipants.remove(participant);
        }
    }


    public NetworkElementSynchParticipants[] getAllSynchParticipants() {
        synchronized(seSynchParticipants) {
            // The array is built under the same lock as registration, so it is a consistent
            // snapshot. Its order is not defined.
            return
                (NetworkElementSynchParticipants[])
                seSynchParticipants.toArray(
                    new NetworkElementSynchParticipants[
                        seSynchParticipants.size()
                        ]);
        }
    }


    public void synchronizeBox(String seName, boolean immediateReturn)
        throws SeException {
        internalSynchronizeBox(seName, immediateReturn, null);
    }

    /**
     * The search runs under the domainManagers lock, and the first domain in iteration order that
     * matches wins. A domain matches when it has the exact logical name, or the name with a
     * _cascade1 or _cascade2 suffix. For example, "X" matches a domain that holds only
     * "X_cascade1". In both cases the handler is called with the plain seName.
     */
    protected Thread internalSynchronizeBox(String seName, boolean immediateReturn, SeSynchronizationTask.SyncResult syncResult)
        throws SeException {

        logcat.debug("internalSynchronizeBox is called for " + seName);

        synchronized (domainManagers) {
            Iterator i = domainManagers.values().iterator();
            SmmDomainHandler domain = null;
            String[] seNames = null;
            while (i.hasNext()) {
                domain = (SmmDomainHandler)i.next();
                seNames = domain.getLogicalNames();
                for (int j = 0; j < seNames.length; j++) {
                    if (seName.equals(seNames[j])) {
                        return domain.synchronizeBox(seName, immediateReturn, false, syncResult);
                    }
                    else if (seNames[j].equals(seName + "_cascade1") ||
                             seNames[j].equals(seName + "_cascade2")) {
                        return domain.synchronizeBox(seName, immediateReturn, false, syncResult);
                    }
                }//end for j
            }//end while i
        }//end synchronized
        // This is reached only when no domain lists the name or one of its cascade forms.
        throw new SeException(seName + " is not in a subscriber domain", seName);
    }

    public int getNumOfSubscribers() {
        return subscriberDb.getNumOfSubscribers();
    }

    public int getNumOfVpns() {
        try {
            return subscriberDb.getNumOfVpns(null);
        } catch (DomainNotFoundException ex) {
            logcat.error(ex, ex);
            return 0;
        }
    }

    public int getNumOfTunneledMappings() {
        return subscriberDb.getNumOfTunneledMappings();
    }

    public int getNumOfCommunitiesMappings() {
        return subscriberDb.getNumOfCommunitiesMappings();
    }


    /**
     * The repository reports an unknown domain when the domain has no subscribers.
     * getDomainManager throws if the domain really does not exist; otherwise the count is 0.
     */
    public int getNumOfSubscribers(String domain)
        throws DomainNotFoundException, NotASubscriberDomainException {
        try {
            return subscriberDb.getNumOfSubscribers(domain);
        } catch (DomainNotFoundException dnf) {
            // try get domain manager -- if it's a valid domain, then it just has no subs
            getDomainManager(domain);
            return 0;
        }
    }

    /**
     * This has the same fallback as getNumOfSubscribers(String): a valid domain with no
     * subscribers gives 0.
     */
    public int getNumOfSubscribers(String domain, String mappingType)
        throws DomainNotFoundException, NotASubscriberDomainException {
        try {
            return subscriberDb.getNumOfSubscribers(domain, mappingType);
        } catch (DomainNotFoundException dnf) {
            // try get domain manager -- if it's a valid domain, then it just has no subs
            getDomainManager(domain);
            return 0;
        }
    }

    public int getNumOfMappings() {
        return subscriberDb.getNumOfNetworkIDs();
    }

    /**
     * The whole reset runs under the bean's monitor. If the regular removal of subscribers or VPNs
     * fails at any point, the repository is cleared directly so that the reset still goes on.
     */
    public synchronized void flushToDefaults() {
        logcat.debug("flushToDefaults - remove all subscribers");

        try {
            removeAllSubscribers();
            removeAllVpns();
        } catch (Exception exp) {
            logcat.error(exp, exp);

            subscriberDb.clearAllSubs();
            subscriberDb.clearAllVpns();
        }

        try {
            logcat.debug("flushToDefaults - clearDomains");
            // Domains are cleared and initialised again before the repository is synchronised to
            // the SE list and domain list, so that it matches the new domain set. The clear
            // notification is sent only when every step succeeds.
            clearDomains();
            resetStatisticsCounters();
            logcat.debug("flushToDefaults - initDomains");
            initDomains();
            logcat.debug("flushToDefaults - expiration logout");
            expirationLogout.flushToDefaults();
            inactiveSubsRemoval.flushToDefaults();
            maxSubscriberCheckTask.flushToDefaults();
            subscriberProvider.resetStatistics();
            domainAliases.clear();
            legDomainMapper.clear();
            defaultSubscriberPolicies.clear();
            defaultPolicyKeys.clear();
        
            subscriberDb.synchronizeToSeList(getSceList());
            subscriberDb.synchronizeToDomainList(getSubscriberDomainNames());
            logcat.info("SMM MBean reset to defaults");
            UserLog.info("SM", UserLogMessages.get("SmmMbean.defaultDomains"));
            sendNotification(new SmmClearNotification(this));
        } catch (RuntimeException e) {
            logcat.error(e, e);
            throw e;
        }

    }

    public void loginSimple(
        Subscriber subscriber,
        String domain,
        boolean isMappingAdditive,
        boolean validateProperties)
        throws DomainNotFoundException, InterruptedException,
            SubscriberMappingException, VpnMappingException, ValueDoesNotMeetConstraintsException, VpnDoesNotExistException {

        if(addonPackageEnabled && subscriber.getProperty("packageId") != null) {
            String[] addon = null;
            // This try also covers internalLogin, so any checked exception from the login reaches
            // the caller as an IllegalArgumentException that carries only the original message.
            try {
                // The packageId value is split into a base part and an add-on part. The base
                // replaces packageId on the subscriber, and the add-on is passed on as the
                // addOnPackage attribute.
                addon = DBUtilities.validateAndSeparateBaseAddOnPackage(subscriber.getProperty("packageId").getValue().toString());
                subscriber.setProperty("packageId",new SubscriberProperty(addon[0]));
                
                String[] attributenames = {"addOnPackage"};
                String[] attributeValues = {addon[1]};
                internalLogin(subscriber, domain, isMappingAdditive, validateProperties, attributenames, attributeValues);
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getLocalizedMessage());
            }
        }
        else
            internalLogin(subscriber, domain, isMappingAdditive, validateProperties, null, null);
        // The user log entry is written only after the login returned without an exception.
        if (isLoggingEnabled()) {
            UserLog.info(
                /*facility*/ "SM",
                /*msg*/ UserLogMessages.get("SmmMbean.login", 
                    new String[] {subscriber.getLoginString(domain, isMappingAdditive)}));
        }
    }

    public void loginSimple(
        Subscriber subscriber,
        String domain,
        boolean isMappingAdditive,
        boolean validateProperties,
        String[] attributesNames, 
        String[] attributesValues)
        throws DomainNotFoundException, InterruptedException,
            SubscriberMappingException,VpnMappingException, ValueDoesNotMeetConstraintsException, VpnDoesNotExistException {
          internalLogin(subscriber, domain, isMappingAdditive, validateProperties,
              attributesNames, 
              attributesValues);
          if (isLoggingEnabled()) {
              UserLog.info(
                  /*facility*/ "SM",
                  /*msg*/ UserLogMessages.get("SmmMbean.login", 
                      new String[] {subscriber.getLoginString(domain, isMappingAdditive)}));
          }
      }

    public void logout(
        SubscriberName subscriberName, IpRange[] ips, TunneledIpRange[] tunneledIps, String domain)
        throws SubscriberDoesNotExistException, SubscriberMappingException,
            SubscriberDomainMappingException,    DomainNotFoundException, NotASubscriberDomainException, InterruptedException, VpnDoesNotExistException {
        internalLogout(domain, subscriberName.getName(), new SubscriberMappings(ips, tunneledIps));
        if (isLoggingEnabled()) {
            String subLogout = getSubscriberLogoutString(subscriberName, ips);
            UserLog.info(
                /*facility*/ "SM",
                /*msg*/ UserLogMessages.get("SmmMbean.logout", new String[] {subLogout}));
        }
    }

    public void logoutIPV6(
        SubscriberName subscriberName, IpRange[] ips, TunneledIpRange[] tunneledIps, String domain)
        throws SubscriberDoesNotExistException, SubscriberMappingException,
            SubscriberDomainMappingException,    DomainNotFoundException, NotASubscriberDomainException, InterruptedException, VpnDoesNotExistException {
        internalIPV6Logout(domain, subscriberName.getName(), new SubscriberMappings(ips, tunneledIps));
        if (isLoggingEnabled()) {
            String subLogout = getSubscriberLogoutString(subscriberName, ips);
            UserLog.info(
                /*facility*/ "SM",
                /*msg*/ UserLogMessages.get("SmmMbean.logout", new String[] {subLogout}));
        }
    }


    protected static String getSubscriberLogoutString(SubscriberName subscriberName, IpRange[] ipAddrs) {
        return getSubscriberLogoutString(subscriberName.getName(), ipAddrs);
    }

    /**
     * At most two addresses are shown. For ranges A, B, C the result is "Subscriber: s IP
     * addresses: A,B... ". The trailing "... " is added whenever there is more than one range,
     * including exactly two.
     */
    protected static String getSubscriberLogoutString(String subscriberName, IpRange[] ipAddrs) {
        String str = "Subscriber: " + subscriberName;
        if (ipAddrs != null && ipAddrs.length > 0) {
            str = str.concat(" IP addresses: " + ipAddrs[0]);
            if (ipAddrs.length > 1) {
                str = str.concat("," + ipAddrs[1] + "... ");
            }
        }
        else {
            str = str.concat(" IP addresses: none");
        }
        return str;
    }

    /**
     * The domain alias is resolved before any lookup. In pull mode, tunneled and community
     * mappings are rejected before anything is deleted.
     */
    private final void internalLogoutByMapping(String domain, SubscriberMappings mappings)
        throws SubscriberDoesNotExistException,    DomainNotFoundException, SubscriberMappingException,
            NotASubscriberDomainException, VpnDoesNotExistException, SubscriberDomainMappingException
    {
    	 domain = getDomainByAlias(domain);
        
        DataRepository.SubscriberData sub = null;
        if (getPullMode()) {
            if (mappings.getTunneledIpRanges() != null || mappings.getCommunities() != null) {
                String msg = "pull mode is not supported for private IPs";
                logcat.error(msg);
                throw new SubscriberMappingException(msg);
            }
            sub = subscriberDb.deleteMappingsAndGetSEList(domain, null, new DataRepository.SubscriberMappingsData(mappings,null));
        } else {
            sub = subscriberDb.deleteMappings(
                domain, null, new DataRepository.SubscriberMappingsData(mappings,null));
        }
        if (sub != null) {
            // The update goes to the domain stored on the deleted record, not to the domain the
            // caller passed in.
            String _domain = sub.getDomain();
            // handle the case where pull mode is true and there is an empty
            // list of SCEs
            if ((getPullMode() && subscriberDb.getUseSELists() &&
                (sub.getSEList() == null || sub.getSEList().length == 0) &&
                (sub.getRemovedSEList() == null || sub.getRemovedSEList().length == 0))) {
                // done... no SCEs to send logout to
                logcat.debug("Not sending logout to the SCEs for subscriber "+sub.getName()+
                             " - no SCEs in the list (logoutByMapping(SubscriberMappings))");
            } else if (_domain != null) {
                SmmDomainHandler domainHandler = getDomainManager(_domain);
                domainHandler.sendSubscriberUpdate(sub);
            }
        }
        // The counter goes up on every call that gets this far, including calls where no
        // subscriber record came back.
        logoutCount.increaseCount(); // stats
    }


    /**
     * This mirrors internalLogoutByMapping(String, SubscriberMappings) for IPv6. There is no
     * pull-mode check on mapping types here, and updates go through sendIPv6SubscriberUpdate.
     */
    private final void internalLogoutByIPV6Mapping(String domain, SubscriberMappings mappings)
    throws SubscriberDoesNotExistException,    DomainNotFoundException, SubscriberMappingException,
        NotASubscriberDomainException, VpnDoesNotExistException, SubscriberDomainMappingException
    {
    	 domain = getDomainByAlias(domain);
         DataRepository.SubscriberData sub = null;
    if (getPullMode()) {
        sub = subscriberDb.deleteIPV6MappingsAndGetSEList(domain, null, new DataRepository.SubscriberMappingsData(mappings,null));
    } else {
        sub = subscriberDb.deleteIPV6Mappings(
            domain, null, new DataRepository.SubscriberMappingsData(mappings,null));
    }
    if (sub != null) {
        String _domain = sub.getDomain();
        // handle the case where pull mode is true and there is an empty
        // list of SCEs
        if ((getPullMode() && subscriberDb.getUseSELists() &&
            (sub.getSEList() == null || sub.getSEList().length == 0) &&
            (sub.getRemovedSEList() == null || sub.getRemovedSEList().length == 0))) {
            // done... no SCEs to send logout to
            logcat.debug("Not sending logout to the SCEs for subscriber "+sub.getName()+
                         " - no SCEs in the list (logoutByIPV6Mapping(SubscriberMappings))");
        } else if (_domain != null) {
            SmmDomainHandler domainHandler =
                getDomainManager(_domain);
            domainHandler.sendIPv6SubscriberUpdate(sub);
        }
    }
    logoutCount.increaseCount(); // stats
    }
    
    
    /**
     * Each given range becomes a one-element array, and an absent range stays null, so the
     * repository receives only the mappings that were supplied.
     */
    private final void internalLogoutByMapping(
    String domain, IpRange iprange,TunneledIpRange tunnIpRange)
    throws SubscriberDoesNotExistException, DomainNotFoundException,
        SubscriberMappingException, NotASubscriberDomainException, VpnDoesNotExistException, SubscriberDomainMappingException {
        
        domain = getDomainByAlias(domain);

        long      ips[] = null;
        int    sigbits[] = null;
        long tunnIps[] = null;
        int tunnSigbits[] = null;
        String vpns[] = null;
        if (iprange != null) {
            ips = new long[] { iprange.getIpAddr() };
            sigbits = new int[] { iprange.getNumOfSignificantBits() };
        }
        if (tunnIpRange != null) {
            tunnIps = new long[] { tunnIpRange.getIpRange().getIpAddr() };
            tunnSigbits = new int[] { tunnIpRange.getIpRange().getNumOfSignificantBits() };  
            vpns = new String[] {tunnIpRange.getVpn()};
        }
        
        DataRepository.SubscriberData sub = null;

        if (getPullMode()) {
        	// A tunneled range is rejected in pull mode before any deletion, so the repository is
        	// left unchanged.
        	if (tunnIpRange != null ){
        		throw new IllegalArgumentException("Logout for community and Private IP is not supported for PULL mode");
        	}
            sub = subscriberDb.deleteMappingsAndGetSEList(domain, null,
                ips, sigbits, null, null, null,null,null);
        } else {
            sub = subscriberDb.deleteMappings(domain, null,
                ips, sigbits, tunnIps, tunnSigbits, vpns,null, null);
        }

        if (sub != null) {
            String _domain = sub.getDomain();
            // handle the case where pull mode is true and there is an empty
            // list of SCEs
            if ((getPullMode() && subscriberDb.getUseSELists() &&
                (sub.getSEList() == null || sub.getSEList().length == 0) &&
                (sub.getRemovedSEList() == null || sub.getRemovedSEList().length == 0))) {
                // done... no SCEs to send logout to
                logcat.debug("Not sending logout to the SCEs for subscriber "+sub.getName()+
                             " - no SCEs in the list (logoutByMapping(ip,vlan))");
            } else if (_domain != null) {
                SmmDomainHandler domainHandler =
                    getDomainManager(_domain);
                domainHandler.sendSubscriberUpdate(sub);
            }
        }
        logoutCount.increaseCount();    // stats
    }


    public void logout(IpRange ip, String domain)
        throws SubscriberDoesNotExistException, DomainNotFoundException,
        NotASubscriberDomainException, SubscriberMappingException, VpnDoesNotExistException, SubscriberDomainMappingException {

        if (logcat.isDebugEnabled()) {
            logcat.debug("logout " + ip + ' ' + domain);
        }

        // The null check comes after the debug log, so a null ip is still logged before it is
        // rejected.
        if (ip == null) throw new IllegalArgumentException("NULL IP");
        internalLogoutByMapping(domain,ip, null);
        if (isLoggingEnabled()) {
            UserLog.info(
                /*facility*/ "SM",
                /*msg*/ UserLogMessages.get("SmmMbean.logoutByIp", new String[] {ip.toString()}));
        }
    }


    public void logout(com.lorsaza.management.common.Vlan vlan, String domain)
    throws SubscriberDoesNotExistException, DomainNotFoundException,
        NotASubscriberDomainException, SubscriberMappingException, VpnDoesNotExistException, SubscriberDomainMappingException {

    if (logcat.isDebugEnabled()) {
        logcat.debug("logout " + vlan + ' ' + domain);
    }

    if (vlan == null) throw new IllegalArgumentException("NULL VLAN");
    // A VLAN logout is carried as a tunneled range built from the VLAN value.
    TunneledIpRange tir = new TunneledIpRange(vlan.getVlan());
    internalLogoutByMapping(domain,null,tir);
    if (isLoggingEnabled()) {
        UserLog.info(
            /*facility*/ "SM",
            /*msg*/ UserLogMessages.get("SmmMbean.logoutVlan", new String[] {vlan.toString()}));
    }
}


}
