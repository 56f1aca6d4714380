package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.VectorUtilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.radiusproxy.LorsaZaApi.LogonEngine;
import com.lorsaza.management.radiusproxy.database.Database;
import com.lorsaza.management.radiusproxy.database.DatabaseFactory;
import com.lorsaza.management.radiusproxy.database.DbAttribute;
import com.lorsaza.management.radiusproxy.database.ExternalData;
import com.lorsaza.management.radiusproxy.database.NasRecord;
import com.lorsaza.management.radiusproxy.database.RadiusFieldAttribute;
import com.lorsaza.management.radiusproxy.database.RadiusTargetRecord;
import com.lorsaza.management.radiusproxy.proxyengine.ExtProxyEngineListener;
import com.lorsaza.management.radiusproxy.smmengine.SmmEngine;
import com.lorsaza.management.radiusproxy.theorem.radserver.ProxyEngine;
import com.lorsaza.management.radiusproxy.theorem.radserver.RADIUSStats;
import com.lorsaza.management.smm.SubscriberManagementInterface;
import com.sun.jdmk.ProxyHandler;

import java.net.UnknownHostException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Entry point for the RADIUS proxy. It owns the configuration database, held through dbFactory,
 * and the proxy, SMM, logon and aging engines. The engines exist only between a successful
 * runEngines and stopEngines.
 */
public class RadiusProxy {

    private static final int SERVER_STOP_WAIT_MILLIS = 500;
    private static final int NO_TAG_VALUE = 255;
    /**
     * Slot indexes into the array returned by getFormattedInfo. They are declared out of numeric
     * order, but together they cover 0..6 with no gaps.
     */
    public final static int FORMATTED_GENERAL_INFO = 0;
    public final static int FORMATTED_NAS_INFO = 1;
    public final static int FORMATTED_SUBSCRIBER_ID_INFO = 2;
    public final static int FORMATTED_SUBSCRIBER_IP_INFO = 4;
    public final static int FORMATTED_SUBSCRIBER_PROP_INFO = 3;
    public final static int FORMATTED_SUBSCRIBER_ATTRIBUTE_INFO = 5;
    /**
     * Length of the getFormattedInfo array. It must stay one greater than the highest FORMATTED_*
     * index (6).
     */
    public final static int FORMATTED_INFO_SIZE = 7;
    public final static int FORMATTED_SUBSCRIBER_IPV6_INFO = 6;

    @Override
    public String toString() {
        return super.toString();
    }

    private static Logger logcat = Logger.getLogger(RadiusProxy.class);

    DatabaseFactory dbFactory = null;
    ProxyEngine proxyEngine = null;
    SmmEngine smmEngine = null;
    Fifo logonFifo = null;
    LogonEngine logonEngine = null;
    AgingThread agingEngine = null;
    ProxyHandler ph = null;
    String confFilesDir = null;
    ProxyConfig proxyCfg = null;
    boolean enableLEGs = false;
    public String root = "";
    private String lineSeperator = System.getProperty("line.separator");

    public static final String VERSION_STRING = "Radius Proxy Ver 1.20 Build 03";
    private static final String CLASS_NAME = "RadiusProxy";

    private ExtProxyEngineListener loginProxyEngineListener;

    /**
     * holds a ref to the Subscriber Management MBean.
     */
    private SubscriberManagementInterface smmMbean = null;

    /**
     * creates the proxy with an empty temporary database
     */
    public RadiusProxy() {
        // An empty temporary database is installed at construction, so getters and setters have a
        // database to work on before init has read any configuration.
        Database db = DatabaseFactory.createTempDatabaseObj();
        db.clear();
        proxyCfg = new ProxyConfig(db);
        dbFactory = new DatabaseFactory(db);
    }

    /**
     * configure the MPLS proxy, using the configuration files from the given directory.
     *
     * @param _root the main directory for all system directories
     * @param _ph   a reference to the ProxyHandler (through which all server methods maybe invoked)
     * @param _ref  a ref to the subscriber management MBean
     * @return true if succeeded in reading the proxy configuration, false otherwise
     */
    public boolean init(String _root, ProxyHandler _ph, CompleteConfiguration generalCfg,
                        SubscriberManagementInterface _ref) {
        // The combined configuration is built only to decide whether a restart is needed.
        // readConfig below reads the configuration again through proxyCfg itself.
        CompleteConfiguration tmpCfg = ProxyConfig.combineConfiguration(confFilesDir, generalCfg);
        this.root = _root;
        this.ph = _ph;
        smmMbean = _ref;
        // This must be computed before readConfig, because readConfig replaces proxyCfg and the
        // comparison has to be made against the configuration that is currently loaded.
        boolean needRadiusRestart = configurationChanged(tmpCfg);
        if (needRadiusRestart) {
            //
            //Either NewConfig is introduced for the First Time or it is changed
            //
            logcat.debug("Radius Listener LEG configuration has changed.");
            // The engines are stopped before the new database is installed, so they never run
            // against a database they were not initialised with.
            if (isRunning()) {
                // need to stop the RadiusLeg.
                //
                //Check only if LEG is running and then stop it.
                //
                logcat.debug("Radius Listener LEG is running - need to stop it.");
                stop();
            }
            logcat.debug("Radius Listener LEG is reading new configuration");
        }
        // On failure the previous database stays in place and the engines are not restarted. If
        // they were stopped above, they stay stopped.
        if (readConfig(generalCfg)) {
            if (dbFactory.getDatabase().runCfg) {
                // A restart happens only when three things hold: the new configuration asks to run
                // (runCfg), LEGs are enabled, and the configuration actually changed. An unchanged
                // configuration leaves a running proxy alone. start(true) bypasses the isRunning
                // check.
                if (enableLEGs && needRadiusRestart) { // should start the
                    // RadiusLeg
                    start(true);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * this method us used to check if the configuration changed wrt internal state contained
     * in a configuration file.
     *
     * @param newCfg the configuration
     * @return true if runtime-configuration has changed, false otherwise
     */
    private boolean configurationChanged(CompleteConfiguration newCfg) {
        if (proxyCfg.configurationChanged(newCfg)) {
            return true;
        }
        return false;
    }

    /**
     * Read the configuration
     */
    private synchronized boolean readConfig(CompleteConfiguration generalCfg) {
        // The new configuration is read into a fresh database and swapped in only on success. A
        // failed read never leaves a half-filled database active.
        Database tmpDB = DatabaseFactory.createTempDatabaseObj();
        Database db = dbFactory.getDatabase();
        proxyCfg = new ProxyConfig(tmpDB);
        boolean success = proxyCfg.readConfiguration(confFilesDir, generalCfg);
        // The existing log object is carried over, so the logging level survives a reload. On the
        // very first read, level 0 creates a log that is switched off.
        if (db.log == null) {
            tmpDB.log = new ProxyLog(0 /* means switch off */, 3);
        } else {
            tmpDB.log = db.log;
        }

        if (success == false) {
            tmpDB.log.error(CLASS_NAME, "aborting initialization !!!");
            return false;
        }
        // isInitialized gates addNAS, addRadius and updateRadiusPriority. It is set only on a
        // database whose configuration was read successfully.
        tmpDB.isInitialized = true;
        dbFactory.setDatabase(tmpDB);
        return true;
    }

    /**
     * Creates and initialises the engines in dependency order. The aging engine is initialised
     * first because the proxy engine's init takes it. The SMM engine needs the logon, proxy and
     * aging engines. The logon engine is initialised last. On any failure the method returns
     * false, and db.isRunning is left as it was.
     */
    private synchronized boolean runEngines() {
        Database db = dbFactory.getDatabase();
        // The proxy engine is kept across stop/start cycles (stopEngines does not null it). Only
        // the SMM, logon and aging engines are recreated here.
        if (proxyEngine == null) {
            proxyEngine = new ProxyEngine();
        }

        smmEngine = new SmmEngine();
        // Applies the listener last registered through setLoginProxyEngineListener.
        if (loginProxyEngineListener != null) {
            smmEngine.setLoginProxyEngineListener(loginProxyEngineListener);
        }
        logonEngine = new LogonEngine();
        agingEngine = new AgingThread();
        agingEngine.init(dbFactory, proxyEngine, logonEngine, false);

        if (proxyEngine.init(dbFactory, agingEngine) == false) {
            db.log.error(CLASS_NAME, "aborting initialization !!!");
            return false;
        }
        if (smmEngine.init(dbFactory, logonEngine, proxyEngine, agingEngine, smmMbean) == false) {
            db.log.error(CLASS_NAME, "aborting initialization !!!");
            return false;
        }

        // initialize the logon engine and run the proxy server
        if (logonEngine.init(dbFactory, ph) == false) {
            db.log.error(CLASS_NAME, "aborting initialization !!!");
            return false;
        }

        // Even after every engine initialised, the proxy is reported as not running if the
        // database flags an error while starting the accounting server.
        if (db.errorInStartAccountingServer) {
            db.isRunning = false;
        } else {
            db.isRunning = true;
        }
        return true;
    }

    /**
     * return the statistics of the proxy in a format ready for Html
     *
     * @return the statistics string
     */

    public String getStatisticsInHtmlFormat() {

        // Returns null rather than a partial report when the proxy is not running, because the
        // engine references may be null then.
        if (dbFactory.getDatabase().isRunning == false) {
            return null;
        }

        RadiusProxyStat sts = new RadiusProxyStat();
        RADIUSStats proxyEngineStats = proxyEngine.getStats();
        sts.totalProxyAccessRejectPackets = proxyEngineStats.totalProxyAccessReject.getCounter();
        sts.totalProxyAccessChallengePackets = proxyEngineStats.totalProxyAccessChallenge.getCounter();
        sts.totalProxyAccessAcceptPackets = proxyEngineStats.totalProxyAccessAccept.getCounter();
        sts.totalAccessPackets = proxyEngineStats.totalAccess.getCounter();
        sts.totalAccountingPackets = proxyEngineStats.totalAccounting.getCounter();
        sts.totalCoAPackets = proxyEngineStats.totalCoA.getCounter();
        sts.totalCoAResponse = proxyEngineStats.totalCoAResponse.getCounter();
        sts.totalCoAACK = proxyEngineStats.totalCoAACK.getCounter();
        sts.totalCoANAK = proxyEngineStats.totalCoANAK.getCounter();
        sts.totalAccountingResponsePackets = proxyEngineStats.totalAccountingResponse.getCounter();
        sts.totalDroppedPackets = proxyEngineStats.totalDropped.getCounter();
        sts.totalFailedPackets = proxyEngineStats.totalFailed.getCounter();
        sts.totalSucceededPackets = proxyEngineStats.totalSucceeded.getCounter();
        sts.highWaterPackets = proxyEngineStats.highWaterPackets;
        sts.totalMalformedPackets = proxyEngineStats.malformed.getCounter();
        sts.processingTime = proxyEngineStats.processingTime;
        sts.totalInPackets = proxyEngineStats.totalInPackets.getCounter();
        sts.totalOutPackets = proxyEngineStats.totalOutPackets.getCounter();
        sts.totalAgedSessions = proxyEngineStats.totalAgedSessions.getCounter();
        sts.totalNonBasicPackets = proxyEngineStats.totalNonBasicPackets.getCounter();
        sts.totalExceptionPackets = proxyEngineStats.totalExceptionPackets.getCounter();

        // statistics of the SMM engine, by index
        long[] smmEngineStats = smmEngine.getStatistics();
        sts.totalAccessRequestEvents = smmEngineStats[0];
        sts.totalAccessRejectEvents = smmEngineStats[1];
        sts.totalAccessAcceptEvents = smmEngineStats[2];
        sts.totalAccountingRequestStartEvents = smmEngineStats[3];
        sts.totalAccountingRequestInterimEvents = smmEngineStats[4];
        sts.totalAccountingRequestStopEvents = smmEngineStats[5];
        sts.totalAccountingRequestEvents = smmEngineStats[6];
        sts.totalAgingEvents = smmEngineStats[7];

        sts.smmEngineTotalFailedLogin = smmEngineStats[8];
        sts.smmEngineTotalLogin = smmEngineStats[9];
        sts.smmEngineTotalLogout = smmEngineStats[10];
        sts.totalCoARequestEvents = smmEngineStats[11];
        sts.smmEngineTotalIPv6Login = smmEngineStats[12];
        sts.smmEngineTotalIPv6Logout = smmEngineStats[13];
        sts.smmEngineTotalFailedLogout = smmEngineStats[14];
        // statistics of the logon engine, by index
        long[] logonEngineStats = logonEngine.getStatistics();
        sts.totalSuccessfulLogins = logonEngineStats[0];
        sts.totalFailedLogins = logonEngineStats[1];
        sts.totalSuccessfulLogouts = logonEngineStats[2];
        sts.totalFailedLogouts = logonEngineStats[3];

        return sts.toString();
    }

    /**
     * return the statistics of the proxy
     *
     * @return the statistics base as an Argument object, containing name=>value attributes
     */

    public Arguments getStatistics() {

        // Returns null when the proxy is not running, so callers must handle a missing result.
        if (dbFactory.getDatabase().isRunning == false) {
            return null;
        }

        Arguments args = new Arguments();

        // first pick statistics from the proxy engine
        RADIUSStats proxyEngineStats = proxyEngine.getStats();
        args.putArgument("totalProxyAccessRejectPackets", new Long(proxyEngineStats.totalProxyAccessReject
                .getCounter()));
        args.putArgument("totalProxyAccessChallengePackets", new Long(proxyEngineStats.totalProxyAccessChallenge
                .getCounter()));
        args.putArgument("totalProxyAccessAcceptPackets", new Long(proxyEngineStats.totalProxyAccessAccept
                .getCounter()));
        args.putArgument("totalAccessPackets", new Long(proxyEngineStats.totalAccess.getCounter()));
        args.putArgument("totalAccountingPackets", new Long(proxyEngineStats.totalAccounting.getCounter()));
        args.putArgument("totalAccountingResponsePackets", new Long(proxyEngineStats.totalAccountingResponse
                .getCounter()));
        args.putArgument("totalDroppedPackets", new Long(proxyEngineStats.totalDropped.getCounter()));
        args.putArgument("totalFailedPackets", new Long(proxyEngineStats.totalFailed.getCounter()));
        args.putArgument("totalSucceededPackets", new Long(proxyEngineStats.totalSucceeded.getCounter()));
        args.putArgument("highWaterPackets", new Long(proxyEngineStats.highWaterPackets));
        args.putArgument("totalMalformedPackets", new Long(proxyEngineStats.malformed.getCounter()));
        args.putArgument("processingTime", new Double(proxyEngineStats.processingTime.average));
        args.putArgument("totalInPackets", new Long(proxyEngineStats.totalInPackets.getCounter()));
        args.putArgument("totalOutPackets", new Long(proxyEngineStats.totalOutPackets.getCounter()));
        args.putArgument("totalAgedSessions", new Long(proxyEngineStats.totalAgedSessions.getCounter()));
        args.putArgument("totalNonBasicPackets", new Long(proxyEngineStats.totalNonBasicPackets.getCounter()));
        args.putArgument("totalExceptionPackets", new Long(proxyEngineStats.totalExceptionPackets.getCounter()));

        // CoA statistics are reported only when CoA is enabled
        if (dbFactory.getDatabase().coaEnabled) {
            args.putArgument("totalCoAPackets", new Long(proxyEngineStats.totalCoA.getCounter()));
            args.putArgument("totalCoAResponsePackets", new Long(proxyEngineStats.totalCoAResponse.getCounter()));
            args.putArgument("totalCoANAKSent", new Long(proxyEngineStats.totalCoANAK.getCounter()));
            args.putArgument("totalCoAACKSent", new Long(proxyEngineStats.totalCoAACK.getCounter()));
        }
        // then add statistics from the SMM engine
        long[] smmEngineStats = smmEngine.getStatistics();
        args.putArgument("totalAccessRequestEvents",
                new Long(smmEngineStats[0]));
        args.putArgument("totalAccessRejectEvents",
                new Long(smmEngineStats[1]));
        args.putArgument("totalAccessAcceptEvents",
                new Long(smmEngineStats[2]));
        args.putArgument("totalAccountingRequestStartEvents", new Long(
                smmEngineStats[3]));
        args.putArgument("totalAccountingRequestInterimEvents", new Long(
                smmEngineStats[4]));
        args.putArgument("totalAccountingRequestStopEvents", new Long(
                smmEngineStats[5]));
        args.putArgument("totalAccountingRequestEvents",
                new Long(smmEngineStats[6]));
        args.putArgument("totalAgingEvents", new Long(smmEngineStats[7]));
        args.putArgument("smmEngineTotalFailedLogin", new Long(smmEngineStats[8]));
        args.putArgument("smmEngineTotalLogin", new Long(smmEngineStats[9]));
        args.putArgument("smmEngineTotalLogout", new Long(smmEngineStats[10]));
        if (dbFactory.getDatabase().coaEnabled) {
            args.putArgument("totalCoARequestEvents",
                    new Long(smmEngineStats[11]));
        }
        // statistics items for IPV6 login/logout
        args.putArgument("smmEngineTotalIPv6Login", new Long(smmEngineStats[12]));
        args.putArgument("smmEngineTotalIPv6Logout", new Long(smmEngineStats[13]));
        args.putArgument("smmEngineTotalFailedLogout", new Long(smmEngineStats[14]));
        long[] logonEngineStats = logonEngine.getStatistics();
        args.putArgument("totalSuccessfulLogins",
                new Long(logonEngineStats[0]));
        args.putArgument("totalFailedLogins",
                new Long(logonEngineStats[1]));
        args.putArgument("totalSuccessfulLogouts",
                new Long(logonEngineStats[2]));
        args.putArgument("totalFailedLogouts",
                new Long(logonEngineStats[3]));
        return args;

    }

    /**
     * resets all statistics
     */
    public void resetStatistics() {
        // Each engine is checked for null, so this can be called while the proxy is stopped or
        // before it has ever run.
        if (proxyEngine != null) {
            proxyEngine.clearStats();
        }
        if (smmEngine != null) {
            smmEngine.resetStatistics();
        }
        if (logonEngine != null) {
            logonEngine.resetStatistics();
        }
    }

    /**
     * get the database state as a debug string
     *
     * @return the string
     */
    public String getDebugDbState() {
        return dbFactory.getDatabase().debugPrint(false, true, true, true, true, true);
    }

    /**
     * get the dynamic data of the database and of the proxy engine (if exists) as a debug string
     *
     * @return the string
     */
    public String getDebugDynamicData() {

        // The logon engine dump is a side effect. Its output is not part of the returned string.
        if (logonEngine != null) {
            logonEngine.dump();
        }
        String dumpString = null;
        Database db = dbFactory.getDatabase();

        if (proxyEngine != null) {
            // When the proxy engine exists, its dynamic data is appended after the database's.
            dumpString = db.debugPrintDynamicData(false, true) + proxyEngine.debugPrintDynamicData(false, true);
        } else {
            dumpString = db.debugPrintDynamicData(false, true);
        }

        return (dumpString);
    }

    public void agingIntervalEvent() {
        if (agingEngine != null) {
            // The aging pass runs on the caller's thread. It does nothing while the engines are
            // stopped.
            agingEngine.run();
        }
    }

    /**
     * a passive routine, called periodically by the Proxy server. may be used for cleanup,
     * and other internal maintenance.
     */
    public void maintenance() {
        if (proxyEngine != null) {
            proxyEngine.maintenance();
        }
    }

    /**
     * enable internal proxy engine dubugging
     *
     * @param enable a flag := true to enable, false to disable
     */
    public void enableProxyEngineInternalDebug(boolean enable) {
        if (enable) {
            // The proxy engine must already exist. Unlike other methods, this one does not check
            // for null. The database flag is updated after the engine call.
            proxyEngine.startDebug();
        } else {
            proxyEngine.stopDebug();
        }
        dbFactory.getDatabase().enableProxyEngineInternalDebug = enable;
    }

    /**
     * enable the proxy engine to log successfull requests/response
     *
     * @param enable a flag := true to enable, false to disable
     */
    public void enableProxyEngineLogSuccess(boolean enable) {
        if (enable) {
            // true logs every request and response; false logs failures only.
            proxyEngine.setServerLogAll();
        } else {
            proxyEngine.setServerLogFailure();
        }
        dbFactory.getDatabase().enableProxyEngineLogSuccess = enable;
    }

    /**
     * tell as if the Radius-Proxy is currently running or not
     *
     * @return true if the Radius-Proxy is currently running, false otherwise
     */
    public boolean isRunning() {
        // need also to check that the engines are running
        if (dbFactory.getDatabase().isRunning == false || proxyEngine == null || smmEngine == null
                || logonEngine == null) {
            return false;
        }
        return true;
    }

    /**
     * change the value of the 'enableLEGs' flag. note that the proxy may be started only with
     * the flag on
     *
     * @param enable a flag := true to enable LEGs, false to disable
     */
    public void enableLEGs(boolean enable) {
        // Nothing happens when the requested state equals the current one, apart from the
        // assignment below.
        if (enable != enableLEGs) {
            if (enable) {
                logcat.info("enabling the RADIUS Listener LEGs");
                // LEGs are started only if the configuration asks to run. Otherwise the flag is
                // just recorded, and a later init with a changed configuration can start them.
                if (dbFactory.getDatabase().runCfg) { // clients ask for LEGs to
                    // run
                    enableLEGs = true; // NOTE: this should be put here ...
                    start(true);
                }
            } else {
                logcat.info("disabling the RADIUS Listener LEGs");
                stop();
            }
        }
        // .... and not here, so as to activate the 'start' method
        enableLEGs = enable;
    }

    /**
     * start the Radius-Proxy. this proxy may not be started unless 'enableLEGs' is on
     */
    public boolean start() {
        return start(false);
    }

    /**
     * start the Radius-Proxy. this proxy may not be started unless 'enableLEGs' is on.
     * the caller may ask to start it even if it is already marked as running
     */
    private boolean start(boolean ignoreIsRunningFlag) {
        // A normal start is refused when the proxy is already marked running. Internal restarts
        // pass true to skip this check.
        if (!ignoreIsRunningFlag && dbFactory.getDatabase().isRunning) {
            return false;
        }
        if (enableLEGs == false) {
            logcat.info("RADIUS Listener did not start due to the 'enable LEGs' flag");
            return false;
        }
        return runEngines();
    }

    /**
     * stop the Radius-Proxy.
     */
    public boolean stop() {
        Database db = dbFactory.getDatabase();
        // Stopping an idle proxy returns false and leaves the engine references untouched.
        if (db.isRunning == false) {
            return false;
        }
        boolean success = stopEngines();
        // The running flag is cleared even if stopping the engines reports failure.
        db.isRunning = false;
        return success;
    }

    /**
     * stop the engine threads
     */
    private boolean stopEngines() {
        // The SMM engine is cleared with the proxy engine before the proxy engine is stopped, so
        // it can still reach the proxy engine's state.
        if (smmEngine != null) {
            smmEngine.clear(proxyEngine);
        }
        if (proxyEngine != null) {
            stopProxyEngine();
        }

        // The SMM, logon and aging engines are dropped so that isRunning reports false and
        // runEngines builds fresh ones. The proxy engine is kept for reuse.
        smmEngine = null; // invalidate all references
        if (logonEngine != null) {
            logonEngine.stop();
        }
        logonEngine = null;
        agingEngine = null;

        return true;
    }

    /**
     * stops the proxy engine
     *
     * @return true for success, false otherwise
     */
    private boolean stopProxyEngine() {
        // Stops the server, pauses, then clears the engine's data.
        proxyEngine.stopServer();

        // Gives the server threads about 500 ms to wind down before clear() discards their state.
        // An interruption only shortens the wait.
        try {
            Thread.yield();
            Thread.sleep(SERVER_STOP_WAIT_MILLIS);
        } catch (Exception exp) {
        }

        proxyEngine.clear();

        return true;
    }

    /**
     * remove a NAS from the configuration
     *
     * @param nasId the NAS identification
     * @return true if parameters are valid, false otherwise. note that false will be returned if requested to
     *         change the configuration while the proxy is running
     */
    public boolean removeNAS(String nasId) {
        // NAS and RADIUS removal, proxy ports, packet types, UM parameters and bulk clearing are
        // all refused while the proxy runs. The proxy has to be stopped first.
        Database db = dbFactory.getDatabase();
        if (db.isRunning) {
            db.log.error(CLASS_NAME, "remove NAS called while running");
            return false;
        }
        return db.removeNAS(nasId);
    }

    /**
     * remove a Radius from the configuration
     *
     * @param radiusId the Radius identification
     * @return true if parameters are valid, false otherwise. note that false will be returned if requested to
     *         change the configuration while the proxy is running
     */
    public boolean removeRadius(String radiusId) {
        Database db = dbFactory.getDatabase();
        if (db.isRunning) {
            db.log.error(CLASS_NAME, "remove Radius called while running");
            return false;
        }
        return db.removeRadius(radiusId);
    }

    /**
     * change the name of a domain
     *
     * @param oldDomain the name of the old domain
     * @param newDomain the name of the new domain
     * @return the result of the change in the database
     */
    public boolean changeDomainName(String oldDomain, String newDomain) {
        return dbFactory.getDatabase().changeDomainName(oldDomain, newDomain);
    }

    /**
     * add a NAS to the configuration
     *
     * @param name              the NAS name
     * @param nasId             the NAS identification. This identification is passed for
     *                          authentication with the RADIUS server
     * @param ip                the NAS IP address
     * @param secret            the shared secret for this NAS, for authentication with the RADIUS
     * @param domain            the domain of the NAS, also used as the realm name
     * @param waitForAccounting a flag indicating if the NAS waits for accounting or not
     * @param failOverThreshold the fail over threshold of the NAS
     * @return true if parameters are valid and the NAS was added, false otherwise
     */
    public boolean addNAS(String name, String nasId, String ip, String secret, String domain, boolean waitForAccounting,
                          int failOverThreshold) {
        Database db = dbFactory.getDatabase();
        if (db.isInitialized == false) {
            return false;
        }
        if (domain == null) {
            db.log.error(CLASS_NAME, "addNAS : missing domain");
            return false;
        }
        if (nasId == null) {
            db.log.error(CLASS_NAME, "addNAS : missing NAS identifier");
            return false;
        }
        if (ip == null) {
            db.log.error(CLASS_NAME, "addNAS : missing IP address");
            return false;
        } else {
            try {
                IpAddress.parseIp(ip);
            } catch (NumberFormatException exp) {
                db.log.error(CLASS_NAME, "addNAS : inavalid IP address " + ip);
                return false;
            }
        }
        if (secret == null) {
            db.log.error(CLASS_NAME, "addNAS : missing secret");
            return false;
        }
        NasRecord nas = new NasRecord(name, nasId, ip, domain, secret);
        // Every configured subscriber property is attached to the new NAS.
        ExternalData eds[] = db.getAllProperties();
        for (int i = 0; i < eds.length; i++) {
            nas.addExternalData(eds[i]);
        }
        nas.setWaitForAccounting(waitForAccounting);
        nas.setFailOverThreshold(failOverThreshold);
        // The record goes into the database first and then into the live proxy engine, if there is
        // one. If the engine rejects it, false is returned but the database keeps the record.
        if (db.addNas(nas) == false) {
            db.log.error(CLASS_NAME, "add NAS: failed adding " + name + " to the database");
            return false;
        }
        if (proxyEngine != null) {
            try {
                proxyEngine.addNAS(nas.createNAS());
            } catch (UnknownHostException exp) {
                db.log.error(CLASS_NAME, "add NAS: failed adding " + name + " to the proxy engine");
                return false;
            }
        }
        return true;
    }

    /**
     * add a Radius to the configuration
     *
     * @param radiusId the Radius name
     * @param ip       the Radius IP address
     * @param secret   the shared secret for this Radius, for authentication with the RADIUS
     */
    public boolean addRadius(String radiusId, String ip, String secret, int authPort, int acctPort) {
        Database db = dbFactory.getDatabase();
        if (db.isInitialized == false) {
            return false;
        }
        if (radiusId == null) {
            db.log.error(CLASS_NAME, "addRadius : missing Radius identifier");
            return false;
        }
        if (ip == null) {
            db.log.error(CLASS_NAME, "addRadius : missing IP address");
            return false;
        } else {
            try {
                IpAddress.parseIp(ip);
            } catch (NumberFormatException exp) {
                db.log.error(CLASS_NAME, "addRadius : inavalid IP address " + ip);
                return false;
            }
        }
        if (secret == null) {
            db.log.error(CLASS_NAME, "addRadius : missing secret");
            return false;
        }
        RadiusTargetRecord radius = new RadiusTargetRecord(radiusId, ip, secret);
        radius.setPorts(authPort, acctPort);
        if (db.addRadius(radius) == false) {
            db.log.error(CLASS_NAME, "add Radius: failed adding " + radiusId + " to the database");
            return false;
        }
        // The live engine is updated only when one exists. When it does not, the target is picked
        // up from the database the next time the engines are built.
        if (proxyEngine != null) {
            try {
                proxyEngine.addProxyTarget(radius.createProxyTarget());
            } catch (Exception exp) { // UnknownHost exception
                db.log.error(CLASS_NAME, "add Radius: failed adding " + radiusId + " to the proxy engine");
                return false;
            }
        }
        return true;
    }

    /**
     * Update the Radius association (by priority) for a given NAS. Priorities are determined by position
     *
     * @param nasName        the NAS identification
     * @param radiusName     the radius identification
     * @param _authPriority  the position of the authentication Radius server in the priorities vector.
     *                       0 indicates the highest priority. -1 indicates that the Radius is not an authentication
     *                       server
     * @param _acctPriority  the position of the accounting Radius server in the priorities vector.
     *                       0 indicates the highest priority. -1 indicates that the Radius is not an accounting
     *                       server
     * @return true if parameters are valid, false otherwise
     */
    public boolean updateRadiusPriority(String nasName, String radiusName, int _authPriority, int _acctPriority) {
        int authPriority = _authPriority, acctPriority = _acctPriority;
        Database db = dbFactory.getDatabase();
        if (db.isInitialized == false) {
            return false;
        }
        // first verify parameters
        NasRecord nas = db.getNas(nasName);
        RadiusTargetRecord radius = db.getRadius(radiusName);
        if (nas == null) {
            db.log.error(CLASS_NAME, "update Radius priority: invalid NAS name " + nasName);
            return false;
        }
        if (radius == null) {
            if (radiusName == null) {
                // this is actually not an error, it means that the user would
                // like to remove all radius references
                nas.removeAllRadiuses();
                return true;
            } else {
                db.log.error(CLASS_NAME, "update Radius priority: invalid radius name " + radiusName);
                return false;
            }
        }
        // -1 means the RADIUS server is not used for that role. Anything below -1 is rejected
        // before either list is changed.
        if (authPriority < -1) {
            db.log.error(CLASS_NAME, "update Radius priority: invalid authentication priority " + authPriority);
            return false;
        }
        if (acctPriority < -1) {
            db.log.error(CLASS_NAME, "update Radius priority: invalid accounting priority " + acctPriority);
            return false;
        }
        // now modify the pointers configuration of the NAS
        Vector authRadiuses = nas.getAuthenticationRadiusTargets();
        // The RADIUS server is removed before it is reinserted, so it appears at most once per
        // list and a -1 priority simply removes it.
        authRadiuses.removeElement(radius);
        if (authPriority >= 0) {
            // A priority past the end of the list is clamped to append. For example, with 2
            // entries left after removal, a priority of 5 inserts at index 2, which is last.
            if (authPriority > authRadiuses.size()) {
                authPriority = authRadiuses.size();
            }
            authRadiuses.insertElementAt(radius, authPriority);
        }
        Vector acctRadiuses = nas.getAccountingRadiusTargets();
        acctRadiuses.removeElement(radius);
        if (acctPriority >= 0) {
            if (acctPriority > acctRadiuses.size()) {
                acctPriority = acctRadiuses.size();
            }
            acctRadiuses.insertElementAt(radius, acctPriority);
        }
        return true;
    }

    /**
     * set the authentication and accounting proxy ports that will be used by the Radius clients
     * to reach the Radius proxy.
     *
     * @param authPort the proxy port for authentication
     * @param acctPort the proxy port for accounting
     * @return true if parameters are valid, false otherwise. note that false will be returned if requested to
     *         change the configuration while the proxy is running
     */
    public boolean setProxyPorts(int authPort, int acctPort) {
        Database db = dbFactory.getDatabase();
        if (db.isRunning) {
            db.log.error(CLASS_NAME, "set proxy ports called while running");
            return false;
        }
        // note that the ports values are not validated at all
        db.authPort = authPort;
        db.acctPort = acctPort;
        return true;
    }

    /**
     * set the packet types values(as Strings) that will be considered as 'accounting packets' on the proxy.
     *
     * @param acctPacketTypes the packet types values
     * @return true if parameters are valid, false otherwise. note that false will be returned if requested to
     *         change the configuration while the proxy is running
     */
    public boolean setAcctPacketTypes(String[] acctPacketTypes) {
        Database db = dbFactory.getDatabase();
        if (db.isRunning) {
            db.log.error(CLASS_NAME, "set acct packet types called while running");
            return false;
        }
        // the packet types values are not validated at all
        db.acctPacketTypes = acctPacketTypes;
        return true;
    }

    /**
     * set the UM parameters used by the proxy
     *
     * @param user     user name
     * @param password password
     * @param ip       UM IP address
     * @return true if parameters are valid, false otherwise. note that false will be returned if requested to
     *         change the configuration while the proxy is running
     */
    public boolean setUMParams(String user, String password, String ip) {

        Database db = dbFactory.getDatabase();
        if (db.isRunning) {
            db.log.error(CLASS_NAME, "set UM parameters called while running");
            return false;
        }
        // verify ip, user and password
        if (ip == null) {
            db.log.error(CLASS_NAME, "set UM parameters : missing IP address");
            return false;
        } else {
            try {
                IpAddress.parseIp(ip);
            } catch (NumberFormatException exp) {
                db.log.error(CLASS_NAME, "set UM parameters : inavalid IP address " + ip);
                return false;
            }
        }
        if (user == null) {
            db.log.error(CLASS_NAME, "set UM parameters : missing user name");
            return false;
        }
        if (password == null) {
            db.log.error(CLASS_NAME, "set UM parameters : missing password");
            return false;
        }
        // now set the parameters
        db.umIp = ip;
        db.umUser = user;
        db.umPassword = password;
        return true;
    }

    /**
     * the user defined operations which are being invoked on the LOGON / LOGOFF events
     *
     * @param loginOperations  operations to invoke on login
     * @param logoutOperations operations to invoke on logout
     */
    public boolean setLogonOperations(String loginOperations, String logoutOperations) {
        // Both operations are required. The logon engine, if present, must accept them before the
        // database is updated, so a refusal leaves the stored values unchanged.
        Database db = dbFactory.getDatabase();
        if (loginOperations == null) {
            db.log.error(CLASS_NAME, "set LOGON operations : missing loginOperations");
            return false;
        }
        if (logoutOperations == null) {
            db.log.error(CLASS_NAME, "set LOGON operations : missing logoutOperations");
            return false;
        }
        // set the operation in the engine (if exists)
        if (logonEngine != null) {
            if (logonEngine.setLogonOperations(loginOperations, logoutOperations) == false) {
                db.log.error(CLASS_NAME, "set LOGON operations : failed to set " + loginOperations + ' '
                        + logoutOperations);
                return false;
            }
        }
        // now set the logon/logoff operations
        db.loginOp = loginOperations;
        db.logoutOp = logoutOperations;
        return true;
    }

    /**
     * set a class name for the LogonEngine to be used.
     *
     * @param logonApiClassName the class name
     * @return false if the logon engine failed to set the class, true otherwise
     */
    public boolean setLogonApiClass(String logonApiClassName) {
        Database db = dbFactory.getDatabase();
        // A null class name is only logged and is still passed on and stored.
        if (logonApiClassName == null) {
            db.log.error(CLASS_NAME, "set logon API class : missing logonApiClassName");
        }
        if (logonEngine != null) {
            if (logonEngine.setLogonApiClass(logonApiClassName) == false) {
                return false;
            }
        }
        db.apiClass = logonApiClassName;
        return true;
    }

    /**
     * sets the aging parameters
     *
     * @param agingInterval            the aging interval, in seconds
     * @param agingSubscriberThreshold the aging threshold for subscribers
     * @param agingSessionThreshold    the aging threshold for sessions
     * @return true if parameters are valid, false otherwise. the aging interval must be smaller than
     *         both thresholds
     */
    public boolean setAgingParams(int agingInterval, int agingSubscriberThreshold, int agingSessionThreshold) {
        Database db = dbFactory.getDatabase();
        // The interval must be strictly smaller than both thresholds. For example, (60, 120, 300)
        // is accepted, while (120, 120, 300) is rejected. Nothing is changed on rejection.
        if (agingInterval >= agingSubscriberThreshold || agingInterval >= agingSessionThreshold) {
            db.log.error(CLASS_NAME, "set aging parameters: " + "aging interval must be smaller then the thresholds");
            return false;
        }
        db.agingInterval = agingInterval;
        db.agingSessionThreshold = agingSessionThreshold;
        db.agingSubscriberThreshold = agingSubscriberThreshold;
        return true;
    }

    /**
     * this method is used to split a multi-string parameters into its components. in many cases we
     * have parameter containing a collection of string values. for example, the 'acctPacketTypes'.
     * when these parameters come from the MBean, they should be split into separate strings.
     * we will accept strings separation using '|', new lines, carriage returns and NULL
     *
     * @param params the parameters to split
     * @return an array of separated strings. this array may be empty
     */
    protected String[] decodeMultiStringParams(String params) {
        // Splits on '|', '\n', '\r' and the NUL character, trimming each part. For example, "a |
        // b\nc" gives ["a", "b", "c"], and "a||b" gives ["a", "", "b"]. A trailing delimiter adds
        // no empty last element, so "a|" gives ["a"]. A null input returns null rather than an
        // empty array.
        if (params == null) {
            return null;
        }
        Vector vec = new Vector();
        int start = 0; // the index of the beginning of the last string
        char c;
        int paramsLength = params.length();
        for (int i = 0; i < paramsLength; i++) {
            c = params.charAt(i);
            // Tabs and spaces never split. A run of whitespace right after a delimiter moves the
            // start of the next part forward.
            if (c == '\t' || c == ' ') { // whitespaces are not delimiters
                if (start == i) { // an empty string (consider all
                    // sequences of whitespaces as a single
                    // one)
                    start = i + 1;
                    System.out.print("!");
                }
            } else if (c == '|' || c == '\n' || c == '\r' || c == 0) {
                vec.addElement(params.substring(start, i).trim());
                start = i + 1;
            } else if (i + 1 == params.length()) {
                vec.addElement(params.substring(start, i + 1).trim());
                start = i + 1;
            }
        }
        if (start < paramsLength) {
            vec.addElement(params.substring(start).trim());
        }
        String[] parameters = new String[vec.size()];
        parameters = VectorUtilities.vectorToArray(vec);
        return parameters;
    }

    /**
     * sets the logging level
     *
     * @param level the logging level (as defined in the ProxyLog class)
     */
    public void setLoggingLevel(int level) {
        dbFactory.getDatabase().log.setOutputLevel(level);
    }

    /**
     * gets all the NAS records.
     *
     * @return the list of NAS records
     */
    public Arguments[] getAllNases() {
        // The result has one entry per NAS, in the database's order. It is empty when there are
        // none.
        Vector nasRecords = dbFactory.getDatabase().getAllNASes();
        Arguments[] nasArgs = new Arguments[nasRecords.size()];
        NasRecord nas = null;
        int nasRecordSize = nasRecords.size();
        for (int i = 0; i < nasRecordSize; i++) {
            nas = (NasRecord) nasRecords.elementAt(i);
            nasArgs[i] = nas.toArguments();
        }
        return nasArgs;
    }

    /**
     * gets all the Radius records.
     *
     * @return the list of Radius records
     */
    public Arguments[] getAllRadiuses() {
        Vector radRecords = dbFactory.getDatabase().getAllRasdiuses();
        int radRecordSize = radRecords.size();
        Arguments[] radArgs = new Arguments[radRecordSize];
        RadiusTargetRecord radius = null;
        for (int i = 0; i < radRecordSize; i++) {
            radius = (RadiusTargetRecord) radRecords.elementAt(i);
            radArgs[i] = radius.toArguments();
        }
        return radArgs;
    }

    /**
     * gets all the properties.
     *
     * @return the list of properties
     */
    public Arguments[] getAllProperties() {
        ExternalData[] data = dbFactory.getDatabase().getAllProperties();
        Arguments[] args = new Arguments[data.length];
        for (int i = 0; i < data.length; i++) {
            args[i] = data[i].toArguments();
        }
        return args;
    }

    /**
     * gets a single NAS record by its name.
     *
     * @return the NAS record, or empty arguments if not found
     */
    public Arguments getNas(String name) {
        NasRecord nas = dbFactory.getDatabase().getNasByName(name);
        if (nas != null) {
            return nas.toArguments();
        }
        // A NAS that is not found yields an empty Arguments, never null. getRadius and getProperty
        // behave the same way.
        return new Arguments();
    }

    /**
     * gets a single Radius record by its name.
     *
     * @return the Radius record, or empty arguments if not found
     */
    public Arguments getRadius(String name) {
        RadiusTargetRecord radius = dbFactory.getDatabase().getRadius(name);
        if (radius != null) {
            return radius.toArguments();
        }
        return new Arguments();
    }

    /**
     * gets a single Property record by its name.
     *
     * @return the Property record, or empty arguments if not found
     */
    public Arguments getProperty(String name) {
        ExternalData property = dbFactory.getDatabase().getProperty(name);
        if (property != null) {
            return property.toArguments();
        }
        return new Arguments();
    }

    /**
     * remove all RADIUS targets and NASes defined in the proxy. note that false will be returned if requested to
     * change the configuration while the proxy is running
     */
    public boolean clearAllRadiusesAndNases() {
        Database db = dbFactory.getDatabase();
        if (db.isRunning) {
            db.log.error(CLASS_NAME, "remove all Raiuses and NASes called while running");
            return false;
        }
        db.removeAllRadiusAndNASConfigureation();
        return true;
    }

    /**
     * Only the first NAS whose domain matches is renamed, and the method returns at once. Other
     * NASes in the same domain keep the old name. false means no NAS matched.
     */
    public boolean renameDomain(String oldDomainName, String newDomainName) {
        Vector nases = dbFactory.getDatabase().getAllNASes();
        int nasesSize = nases.size();
        NasRecord nas = null;
        for (int i = 0; i < nasesSize; i++) {
            nas = (NasRecord) nases.elementAt(i);
            if (oldDomainName.equals(nas.getDomain())) {
                nas.setDomain(newDomainName);
                return true;
            }
        }

        return false;
    }

    /**
     * Changes the domain of one NAS found by name. false means the NAS was not found.
     */
    public boolean setDomainName(String nasName, String newDomainName) {
        NasRecord nas = dbFactory.getDatabase().getNas(nasName);
        if (nas != null) {
            nas.setDomain(newDomainName);
            return true;
        }
        return false;
    }

    public boolean isListenOnly() {
        return dbFactory.getDatabase().listenOnly;
    }

    public int getAgingInterval() {
        return dbFactory.getDatabase().agingInterval;
    }

    public void setListenOnly(boolean listenOnly) {
        // The database flag is always updated. The live engine is updated too when it exists.
        dbFactory.getDatabase().listenOnly = listenOnly;
        if (proxyEngine != null) {
            proxyEngine.setListenOnly(listenOnly);
        }
    }

    /**
     * returns MPLS Proxy Wizard information as an array
     * 0 - general 1 - NAS 2 - User ID 3 - User Properties 4 - User IP Addresses 5 - User Attributes
     * 6 - User IPv6 Addresses
     *
     * @return Object[] MPLS Proxy Wizard information
     */
    public Object[] getFormattedInfo() {

        // get database object
        // to retrieve detail from
        Object[] array = new Object[FORMATTED_INFO_SIZE];
        Database db = dbFactory.getDatabase();

        // append running status, port, packet types and interim aging info
        array[FORMATTED_GENERAL_INFO] = new StringBuilder().append("running            : ").append(isRunning())
                .append('\n')
                .append("accounting port    : ").append(db.acctPort).append('\n').append("packet types       : ")
                .append(ArrayUtilities.stringArrayToString(db.acctPacketTypes, ", "))
                .append(db.coaEnabled ? "\ncoa port       : " + Integer.toString(db.coaPort) : "").append('\n')
                .append("Interim Aging Time : ")
                .append(db.getInterimAgingTimeOut() <= 0 ? 0 : InterimAgingTimeOut
                        .convertSecsToCfg(db.getInterimAgingTimeOut())).toString();

        // append data for all NASes
        Vector nasRecords = db.getAllNASes();
        int nasRecordsSize = nasRecords.size();
        String[] nasArgs = new String[nasRecordsSize];
        NasRecord nas = null;
        for (int i = 0; i < nasRecordsSize; i++) {
            nas = (NasRecord) nasRecords.elementAt(i);
            nasArgs[i] = nas.toDisplayString();
        }
        array[FORMATTED_NAS_INFO] = nasArgs;

        // Append subscriber identification
        String tmp = new String();
        StringBuffer strBuff = new StringBuffer();
        DbAttribute attribute = null;
        ExternalData subsPropertyData = db.getSubscriberNameData();
        array[FORMATTED_SUBSCRIBER_ID_INFO] = getSectionFormattedInfo(subsPropertyData);

        strBuff = new StringBuffer();

        // append subscriber ip addresses and VPN
        RadiusFieldAttribute[] subscriberIpData;
        // Entry 0 is the subscriber IP attribute and entry 1 is the VPN attribute. The loop
        // branches on the index, so the order matters.
        int subIpLength = 2;

        subscriberIpData = new RadiusFieldAttribute[subIpLength];
        subscriberIpData[0] = db.getSubscriberIpAddr().getProprtyFieldData(0);
        subscriberIpData[1] = db.getSubscriberVpn().getProprtyFieldData(0);

        for (int i = 0; i < subIpLength; i++) {
            if (subscriberIpData[i] != null) {
                if (i == 0) { // subcriber
                    strBuff.append("IP Configuration: ");
                    strBuff.append(lineSeperator);
                    // An empty attribute name on the IP entry means default association, and only
                    // the header and that note are written.
                    if (subscriberIpData[i].getAttributeName().equals("")) {
                        strBuff.append("Default association");
                        strBuff.append(lineSeperator);
                        continue;
                    }
                } else { // for VPN
                    // An empty VPN attribute name writes nothing at all, not even a header.
                    if (subscriberIpData[i].getAttributeName().equals("")) {
                        continue;
                    }
                    if (strBuff.length() > 0) {
                        strBuff.append(lineSeperator);
                    }
                    strBuff.append("VPN Configuration: ");
                    strBuff.append(lineSeperator);
                }
                strBuff.append(subscriberIpData[i].getAttributeName() + ": ");

                attribute = subscriberIpData[i].getAttribute();
                // to support vendor specific attributes
                if (subscriberIpData[i].isVendorSpecificAttribute() && !(attribute.getVendorID() == -1)) {

                    // no tunnel tag in the attribute is shown as N/A
                    if (attribute.getTunnelTag() == -1) {
                        tmp = "N/A ";
                    } else {
                        // if value for tag is present, displays its value &
                        // attribute type
                        tmp = attribute.getTunnelTag() + " type: ";
                    }
                    strBuff.append("VSA Vendor-id: " + attribute.getVendorID() + " sub attribute: " + tmp);
                } else {
                    // to support simple attributes

                    // no tag in the attribute is shown as N/A
                    if ((attribute.getTag() == NO_TAG_VALUE) || (attribute.getTag() == -1)) {
                        tmp = "N/A ";
                    } else {
                        // if value for tag is present, displays its value &
                        // attribute type
                        tmp = attribute.getTag() + " type: ";
                    }
                    strBuff.append("radius attribute: " + tmp);
                }
                if (subscriberIpData[i].isAttributeInteger()) {
                    strBuff.append("integer");
                } else if (subscriberIpData[i].isAttributeString()) {
                    strBuff.append("string");
                } else {
                    strBuff.append("ip_address");
                }
                strBuff.append(lineSeperator);
            }
        }
        array[FORMATTED_SUBSCRIBER_IP_INFO] = strBuff.toString();

        StringBuffer strIPv6Buff = new StringBuffer();

        DbAttribute attributeIPv6 = null;

        strIPv6Buff = new StringBuffer();

        // append subscriber ipv6 addresses
        RadiusFieldAttribute[] subscriberIpv6Data;
        int subIpv6Length = 1;
        // With IPv6 disabled, the slot holds a fixed notice instead of attribute details.
        if (db.isenableIPV6) {
            subscriberIpv6Data = new RadiusFieldAttribute[subIpv6Length];
            subscriberIpv6Data[0] = db.getSubscriberIpv6Addr().getProprtyFieldData(0);
            for (int i = 0; i < subIpv6Length; i++) {
                if (subscriberIpv6Data[i] != null) {
                    if (i == 0) { // subcriber
                        strIPv6Buff.append("IPv6 Configuration: ");
                        strIPv6Buff.append(lineSeperator);
                        if (subscriberIpv6Data[i].getAttributeName().equals("")) {
                            strIPv6Buff.append("Default association");
                            strIPv6Buff.append(lineSeperator);
                            continue;
                        }
                    } else { // for VPN
                        if (subscriberIpv6Data[i].getAttributeName().equals("")) {
                            continue;
                        }
                        if (strIPv6Buff.length() > 0) {
                            strIPv6Buff.append(lineSeperator);
                        }
                        strIPv6Buff.append("VPN Configuration: ");
                        strIPv6Buff.append(lineSeperator);
                    }
                    strIPv6Buff.append(subscriberIpv6Data[i].getAttributeName() + ": ");
                    attributeIPv6 = subscriberIpv6Data[i].getAttribute();
                    // to support vendor specific attributes
                    if (subscriberIpv6Data[0].isVendorSpecificAttribute() && !(attributeIPv6.getVendorID() == -1)) {
                        // no tunnel tag in the attribute is shown as N/A
                        if (attributeIPv6.getTunnelTag() == -1) {
                            tmp = "N/A ";
                        } else {
                            // if value for tag is present, displays its value &
                            // attribute type
                            tmp = attributeIPv6.getTunnelTag() + " type: ";
                        }
                        strIPv6Buff.append("VSA Vendor-id: " + attributeIPv6.getVendorID() + " sub attribute: " + tmp);
                    } else {
                        // to support simple attributes

                        // no tag in the attribute is shown as N/A
                        if ((attributeIPv6.getTag() == NO_TAG_VALUE) || (attributeIPv6.getTag() == -1)) {
                            tmp = "N/A ";
                        } else {
                            // if value for tag is present, displays its value &
                            // attribute type
                            tmp = attributeIPv6.getTag() + " type: ";
                        }
                        strIPv6Buff.append("radius attribute: " + tmp);
                    }
                    if (subscriberIpv6Data[0].isAttributeString()) {
                        strIPv6Buff.append("string");
                    } else {
                        strIPv6Buff.append("ipv6_prefix");
                    }
                    strIPv6Buff.append(lineSeperator);
                }
            }
        } else {
            // IPv6 is not enabled in the database
            strIPv6Buff.append("IPv6 processing is disabled");
            strIPv6Buff.append(lineSeperator);
        }
        array[FORMATTED_SUBSCRIBER_IPV6_INFO] = strIPv6Buff.toString();

        // append subscriber properties information
        ExternalData[] propertiesData = db.getAllProperties();
        // Each property is given a header line, a row of '-' as long as the header text, and then
        // its section details.
        if (propertiesData != null) {
            String[] properties = new String[propertiesData.length];
            for (int i = 0; i < propertiesData.length; i++) {
                tmp = "property name: " + propertiesData[i].getPropertyKey();
                strBuff = new StringBuffer();
                int strSize = tmp.length();
                strBuff.append(tmp + '\n');
                for (int lineIdx = 0; lineIdx < strSize; lineIdx++) {
                    strBuff.append('-');
                }
                strBuff.append(lineSeperator);
                strBuff.append(getSectionFormattedInfo(propertiesData[i]));
                properties[i] = strBuff.toString();
            }
            array[FORMATTED_SUBSCRIBER_PROP_INFO] = properties;
        } else {
            array[FORMATTED_SUBSCRIBER_PROP_INFO] = "";
        }

        // appending subscriber attribute information

        if (db.getVSASupport()) {
            strBuff = new StringBuffer();
            strBuff.append("Attribute Configuration: ");

            ExternalData data1 = db.getSubscriberAttributeData();
            strBuff.append(lineSeperator);

            strBuff.append(getSectionFormattedInfo(data1));

            array[FORMATTED_SUBSCRIBER_ATTRIBUTE_INFO] = strBuff.toString();
        } else {
            array[FORMATTED_SUBSCRIBER_ATTRIBUTE_INFO] = "";
        }

        return array;
    }

    /**
     * Formats one property section. A null property yields "". A property with no fields yields
     * "Default association" followed by its manipulation text.
     */
    private String getSectionFormattedInfo(ExternalData subsPropertyData) {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("");

        if (subsPropertyData != null) {
            RadiusFieldAttribute[] data = subsPropertyData.getProprtyFieldData();
            String tmp = null;
            DbAttribute attribute = null;

            if (data.length == 0) {
                strBuff.append("Default association");
            }

            for (int i = 0; i < data.length; i++) {
                strBuff.append(data[i].getAttributeName() + ": ");
                attribute = data[i].getAttribute();
                // to support vendor specific attributes
                if (data[i].isVendorSpecificAttribute() && !(attribute.getVendorID() == -1)) {
                    // no tunnel tag in the attribute is shown as N/A
                    if (attribute.getTunnelTag() == -1) {
                        tmp = "N/A ";
                    } else {
                        // if value for tag is present, displays its value &
                        // attribute type
                        tmp = attribute.getTunnelTag() + " type: ";
                    }
                    strBuff.append("VSA Vendor-id: " + attribute.getVendorID() + " sub attribute: " + tmp);
                } else {
                    // to support simple attributes

                    // no tag in the attribute is shown as N/A
                    if ((attribute.getTag() == NO_TAG_VALUE) || (attribute.getTag() == -1)) {
                        tmp = "N/A ";
                    } else {
                        // if value for tag is present, displays its value &
                        // attribute type
                        tmp = attribute.getTag() + " type: ";
                    }
                    strBuff.append("radius attribute: " + tmp);
                }
                if (data[i].isAttributeInteger()) {
                    strBuff.append("integer");
                } else if (data[i].isAttributeString()) {
                    strBuff.append("string");
                } else if (data[i].isAttributeBinary()) {
                    strBuff.append("binary");
                } else if (data[i].isAttributeIpv6Addr()) {
                    strBuff.append("ipv6_prefix");
                } else {
                    strBuff.append("ip_address");
                }
                strBuff.append("\nSkip policy update on interim : " + subsPropertyData.isSkipPolicyUpdateOnInterim());
                strBuff.append(lineSeperator);
            }

            String tmpStr = subsPropertyData.getManipulationOperation();

            // A blank line goes before the manipulation operation only when there is one.
            if (tmpStr.length() > 0) {
                strBuff.append(lineSeperator);
            }
            strBuff.append(tmpStr);
            strBuff.append(lineSeperator);
            // policy related settings are shown only for the package property
            if (subsPropertyData.getPropertyKey().equals("packageId")) {
                strBuff.append("Allow login if policy not found" + "\t" + " : "
                        + subsPropertyData.isAllowLoginWithNoPolicy());
                strBuff.append(lineSeperator);

                if (subsPropertyData.getIgnorePolicyList() != null) {
                    strBuff.append("ignore policy list  " + "\t\t" + " : " + subsPropertyData.getIgnorePolicyList());
                    strBuff.append(lineSeperator);
                }
                strBuff.append("use default                      : " + subsPropertyData.isUseDefault());
                strBuff.append(lineSeperator);
                // The default value line is shown only when use-default is on.
                if (subsPropertyData.isUseDefault()) {
                    strBuff.append("default value                : " + subsPropertyData.getDefaultValue());
                    strBuff.append(lineSeperator);
                }
                strBuff.append("Skip policy if update on interim : " + subsPropertyData.isSkipPolicyUpdateOnInterim());
                strBuff.append(lineSeperator);
            }
        }
        return strBuff.toString();
    }

    /**
     * forward the call to the configuration manager
     */
    public void getConfigurationKeys(CompleteConfiguration cfg) {
        proxyCfg.getConfigurationKeys(cfg);
    }

    /**
     * forward the call to the configuration manager
     */
    public void getConfiguration(CompleteConfiguration cfg) {
        proxyCfg.getConfiguration(cfg);
    }

    /**
     * forward the call to the configuration manager
     */
    public ValidationResult validateConfiguration(String _root, CompleteConfiguration cfg) {
        ValidationResult res = new ValidationResult();
        // validate the internal configuration, through the MBean configuration manager
        MBeanConfigurationManager mcm = getMBeanConfigurationManager();
        // Internal validation runs only when the configuration manager can be reached through the
        // ProxyHandler.
        String[] errors = null;
        if (mcm != null) {
            errors = ProxyConfig.validateInternalConfiguration(_root, mcm);
            if (errors != null) {
                res.addErrors(errors);
                res.setResult("FAILURE");
            }
        }
        // validate the combined configuration
        CompleteConfiguration tmpCfg = ProxyConfig.combineConfiguration(_root, cfg);
        // A configuration that cannot be combined is reported as FAILURE without further
        // validation.
        if (tmpCfg == null) {
            res.setResult("FAILURE");
            return res;
        }
        ValidationResult combinedRes = proxyCfg.validateConfiguration(tmpCfg);
        if (errors != null) {
            combinedRes.addErrors(errors);
            combinedRes.setResult("FAILURE");
        }
        return combinedRes;
    }

    /**
     * @return the MBeanConfigurationManager, obtained by invoking 'getConfigManager' on the agent delegate
     * through the ProxyHandler. <br>
     * return null if there is any exception
     */
    private MBeanConfigurationManager getMBeanConfigurationManager() {
        // Any failure of the remote invocation, including ph being unset, comes back as null.
        try {
            return (MBeanConfigurationManager) ph.invoke(MBeanNames.AGENT_DELEGATE, "getConfigManager", null, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the runtime configuration
     */
    public CompleteConfiguration getConfiguration() {
        return proxyCfg.getConfiguration();
    }

    /**
     * Sets an implementation of the ExtProxyEngineListener to receie login information.
     * if the SMM engine does not exist yet, the listener is kept until the engines are run.
     */
    public int setLoginProxyEngineListener(ExtProxyEngineListener listener) {
        // With no SMM engine yet, the listener is kept and applied in runEngines. The returned 1
        // is then the handle. Only one such pending listener is kept, so a second call replaces
        // the first.
        if (smmEngine != null) {
            loginProxyEngineListener = listener;
            return smmEngine.setLoginProxyEngineListener(listener);
        } else {
            loginProxyEngineListener = listener;
            return 1;
        }
    }

    /**
     * Removes an implementation of the ExtProxyEngineListener.
     */
    public void removeLoginProxyEngineListener(int handle) {
        // With no SMM engine, nothing is removed. That includes a pending listener stored in
        // loginProxyEngineListener.
        if (smmEngine != null) {
            loginProxyEngineListener = null;
            smmEngine.removeLoginProxyEngineListener(handle);
        }
    }
}
