/*
 * Pulls the subscriber mappings an SE reports, one bulk at a time, and reconciles each against the
 * local repository. A mapping whose address matches a stored subscriber with a live lease is
 * re-sent as a login carrying the stored tunables; any other mapping is sent as a logout. run
 * drives the pass: it signals sync start, allocates a new SE index, walks the IPv4 mappings and
 * then, on some platforms, the IPv6 mappings, and finally deletes the previous index entries. On
 * stop or failure it releases the inconsistent index instead. Both bulk loops share the paging
 * cursor scheme, a per-second rate limiter and the counters the end-of-sync events report.
 */
package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DataRepository;

import java.util.ArrayList;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * Pull-mode variant of the SE synchronization task; one instance performs a single pass and
 * reports its outcome through setSyncResult and syncDone.
 */
public class SePullSynchronizationTask extends SeSynchronizationTask {
    private static final long DEFAULT_BULK_SIZE = 100L;
    private static final long ITERATOR_FLAG = 4294967295L;
    private static final int NEW_SYNC_MAJOR_VERSION = 2;
    private static final double NEW_SYNC_MINOR_VERSION = 5.0D;
    private static final String BULK_SIZE_PROPERTY = "com.lorsaza.management.smm.sync.bulk_size";
    private static final int PARTY_NO_VLAN = 65535;
    private static final long PARTY_NO_IP = 4294967295L;
    private static final int BYTE_VALUE_128 = -128;
    private static Logger logcat = Logger.getLogger(SePullSynchronizationTask.class);
    private long startTime;
    private String syncSubscribers;
    /**
     * Count the login and logout invocations that were handed to the SE handler without an
     * exception; only the end-of-sync events read them.
     */
    long loginCount = 0L;
    long logoutCount = 0L;
    /**
     * Shared by the IPv4 and IPv6 passes. Each time it stands at a nonzero multiple of 100 before
     * a tunable update, a reset-failure-countdown invocation is sent first.
     */
    int operationCount = 0;
    /**
     * Number of mappings requested from the SE per bulk; the constructor may override it from a
     * system property.
     */
    long bulkSize = 100L;

    SePullSynchronizationTask(DataRepository database, SmmDomainHandler.SEHandler _seHandler, MBeanServer mbs, SmmMbean theSmmMBean, String domain, String seName, String seIp, String _threadName, String syncReason, int rate, boolean isRedundancyStatusActive, SeSynchronizationTask.SyncResult result) {
        super(database, _seHandler, mbs, theSmmMBean, domain, seName, seIp, _threadName, syncReason, rate, isRedundancyStatusActive, result);

        try {
            // A value that is not numeric falls back to 100. Any value that parses as an integer,
            // including zero or a negative one, is kept as given.
            bulkSize = Integer.parseInt(System.getProperty("com.lorsaza.management.smm.sync.bulk_size", "100"));
        } catch (NumberFormatException e) {
            bulkSize = DEFAULT_BULK_SIZE;
        }

        // A value of zero or less turns throttling off; a positive value caps how many mappings
        // are handled per second.
        taskRate = rate;
    }

    /**
     * The finally block runs finishup and syncDone on every path, including the early returns for
     * stop and index failure, so the handler always learns the task ended.
     */
    public void run() {
        try {
            UserLog.info("SM", UserLogMessages.get("SeSynchronizationTask.startPullUpdate", new String[]{domainName, seLogicalName + "(" + seIpAddress + ")"}));
            syncSubscribers = SmmConfig.getSyncSubscribers();
            seHandler.signalSyncStart(false);
            // startTime is taken here so the rate logged at the end covers the whole pass,
            // including the pull notifications sent next.
            startTime = System.currentTimeMillis();
            seHandler.setShouldHandlePullNotifications(true);
            seHandler.sendAllPullNotifications();
            // The version gate passes for major above 2, or major 2 with minor at least 5.0. For
            // example, 2.5 passes, while 2.4 skips the subscriber walk entirely and goes straight
            // to a successful signalSyncEnd.
            if (seHandler.getMajorVersion() > NEW_SYNC_MAJOR_VERSION || seHandler.getMajorVersion() == NEW_SYNC_MAJOR_VERSION && seHandler.getMinorVersion() >= NEW_SYNC_MINOR_VERSION) {
                // This stop check runs before an index is allocated, so there is nothing to
                // release yet.
                if (stopped()) {
                    seHandler.signalSyncEnd(false, false);
                    emitSyncAbortedEvents();
                    finishup();
                    setSyncResult(abortSubscriberMessage);
                    return;
                }
                synchParticipants();
                // If allocation fails, the sync ends as failed with no index to release; the
                // finally block still runs.
                if (!db.allocateNewSEIndex(seLogicalName)) {
                    logcat.fatal("Could not allocate new index for the SE " + seLogicalName);
                    seHandler.signalSyncEnd(false, false);
                    setSyncFailed();
                    setSyncResult("Internal database problem");
                    return;
                }

                // The failure percentage reads as all-failed for the whole pass and is set to 0
                // only on the success path below.
                seHandler.setSmSynchronizationFailuresPercentage(PERCENTAGE_ALL_FAILED);
                String scePlatform = seHandler.getSCEPlatform();
                // A null platform becomes an empty string so the equals checks cannot throw. That
                // empty string then matches no platform, which skips the IPv6 pass.
                String platform = scePlatform != null ? scePlatform : "";
                logcat.debug("SCE Platform in resync :" + platform);
                // The configured value is compared case-insensitively. "all" or "ipv4" runs the
                // IPv4 pass; any other value, including null, skips it.
                if ("all".equalsIgnoreCase(syncSubscribers) || "ipv4".equalsIgnoreCase(syncSubscribers)) {
                    logcat.info("Started  - IPv4 Subscriber sync up");
                    syncSubscribers();
                    logcat.info("Finished - IPv4 Subscriber sync up");
                }

                // The IPv6 pass needs two things: a platform string from the listed set, and a
                // configured value of "all" or "ipv6".
                if ((platform.equals("SCE8000") || platform.equals("SCE10000") || platform.equals("vSCE")) && ("all".equalsIgnoreCase(syncSubscribers) || "ipv6".equalsIgnoreCase(syncSubscribers))) {
                    logcat.info("Started  - IPv6 Subscriber sync up");
                    syncIPv6Subscribers();
                    logcat.info("Finished - IPv6 Subscriber sync up");
                }

                // A stop seen after the passes releases the half-built index rather than deleting
                // the previous entries.
                if (stopped()) {
                    db.releaseInconsistentSEIndex(seLogicalName);
                    seHandler.signalSyncEnd(false, false);
                    emitSyncAbortedEvents();
                    finishup();
                    setSyncResult(abortSubscriberMessage);
                    return;
                }

                // The previous index entries are removed only after every selected pass has run to
                // the end without a stop.
                db.deletePreviousSEIndexEntries(seLogicalName);
            }

            seHandler.signalSyncEnd(true, false);
            emitSyncDoneEvents();
            seHandler.setSmSynchronizationFailuresPercentage(0);
        } catch (Throwable t) {
            logcat.fatal("Failure of " + opName, t);
            seHandler.signalSyncEnd(false, false);
            setSyncFailed();
            setSyncResult("Failure of " + opName + ": " + t.getMessage());
            return;
        } finally {
            finishup();
            seHandler.syncDone(this);
        }
    }

    /**
     * Pages through the IPv4 mappings with a (high, low) cursor. The cursor starts at (4294967295,
     * 0), and each bulk returns the cursor for the next request. Paging ends when the returned
     * high value equals 4294967295 again, but that final bulk is still processed. A stop exits the
     * loop between bulks, and run then sees stopped().
     */
    private void syncSubscribers() throws Throwable {
        try {
            long highIter = 4294967295L;
            long lowIter = 0L;
            boolean noMoreMappings = false;
            ArrayList res = null;

            while (!noMoreMappings && !stopped()) {
                // The extracted list is positional: 0 high cursor, 1 low cursor, 2 names, 3 IPs, 4
                // masks, 5 VLANs.
                Object o = seHandler.getIntroducedBulk(bulkSize, highIter, lowIter);
                res = seHandler.extractGetIntroducedBulkResults(o);
                highIter = ((Long) res.get(0));
                lowIter = ((Long) res.get(1));
                // This only marks the current bulk as the last one. Its names are still walked
                // below before the while condition ends paging.
                if (highIter == 4294967295L) {
                    noMoreMappings = true;
                }

                String[] names = (String[]) res.get(2);
                logcat.debug("getIntroducedBulk() returned " + names.length);
                long[] ips = (long[]) res.get(3);
                long[] masks = (long[]) res.get(4);
                int[] vlans = (int[]) res.get(5);
                // One malformed bulk aborts the entire pass. The exception reaches the catch
                // below, which releases the index.
                String error = this.sanityCheck(names, ips, masks, vlans);
                if (error != null) {
                    throw new Exception("Sanity check failed: " + error + " : please re-synchronize the box!");
                }

                // The throttling window and the carried-over name both restart with each bulk.
                int rateCnt = 0;
                long _startTime = System.currentTimeMillis();
                String subName = "";

                for (int i = 0; i < names.length; ++i) {
                    // Checked before every mapping. The InterruptedException is not caught inside
                    // the loop, so it releases the index and surfaces in run as a failure.
                    if (!seHandler.isConnectionActive()) {
                        String msg = "Identified connection failure with " + seHandler.getLogicalName() + " aborting sync";
                        logcat.warn(msg);
                        throw new InterruptedException(msg);
                    }

                    if (taskRate <= 0) {
                        // An empty name means the mapping belongs to the previous named
                        // subscriber, so subName is carried forward. The sanity check ensures the
                        // first name of each bulk is non-empty.
                        if (names[i].length() > 0) {
                            subName = names[i];
                        }

                        this.singleIteration(subName, ips[i], masks[i]);
                    } else {
                        // After taskRate mappings, the thread sleeps for the rest of the current
                        // second. With taskRate 50 and the first 50 taking 300 ms, it sleeps 700
                        // ms; if they took 1000 ms or more, it does not sleep. An interrupt during
                        // the sleep is only logged.
                        if (rateCnt >= taskRate) {
                            long endTime = System.currentTimeMillis();
                            long sleepTime = 1000L - (endTime - _startTime);
                            if (sleepTime > 0L) {
                                try {
                                    logcat.debug("sleeping for " + sleepTime + " millis.");
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException ie) {
                                    logcat.debug("Interrupted while sleeping");
                                }
                            }

                            _startTime = System.currentTimeMillis();
                            rateCnt = 0;
                        }

                        if (names[i].length() > 0) {
                            subName = names[i];
                        }

                        this.singleIteration(subName, ips[i], masks[i]);
                    }

                    ++rateCnt;
                }
            }

        } catch (Throwable t) {
            // The inconsistent index is released before rethrowing, so run's catch only has to
            // report the failure.
            db.releaseInconsistentSEIndex(seLogicalName);
            throw t;
        }
    }

    /**
     * Same paging and throttling scheme as the IPv4 pass, but each bulk carries names, addresses
     * and prefixes, and the address array is four times longer than the name array.
     */
    private void syncIPv6Subscribers() throws Throwable {
        try {
            long highIter = 4294967295L;
            long lowIter = 0L;
            boolean noMoreMappings = false;
            ArrayList res = null;

            while (!noMoreMappings && !stopped()) {
                Object o = seHandler.getIntroducedBulkIPv6(bulkSize, highIter, lowIter);
                // Positional layout: 0 high cursor, 1 low cursor, 2 names, 3 address longs, 4
                // prefixes.
                res = seHandler.extractGetIntroducedBulkIPv6Results(o);
                highIter = ((Long) res.get(0));
                lowIter = ((Long) res.get(1));
                if (highIter == 4294967295L) {
                    noMoreMappings = true;
                }

                String[] names = (String[]) res.get(2);
                long[] ips = (long[]) res.get(3);
                int[] prefixes = (int[]) res.get(4);
                String error = this.sanityCheckIPv6(names, ips, prefixes);
                if (error != null) {
                    throw new Exception("Sanity check for IPv6 subscribers failed: " + error + " : please re-synchronize the box!");
                }

                int rateCnt = 0;
                long _startTime = System.currentTimeMillis();
                String subName = "";
                // This counter walks the address array four entries per mapping, so names[i] pairs
                // with ips[4i] through ips[4i+3].
                int ipv6AddrCnt = 0;

                for (int i = 0; i < names.length; ++i) {
                    if (!seHandler.isConnectionActive()) {
                        StringBuilder msg = new StringBuilder("Identified connection failure with ");
                        msg.append(seHandler.getLogicalName());
                        msg.append(" aborting sync ");
                        logcat.warn(msg);
                        throw new InterruptedException(msg.toString());
                    }

                    // each IPv6 address is carried as four consecutive longs
                    long[] ipv6Addr = new long[]{ips[ipv6AddrCnt++], ips[ipv6AddrCnt++], ips[ipv6AddrCnt++], ips[ipv6AddrCnt++]};
                    // The int prefix is narrowed to short and turned into a byte array;
                    // singleIPv6Iteration restores a prefix of 128 from its byte form.
                    byte[] ipv6Prefix = IPV6Utilities.getIPv6PrefixAsByteArray(new short[]{(short) prefixes[i]});
                    if (taskRate <= 0) {
                        if (names[i].length() > 0) {
                            subName = names[i];
                        }

                        this.singleIPv6Iteration(subName, ipv6Addr, ipv6Prefix);
                    } else {
                        if (rateCnt >= taskRate) {
                            long endTime = System.currentTimeMillis();
                            long sleepTime = 1000L - (endTime - _startTime);
                            if (sleepTime > 0L) {
                                try {
                                    logcat.debug("sleeping for " + sleepTime + " millis.");
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException ie) {
                                    logcat.debug("Interrupted while sleeping");
                                }
                            }

                            _startTime = System.currentTimeMillis();
                            rateCnt = 0;
                        }

                        if (names[i].length() > 0) {
                            subName = names[i];
                        }

                        this.singleIPv6Iteration(subName, ipv6Addr, ipv6Prefix);
                    }

                    ++rateCnt;
                }
            }

        } catch (Throwable t) {
            db.releaseInconsistentSEIndex(seLogicalName);
            throw t;
        }
    }

    /**
     * Returns null when all four arrays are non-null, equal in length and the first name (if any)
     * is non-empty; otherwise it returns an error message. Empty arrays pass. The first name must
     * be set because later empty names inherit it.
     */
    private String sanityCheck(String[] names, long[] ips, long[] masks, int[] vlans) {
        if (names != null && ips != null && vlans != null && masks != null) {
            int namesLength = names.length;
            int ipsLength = ips.length;
            int vlansLength = vlans.length;
            int masksLength = masks.length;
            return namesLength == ipsLength && namesLength == vlansLength && namesLength == masksLength && ipsLength == vlansLength && ipsLength == masksLength && vlansLength == ipsLength && vlansLength == masksLength && masksLength == ipsLength && masksLength == vlansLength ? (names.length > 0 && names[0].length() == 0 ? "getIntroducedBulk sanity check failed: first element of the names array is empty." : null) : "getIntroducedBulk sanity check failed: some arrays have different size.";
        } else {
            return "getIntroducedBulk sanity check failed: some array is null.";
        }
    }

    /**
     * The address array is compared by a quarter of its length. For example, two names, two
     * prefixes and eight longs pass.
     */
    private String sanityCheckIPv6(String[] names, long[] ipv6s, int[] prefixes) {
        if (names != null && ipv6s != null && prefixes != null) {
            int namesLength = names.length;
            int ipv6sLength = ipv6s.length / 4;
            int prefixLength = prefixes.length;
            return namesLength == ipv6sLength && namesLength == prefixLength && ipv6sLength == prefixLength && prefixLength == ipv6sLength ? (names.length > 0 && names[0].length() == 0 ? "getIntroducedBulkIPv6 sanity check failed: first element of the names array is empty." : null) : "getIntroducedBulkIPv6 sanity check failed: some arrays have different size.";
        } else {
            return "getIntroducedBulkIPv6 sanity check failed: some array is null.";
        }
    }

    /**
     * An IP equal to PARTY_NO_IP leaves ip at -1 and the arrays null, so no lookup happens and the
     * logout carries no address. Otherwise the mask is reduced to a significant-bit count through
     * IpRange.
     */
    private void singleIteration(String name, long _ip, long mask) throws InterruptedException {
        long ip = -1L;
        long[] ips = null;
        int[] masks = null;
        if (_ip != PARTY_NO_IP) {
            ip = _ip;
            ips = new long[]{_ip};
            masks = new int[]{IpRange.createFromMask(ip, mask).getNumOfSignificantBits()};
        }

        DataRepository.SubscriberData subMatch = null;
        boolean isSubsLock = false;

        try {
            // lockIfNeeded reports whether a lock was taken, and isSubsLock records it so the
            // finally block unlocks only what this call locked.
            isSubsLock = smmMBean.lockIfNeeded(name);
            // Both -1 (no IP) and 0 skip the lookup, leaving subMatch null and leading to a
            // logout.
            if (ip > 0L) {
                subMatch = db.conditionalGetSubscriberAndUpdateSEList(ip, name, seLogicalName);
            }

            // A null result means no stored subscriber matched this IP, name and SE, so the
            // mapping on the SE is logged out.
            if (subMatch == null) {
                this.logout(name, ips, masks);
            } else {
                // A lease is checked only while the expiration task is active (interval above 0)
                // and the subscriber has exactly one lease. An expired lease turns the login into
                // a logout.
                if (smmMBean.getExpirationTaskTimeInterval() > 0L && subMatch.getLeases() != null && subMatch.getLeases().length == 1 && smmMBean.checkExpirationTime(subMatch.getLeases()[0])) {
                    logcat.debug("found subscriber with expired lease for IP " + IPUtilities.ipLongToString(ip) + "- during pull sync");
                    this.logout(name, ips, masks);
                } else {
                    logcat.debug("syncSubscribers: calling updateTunables() for subscriber " + name);
                    this.updateTunables(subMatch);
                    if (operationCount != 0 && operationCount % 100 == 0) {
                        seHandler.invoke(resetFailureCountdownDescriptor, errorReportReplyHandler, null, 30000L, true);
                    }

                    ++operationCount;
                }

            }
        } catch (InterruptedException interruptedException) {
            logcat.debug("Dropped login operation on subs " + name + " since it does not have mappings anymore");
        } finally {
            if (isSubsLock) {
                smmMBean.unlock(name);
            }

        }

    }

    /**
     * Builds each 64-bit half from two longs as (a << 32) | b. For example, the words [1, 2, 3, 4]
     * give ip = 0x0000000100000002 and ip2 = 0x0000000300000004.
     */
    private void singleIPv6Iteration(String name, long[] ipv6Addresses, byte[] prefix) throws InterruptedException {
        long ip = 0L;
        long ip2 = 0L;
        ip = ipv6Addresses[0] << 32 | ipv6Addresses[1];
        ip2 = ipv6Addresses[2] << 32 | ipv6Addresses[3];
        DataRepository.SubscriberData subMatch = null;
        boolean isSubsLock = false;
        try {
            isSubsLock = smmMBean.lockIfNeeded(name);
            // When the upper 64 bits are zero, the lookup is skipped, so the mapping is logged
            // out.
            if (ip != 0L) {
                short ipv6Prefix = (short) prefix[0];
                // a /128 prefix wraps to -128 when stored in a byte
                if (ipv6Prefix == BYTE_VALUE_128) {
                    ipv6Prefix = 128;
                }

                subMatch = db.conditionalGetIPv6SubscriberAndUpdateSEList(ip, ip2, ipv6Prefix, name, seLogicalName);
            }
            // The address is rebuilt as an int array from both halves; the logout and login paths
            // both send this form.
            int[] ipv6AsIntArray = IPV6Utilities.get128BitIPv6LongArrayAsIntArray(new long[]{ip}, new long[]{ip2});
            if (subMatch == null) {
                logcat.debug("Subscriber not matched");
                this.ipv6Logout(name, ipv6AsIntArray, prefix);
            } else {
                if (smmMBean.getExpirationTaskTimeInterval() > 0L && subMatch.getLeases() != null && subMatch.getLeases().length == 1 && smmMBean.checkExpirationTime(subMatch.getLeases()[0])) {
                    if (logcat.isDebugEnabled()) {
                        String ipv6AsString = IPV6Utilities.getIPv6As64BitsString(IPV6Utilities.getBigIntIPV6(ip, ip2));
                        StringBuilder msg = new StringBuilder("found subscriber with expired lease for IPv6 ");
                        msg.append(ipv6AsString);
                        msg.append("- during ipv6 pull sync");
                        logcat.debug(msg);
                    }
                    this.ipv6Logout(name, ipv6AsIntArray, prefix);
                } else {
                    logcat.debug("syncIPv6Subscribers: calling updateIPv6Tunables() for subscriber " + name);
                    this.updateIPv6Tunables(subMatch, ipv6AsIntArray, prefix);
                    if (operationCount != 0 && operationCount % 100 == 0) {
                        seHandler.invoke(resetFailureCountdownDescriptor, errorReportReplyHandler, null, 30000L, true);
                    }
                    ++operationCount;
                }

            }
        } catch (InterruptedException interruptedException) {
            logcat.debug("Dropped login operation on subs " + name + " since it does not have mappings anymore");
        } finally {
            if (isSubsLock) {
                smmMBean.unlock(name);
            }
        }
    }

    /**
     * Failures are logged per subscriber and not rethrown, so one bad mapping does not abort the
     * pass. logoutCount is incremented only after invoke returns normally. The IP and mask arrays
     * may be null when the mapping had no address.
     */
    private void logout(String name, long[] ips, int[] sigBits) {
        try {
            if (logcat.isDebugEnabled()) {
                // Only the first IP and bit count appear in the log, or N/A when the array is
                // null.
                logcat.debug("Calling logout() for subscriber " + name + ": IP - " + (ips != null ? "" + ips[0] : "N/A") + " mask -  " + (sigBits != null ? "" + sigBits[0] : "N/A"));
            }

            InvocationDescriptor desc = (InvocationDescriptor) seHandler.logonOperationsCreator.createLogoutOperation(smmAgentStreamApi, seLogicalName, name, ips, sigBits, null, null, null, true);
            seHandler.invoke(desc, errorReportReplyHandler, name, 30000L, true);
            ++logoutCount;
        } catch (Exception e) {
            logcat.warn("Failure in sync of " + name + " into " + seLogicalName, e);
        }

    }

    /**
     * The IPv6 counterpart of logout. Its operation is built without the SE name and takes the int
     * address array and byte prefix as given.
     */
    private void ipv6Logout(String name, int[] ips, byte[] sigBits) {
        try {
            if (logcat.isDebugEnabled()) {
                logcat.debug("Calling logout() for subscriber " + name + ": IP - " + (ips != null ? "" + ips[0] : "N/A") + " mask -  " + (sigBits != null ? "" + sigBits[0] : "N/A"));
            }

            InvocationDescriptor desc = (InvocationDescriptor) seHandler.logonOperationsCreator.createIPv6LogoutOperation(smmAgentStreamApi, name, ips, sigBits, true);
            seHandler.invoke(desc, errorReportReplyHandler, name, 30000L, true);
            ++logoutCount;
        } catch (Exception e) {
            logcat.warn("Failure in sync of " + name + " into " + seLogicalName, e);
        }

    }

    /**
     * The login is rebuilt from the stored record (its IPs, significant bits and tunables), not
     * from the SE mapping. Add-on packages are included only when the feature is enabled and the
     * subscriber has some.
     */
    private void updateTunables(DataRepository.SubscriberData sub) {
        try {
            if (logcat.isDebugEnabled()) {
                logcat.debug("handling " + sub.getName());
            }

            InvocationDescriptor desc = null;
            if (SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null) {
                desc = (InvocationDescriptor) seHandler.logonOperationsCreator.createLoginOperation(smmAgentStreamApi, seLogicalName, sub.getName(), sub.getIPs(), sub.getSignificantBits(), null, null, null, sub.getTunableNames(), sub.getTunableValues(), null, true, true, sub.getAddOnPackages());
            } else {
                desc = (InvocationDescriptor) seHandler.logonOperationsCreator.createLoginOperation(smmAgentStreamApi, seLogicalName, sub.getName(), sub.getIPs(), sub.getSignificantBits(), null, null, null, sub.getTunableNames(), sub.getTunableValues(), null, true, true);
            }

            seHandler.invoke(desc, errorReportReplyHandler, sub.getName(), 30000L, true);
            ++loginCount;
        } catch (Exception e) {
            logcat.warn("Failure in sync of " + sub.getName() + " into " + seLogicalName, e);
        }

    }

    /**
     * Unlike the IPv4 path, the address and prefix come from the SE mapping, while the tunables
     * and add-on packages come from the stored record.
     */
    private void updateIPv6Tunables(DataRepository.SubscriberData sub, int[] ipv6Addresses, byte[] ipv6Prefixes) {
        try {
            InvocationDescriptor desc = null;
            if (logcat.isDebugEnabled()) {
                logcat.debug("handling " + sub.getName());
            }
            if(SmmConfig.isAddonPackageEnabled() && sub.getAddOnPackages() != null)
            {
            	
            	 desc = (InvocationDescriptor) seHandler.logonOperationsCreator.createIPv6LoginOperation(smmAgentStreamApi, sub.getName(), ipv6Addresses, ipv6Prefixes, sub.getTunableNames(), sub.getTunableValues(), null, true, true, null, null
                         ,null ,null, null, sub.getAddOnPackages());
            }
            else
            {
            desc = (InvocationDescriptor) seHandler.logonOperationsCreator.createIPv6LoginOperation(smmAgentStreamApi, sub.getName(), ipv6Addresses, ipv6Prefixes, sub.getTunableNames(), sub.getTunableValues(), null, true, true, null, null
                   ,null ,null, null);
            }
            seHandler.invoke(desc, errorReportReplyHandler, sub.getName(), 30000L, true);
            ++loginCount;
        } catch (Exception e) {
            logcat.warn("Failure in sync of " + sub.getName() + " into " + seLogicalName, e);
        }

    }

    protected void emitSyncDoneEvents() {
        // Operations per second over the whole pass. For example, 300 logins and 100 logouts in
        // 2000 ms give 400 × 1000 / 2000 = 200.0. The division is in double arithmetic, so zero
        // elapsed time yields Infinity (or NaN with no operations) rather than an exception.
        double rate = (loginCount + logoutCount) * 1000.0D / (System.currentTimeMillis() - startTime);
        UserLog.info("SM", UserLogMessages.get("SeSynchronizationTask.finishPullUpdate", new String[]{domainName, seLogicalName}));
        logcat.info(opName + " in pull-mode finished with " + errorCount + " errors, (logins - " + loginCount + ", logouts -  " + logoutCount + " rate - " + rate + ')');
    }

    @Override
    public void emitSyncAbortedEvents() {
        super.emitSyncAbortedEvents();
        logcat.info(opName + " - aborted. Logins:" + loginCount + " logouts:" + logoutCount);
    }
}
