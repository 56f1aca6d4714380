/*
 * Serves subscriber updates and logouts over SOAP by turning each QuerySubscriberIn request into a
 * JMX call to the "login" or "logout" operation of the SMM MBean. The MBeanServer is static, so
 * every instance shares the one set by the one-argument constructor or by setMbeanServer, and it
 * must be set before either request is served. The counters for successful updates are created
 * only by that constructor. Checked JMX and validation failures are logged at debug level and
 * rethrown as RemoteException with the original as cause.
 */
package com.lorsaza.management.soapserver;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.SyncStatsVar;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.soapserver.generated.QuerySubscriberIn;

import java.rmi.RemoteException;
import java.util.Arrays;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Implementation class for Update Subscriber soap service
 * 
 * 
 */
public class UpdateSubscriberImpl implements UpdateSubscriberInterface {

    /** logger to log to */
    private static Logger logcat = Logger.getLogger(UpdateSubscriberImpl.class);

    /**
     * This is shared across all instances; setting it from any constructor or setter redirects
     * every instance.
     */
    private static MBeanServer mbeanServer = null;

    /** total updated policy login receive request */
    protected SyncStatsVar updatedPolicyLogins = null;

    /** total updated policy login v6 receive request */
    protected SyncStatsVar updatedPolicyLoginsv6 = null;

    /**
     * This leaves both counters null, so the counter getters can be used only on instances built
     * with an MBeanServer.
     */
    public UpdateSubscriberImpl() {

    }

    /**
     * Creates the service and its login counters.
     * @param mbeanServer server used to reach the SMM MBean
     */
    public UpdateSubscriberImpl(MBeanServer mbeanServer) {

        logcat.debug("Constructor UpdateSubscriberImpl(MBeanServer) called");

        UpdateSubscriberImpl.mbeanServer = mbeanServer;
        updatedPolicyLogins = SyncStatsVar.createSyncStatsVar("SOAP-LEG.updatedPolicyLogins");
        updatedPolicyLoginsv6 = SyncStatsVar.createSyncStatsVar("SOAP-LEG.updatedPolicyLoginsv6");
    }

    public void updateSubscriberDetails(QuerySubscriberIn subscriberIn) throws RemoteException {

        logcat.debug("UpdateSubscriberImpl::updateSubscriberDetails invoked");

        String subsName = subscriberIn.getSubscriberId();
        String[] mappings = subscriberIn.getMappings();

        // default mapping type is 0
        short[] mappingTypes = {0};
        // A null or empty type array falls back to the single type 0.
        if (subscriberIn.getMappingTypes() != null && subscriberIn.getMappingTypes().length > 0) {
            mappingTypes = subscriberIn.getMappingTypes();
        }
        String[] propertyKeys = subscriberIn.getKeys();
        String[] propertyValue = subscriberIn.getValues();

        // NA fields
        String domain = null;
        // Domain, additive mapping and auto-logout time are not taken from the request; they are
        // sent as null, true and -1.
        boolean isMappingAdditive = true;
        int autoLogoutTime = -1;

        try {
            // type of parameters need explicitly for mbean invoke method
            final String STRING_ARRAY_CLASS_NAME = new String[0].getClass().getName();
            final String SHORT_ARRAY_CLASS_NAME = new short[0].getClass().getName();
            final String BOOLEAN_CLASS_NAME = Boolean.class.getName();
            final String BOOLEAN_ARRAY_CLASS_NAME = new boolean[0].getClass().getName();
            final String INTEGER_CLASS_NAME = Integer.class.getName();
            // Building the mappings here rejects malformed mappings with
            // SubscriberMappingException before the MBean is called. The object is also needed
            // afterwards to choose which counter to increment.
            SubscriberMappings sm = new SubscriberMappings(mappings,mappingTypes);

            boolean calledFromIntroducedPull = true;
            // An illegal name throws SubscriberIllegalName at this point, so no login is
            // attempted.
            SubscriberName.checkValidity(subsName);
            boolean[] overwriteIfExists = null;
            // Without property keys the overwrite array stays null. Otherwise it holds one true
            // flag per key, so each supplied property replaces any existing value.
            if (propertyKeys != null) {

                overwriteIfExists = new boolean[propertyKeys.length];
                // overwrite all existing properties of given subscriber.
                Arrays.fill(overwriteIfExists, true);
            }
            // JMX chooses the operation by name and by this signature array, so the class names
            // must list one entry per argument in the same order. Primitive arguments are
            // autoboxed into the Object array, and they are declared here as Boolean and Integer.
            mbeanServer.invoke(MBeanNames.SMM, "login", new Object[] {subsName, mappings, mappingTypes, propertyKeys,
                propertyValue, overwriteIfExists, domain, isMappingAdditive, autoLogoutTime,calledFromIntroducedPull},
                new String[] {subsName.getClass().getName(), STRING_ARRAY_CLASS_NAME, SHORT_ARRAY_CLASS_NAME,
                    STRING_ARRAY_CLASS_NAME, STRING_ARRAY_CLASS_NAME, BOOLEAN_ARRAY_CLASS_NAME, String.class.getName(),
                    BOOLEAN_CLASS_NAME, INTEGER_CLASS_NAME, BOOLEAN_CLASS_NAME});
            // The count is taken only after login returns normally. A negative prefix count
            // increments the first counter; any other value increments the v6 counter.
            if(sm != null && sm.getPrefixCount() < 0)
            updatedPolicyLogins.increaseCount();
            else
                updatedPolicyLoginsv6.increaseCount();

        }
        catch (SubscriberMappingException e) {
            // Failures are logged and reported to the SOAP caller as RemoteException.
            logcat.debug("SubscriberMappingException Occured --" + e.getMessage());
            throw new RemoteException("Update subscriber failed", e);
        }
        catch (InstanceNotFoundException e) {
            logcat.debug("InstanceNotFoundException Occured --" + e.getMessage());
            throw new RemoteException("Update subscriber failed", e);
        }
        catch (MBeanException e) {
            // For MBeanException the useful detail is the exception the MBean operation threw, so
            // that is what gets logged.
            logcat.debug("MBeanException Occured -- TargetException --" + e.getTargetException());
            throw new RemoteException("Update subscriber failed", e);
        }
        catch (ReflectionException e) {
            logcat.debug("ReflectionException Occured --" + e.getTargetException());
            throw new RemoteException("Update subscriber failed", e);
        }
        catch (SubscriberIllegalName e) {
     
             logcat.debug("SubscriberIllegalName Exception Occured --" + e);
             throw new RemoteException("Update subscriber failed", e);
        }
    }

    /**
     * Sends only the name, the mappings and the mapping types to the MBean's "logout" operation.
     * The mapping types default to {0} as for updates. Neither the name nor the mappings are
     * checked here, and no counter changes.
     */
    public void logout(QuerySubscriberIn subscriberIn) throws RemoteException {

        logcat.debug("UpdateSubscriberImpl::logout invoked");

        String subsName = subscriberIn.getSubscriberId();
        String[] mappings = subscriberIn.getMappings();

        // default mapping type is 0
        short[] mappingTypes = new short[] {0};
        if (subscriberIn.getMappingTypes() != null && subscriberIn.getMappingTypes().length > 0) {
            mappingTypes = subscriberIn.getMappingTypes();
        }

        try {
            // type of parameters need explicitly for mbean invoke method
            final String STRING_ARRAY_CLASS_NAME = new String[0].getClass().getName();
            final String SHORT_ARRAY_CLASS_NAME = new short[0].getClass().getName();

            // The three signature entries must stay aligned with the three arguments.
            mbeanServer.invoke(MBeanNames.SMM, "logout", new Object[] {subsName, mappings, mappingTypes}, new String[] {
                subsName.getClass().getName(), STRING_ARRAY_CLASS_NAME, SHORT_ARRAY_CLASS_NAME});

        }
        catch (InstanceNotFoundException e) {
            // Failures are logged and reported to the caller as RemoteException.
            logcat.debug("InstanceNotFoundException Occured --" + e.getMessage());
            throw new RemoteException("Logout failed", e);
        }
        catch (MBeanException e) {
            logcat.debug("MBeanException Occured -- TargetException --" + e.getTargetException());
            throw new RemoteException("Logout failed", e);
        }
        catch (ReflectionException e2) {
            logcat.debug("ReflectionException Occured  --" + e2.getMessage());
            throw new RemoteException("Logout failed", e2);
        }

    }

    public static MBeanServer getMbeanServer() {

        return mbeanServer;
    }

    /**
     * Replaces the server for every existing and future instance.
     */
    public static void setMbeanServer(MBeanServer mbeanServer) {

        UpdateSubscriberImpl.mbeanServer = mbeanServer;
    }

    public long getUpdatedPolicyLogins() {

        // Reads the counter created in the one-argument constructor.
        return updatedPolicyLogins.getCounter();

    }

    public long getUpdatedPolicyLoginsv6() {

        return updatedPolicyLoginsv6.getCounter();
    }

}
