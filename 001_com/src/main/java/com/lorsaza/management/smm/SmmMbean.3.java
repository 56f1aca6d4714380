package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.KeyValuesMapper;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * MBean that applies subscriber operations to the subscriber repository and pushes the resulting
 * changes to the SCE through the per-domain handlers.
 */
public class SmmMbean extends ExtendedMBean implements FlushToDefaultsSupport,
        ConfigurationParticipant, OperationalStateParticipant,
        DomainManagerEventListener, SupportInformationAppendixFilesProvider,
        SubscriberManagementInterface {

    /**
     * the subscribers db
     */
    protected DataRepository subscriberDb;

    /**
     * Domain handlers, keyed by domain name.
     */
    private HashMap domainManagers;

    /**
     * key: domainName, value: int[] (arrays will be stored in KeyValuesMapper)
     */
    private KeyValuesMapper defaultSubscriberPolicies = new KeyValuesMapper();

    /**
     * key: domainName, value: string[] (arrays will be stored in KeyValuesMapper)
     */
    private KeyValuesMapper defaultPolicyKeys = new KeyValuesMapper();

    private static Logger logcat = Logger.getLogger(SmmMbean.class);

    /**
     * Per-subscriber locks, keyed by the subscriber name in the form used after case folding.
     */
    private LockedObjects lockedSubscribers = new LockedObjects();

    private boolean isLoggingEnabled = false;

    /**
     * When false, subscriber operations run without taking the per-subscriber lock.
     */
    private boolean appSubscriberLock = true;

    /**
     * When false, subscriber names are lower-cased before locking and storage.
     */
    private boolean subscriberNameCaseSensitivity = true;

    /**
     * Lock wait limit in milliseconds, 30000 ms = 30 s. Exceeding it is reported as
     * InterruptedException.
     */
    private long appSubscriberLockTimout = 30000; // in milli

    // ////////////////////
    // SM operational Counters Starts
    // ////////////////////
    private StatsVar loginCount;

    private StatsVar logoutCount;

    /**
     * Sums elapsed login milliseconds, for failed logins as well as successful ones.
     */
    private TotalLoginTimeCounter loginTotalTimeInMilli;

    // ////////////////////
    // SM operational Counters Ends
    // ////////////////////

    public final void sendUpdateToSce(
            DataRepository.SubscriberData[] subarr) {
        if(subarr == null || subarr.length == 0) return;
        for(int i=0; i<subarr.length; i++) {
            if(logcat.isDebugEnabled())
                logcat.debug("sendUpdateToSce: " + (subarr[i] == null ? "NULL" : subarr[i].getName()));
            // Entries without a domain have no handler to update and are skipped without sending
            // anything.
            if(subarr[i].getDomain() == null) continue;
            SmmDomainHandler updateHandler = null;

            try {
                updateHandler = getDomainManager(subarr[i].getDomain());
            } catch (Exception e) {
                logcat.error("Could not find domain manager for subscriber " +
                subarr[i].getName() + " and domain " + subarr[i].getDomain());
                continue;
            }
            try {
                DataRepository.SubscriberMappingsData mappings = subarr[i].getMappings();
                DataRepository.SubscriberMappingsData removedMappings = subarr[i].getRemovedMappings();
                // A prefix in either the current or the removed mappings selects the IPv6 update.
                // This way removing a subscriber's last prefix still reaches the SCE as an IPv6
                // update.
                if ((mappings != null && mappings.getPrefixCount() > 0) ||
                        (removedMappings != null && removedMappings.getPrefixCount() > 0)) {
                    updateHandler.sendIPv6SubscriberUpdate(subarr[i]);
                } else {
                    updateHandler.sendSubscriberUpdate(subarr[i]);
                }

            } catch (Throwable t) {
                logcat.error("could not send an update for susbcriber " +
                        subarr[i].getName() + " and domain " +
                        subarr[i].getDomain() + " to SCE " +
                        updateHandler.getLogicalNames(), t);
            }
        }
    }

    public final void sendIPv6UpdateToSce(
            DataRepository.SubscriberData[] subarr) {
        if(subarr == null || subarr.length == 0) return;
        for(int i=0; i<subarr.length; i++) {
            if(logcat.isDebugEnabled())
                logcat.debug("sendIPv6UpdateToSce: " + (subarr[i] == null ? "NULL" : subarr[i].getName()));
            if(subarr[i].getDomain() == null) continue;
            SmmDomainHandler updateHandler = null;

            try {
                updateHandler = getDomainManager(subarr[i].getDomain());
            } catch (Exception e) {
                logcat.error("Could not find domain manager for subscriber " +
                        subarr[i].getName() + " and domain " + subarr[i].getDomain());
                continue;
            }
            try {
                DataRepository.SubscriberMappingsData mappings =
                        subarr[i].getMappings();
                DataRepository.SubscriberMappingsData removedMappings =
                        subarr[i].getRemovedMappings();

                // IPv6 prefixes are checked before IPv4 addresses, so a subscriber with both gets
                // an IPv6 update. With neither, the else branch also sends an IPv6 update, so only
                // the IPv4-only case uses sendSubscriberUpdate.
                if ((mappings != null && mappings.getIPV6Prefix() != null) ||
                        (removedMappings.getIPV6Prefix() != null)) {
                    updateHandler.sendIPv6SubscriberUpdate(subarr[i]);
                } else if (((mappings != null && mappings.getIPs() != null) ||
                        (removedMappings.getIPs() != null))) {
                    updateHandler.sendSubscriberUpdate(subarr[i]);
                } else {
                    updateHandler.sendIPv6SubscriberUpdate(subarr[i]);
                }
            } catch (Throwable t) {
                logcat.error("could not send an update for susbcriber " +
                        subarr[i].getName() + " and domain " +
                        subarr[i].getDomain() + " to SCE " +
                        updateHandler.getLogicalNames(), t);
            }
        }
    }

    /**
     * VPN updates follow the same skip rules as subscriber updates: no domain or no handler means
     * the entry is skipped, and a send failure is only logged.
     */
    private final void sendUpdateToSce(DataRepository.VpnData[] vpnarr) {
        if (vpnarr == null || vpnarr.length == 0)
            return;
        for (int i = 0; i < vpnarr.length; i++) {
            if (logcat.isDebugEnabled())
                logcat.debug("sendUpdateToSce: " + (vpnarr[i] == null ? "NULL" : vpnarr[i].getName()));
            if (vpnarr[i].getDomain() == null)
                continue;
            SmmDomainHandler updateHandler = null;
            try {
                updateHandler = getDomainManager(vpnarr[i].getDomain());
            } catch (Exception e) {
                logcat.error("Could not find domain manager for vpn " +
                        vpnarr[i].getName() + " and domain " +
                        vpnarr[i].getDomain());
                continue;
            }
            try {
                updateHandler.sendVpnUpdate(vpnarr[i]);
            } catch (Throwable t) {
                logcat.error("could not send an update for vpn " +
                        vpnarr[i].getName() + " and domain " +
                        vpnarr[i].getDomain() + " to SCE " +
                        updateHandler.getLogicalNames(), t);
            }
        }
    }

    private final void internalLogin(Subscriber subscriber,
                                     String domain,
                                     boolean additiveMappings,
                                     boolean validateProperties,
                                     String[] attributesNames,
                                     String[] attributesValues) throws DomainNotFoundException,
                                                                    SubscriberMappingException,
                                                                    VpnMappingException,
                                                                    ValueDoesNotMeetConstraintsException,
                                                                    InterruptedException,
                                                                    VpnDoesNotExistException {

        SubscriberDetailsStruct strct = new SubscriberDetailsStruct(subscriber);

        // When this is false, tunable names and values are passed on unchecked.
        if (validateProperties) {
            verifyTunableNamesAndValues(strct.tunableNames,strct.tunableValues);
        }

        try {
            SubscriberMappings subMappings = subscriber.getMappings();
            // The subscriber's own attributes are merged with the caller's arrays. introduce
            // passes null for the caller's arrays.
            attributesNames = ArrayUtilities.mergeArrays(strct.attNames, attributesNames);
            attributesValues = ArrayUtilities.mergeArrays(strct.attValues, attributesValues);
            // A negative prefix count takes the IPv4 login path. Zero or more takes the IPv6 path,
            // so a subscriber with a prefix count of 0 still logs in through internalLoginIPV6.
            if (subMappings.prefixCount < 0) {
                internalLogin(domain,
                        subscriber.getSubscriberName().getName(),
                        subMappings,
                        strct.leases,
                        additiveMappings,strct.tunableNames,
                        strct.tunableValues,
                        strct.overrideIfExists,
                        strct.propertyNames,
                        strct.propertyValues,
                        attributesNames,
                        attributesValues);
            } else {
                internalLoginIPV6(domain,
                        subscriber.getSubscriberName().getName(),
                        subMappings, strct.leases, additiveMappings,
                        strct.tunableNames, strct.tunableValues,
                        strct.overrideIfExists,
                        strct.propertyNames,
                        strct.propertyValues,
                        attributesNames,
                        attributesValues);
            }
        } catch (SubscriberIllegalName sin) {
            // An illegal name is only logged here. Callers of this overload never get
            // SubscriberIllegalName, and the login silently does nothing.
            logcat.error(sin, sin);
        }
    }

    private final void internalLoginIPV6(String _domain,
                                         String _name,
                                         SubscriberMappings mappings,
                                         long[] leases,
                                         boolean additiveMappings,
                                         String[] tunableNames,
                                         int[] tunableValues,
                                         boolean[] overrideIfExists,
                                         String[] propertyNames,
                                         long[] propertyValues,
                                         String[] attributesNames,
                                         String[] attributesValues)
            throws DomainNotFoundException,
            SubscriberMappingException,
            VpnMappingException,
            SubscriberIllegalName,
            InterruptedException,
            VpnDoesNotExistException {
        long start = System.currentTimeMillis();
        String name = _name;
        // When names are case-insensitive, the name is lower-cased before locking. The lock key,
        // the repository key and the queued quota entry then all use the same form regardless of
        // the caller's casing.
        if (!subscriberNameCaseSensitivity && name != null)  name = name.toLowerCase();
        boolean lockSub = appSubscriberLock;

        // The lock is taken before the try. A timeout therefore adds nothing to the login-time
        // counter and skips the unlock in finally. lockSub is read once, so the unlock matches the
        // lock even if appSubscriberLock changes during the call.
        if (lockSub && !lockedSubscribers.lock(name, appSubscriberLockTimout))
            throw new InterruptedException(
                "Failed to obtain lock for subscriber "
                    + name
                    + " - operation timed out.");
        try {

        SubscriberName.checkValidity(name);

        String domain = _domain;
        if (domain != null) {
            // Domains starting with "CM_" are used as given once they are known to exist. Every
            // other domain, including null, goes through resolveDomainName.
            if (domain.startsWith("CM_")) checkDomainExists(domain);
            else
                domain = resolveDomainName(domain);
        } else {
            domain = resolveDomainName(domain);
        }

        // "subscribers" is redirected to the domain aliased by "*", but only when a handler is
        // registered for it. Otherwise the name stays as is.
        if (domain != null && domain.equals("subscribers")) {
            String dom = this.getDomainByAlias("*");
            if (domainManagers.containsKey(dom)) domain = dom;
        }

        //set default policies to argument `tunables' struct
        SubscriberPropertiesStruct tunables =
            setNonExistingProperties(
                defaultPolicyKeys.getValuesByKey(domain),
                (int[]) defaultSubscriberPolicies.getValuesObjectByKey(domain),
                tunableNames,
                tunableValues,
                overrideIfExists);

        if (getPullMode()) {

            DataRepository.SubscriberData[] subarr =
                subscriberDb.updateAndReturnCongestionsIPv6(domain,
                    name,
                    new DataRepository.SubscriberMappingsData(mappings, leases),
                    additiveMappings,
                    tunables.tunableNames,
                    tunables.tunableValues,
                    tunables.overrideIfExists,
                    propertyNames,
                    propertyValues
                    , attributesNames, attributesValues );

            sendIPv6UpdateToSce(subarr);

        } else {
            DataRepository.SubscriberData[] subarr =
                subscriberDb.updateAndReturnIfChangedIPV6(domain,
                    name,
                    new DataRepository.SubscriberMappingsData( mappings, leases),
                    additiveMappings,
                    tunables.tunableNames,tunables.tunableValues, tunables.overrideIfExists,
                    propertyNames,
                    propertyValues
                    , attributesNames, attributesValues );

            sendIPv6UpdateToSce(subarr);
        }

        // The login counter grows only on success. The elapsed time in finally is added for failed
        // logins too, once the lock was obtained.
        loginCount.increaseCount();
        } finally {
            if (lockSub) lockedSubscribers.unlock(name);
            long end = System.currentTimeMillis();
            loginTotalTimeInMilli.addToCounter(end - start);
        }
    }

    /**
     * perform a login operation for a subscriber without IPv6 prefixes.
     */
    private final void internalLogin(String _domain,
                                     String _name,
                                     SubscriberMappings mappings,
                                     long[] leases,
                                     boolean additiveMappings,
                                     String[] tunableNames,
                                     int[] tunableValues,
                                     boolean[] overrideIfExists,
                                     String[] propertyNames,
                                     long[] propertyValues,
                                     String[] attributesNames,
                                     String[] attributesValues ) throws DomainNotFoundException,
            SubscriberMappingException,
            VpnMappingException,
            SubscriberIllegalName,
            InterruptedException,
            VpnDoesNotExistException {

        long start = System.currentTimeMillis();
        String name = _name;
        if (!subscriberNameCaseSensitivity && name != null)  name = name.toLowerCase();
        boolean lockSub = appSubscriberLock;

        if (lockSub && !lockedSubscribers.lock(name, appSubscriberLockTimout))
            throw new InterruptedException(
                    "Failed to obtain lock for subscriber "
                            + name
                            + " - operation timed out.");
        try {

            SubscriberName.checkValidity(name);

            String domain = _domain;
            if (domain != null) {
                if (domain.startsWith("CM_")) checkDomainExists(domain);
                else
                    domain = resolveDomainName(domain);
            } else {
                domain = resolveDomainName(domain);
            }

            if (domain != null && domain.equals("subscribers")) {
                String dom = this.getDomainByAlias("*");
                if (domainManagers.containsKey(dom)) domain = dom;
            }

            //set default policies to argument `tunables' struct
            SubscriberPropertiesStruct tunables =
                    setNonExistingProperties(
                            defaultPolicyKeys.getValuesByKey(domain),
                            (int[]) defaultSubscriberPolicies.getValuesObjectByKey(domain),
                            tunableNames,
                            tunableValues,
                            overrideIfExists);

            if (getPullMode()) {

                // Pull mode refuses tunneled ranges and communities. The check runs before any
                // repository write, so a rejected login changes nothing.
                if ((mappings.getTunneledIpRanges() != null &&
                        mappings.getTunneledIpRanges().length > 0) ||
                        (mappings.getCommunities() != null &&
                                mappings.getCommunities().length > 0)) {
                    String msg = "pull mode is not supported for private IPs";
                    logcat.error(msg);
                    throw new SubscriberMappingException(msg);
                }
                DataRepository.SubscriberData[] subarr =
                        subscriberDb.updateAndReturnCongestions(domain,
                                name, mappings.getIPs(), mappings.getSigbits(),
                                leases, additiveMappings,
                                tunables.tunableNames,
                                tunables.tunableValues,
                                tunables.overrideIfExists,
                                propertyNames, propertyValues,attributesNames, attributesValues );

                sendUpdateToSce(subarr);

            } else {
                DataRepository.SubscriberData[] subarr =
                        subscriberDb.updateAndReturnIfChanged(domain,
                                name, new DataRepository.SubscriberMappingsData(
                                        mappings, leases), additiveMappings,
                                tunables.tunableNames,
                                tunables.tunableValues,
                                tunables.overrideIfExists, propertyNames, propertyValues, attributesNames, attributesValues);

                sendUpdateToSce(subarr);
            }

            loginCount.increaseCount();



            // Add SubscriberID and Package ID to a Queue
            if (!getPullMode()
                    && SmmConfig.getLoginWithQuotaSupport()
                    && mappings.getIPs() != null) {
                int packageIdIndex = LogonOperationWithQuota
                        .getpackageIdIndex(tunableNames);
                // -1 means the caller passed no package id tunable. The login still succeeds and
                // only a warning is logged.
                if (packageIdIndex != -1) {
                    LogonOperationWithQuota.insertDataToQueue(new Object[] {
                            name, new Integer(tunableValues[packageIdIndex]) });
                    if (logcat.isDebugEnabled()) {
                        logcat.debug("Subscriber ID"
                                + name
                                + " and PackageID "
                                + tunableValues[packageIdIndex]
                                + " are inserted into Queue.");
                    }
                } else {
                    logcat.warn("packageId Index is " + packageIdIndex
                            + ", quota update will not be happen for the subscriber " + name);
                }

            }



        } finally {
            if (lockSub) lockedSubscribers.unlock(name);
            long end = System.currentTimeMillis();
            loginTotalTimeInMilli.addToCounter(end - start);
        }

    }

    public boolean extendLease(String ip, int autoLogoutTime) {
        try {
            if (ip == null) return false;
            IpRange range = null;
            try {
                range = IPUtilities.parseToRange(ip);
            } catch (Exception e) {
                throw new SubscriberMappingException(
                    "Invalid IP range/address: " + ip);
            }
            long lease = -1;

            if (autoLogoutTime > 0) {
                // The cast to long comes before multiplying, so large values do not overflow int.
                // For example, 3,000,000 s becomes 3,000,000,000 ms, past the int maximum. 600 s
                // gives a lease of now + 600,000 ms. A value of zero or less leaves the lease at
                // -1.
                long timeM = (long) ((long) autoLogoutTime * (long) 1000);
                lease = timeM + System.currentTimeMillis();
            }

            // A false answer from the repository returns false without logging or counting a
            // login.
            if (!subscriberDb.extendLease(range.getIpAddr(),
                range.getNumOfSignificantBits(),
                lease)) return false;

            if (isLoggingEnabled()) {
                UserLog.info(
                    "SM",
                    UserLogMessages.get(
                        "SmmMbean.extendLease",
                        new String[] { ip, "" + new Date(lease)}));
            }

            // A successful lease extension is counted as a login.
            loginCount.increaseCount();

            return true;

        } catch (Exception ex) {
            logcat.error(ex, ex);
        }
        return false;
    }

    public void introduce(Subscriber subscriber, String domain)
        throws
            DomainNotFoundException,
            InterruptedException,
            SubscriberMappingException,
            VpnMappingException,
            ValueDoesNotMeetConstraintsException,
            VpnDoesNotExistException {

        if (logcat.isDebugEnabled())
            logcat.debug(
                "introduce subscriber "
                    + subscriber.getSubscriberName()
                    + " into "
                    + domain);
        // Introduction replaces mappings rather than adding to them, skips tunable validation and
        // adds no extra attributes beyond the subscriber's own.
        internalLogin(subscriber, domain, false, false, null, null);
        if (isLoggingEnabled())
            UserLog.info(
                "SM",
                UserLogMessages.get(
                    "SmmMbean.introduce",
                    new String[] { subscriber.getLoginString(domain, false)}));
    }

    public void introduce(Subscriber[] subscribers, String domain)
        throws
            DomainNotFoundException,
            InterruptedException,
            SubscriberMappingException,
            VpnMappingException,
            ValueDoesNotMeetConstraintsException,
            VpnDoesNotExistException {

        if (logcat.isDebugEnabled())
            logcat.debug(
                "introduce " + subscribers.length + " subscribers into " + domain);
        // The batch stops at the first exception. Subscribers introduced before it stay
        // introduced.
        for (int i = 0; i < subscribers.length; i++)
            introduce(subscribers[i], domain);
    }

    public void unIntroduce(SubscriberName subscriberName, String domain )
    throws
            SubscriberDoesNotExistException,
            SubscriberDomainMappingException,
            DomainNotFoundException,
            NotASubscriberDomainException,
            InterruptedException {
        if (!subscriberNameCaseSensitivity && subscriberName != null) subscriberName.toLowerCase();
        boolean lockSub = appSubscriberLock;

        if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout))
            throw new InterruptedException(
                    "Failed to obtain lock for subscriber "
                            + subscriberName.getName()
                            + " - operation timed out.");
        try {

            if (logcat.isDebugEnabled())
                logcat.debug("unIntroduce " + subscriberName + " from " + domain);
            // The domain handler is looked up first, so an unknown domain fails before the
            // subscriber is read or changed.
            SmmDomainHandler domainHandler = getDomainManager(domain);
            DataRepository.SubscriberData sub = subscriberDb.getSubscriber(subscriberName.getName());
            // A subscriber whose domain differs from the requested one is refused. This includes a
            // subscriber with no domain.
            if (!domain.equals(sub.getDomain()))
                throw new SubscriberDomainMappingException("Subscriber " + sub.getName() + " has domain " + sub.getDomain()
                         + "and can't be unitroduced from " + domain, domain);
            // The repository domain is cleared before the handler removal. If removeSubscriber
            // throws, the repository already shows the subscriber as not introduced.
            subscriberDb.setSubscriberDomain(null, subscriberName.getName());
            domainHandler.removeSubscriber(sub);
            if (isLoggingEnabled()) {
                UserLog.info("SM",
                        UserLogMessages.get("SmmMbean.unintroduce",
                        new String[] {subscriberName.getName(), domain}));
            }
        } finally {
            if (lockSub) lockedSubscribers.unlock(subscriberName.getName());
        }
    }

    public String whereIsIntroduced(SubscriberName subscriberName)
            throws SubscriberDoesNotExistException, InterruptedException {
        if (!subscriberNameCaseSensitivity && subscriberName != null) subscriberName.toLowerCase();
        boolean lockSub = appSubscriberLock;

        if (lockSub && !lockedSubscribers.lock(subscriberName.getName(), appSubscriberLockTimout))
            throw new InterruptedException(
                    "Failed to obtain lock for subscriber "
                            + subscriberName.getName()
                            + " - operation timed out.");
        try {
            if (logcat.isDebugEnabled())
                logcat.debug("whereIsIntroduced " + subscriberName);
            DataRepository.SubscriberData s = subscriberDb.getSubscriber(subscriberName.getName());
            // This may be null for a subscriber that was never introduced or was unIntroduced.
            return s.getDomain();
        } finally {
            if (lockSub) lockedSubscribers.unlock(subscriberName.getName());
        }
    }

    public void putSubscriber(Subscriber s)
            throws  InterruptedException,
                    SubscriberAlreadyExistsException,
                    VpnDoesNotExistException {
        SubscriberName name = s.getSubscriberName();
        if (!subscriberNameCaseSensitivity && name != null) name.toLowerCase();
        boolean lockSub = appSubscriberLock;

        if (lockSub && !lockedSubscribers.lock(name.getName(), appSubscriberLockTimout))
            throw new InterruptedException(
                    "Failed to obtain lock for subscriber "
                            + name.getName()
                            + " - operation timed out.");
        try {
            if (logcat.isDebugEnabled()) logcat.debug("putSubscriber " + name);
            // An existing record is replaced, not merged. It is removed from its domain handler,
            // which counts as a logout, and then from the repository before the new data is
            // written.
            if (subscriberDb.exists(name.getName())) {
                try {
                    String domain = subscriberDb.getSubscriberDomain(name.getName());
                    if (domain != null) {
                        getDomainManager(domain).removeSubscriber(name.getName());
                        logoutCount.increaseCount();
                    }
                } catch (SubscriberDoesNotExistException e) {
                    throw new InvocationException(e);
                } catch (DomainNotFoundException e) {
                } catch (NotASubscriberDomainException e) {
                } finally {
                    try {
                        subscriberDb.removeSubscriber(name.getName());
                    } catch (SubscriberDoesNotExistException e) {
                        throw new InvocationException(e);
                    }
                }
            }
            SubscriberDetailsStruct strct = new SubscriberDetailsStruct(s);

            subscriberDb.setSubscriber(null, name.getName(), strct.ips, strct.sigbits, strct.leases,
                    strct.tunneledIps, strct.tunneledSigbits, strct.vpns, null, null,
                    strct.tunableNames, strct.tunableValues, strct.propertyNames, strct.propertyValues,
                    s.getApplicativeState(), s.getApplicativeStateTime());
            if (isLoggingEnabled())
                UserLog.info("SM", UserLogMessages.get("SmmMbean.put", new String[]{name.getName()}));
        } finally {
            if (lockSub) lockedSubscribers.unlock(name.getName());
        }

    }

}
