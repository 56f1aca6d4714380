package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.agent.SupportInformationAppendixFilesProvider;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.jdmk.FlushToDefaultsSupport;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.NetworkModelMBean;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;
import com.lorsaza.management.umserver.networkmodel.events.DomainManagerEventListener;
import java.io.IOException;
import java.util.HashMap;
import javax.management.MalformedObjectNameException;

import org.apache.log4j.Logger;

/**
 * Subscriber manager bean representing the subscriber management service.
 */
public class SmmMbean extends ExtendedMBean implements FlushToDefaultsSupport,
  ConfigurationParticipant, OperationalStateParticipant,
  DomainManagerEventListener, SupportInformationAppendixFilesProvider,
  SubscriberManagementInterface {

    /**
     * Subscriber Database
     */
    protected DataRepository subscriberDb;

    /**
     * Subscriber Domains
     */
    private HashMap domainManagers;

    /**
     * The expiration subscribers logout task.
     */
    private ExpirationLogout expirationLogout;

    private InactiveSubsRemoval inactiveSubsRemoval;

    private MaxSubscriberCheckTask maxSubscriberCheckTask;

    private ApplicationSubscriberProvider subscriberProvider;

    private SubscriberAppInfo appInfo = new SubscriberAppInfo();

    /** container for the logger */
    private static Logger logcat = Logger.getLogger(SmmMbean.class);

    /**
     * Locking object that locks a subscriber entry
     */

    private LockedObjects lockedSubscribers = new LockedObjects();

    /**
     * Selects which retry combination setLogoutRetry sends to the elements.
     */
    private boolean pullMode = false;

    private boolean isLoggingEnabled = false;

    /**
     * application Subscriber Lock flag enabled/ disabled
     */
    private boolean
      appSubscriberLock = true;

    /**
     * Subscriber Name case sensitivity flag Case Sensitive/ Case InSensitive
     */
    private boolean subscriberNameCaseSensitivity = true;

    /**
     * application Subscriber Lock Timeout , i.e time for which a lock object
     * will be locked until the TimeOut
     */
    private long appSubscriberLockTimout = 30000; // 30 sec

    /**
     * Incremented once per pull notification through increasePullNotif.
     */
    private StatsVar pullCount;

    public void setLogoutRetry(String seName) {
        try {
            NetworkModelApi api =
              NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());
            NetworkModelProxy nmProxy = api.getNetworkModelProxy();
            SEApi seApi = SEApiFactory.createSEApi(nmProxy, new String[] { seName });
            // The all-false call is always made first. Only the three calls after it depend on
            // pullMode. Any failure is logged and not passed to the caller.
            seApi.partySetLogoutRetry(false, false, false);
            if (pullMode) {
                seApi.partySetLogoutRetry(true, true, true);
                seApi.partySetLogoutRetry(true, false, true);
                seApi.partySetLogoutRetry(false, true, false);
            } else {
                seApi.partySetLogoutRetry(true, true, false);
                seApi.partySetLogoutRetry(false, true, false);
                seApi.partySetLogoutRetry(true, false, false);

            }
        } catch (WrapperException we) {
            logcat.error("Unable to update pull and state saving in SEs", we);
        } catch (Exception exp) {
            logcat.error("Unable to update pull and state saving in SEs", exp);

        }

    }

    private String[] getAllSceNames() throws WrapperException {
        NetworkModelApi api =
          NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());

        String[] sceNames = api.getConnectedNetworkElementsNames("SE");
        String[] solNames = api.getConnectedNetworkElementsNames("SOL");
        String[] seNames = null;

        // Either list may be null or empty. When both are empty or null, the result is whichever
        // of them sceNames holds, so callers can get null. Example: 2 SE and 3 SOL names give one
        // array of 5, with the SE names first.
        if (solNames == null || solNames.length == 0) {
            seNames = sceNames;
        } else if (sceNames == null || sceNames.length == 0) {
            seNames = solNames;
        } else {
            seNames = new String[sceNames.length + solNames.length];
            System.arraycopy(sceNames, 0, seNames, 0, sceNames.length);
            System.arraycopy(solNames, 0, seNames, sceNames.length,
              solNames.length);
        }
        return seNames;
    }

    /**
     * get the distinct SCE logical names of all connected network elements
     */
    private String[] getAllSceLogicalNames() throws WrapperException {
        String[] physicalNames;
        physicalNames = getAllSceNames();
        if (physicalNames != null) {
            // The map removes duplicates. Several physical names with the same logical name yield
            // that logical name once, in no fixed order.
            HashMap namesMap = new HashMap();
            String sceLogicalName = "";
            for (int i = 0; i < physicalNames.length; i++) {
                sceLogicalName =
                  NetworkModelMBean.extractSceLogicalName(physicalNames[i]);
                namesMap.put(sceLogicalName, sceLogicalName);
            }
            return (String[]) (String[]) namesMap.keySet().toArray(new String[namesMap.size()]);
        }
        return null;
    }

    public boolean getSELogoutNotificationEnabled(String[] seNames) {
        boolean enabled = false;
        try {
            NetworkModelApi api =
              NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());
            NetworkModelProxy nmProxy = api.getNetworkModelProxy();
            // A null argument means every connected SE and SOL element.
            if (seNames == null)
                seNames = getAllSceNames();
            SEApi seApi = SEApiFactory.createSEApi(nmProxy, seNames);
            Object[] results = (Object[]) seApi.getExternalPartyNotifications();
            // Returns true if any element reports onClose as true. On a WrapperException it
            // returns false, the same as "disabled".
            for (int i = 0; i < results.length; i++) {
                if (InvocationHelper.createArgumentsFromResult(results[i]).getAsBoolean("onClose").equals(Boolean.TRUE)) {
                    enabled = true;
                }
            }
        } catch (WrapperException exp) {
            logcat.error("Unable to get logout notification enabled in SEs",
              exp);
        }
        return enabled;
    }

    /**
     * -1 while no benchmark is counting; increaseBenchPullNotif raises it by one per pull
     * notification received.
     */
    int benchPull = -1;

    boolean ignoreResponse;

    /**
     * Wait for given number of pull notifications to arrive.
     *
     * @param times
     *            how many pull notifications to wait for
     * @param ignore
     *            whether to ignore pull responses
     * @return the time in milliseconds the notifications took to arrive
     */
    public long benchPull(int times, boolean ignore) {
        // The first loop has no timeout and blocks until at least one notification arrives. The
        // ten-minute limit in the second loop counts from that first arrival, not from the call.
        ignoreResponse = ignore;
        logcat.info("waiting for pull notifications");
        increasePullNotif();
        while (benchPull < 1) {
            try {
                Thread.sleep(250);
            } catch (Exception exp) {

            }
        } // wait until pull notification start happenning
        // The measured time starts when the first notification is seen, so the idle wait before it
        // is excluded.
        long benchTime = System.currentTimeMillis();
        logcat.info("starting to receive pull notifications");
        long start = System.currentTimeMillis();
        while (benchPull < times) {
            try {
                Thread.sleep(250);
            } catch (Exception exp) {

            }
            long now = System.currentTimeMillis();
            if (now - start > 10 * 60 * 1000) {
                // not all notifications arrived within ten minutes
                throw new RuntimeException("Timeout - ten minutes passed "
                  + "benchPull=" + benchPull);
            }
        }
        // we got all notifications - finish
        benchTime = System.currentTimeMillis() - benchTime;
        logcat.info("finish bench for times " + times + " millis " + benchTime);
        try {
            Thread.sleep(1000);// allow to all threads to finish
        } catch (Exception exp) {

        }
        // Reset to -1 so the next run waits again for a fresh first notification; allowLess is
        // needed because -1 is below the current count.
        setBenchPullNotif(-1, true);
        return benchTime;
    }

    void increasePullNotif() {
        pullCount.increaseCount();
    }

    void increaseBenchPullNotif() {
        setBenchPullNotif(benchPull + 1, false);
    }

    /**
     * Synchronized so concurrent increments never move the counter backwards: a smaller value is
     * accepted only with allowLess, which benchPull uses to reset to -1 after a run.
     */
    synchronized void setBenchPullNotif(
      int num, boolean allowLess ){
        // synch to allow increasing value only when >
        // one thread at a time
        if (allowLess || num >= benchPull) {
            benchPull = num;
        }
    }

    // clears the stored state of a subscriber
    public void clearSubscriberState(String name)
        throws SubscriberDoesNotExistException, InterruptedException {

        // Lowercased before locking so the lock key and the database key are the same name when
        // names are case-insensitive.
        if (!subscriberNameCaseSensitivity && name != null) {
            name = name.toLowerCase();
        }
        // The flag is copied once so unlock in the finally matches the lock taken, even if
        // appSubscriberLock changes during the call.
        boolean lockSub = appSubscriberLock;
        if (lockSub
          && (!lockedSubscribers.lock(name, appSubscriberLockTimout))) {
            throw new InterruptedException(
              "Failed to obtain lock for subscriber "
              + name
              + " - operation timed out.");
        }
        try {
            subscriberDb.clearSubscriberState(name);
        } finally {
            if (lockSub) {
                lockedSubscribers.unlock(name);
            }
        }
    }

    public long benchmarkSetState(
      String namePrefix, int numOfSubs, final int stateSize, boolean overrideIfOlder ){
        // Every subscriber gets the same zero-filled array with timestamp 0. Names are the prefix
        // plus the index, e.g. "sub0" to "sub9" for 10 subscribers.
        byte[] state = new byte[stateSize];
        long start = System.currentTimeMillis();
        for (int i = 0; i < numOfSubs; i++) {
            try {
                setSubscriberState(namePrefix + i, state, 0, overrideIfOlder);
            } catch (Exception e) {
                logcat.error(e, e);
            }
        }
        return (System.currentTimeMillis() - start);
    }

    public void setSubscriberState(String name, String state,
      long stateTimeStamp, boolean overrideIfOlder)
        throws SubscriberDoesNotExistException, InterruptedException {
        setSubscriberState(
          name,
          state.getBytes(),
          stateTimeStamp,
          overrideIfOlder);
    }

    public void setSubscriberState(String name, byte[] state,
      long stateTimeStamp, boolean overrideIfOlder)
        throws SubscriberDoesNotExistException, InterruptedException {
        // Lowercased before locking so the lock key and the database key are the same name when
        // names are case-insensitive.
        if (!subscriberNameCaseSensitivity && name != null) {
            name = name.toLowerCase();
        }
        // Copied once so the unlock in the finally matches the lock that was taken.
        boolean lockSub = appSubscriberLock;
        if (lockSub
          && (!lockedSubscribers.lock(name, appSubscriberLockTimout))) {
            throw new InterruptedException(
              "Failed to obtain lock for subscriber "
              + name
              + " - operation timed out.");
        }
        try {
            if (overrideIfOlder) {
                // clear state in memory object
                subscriberDb.clearSubscriberState(name);
            }
        } finally {
            if (lockSub) {
                lockedSubscribers.unlock(name);
            }
        }
    }

    public Object[] getSubscriberState(String name)
    //return two values: state and stateTimeStamp
        throws SubscriberDoesNotExistException, InterruptedException {

        // Lowercased before locking so the lock key and the database key are the same name when
        // names are case-insensitive.
        if (!subscriberNameCaseSensitivity && name != null) {
            name = name.toLowerCase();
        }
        // Copied once so the unlock in the finally matches the lock that was taken.
        boolean lockSub = appSubscriberLock;
        if (lockSub
          && (!lockedSubscribers.lock(name, appSubscriberLockTimout))) {
            throw new InterruptedException(
              "Failed to obtain lock for subscriber "
              + name
              + " - operation timed out.");
        }
        try {
            DataRepository.SubscriberData sub = subscriberDb.getSubscriber(name);
            // The result always has two elements: the state first, then its timestamp boxed as a
            // Long.
            return new Object[] { sub.getState(),
              new Long(sub.getStateTimeStamp()) };
        } finally {
            if (lockSub) {
                lockedSubscribers.unlock(name);
            }
        }

    }

    SmmDomainHandler[] getDomainHandlers() {
        // Sized to the map so toArray fills this array instead of allocating a new one.
        SmmDomainHandler[] returnHandlers =
          new SmmDomainHandler[domainManagers.size()];
        return (SmmDomainHandler[]) (SmmDomainHandler[]) domainManagers.values().toArray(returnHandlers);
    }

    /**
     * Explicitly remove inactive subscribers from database
     */
    public void removeInactiveSubscribers() {
        inactiveSubsRemoval.removeInactiveSubscribers();
    }

    /**
     * Explicitly check the database state for maximum subscribers
     */
    public void checkIfDBFull() {
        maxSubscriberCheckTask.checkIfDBFull();
    }

    public void logoutExpiredSubscribers() throws
      IOException, SubscriberMappingException, SubscriberDomainMappingException,
      InterruptedException, WrapperException  {
        expirationLogout.logoutExpiredSubscribers();
    }

    public long getExpirationTaskTimeInterval() {
        return expirationLogout.getTimeInterval();
    }

    public void setExpirationTaskTimeInterval(long time) {
        expirationLogout.setTimeInterval(time);
    }

    public int getExpirationTaskMaxRate() {
        return expirationLogout.getAutoLogoutMaxRate();
    }

    public void setExpirationTaskMaxRate(int rate) {
        expirationLogout.setAutoLogoutMaxRate(rate);
    }

    public int getGracePeriod() {
        return expirationLogout.getGracePeriod();
    }

    public boolean checkExpirationTime(long expTime) {
        return expirationLogout.checkExpirationTime(expTime);
    }

    public void setGracePeriod(int time) {
        expirationLogout.setGracePeriod(time);
    }

    public void updateExpirationTime(long delta) {
        throw new UnsupportedOperationException("updateExpirationTime");
    }

    public void stopExpirationLogoutTask() {
        // Checked first so stopping twice does nothing and starting twice never schedules a second
        // task.
        if (expirationLogout.isExpirationTaskScheduled())
            expirationLogout.removeExpirationLogoutTask();
    }

    public void startExpirationLogoutTask() {
        if (!expirationLogout.isExpirationTaskScheduled())
            expirationLogout.addExpirationLogoutTask(expirationLogout.getTimeInterval());
    }

    public boolean isExpirationLogoutRunning() {
        return expirationLogout.isExpirationLogoutRunning();
    }

    public synchronized void killExpirationLogoutRun() {
        expirationLogout.killExpirationLogoutRun();

    }

    public void setExpirationTime(
      SubscriberName subscriberName, long time ) throws SubscriberDoesNotExistException, InterruptedException {
        // Any exception, including a missing subscriber, is logged here and not thrown, even
        // though the method declares them.
        try {
            Subscriber s = getSubscriber(subscriberName);
            loginExpirationTime(
              s,
              s.getDomain(),
              false,
              new Long(time));
        } catch (Exception e) {
            logcat.error(e, e);
        }
    }

    public void loginExpirationTime(
      Subscriber subscriber, String domain, boolean isMappingAdditive,
      Long expirationTime) throws

      DomainNotFoundException, InterruptedException,
      SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
        // -1 is the no-expiration marker and is let through; any other time at or before now drops
        // the login with only a debug log, so the caller gets no error.
        if (expirationTime.longValue() <= System.currentTimeMillis()
          && expirationTime.longValue() != -1) {
            logcat.debug(
              "Tried logging subscriber "
              + subscriber.getSubscriberName()
              + " with old expiration date");
            return;
        }
        // The expiration is applied to every IP of the subscriber before the login, so all of its
        // mappings share one expiry.
        subscriber.setExpirationTimeToAllIps(expirationTime);
        try {
            loginSimple(subscriber, domain, isMappingAdditive, false);
        } catch (ValueDoesNotMeetConstraintsException e) {
            logcat.error(e, e);
        }

    }

    public void login(
      Subscriber subscriber, String domain, boolean isMappingAdditive,
      int deltaInSeconds) throws SubscriberDomainMappingException,
      DomainNotFoundException, InterruptedException,
      SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
        // The multiplier is long so large deltas don't overflow int: 3,000,000 s gives
        // 3,000,000,000 ms, which is past Integer.MAX_VALUE. A delta of -1 passes through as -1,
        // meaning no expiration.
        Long expTime =
          deltaInSeconds == -1
          ? new Long(-1)
          : new Long(
            System.currentTimeMillis() + (deltaInSeconds * 1000L));
        loginExpirationTime(
          subscriber,
          domain,
          isMappingAdditive,
          expTime);
    }

    public void loginExpirationTime(
      Subscriber subscriber, String domain, boolean isMappingAdditive,
      Long expirationTime, byte[] applicationData) throws
      DomainNotFoundException, NotASubscriberDomainException,
      InterruptedException, SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
        // The provider may return a different subscriber object, so the returned one is used from
        // here on.
        subscriber = subscriberProvider.createSubscriber(subscriber,
          applicationData);
        loginExpirationTime(subscriber, domain, isMappingAdditive,
          expirationTime);

    }

    public void login(
      Subscriber subscriber, String domain, boolean isMappingAdditive,
      int deltaInSeconds, byte[] applicationData) throws SubscriberDomainMappingException,
      DomainNotFoundException, NotASubscriberDomainException,
      InterruptedException, SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
        subscriber = subscriberProvider.createSubscriber(subscriber,
          applicationData);
        login(subscriber, domain, isMappingAdditive, deltaInSeconds);
    }

    public void login(
      Subscriber subscriber, String domain, boolean isMappingAdditive,
      byte[] applicationData) throws DomainNotFoundException,
      InterruptedException, SubscriberMappingException, VpnMappingException, VpnDoesNotExistException  {
        // This variant sets no expiration time and goes straight to loginSimple.
        subscriber = subscriberProvider.createSubscriber(subscriber,
          applicationData);
        try {
            loginSimple(subscriber, domain, isMappingAdditive, false);
        } catch (ValueDoesNotMeetConstraintsException e) {
            logcat.error(e, e);
        }
    }

    public void setApplicationInterfaceMBeanName(String mbeanObjectName)
      throws MalformedObjectNameException {
        subscriberProvider.setApplicationInterfaceMBeanName(mbeanObjectName);
    }

    public String getApplicationInterfaceMBeanName() {
        return subscriberProvider.getApplicationInterfaceMBeanName();
    }

    public boolean isApplicationInterfaceActive() {
        return subscriberProvider.isApplicationInterfaceActive();
    }

    /**
     * Switches the subscriber provider to its default implementation.
     */
    public synchronized void useDefaultImplementation() {
        subscriberProvider.useDefaultImplementation();

    }

    /**
     * Switches the subscriber provider to the application interface MBean.
     */
    public synchronized void useApplicationInterfaceMBean() {
        subscriberProvider.useApplicationInterfaceMBean();
    }

    public synchronized void activateStatistics(boolean active) {
        subscriberProvider.activateStatistics(active);

    }

    public synchronized void resetStatistics() {
        subscriberProvider.resetStatistics();
    }

    public long getNumberOfCalls() {
        return subscriberProvider.getNumberOfCalls();
    }

    public double getAverageTimePerCall() {
        return subscriberProvider.getAverageTimePerCall();
    }

    public int getMaxCallTime() {
        return subscriberProvider.getMaxCallTime();
    }

    public Subscriber createSubscriber(Subscriber defaultSubscriber,
      byte[] applicationData) {
        logcat.debug("Creating test subscriber");
        long sum = 0;
        // A null applicationData gives a sum of 0. Java bytes are signed, so {1, -1, 5} sums to 5,
        // not 260.
        for (int i = 0; applicationData != null && i < applicationData.length; i++) {
            sum += applicationData[i];
        }
        defaultSubscriber.setCustomProperty("TEST", new Long(sum));
        return defaultSubscriber;
    }

    // \/ SLI Application related code
    /**
     *
     * create SubscriberAppInfo
     *
     * @throws WrapperException
     */
    public void loadApplicationSubInfo() throws WrapperException {
        logcat.debug("loadApplicationSubInfo start");

        // Any failure to initialise is logged and rethrown wrapped, so the caller sees it as a
        // WrapperException.
        try {
            appInfo.init();
        } catch (Exception e) {
            logcat.error(e, e);
            throw new WrapperException(e);
        }
        logcat.debug("loadApplicationSubInfo end");
    }

    /**
     *
     * destroy SubscriberAppInfo
     */
    public void unloadApplicationSubInfo() {
        logcat.debug("unloadApplicationSubInfo start");
        appInfo.clear();
        logcat.debug("unloadApplicationSubInfo end");
    }

    /**
     * Loads the subscriber application info. The given file is ignored, as
     * subscriber info is no longer loaded from sli.
     *
     * @param sliFileName
     *            ignored.
     * @exception IOException
     *                thrown if processing failed.
     * @exception WrapperException
     *                thrown if an internal error has occurred.
     */
    public void loadApplicationFile(String sliFileName) throws
      IOException, WrapperException {
        logcat.debug("loadApplicationFile: Subscriber info is no longer loaded from sli but rather throught subaware.pro.");
        logcat.debug("loadApplicationFile: Load subscriber info from subaware.pro");
        logcat.debug("loadApplicationFile start");
        // The file name is not used; the info is reloaded the same way as loadApplicationSubInfo.
        loadApplicationSubInfo();
        logcat.debug("loadApplicationFile end");

    }

    /**
     * Clears the subscriber application info.
     */
    public void unloadApplicationFile() {
        logcat.debug("unloadApplicationFile: Subscriber info is no longer loaded from sli but rather throught subaware.pro.");
        logcat.debug("unloadApplicationFile: Load subscriber info from subaware.pro");
        logcat.debug("unloadApplicationFile start");
        appInfo.clear();
        logcat.debug("unloadApplicationFile end");

    } // public void unloadApplicationFile()

    protected static com.lorsaza.management.common.Vlan[] parseVlans(String[] vlans)
      throws NumberFormatException {
        com.lorsaza.management.common.Vlan[] vlanObjs = null;
        // A null input returns null. A non-numeric entry throws NumberFormatException, and no
        // partial array is returned.
        if (vlans != null) {
            vlanObjs = new com.lorsaza.management.common.Vlan[vlans.length];
            for (int i = 0; i < vlans.length; i++) {
                vlanObjs[i] =
                  new com.lorsaza.management.common.Vlan(Integer.parseInt(vlans[i]));
            }
        }
        return vlanObjs;
    }

    public void logout(
      String subscriberName, String[] ips, String[] tunneledIps, String domain ) throws SubscriberIllegalName,
      SubscriberDoesNotExistException, SubscriberDomainMappingException,
      DomainNotFoundException, NotASubscriberDomainException,
      NumberFormatException, SubscriberMappingException, InterruptedException, VpnDoesNotExistException {

        SubscriberName sn = new SubscriberName(subscriberName);

        IpRange[] ipRanges = IPUtilities.parseToRanges(ips);
        TunneledIpRange[] tunneledIpRanges =
          IPUtilities.parseToTunneledIpRanges(tunneledIps);
        logout(sn, ipRanges, tunneledIpRanges, domain);
    }

    public void logoutIPV6( String subscriberName, String ip, String[] tunneledIps, String domain )
      throws SubscriberIllegalName, SubscriberDoesNotExistException,
      SubscriberDomainMappingException, DomainNotFoundException, NotASubscriberDomainException, NumberFormatException, SubscriberMappingException, InterruptedException, VpnDoesNotExistException {
        SubscriberName sn = new SubscriberName(subscriberName);
        // Exactly one address is accepted here, trimmed before parsing; ip must not be null.
        IpRange[] ipRanges = new IpRange[] {IPUtilities.parseIPV6ToRange(ip.trim())};
        TunneledIpRange[] tunneledIpRanges =
          IPUtilities.parseToTunneledIpRanges(tunneledIps);
        logoutIPV6(sn, ipRanges, tunneledIpRanges, domain);
    }

    public void logout(
      String subscriberName, String[] ips, String[] tunneledIps ) throws SubscriberDoesNotExistException,
      SubscriberDomainMappingException, DomainNotFoundException,
      NotASubscriberDomainException, NumberFormatException,
      SubscriberMappingException, InterruptedException, VpnDoesNotExistException {
        IpRange[] ipRanges = IPUtilities.parseToRanges(ips);
        TunneledIpRange[] tunneledIpRanges =
          IPUtilities.parseToTunneledIpRanges(tunneledIps);
        logout(subscriberName, ipRanges, tunneledIpRanges);
    }

    public void logout(
      String subscriberName, IpRange[] ipRanges,
      TunneledIpRange[] tunneledIpRanges) throws SubscriberDoesNotExistException,
      SubscriberDomainMappingException, DomainNotFoundException,
      NotASubscriberDomainException, SubscriberMappingException, InterruptedException,
      VpnDoesNotExistException {

        // The user log entry is written only after internalLogout returns; a thrown exception
        // skips it.
        internalLogout(
          null,
          subscriberName,
          new SubscriberMappings(ipRanges, tunneledIpRanges));
        if (isLoggingEnabled()) {
            String subLogout =
              getSubscriberLogoutString(subscriberName, ipRanges);
            UserLog.info(
              "SM",
              UserLogMessages.get("SmmMbean.logout", new String[] { subLogout }));
        }
    }
}
