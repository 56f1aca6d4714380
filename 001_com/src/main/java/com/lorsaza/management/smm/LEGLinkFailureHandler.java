package com.lorsaza.management.smm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.KeyValuesMapper;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.rpc.events.RpcConnectionEventListener;
import com.lorsaza.management.framework.rpc.events.RpcEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Listens to LEG RPC connections; when a LEG with mapped domains drops, clears its domains after
 * the configured fail timeout unless it reconnects first.
 */
public class LEGLinkFailureHandler implements RpcConnectionEventListener {
    private static final String USERLOG_NAME = "LEGLinkFailureHandler";
    private static Logger logcat = Logger.getLogger (LEGLinkFailureHandler.class);

    private SmmMbean smmMBean;
    private Map failedLEGs;             // contains the leg link connection failures that
    // actually had some domains in them
    private boolean stopAllOperations = false;

    public LEGLinkFailureHandler (SmmMbean smmMBean) {
        // Synchronized because ClearDomainOperation threads remove their own entries while events
        // add new ones.
        this.failedLEGs = Collections.synchronizedMap (new HashMap());
        this.smmMBean = smmMBean;
    }

    public void connectionEstablishedSuccessfully (RpcEvent ev) {
        this.requestLEGOperationStop (ev.clientName);
    }

    public void connectionClosedError (RpcEvent ev) {
        this.onLEGFail (ev.clientName);
    }

    // should not added to failedLEGS because it's an up coming connection
    public void connectionEstablishmentFailed (RpcEvent ev) {
        // UNUSED
    }

    public void connectionClosedNormally (RpcEvent ev) {
        // UNUSED
    }

    public synchronized void onLEGFail (String legName) {
        this.onLEGFail(legName, true);
    }
    
    public synchronized void onLEGFail (String legName, boolean waitTimeout) {
        logcat.debug (legName + " LEG link failed");
        UserLog.info ("SM", UserLogMessages.get ("LEGLinkFailureHandler.legFail", new String[]{
                          legName}));

        // Only LEGs that own domain mappings are tracked, and none once stopAllClearOperations has
        // run.
        if (this.smmMBean.getLEGDomainsMappings().containKey (legName) &&
        !stopAllOperations) {
            // A second failure for a LEG still being handled is ignored so only one clear thread
            // exists per LEG.
            if (isLEGConnectionFailed (legName)) {
                // shouldn't occur, but let's not assume...
                logcat.warn ("Received LEG Connection failure, while LEG connection is already down");
                return;
            }

            ClearDomainOperation clearDomainOp = new ClearDomainOperation(legName, waitTimeout);
            // Put into the map before the thread starts, so the thread's check finds its own
            // entry.
            failedLEGs.put (legName, clearDomainOp);
            new Thread (clearDomainOp, "Clear LEG Domains of " + legName).start();
        } else {
            logcat.debug (legName + " LEG domain mapping: " +
                          this.smmMBean.getLEGDomainsMappings().containKey (legName) + ", " +
                          "stop-all-operations: " + stopAllOperations);
        }
    }

    // single method that should stop the execution of clear operation and should be called
    // in case of a connection event that is not error (i.e. connection established/connecting)
    public synchronized void requestLEGOperationStop (String legName) {
        logcat.debug ("Requested stop clear operation for " + legName);
        // Removing the entry is what cancels the clear: the woken thread then finds the LEG no
        // longer failed and skips clearing.
        ClearDomainOperation clearDomainOp = (ClearDomainOperation) failedLEGs.remove (legName);

        if (clearDomainOp != null) {
            clearDomainOp.requestStop();
        }
    }

    // will loop through all currently failed legs and request them to stop the clear
    // operation. afterwards, new LEG fail events no longer start clear operations.
    public synchronized void stopAllClearOperations() {
        // NOTE: at any time one can ask for all LEGS to stop operations but if it was perform
        // while a new failure was being dealt with then we must ensure this new failure handler
        // will be killed as well. having this synchronized block here ensures that.
        synchronized (failedLEGs) {
            // iterate over a copy since requestLEGOperationStop removes entries from the map
            Iterator itr = new ArrayList(failedLEGs.keySet()).iterator();

            while (itr.hasNext()) {
                requestLEGOperationStop ((String) itr.next());
            }

            // Set after stopping the current operations so no new failure handler can start
            // afterward.
            stopAllOperations = true;
        }
    }

    public synchronized boolean isLEGConnectionFailed (String legName) {
        return failedLEGs.containsKey (legName);
    }

    /**
     * One per failed LEG; waits the fail timeout, then clears the LEG's domains if it is still
     * marked failed.
     */
    class ClearDomainOperation
    implements Runnable {
        private String leg;
        private boolean requestStop = false;
        private boolean waitTimeout = true; // if false won't wait for the timeout
        
        ClearDomainOperation (String legName) {
            this.leg = legName;
        }

        ClearDomainOperation (String legName, boolean waitTimeout) {
            this.leg = legName;
            this.waitTimeout = waitTimeout;
        }

        /**
         * Wakes the waiting run early; the map entry is already removed by the caller, so the run
         * will not clear domains.
         */
        private synchronized void requestStop() {
            notifyAll();
        }

        public void run() {
            try {
                logcat.debug ("Starting leg clear operation");
                // The configured timeout is in seconds; zero or less, or waitTimeout false, clears
                // immediately.
                long timeout = LEGLinkFailureHandler.this.smmMBean.getLEGLinkFailTimeout() * 1000;

                if (timeout > 0 && waitTimeout) {
                    synchronized (this) {
                        this.wait (timeout);
                    }
                }

                // make sure the leg that failed is still failed and that
                // We are allowed to clear domains.
                if (failedLEGs.get (leg) == this &&
                LEGLinkFailureHandler.this.smmMBean.getClearMappingOnLEGLinkFail()) {
                    clearLEGDomains();
                }
            } catch (InterruptedException exp) {
                logcat.error (leg +
                              " clear domain operation has been interrupted. domain won't be cleared");
            } finally {
                // Always drops this operation's entry from the failed map, whether it cleared, was
                // woken or was interrupted.
                synchronized (LEGLinkFailureHandler.this) {
                    if (failedLEGs.get (this.leg) == this) {
                        failedLEGs.remove (this.leg);   // self destruct
                    }
                }
            }
        }

        private void clearLEGDomains() {
            KeyValuesMapper legDomains = LEGLinkFailureHandler.this.smmMBean.getLEGDomainsMappings();
            String[] domains = LEGLinkFailureHandler.this.smmMBean.getSubscriberDomainNames();

            for (int i = 0; i < domains.length; i++) {
                // Matches domains mapped to this LEG directly, plus "CM_"-prefixed domains whose
                // remainder is mapped to it.
                if (legDomains.isValueOf (leg, domains[i]) ||
                (domains[i].startsWith ("CM_") &&
                 legDomains.isValueOf (leg, domains[i].substring ("CM_".length()))
                )
                ) { //  SMM OB created domain:

                    try {
                        logcat.info ("Clearing domain " + domains[i] + " due to failue of " + leg);
                        // A failure on one domain is logged and the loop goes on with the rest.
                        LEGLinkFailureHandler.this.smmMBean.clearDomain (domains[i], 0);
                        UserLog.info ("SM", UserLogMessages.get ("LEGLinkFailureHandler.clearDomain",
                                      new String[]{leg, domains[i]}));
                    } catch (Exception exp) {
                        logcat.error ("Error while trying to clear domain", exp);
                    }
                }
            }
        }
    }
}
