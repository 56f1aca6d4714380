package com.cisco.scasbb.agents.mbean.sce;

import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

import javax.management.MBeanServer;

/**
 * Stateless singleton that decides whether delayed commands can run directly.
 */
class AppReadinessChecker {

    private static final AppReadinessChecker appReadinessChecker = new AppReadinessChecker();

    public static AppReadinessChecker getInstance() {
        return appReadinessChecker;
    }

    private AppReadinessChecker() { }

    /**
     * Checks whether application is ready.
     * 
     * @param mbeanServer
     *                the MBeanServer in which we are running.
     * @return <code>true</code> if application is ready, <code>false</code> otherwise.
     * @throws WrapperException
     *                 if the check fails for some reason
     */
    public boolean isAppReady(MBeanServer mbeanServer)
        throws WrapperException {

        // without an MBeanServer the application is never considered ready
        if (mbeanServer == null) {
            return false;
        } else {

            // Any failure, including one from creating the listener, is wrapped so callers see
            // only WrapperException.
            try {
                // a received app-ready notification is enough; otherwise ask the SE for the assigned application
                boolean notifReceived = AppReadyListener.getInstance(mbeanServer).isNotificationReceived();

                if (notifReceived) {

                    return true;

                } else {

                    // Covers the case where the ready notification came before the listener
                    // subscribed.
                    return isAppLoaded(mbeanServer);

                }

            } catch (Exception e) {
                throw new WrapperException(e);
            }
        }

    }

    private boolean isAppLoaded(MBeanServer mbeanServer)
        throws WrapperException {
        SEApi seApi = SEApiFactory.createSEApi(mbeanServer);
        Arguments args = (Arguments) seApi.getAssignedApplication();
        // An empty application name means no application is assigned yet.
        return !args.getAsString("appName").equals("");
    }
}
