/*
 * Background thread that, until asked to stop, wakes every period milliseconds to track peak GC
 * memory with warning hysteresis and to log starvation when a wake-up comes late. It also appends
 * one CSV row of memory, thread, IO and user counts to a rolling statistics file at most once per
 * statistics period. The constructor prepares the statistics logger in its own log4j hierarchy;
 * the owner checks shouldStart, starts the thread and later calls requestStop. run holds the
 * object's monitor except while waiting, so the synchronized peak getters and reset proceed only
 * while the loop is idle.
 */
package com.lorsaza.management.se.perc;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;

import java.io.File;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/** Periodically writes a few internal monitoring parameters to a rolling
    statistics log file and warns when thread starvation is detected.
    The polling interval is set by "com.lorsaza.perc.monitor.period".
    The period can be configured to 0 or negative (-1) to cause this thread
    not to be started.
*/
class PercMonitorThread extends Thread {

    /**
     * Static and read once at class load, so shouldStart can be asked before any instance exists;
     * zero or a negative value disables the monitor.
     */
    private static int period = SystemProperties
        .get("com.lorsaza.perc.monitor.period", 5000);
    
    private int starvationPeriod = SystemProperties
        .get("com.lorsaza.perc.monitor.starvation.period", 15000);
    
    private int peakMemWarn = SystemProperties
        .get("com.lorsaza.perc.monitor.peakMemWarning", 20971520); // 20 MB
    
    private int peakMemWarnAgain = SystemProperties
        .get("com.lorsaza.perc.monitor.peakMemWarnAgain", 1048576); // 1 MB
    
    private int peakMemWarnClear = SystemProperties
        .get("com.lorsaza.perc.monitor.peakMemWarnClean", 19922944); // 19 MB

    /**
     * When true, the GC peak counter is reset after every check, so each reading covers one period
     * and globalPeakMem keeps the overall maximum.
     */
    private static boolean peakMemResetEnabled = SystemProperties
        .get("com.lorsaza.perc.monitor.peakMemResetEnable", true);

    private int statisticsPeriod = SystemProperties.get
        ("com.lorsaza.perc.monitor.statistics.period", 60000); // every minute

    private String statisticsLogFileSize = SystemProperties
        .get("com.lorsaza.perc.monitor.statistics.filesize", "500KB");
    
    private int memoryThreshold = SystemProperties.get
        ("com.lorsaza.perc.monitor.memory.threshold", 150000);


    private int priority = SystemProperties.get
        ("com.lorsaza.perc.monitor.priority", 5); // max standard priority is 10

    private boolean stopRequest = false;
    private long globalPeakMem = 0;
    private long localPeakMem = 0;
    private long lastPeakMemWarn = 0;
    
    PercMonitorThread(MBeanServer mbeanServer) {
        super("p3percMon");
        this.mbeanServer = mbeanServer;
        setupStatisticsLogger();
    }

    /**
     * Resets the GC counter and restarts the global maximum from the reading taken right after the
     * reset.
     */
    public synchronized void resetGlobalPeakMemory() {
        P3PercGC.resetPeakMemory();
        globalPeakMem = P3PercGC.getPeakMemory();
    }

    public synchronized long getGlobalPeakMemory() {
        return(globalPeakMem);
    }

    public synchronized void run() {

        Thread.currentThread().setPriority(priority);

        logcat.debug("PercMonitorThread started");

        // Forces the clear level to be no higher than the warning level; otherwise a reading still
        // above the warning level could clear the warning on the next check.
        if (peakMemWarn < peakMemWarnClear) {
            logcat.error("peakMemWarn < peakMemWarnClear, resting peakMemWarnClear value");
            peakMemWarnClear = peakMemWarn;
        }

        localPeakMem = 0;
        lastPeakMemWarn = 0;

        long lastSysClock = System.currentTimeMillis();
        // Starting two statistics periods in the past makes the first pass log a row at once: with
        // the 60000 ms default, now minus (start minus 120000) is at least 60000.
        long statisticsLastSysClock = lastSysClock - 2 * statisticsPeriod;

        try {
            while (!stopRequest) {
                    // wait releases the monitor so the synchronized getters and requestStop can
                    // run; requestStop's notifyAll ends the wait early, and the rest of that pass
                    // still runs before the loop condition is checked.
                    wait(period);

                long now = System.currentTimeMillis();
                
                if ( (now - statisticsLastSysClock) >= statisticsPeriod) {
                    statisticsLastSysClock = now;
                    statisticsLogger.info
                        (Runtime.getRuntime().freeMemory() + "," +
                         P3PercGC.getPeakMemory() + "," +
                         P3PercVM.userThreadCount() + "," +
                         P3PercGC.getRegionCount() + "," +
                         P3PercIOStatistics.fileIORequests() + "," +
                         P3PercIOStatistics.netIORequests() + "," +
                         P3PercIOStatistics.openFiles() + "," +
                         P3PercIOStatistics.openSockets() + "," +
                         getNumberOfCurrentUsers() + "," +
                         getNativeNotificationsSequenceNumber()
                        );
                }

                peakMemoryCheck();

                long t = System.currentTimeMillis();
                // lastSysClock is the time of the previous check, so with the 5000 ms period and
                // the 15000 ms default, a pass that comes 16000 ms after the last one is reported.
                // The measured span covers the wait plus the statistics and peak work.
                if (t > lastSysClock + starvationPeriod) {
                    // starvation:
                    logcat.warn("starvation detected (sleep(" + period +
                                "ms) returned after " +
                                (t - lastSysClock) + "ms)");
                }
                lastSysClock = t;
            }
            logcat.info("PercMonitorThread stopped, peak memory used = " + globalPeakMem);
        } catch (Exception e) {
            // An InterruptedException from wait, or any other exception, ends the loop here.
            logcat.error("PercMonitorThread stopped due to error", e);
        }
    }

    public synchronized void requestStop() {
        stopRequest = true;
        notifyAll();
    }

    public static boolean shouldStart() {
        return period > 0;
    }

    private void setupStatisticsLogger() {

        try {

            // rolling log file kept in its own log4j hierarchy

            if (statisticsHierarchy != null) {
                statisticsHierarchy.shutdown();
            }

            // Each line is a timestamp, a comma and the message, so the rows form CSV.
            org.apache.log4j.PatternLayout layout = new org.apache.log4j.PatternLayout("%d{yyyy-MM-dd HH:mm:ss},%m%n");
            
            File logfile = new File(FileManagerMBean.getRoot(), STATISTICS_LOG_FILE_NAME);

            org.apache.log4j.RollingFileAppender rappender =
                new org.apache.log4j.RollingFileAppender(layout,
                                                         logfile.getAbsolutePath());
            // Keeps two backups, which RollingFileAppender names with .1 and .2 suffixes; these
            // are the files registered below.
            rappender.setMaxBackupIndex(2);
            rappender.setMaxFileSize(statisticsLogFileSize);

            // A private RootLogger and Hierarchy keep these lines out of the application's normal
            // log4j setup. The appender is attached to that root, and the named child logger
            // obtained next writes to it through log4j additivity.
            statisticsLogger = new org.apache.log4j.spi.RootLogger(org.apache.log4j.Level.INFO);
            statisticsHierarchy = new org.apache.log4j.Hierarchy(statisticsLogger);

            statisticsLogger.addAppender(rappender);

            statisticsLogger = statisticsHierarchy.getLogger("rpc-statistics");
            statisticsLogger.info("STATISTICS LOGGER STARTED");
            // Column header; its order matches the row built in run.
            statisticsLogger.info("free-mem,peak-mem,user-thread-count,heap-region-count,file-io-count,socket-io-count,open-files,open-sockets,current-users,notifications-counter");

            // register the log file and its backups as support files
            AgentDelegate.addSupportAbsoluteFile(logfile.getAbsolutePath());
            AgentDelegate.addSupportAbsoluteFile(logfile.getAbsolutePath() +
                                                "." + 1 
                                                 );
            AgentDelegate.addSupportAbsoluteFile(logfile.getAbsolutePath() +
                                                 "." + 2 
                                                 );
            
        } catch (Throwable t) {
          logcat.error("setupStatisticsLogger:: failed", t);
        }
    }

    private int getNumberOfCurrentUsers() {
        try {
            // Any failure, including a missing attribute or an unexpected type, is logged and
            // turned into -1, so the statistics row is still written.
            return ((Integer)mbeanServer.getAttribute
                                                (MBeanNames.USER_MANAGER,
                                                 "numberOfCurrentUsers")).intValue();

    } catch (Throwable t) {
            logcat.error("could not get number of current users", t);
            return -1;
        }
    }

    /**
     * Uses the same -1 convention as getNumberOfCurrentUsers.
     */
    private int getNativeNotificationsSequenceNumber() {
        try {
            return ((Integer)mbeanServer.getAttribute
                    (MBeanNames.FUNCTIONALITY,
                     "notificationsSequenceNumber")).intValue();
            
        } catch (Throwable t) {
            logcat.error("could not get native notification sequence number", t);
            return -1;
        }
    }

    /**
     * With the default settings (warn 20 MB, warn again 1 MB, clear 19 MB), a reading of 21 MB
     * warns and sets lastPeakMemWarn and localPeakMem to 21 MB. A later 21.5 MB only raises
     * localPeakMem, and 22.5 MB exceeds 21 + 1 and warns again. A following 18 MB is below 19 MB,
     * so it logs the clear with the local and global peaks and resets both markers. The p > 0 test
     * keeps a zero reading from clearing the warning.
     */
    private void peakMemoryCheck() {

        long p = P3PercGC.getPeakMemory();

        if (p > globalPeakMem) globalPeakMem = p;

        if (lastPeakMemWarn > 0) {
            if (p > localPeakMem) localPeakMem = p;
            if (p > lastPeakMemWarn + peakMemWarnAgain) {
                logcat.warn("Perc peak memory warning = " + p);
                lastPeakMemWarn = p;
            } else if (p < peakMemWarnClear && p > 0) {
                logcat.info("Perc peak memory = " + p +
                            " (warning clear, after a peak of " +
                            localPeakMem + ", global peak = " +
                            globalPeakMem + ")");
                lastPeakMemWarn = 0;
                localPeakMem = 0;
            }
        } else if (p > peakMemWarn) {
            logcat.warn("Perc peak memory warning = " + p);
            lastPeakMemWarn = p;
            localPeakMem = p;
        }

        // Resetting here makes the next reading cover only the next period.
        if (peakMemResetEnabled) {
            P3PercGC.resetPeakMemory();
        }
    }

    private static Logger logcat =
        Logger.getLogger(PercMonitorThread.class);

    private org.apache.log4j.Hierarchy statisticsHierarchy;
    private org.apache.log4j.Logger statisticsLogger;

    /**
       name of the file we keep this information on.
       It is the name of the file even though the rollover
       feature of the rolling log feature adds .1 and .2
       to the name.
    */
    public static final String STATISTICS_LOG_FILE_NAME = "jvm_stat";

    private MBeanServer mbeanServer;
}
