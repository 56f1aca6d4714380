/*
 * Loops on its own thread, sending a keep-alive for the session once per interval until finish is
 * called. Each send is bracketed by a CountdownTimer whose action is a KeepAliveCountDownRunnable
 * that shares a fresh force flag with sendKeepAlive.
 */
package com.lorsaza.management.framework.authorization;

import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.threads.CountdownTimer;

import org.apache.log4j.Logger;

class KeepAliveRunnable implements Runnable
{
    /**
     * Countdown length in milliseconds; the default is 20000 unless the system property is set.
     */
    static final int COUNT_DOWN_PERIOD = SystemProperties.get("com.lorsaza.sessionobject.keepalive.countdownPeriod", 20000);
    private volatile boolean doRun = false;
    private SessionObjectImpl sessionObject;
    private long sleepAmount;
    private Object context;
    private volatile Thread myThread;

    private static Logger logcat = Logger.getLogger(KeepAliveRunnable.class);

    public KeepAliveRunnable(Object ctx, SessionObjectImpl so)
    {
        context = ctx;
        sessionObject = so;
        // The interval converts minutes to milliseconds, for example 2 minutes gives 2 * 60 * 1000
        // = 120000.
        sleepAmount =  SessionObjectImpl.KEEP_ALIVE_INTERVAL_IN_MINUTES * 60L * 1000L;
    }

    public void run()
    {
        doRun = true;
        myThread = Thread.currentThread();

        // NORM_PRIORITY is 5, so this thread runs at priority 9.
        myThread.setPriority(Thread.NORM_PRIORITY + 4);

        while(doRun) {

            synchronized(this) {
                try{
                    wait(sleepAmount);
                }catch(InterruptedException ignored) {
                    logcat.warn("Unexpectedtly interrpupted while performing countdown");
                }
            }

            // doRun is read again after waking, so a finish during the wait ends the loop without
            // sending another keep-alive.
            if(doRun) {

                BooleanEncapsulator force = new BooleanEncapsulator(false);
                
                // The countdown is created before sendKeepAlive and stopped with requestStop after
                // the call returns.
                CountdownTimer cdTimer = new CountdownTimer(COUNT_DOWN_PERIOD, new KeepAliveCountDownRunnable(force, sessionObject),
                "keepAliveCountdown:"   +
                System.identityHashCode(sessionObject) +
                " " +
                sessionObject.getHost());

                sessionObject.sendKeepAlive(force);
                cdTimer.requestStop();
                cdTimer = null;
            }
            
        }

        myThread = null;
    }

    public void finish()
    {
        doRun = false;
        stopWaiting();
    }

    public synchronized void stopWaiting()
    {
        // Notifies only from another thread while the loop is running; a null myThread means run
        // has not started or has ended.
        if((Thread.currentThread() != myThread) && (myThread != null)){
            notify();
        }
    }
}
