/*
 * Answers JMX requests for the package names applied to SE boxes, keeping them in a map keyed by
 * SE address so each box is asked only once. On a miss, getPackagesNames calls the box's remote SE
 * MBean and parses its semicolon-separated reply. getSubscriberDomainPackagesNames uses the same
 * cache and lookup for the SEs of one domain. After all MBeans are registered, postAllRegister
 * subscribes to each connected SE and to the network model. handleNotification then updates the
 * shared map from property changes and subscribes to newly reported SEs.
 */
package com.lorsaza.apps.engage.sm;

import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.api.NetworkModelApi;
import com.lorsaza.management.api.NetworkModelApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.notifications.PropertyChangeNotification;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.umserver.networkmodel.DomainMediator;
import com.lorsaza.management.umserver.networkmodel.NetworkElementMediator;
import com.lorsaza.management.umserver.networkmodel.NetworkModelNotification;
import com.lorsaza.management.umserver.networkmodel.NetworkModelNotificationFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * This class is the MBean of EngageSM .
 * It gets from the SE box the packages name that are
 * configured to the SE box .
 */
public class EngageSM_MBean extends ExtendedMBean implements NotificationListener {

    /**
     * Object name of the MBean on each SE box: the target of remote invokes and of notification
     * subscriptions, and the source compared in handleNotification.
     */
    private static final String ENGAGE_SE_MBEAN_NAME = "Engage:name=SEEngageMBean";
    private static Logger logcat = Logger.getLogger(EngageSM_MBean.class);
    private static final String PACKAGES_DELIMITER = ";";

    /**
     * The JMX attribute that holds the packages names
     */
    protected static final String PACKAGES_ATTRIBUTE = "packagesNames";

    static final String PROP_BUCKET_LOCK_TIMEOUT = "EngageSM_MBean.BUCKET_LOCK_TIMEOUT";


    /**
     * Cache from SE key to parsed package array; getPackagesNames fills it by address and
     * handleNotification fills it by the notification message, and no shown code removes entries.
     */
    private HashMap packageListMap = new HashMap();


    /**
     * pre register operation
     *
     * @param server the mbean server
     * @param name   the object name of the EngageSM
     * @return the object name of the EngageSM
     * @throws Exception if registration process fails
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {

        ObjectName on = super.preRegister(server, name);

        return on;
    }


    /**
     * post register operation
     *
     * @param registrationDone true if registration done, false if not
     */
    public void postRegister(Boolean registrationDone) {
        super.postRegister(registrationDone);
    }

    /**
     * pre deregister operation
     *
     * @throws Exception if deregistration fails
     */
    public void preDeregister() throws Exception {
        super.preDeregister();
    }

    /**
     * post deregister operation
     */
    public void postDeregister() {
        super.postDeregister();
    }


    /**
     * register to all se boxes notifications
     */
    public void postAllRegister() {
        super.postAllRegister();

        // No SE list means no subscriptions at all, including the network model listener below,
        // because the method returns early.
        NetworkModelApi nmApi = NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());

        String[] seBoxes = null;

        try {
            seBoxes = nmApi.getNetworkElementsNames("SE");
        } catch (WrapperException e) {
            logcat.error("Failed to get SEs", e);
            return;
        }

        if (seBoxes == null) {
            logcat.debug("No SE boxes found");
        } else {
            logcat.debug("Found " + seBoxes.length + " seBoxes");
        }

        // The null test in the loop condition lets a null list fall through with no iterations.
        for (int j = 0; (seBoxes != null) && (j < seBoxes.length); j++) {
            // Each box is tried separately so one unreachable SE does not stop the others from
            // being subscribed.
            try {
                listenToSeNotification(seBoxes[j]);
            } catch (Exception e) {
                logcat.error("Failed to add notification listener to SE " + seBoxes[j], e);
            }
        }

        try {
            // Lets handleNotification learn of SE elements reported later, so they can be
            // subscribed too.
            getMBeanServer().addNotificationListener(MBeanNames.NETWORK_MODEL, this, new NetworkModelNotificationFilter(2), null);
        } catch (InstanceNotFoundException infe) {
            logcat.error("mbeanServer.addNotificationListener threw InstanceNotFoundException: ", infe);
        }

    }

    /**
     * get agent name
     *
     * @return the MBean name
     */
    public static String getName() {
        return "Engage SM";
    }


    /**
     * build the dynamic MBean info
     */
    protected void buildDynamicMBeanInfo() {
        // Operation signatures must match the public methods by name and parameter order, address
        // then host name, for generic JMX invocation to reach them.
        mBeanOperations = new MBeanOperationInfo[]{
                new MBeanOperationInfo("getPackagesNames",
                        "Getting the Packages names of the Policy configured in a certain SE",
                        new MBeanParameterInfo[]{
                                new MBeanParameterInfo("SE address",
                                        String.class.getName(),
                                        "The address of the SE"),
                                new MBeanParameterInfo("SE name",
                                        String.class.getName(),
                                        "The host name of the SE")
                        },
                        String[].class.getName(),
                        MBeanOperationInfo.ACTION),

                new MBeanOperationInfo("getSubscriberDomainPackagesNames",
                        "Getting the Packages names of the Policy configured in the subscriber domain's SE boxes",
                        new MBeanParameterInfo[]{
                                new MBeanParameterInfo("SE address",
                                        String.class.getName(),
                                        "The Subscriber domain")
                        },
                        String[].class.getName(),
                        MBeanOperationInfo.ACTION)
        };

        super.buildDynamicMBeanInfo();
    }

    /**
     * get the packages names in the SE box
     *
     * @param SEAddress  The SE Address to get the packages names
     * @param SEHostName The SE host name
     * @return The packages names.
     * @throws WrapperException if getPackagesNames fails
     */
    public String[] getPackagesNames(String SEAddress, String SEHostName) throws WrapperException {

        try {
            logcat.debug("getPackagesNames");

            // A cache hit returns the stored array itself, so callers share it and any later
            // notification update replaces it for future calls.
            if (packageListMap.containsKey(SEAddress)) {
                logcat.debug("Taking packages for SE \"" + SEAddress + "\" from cache");
                logPackageNames((String[]) packageListMap.get(SEAddress));
                return (String[]) packageListMap.get(SEAddress);
            }

            logcat.debug("Get packages from SE " + SEAddress + " (host name = \"" + SEHostName + "\")");

            // The mediator is looked up by host name while the cache is keyed by address, so both
            // arguments are needed.
            NetworkElementMediator element = NetworkModelApiFactory.createNetworkModelApi(getMBeanServer()).getNetworkElementMediator(SEHostName);
            Object obj = element.invoke(new ObjectName(ENGAGE_SE_MBEAN_NAME), "getAppliedPackagesNames", new Object[]{}, new String[]{});

            // A null reply is turned into an exception that the catch below wraps, so a box with
            // no applied policy is reported as a failure and nothing is cached.
            if (obj == null) {
                logcat.error("No policy was applied");
                throw new IllegalArgumentException("No policy was applied to se " + SEAddress);
            }

            // The remote side may hand back an exception as its result; it is rethrown so it
            // reaches the same wrapping path.
            if (obj instanceof Exception) {
                throw (Exception) obj;
            }

            // Any other non-String reply fails here with a ClassCastException, which is wrapped as
            // well.
            String packagesStr = (String) obj;

            String[] packages = parsePackageNames(packagesStr);

            // Only successful parses are cached, so failures are retried on the next request.
            packageListMap.put(SEAddress, packages);

            logPackageNames((String[]) packageListMap.get(SEAddress));
            return packages;

        } catch (Exception e) {
            logcat.error("Failed recieving packages from se " + SEAddress,
                    e);
            // Every failure, including the ones raised above, leaves as a WrapperException holding
            // the cause.
            throw new WrapperException(e);
        }
    }

    /**
     * get the packages names in all the SE boxes of the subscriber domain
     *
     * @param domain The subscriber domain
     * @return The array of packages names (String)
     * @throws WrapperException if getSubscriber fails
     */
    public String[] getSubscriberDomainPackagesNames(final String domain) throws WrapperException {

        logcat.debug("Get packages names for domain " + domain);

        Exception exception = null;

        final DomainManagementApi dma = DomainManagementApiFactory.createDomainManagementApi(getMBeanServer());
        final DomainMediator dm = dma.getDomainMediator(domain);

        // An empty or null element list returns null rather than an empty array.
        final String[] seBoxes = dm.getElementNames();

        if ((seBoxes == null) || (seBoxes.length == 0)) {
            logcat.debug("Subscriber domain " + domain + " has no SE boxes");
            return null;
        } else {
            final String[] seAddresses = new String[seBoxes.length];
            final String[] seNames = new String[seBoxes.length];

            // The first pass only gathers addresses and names, except that the first element whose
            // address is already cached is answered from the cache at once.
            for (int i = 0; i < seBoxes.length; i++) {
                final NetworkElementMediator element = NetworkModelApiFactory.createNetworkModelApi(getMBeanServer()).getNetworkElementMediator(seBoxes[i]);
                final String seAddress = element.getHost();
                final String seHostName = element.getName();

                if (packageListMap.containsKey(seAddress)) {
                    return getPackagesNames(seAddress, seHostName);
                }

                seAddresses[i] = seAddress;
                seNames[i] = seHostName;
            }

            // Elements are tried in order and the first box that answers wins; for example, if the
            // first fails and the second succeeds, the second's packages are returned.
            for (int i = 0; i < seAddresses.length; i++) {
                try {
                    final String[] packagesNames = getPackagesNames(seAddresses[i], seNames[i]);

                    return packagesNames;
                } catch (Exception e) {
                    // Only the last failure is kept; earlier ones are lost once it is rethrown.
                    exception = e;
                }
            }

            // getPackagesNames throws WrapperException, so the last failure is normally rethrown
            // unchanged rather than wrapped twice.
            if (exception instanceof WrapperException) {
                throw (WrapperException) exception;
            } else {
                throw new WrapperException(exception);
            }
        }
    }


    /**
     * handle network model notifications about SE boxes and
     * EngageSEMBean property changes on the SE box
     *
     * @param notif   the notification to handle
     * @param handback an object representing the data the NotificationListener must pass to the source
     *                of the notification when the listener is registered
     */
    public void handleNotification(Notification notif,
                                   Object handback) {

        if (notif == null) {
            return;
        }

        logcat.debug("notif.getSource()=" + notif.getSource());

        // The source is compared through its string form, so either an ObjectName or a string
        // naming the network model matches.
        if (notif.getSource().toString().equals("EMS:name=NetworkModel")) {

            String logicalName = null;

            try {

                NetworkModelNotification netModelNotif = (NetworkModelNotification) notif;

                logcat.debug(
                        "NetworkModelNotification.type = " + netModelNotif.getType());

                // Notifications about elements whose type does not start with SE are ignored.
                if (!netModelNotif.getElementType().startsWith("SE")) {
                    return;
                }

                // Only the third entry of NetworkModelNotification.TYPES leads to a subscription
                // to the named SE.
                if (netModelNotif.getType().compareTo(NetworkModelNotification.TYPES[2]) == 0) {
                    logicalName = netModelNotif.getLogicalName();
                    listenToSeNotification(logicalName);
                }
            } catch (Exception e) {
                // Any failure, including a cast of a notification of another class, is only
                // logged, and logicalName may still be null here.
                logcat.error("Failed to add notification listener to SE " + logicalName, e);
            }
        }

        // Checked separately from the branch above, so a notification is handled by whichever
        // source test it passes.
        if (notif.getSource().equals(ENGAGE_SE_MBEAN_NAME)) {

            PropertyChangeNotification propChangeNotif = new PropertyChangeNotification(
                    notif);
            // The message carries the SE name that becomes the cache key for this update.
            String logicalName = propChangeNotif.getMessage();

            String attributeName = propChangeNotif.getPropertyName();

            logcat.debug(
                    "logical name = " + logicalName + " attribute = " +
                        attributeName);

            // Changes to other attributes of the SE MBean leave the cache untouched.
            if (attributeName.compareTo(PACKAGES_ATTRIBUTE) == 0) {
                String packagesStr = propChangeNotif.getPropertyValue();

                String packages[] = parsePackageNames(packagesStr);

                logcat.debug(
                        "got PropertyChangeNotification - setting packages for " +
                            logicalName);

                logPackageNames(packages);

                // Replaces any previous entry, so the pushed value wins over an earlier remote
                // read under the same key.
                packageListMap.put(logicalName, packages);
            }
        }
    }

    private String[] parsePackageNames(String packagesStr) {

        logcat.debug("parsing package string: " + packagesStr);

        // A trailing delimiter is appended and delimiters are returned as tokens, so every field
        // is followed by one. For example "a;;b" becomes "a;;b;" and parses to [a, null, b]; an
        // empty string gives [null].
        StringTokenizer tok = new StringTokenizer(packagesStr + PACKAGES_DELIMITER, PACKAGES_DELIMITER, true);
        ArrayList packageList = new ArrayList();

        while (tok.hasMoreTokens()) {
            String token = tok.nextToken();

            // A delimiter reached directly means an empty field, which is stored as null rather
            // than an empty string.
            if (token.equals(PACKAGES_DELIMITER)) {
                token = null;
            } else {
                // After a name, the delimiter that follows it is consumed so it is not read as an
                // empty field.
                if (tok.hasMoreTokens()) {
                    // ignore the delimiter
                    tok.nextToken();
                }
            }

            packageList.add(token);
        }

        return (String[]) packageList.toArray(new String[0]);
    }

    void logPackageNames(String packages[]) {

        logcat.debug(
                "packages = " + Arrays.asList(packages));
    }

    private void listenToSeNotification(String seLogicalName) throws Exception {

        // A null name is skipped quietly, as when a network model notification carries none.
        if (seLogicalName == null) {
            return;
        }

        logcat.info(
                "Adding notification to engage se mbean " + seLogicalName);

        final NetworkModelApi nmApi = NetworkModelApiFactory.createNetworkModelApi(getMBeanServer());
        final NetworkElementMediator element = nmApi.getNetworkElementMediator(seLogicalName);

        // Disconnected boxes are skipped without an error, so they get no package change
        // notifications until they are subscribed again.
        if (!element.isConnected()) {
            logcat.debug(
                    "Cannot add notification listener the SE " + seLogicalName + " is diconected");
            return;
        }

        // Subscribes this object with no filter and no handback, so every notification of the SE
        // MBean reaches handleNotification.
        element.addNotificationListener(new ObjectName(ENGAGE_SE_MBEAN_NAME), this, null, null);
    }
}
