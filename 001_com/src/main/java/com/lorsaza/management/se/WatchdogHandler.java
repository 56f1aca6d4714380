package com.lorsaza.management.se;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.Vector;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 *
 * A class implementing logic for dealing with Watchdog sheep
 *
 */
public class WatchdogHandler implements Runnable {
    private static Logger logcat = Logger.getLogger (WatchdogHandler.class);

    //enable/disable Watchdog
    private static final boolean WATCHDOG_ENABLED =
        SystemProperties.get("com.lorsaza.se.watchdog.enabled", true);

    /**
     * With a timeout of 20 s, the loop waits 20*1000/4 = 5000 ms between keep-alive rounds.
     */
    private static final int KA_FREQ = 4; //frequency of keepalive signals divider (see run() )

    private Vector mySheep = new Vector();
    private long myTimeout = 0; //timeout in seconds
    private Thread myThread = null; //thread running the logic
    private boolean myIsRunning = false; //watchdog running
    private boolean myStopSignal = false; //stop signal posted
    private MBeanServer myServer = null; //reference to MBeanServer to invoke Functionality operations

    /**
     *
     * Constructor
     *
     * @param timeout
     * @param server
     *
     */
    public WatchdogHandler(long timeout, MBeanServer server) {
        myTimeout = timeout;
        myServer = server;
    }

    /**
     *
     * set timeout, if =0 then watchdog is disabled
     *
     * @param timeout
     *            timeout in seconds
     *
     */
    public void setTimeout(long timeout) {
        // Negative timeouts are ignored; zero stops the watchdog and is still stored.
        if (timeout < 0) {
            return;
        }

        if (timeout == 0) {
            //watchdog is disabled if timeout is 0
            stop();
        }
        myTimeout = timeout;
    }

    /**
     *
     * gets current timeout
     *
     * @return timeout in seconds
     */
    public long getTimeout() {
        return myTimeout;
    }

    /**
     *
     * register a Watchdog sheep
     *
     * @param sheep
     *            sheep to be registered
     * @return true if successful, false otherwise (sheep already registered)
     */
    public boolean register(WatchdogSheep sheep) {
        // Registration is unsynchronized, while the run loop reads the vector inside
        // synchronized(this).
        if (mySheep.contains(sheep)) {
            return false;
        } else {
            mySheep.addElement(sheep);
            return true;
        }

    }

    /**
     *
     * unregister a Watchdog sheep
     *
     * @param sheep
     *            sheep to be unregistered
     * @return true if successful, false otherwise (sheep is not registered)
     */
    public boolean unregister(WatchdogSheep sheep) {
        return mySheep.removeElement(sheep);
    }

    //stop Watchdog

    public synchronized void stop(){
        myStopSignal = true;
        disableNativeWatchdog();
    }

    public boolean isActive() {
        return myIsRunning;
    }

    /**
     *
     * <code>true</code> if Watchdog is enabled <code>false</code> otherwise.
     *
     * @return <code>true</code> if enabled, otherwise
     *         <code>false</code>
     */
    public synchronized boolean isEnabled() {
        return !myStopSignal;
    }

    /**
     * start Watchdog
     */
    public synchronized boolean start() {
        // Starts only once and only with a positive timeout; the native watchdog is enabled before
        // the thread begins.
        if (!myIsRunning && (myTimeout > 0)) {
            myThread = new Thread(this, "JavaWatchdog");
            try {
                myThread.setPriority(Thread.MAX_PRIORITY);
            } catch (Exception e) {
                logcat.error("failed to set the watchdog priority", e);
            }
            myStopSignal = false;
            myIsRunning = true;
            enableNativeWatchdog();
            myThread.start();
            logcat.info("Watchdog started");
            return true;
        }
        return false;
    }

    public void run() {
        long timeout = 0, cnt, endT;

        while (!myStopSignal) {
            // A changed timeout is re-sent to the native side at the start of the next round.
            if (myTimeout != timeout) {
                timeout = myTimeout;
                enableNativeWatchdog();
            }
            //iterate over registered sheeps and check IsAlive status
            //if some objects are not alive then do not send keep-alive signal
            synchronized (this) {
                boolean allAreOk = true;
                for (int i = 0; i < mySheep.size(); i++) {
                    try {
                        WatchdogSheep sheep = (WatchdogSheep) mySheep
                                .elementAt(i);
                        // A dead sheep reports its message and suppresses the keep-alive, but the
                        // other sheep are still checked.
                        if (!sheep.isAlive()) {
                            iAmDead("EM agent fatal error : "
                                    + sheep.getMessage());
                            allAreOk = false;
                        }
                    } catch (Throwable t) {
                        // An exception from a sheep is only logged and does not block the
                        // keep-alive.
                        logcat.warn("WatchdogSheep exception during isAlive():", t);
                    }
                }
                if (allAreOk) {
                    sendImAlive();
                }
            }
            //calculate time to sleep
            //sleep kaFreq times faster than timeout, but not for all the timeout value !!!
            //we start actually sleep only after this time
            endT = System.currentTimeMillis() + (timeout * 1000 / KA_FREQ);
            cnt = 0;
            // The wait ends early after timeout/2 half-second naps, when the timeout changes, or
            // on stop. For example, timeout 20 allows at most 10 naps.
            while ((cnt < timeout / 2)
                    && (System.currentTimeMillis() < endT)
                    && (timeout == myTimeout)
                    && isEnabled()) {
                try {
                    //we sleep only for 500ms, so that we react quickly to various
                    //changes
                    myThread.sleep(500);
                } catch (Exception e) {
                }
                cnt++;
            }
        }
        myIsRunning = false;
        logcat.info("Watchdog stopped");
    }

    /**
     * called when sheep died
     */
    public void iAmDead(String msg) {
        logcat.error("Watchdog signal I am dead: " + msg);
        try {
            Arguments args = new Arguments(new String[] { "argReason" },
                    new Object[] { msg });

            invokeFunctionality("JDMK_imDead", args);
        } catch (Exception e) {
            logcat.error(e,e);
        }
    }

    /**
     * send keep-alive signal to watchdog
     */
    private void sendImAlive() {
        // When disabled by the system property, no native call is ever made, but the loop still
        // runs.
        if (!WATCHDOG_ENABLED) {
            return;
        }
        if (!isEnabled()) { return; }
        logcat.debug("Watchdog signal I am alive");
        try {
            invokeFunctionality("JDMK_imAlive", null);
        } catch (Exception e) {
            logcat.error(e,e);
        }
    }

    /**
     *
     * enables native watchdog
     *
     */
    private void enableNativeWatchdog() {
        if (!WATCHDOG_ENABLED) {
            return;
        }
        logcat.info("enabling native watchdog: timeout="+myTimeout+
            " seconds");
        try {
            Arguments args = new Arguments(
                    new String[] { "argTimeoutInSeconds" },
                    new Object[] {new Long(myTimeout) });
            invokeFunctionality("JDMK_watchdogEnable", args);
        } catch (Exception e) {
            logcat.error(e,e);
        }
    }

    /**
     *
     * disables native watchdog
     *
     */
    private void disableNativeWatchdog() {
        if (!WATCHDOG_ENABLED) {
            return;
        }
        logcat.info("closing native watchdog");
        try {
            invokeFunctionality("JDMK_watchdogDisable", null);
        } catch (Exception e) {
            logcat.error(e,e);
        }
    }

    /**
     *
     * call a Functionality operation
     *
     * @param operation
     *            operation name
     * @param args
     *            operation arguments
     * @return Arguments returned by the operation
     * @throws Exception
     */
    private Arguments invokeFunctionality(String operation, Arguments args)
            throws Exception {

        // A null args means the operation is invoked with an empty signature.
        if (args == null) {
            return (Arguments) myServer.invoke(MBeanNames.FUNCTIONALITY,
                    operation, new Object[] {}, new String[] {});
        }
        return (Arguments) myServer.invoke(MBeanNames.FUNCTIONALITY, operation,
                new Object[] { args }, new String[] { Arguments.class.getName() });
    }
}
