package com.lorsaza.management.api;

import com.lorsaza.management.UMVersion;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.time.BasicTimestampController;
import com.lorsaza.management.common.time.Timestamp;
import com.lorsaza.management.framework.rpc.Client;
import com.lorsaza.management.framework.rpc.DisconnectListener;
import com.lorsaza.management.framework.rpc.OperationTimeoutException;
import com.lorsaza.management.framework.rpc.RpcErrorException;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class SMBlockingApi {

    private static Logger logcat = Logger.getLogger(SMBlockingApi.class);

    public SMBlockingApi() {
        // A null leg name makes the client name just the fixed suffix.
        this(null);
    }

    @Override
    public String toString() {
        // Falls back to Object.toString, so the text shows only the class and identity hash, not
        // any connection details.
        return super.toString();
    }

    public SMBlockingApi(String legName) {
        String agent = System.getProperty("com.lorsaza.management.isAgent");
        // A missing property or "false" in any letter case means the API runs outside the server.
        // Only then is a BasicTimestampController installed process-wide, replacing whatever
        // controller was set before. Any other value leaves the current controller untouched.
        if (agent == null || agent.compareToIgnoreCase("false") == 0) {
            //we are not in an agent configuration. We are outside the server
            Timestamp.setController(new BasicTimestampController(5000, false));
        }
        // The client name is the fixed suffix, prefixed by the leg name and a dot when one is
        // given. For example, "east" gives "east.B.SM-API.J", and null gives "B.SM-API.J".
        client = new Client("BER", (legName == null) ? generateNameSuffix() : legName + '.' + generateNameSuffix(), 1);
    }

    /**
     * Initializes the underlying client with the given configuration.
     *
     * @param properties is the java Properties object used for configuration.
     */
    public void init(Properties properties) {
        // Configuration goes to the client as given. Call this before connect so the settings
        // apply to the connection.
        client.init(properties);
    }

    public void connect(String hostname) throws Exception {
        client.connect(hostname);
    }

    public void connect(String hostname, int port) throws Exception {
        client.connect(hostname, port);
    }

    /**
     * Disconnects the API from the SM.
     */
    public void disconnect() {
        client.disconnect();
    }

    /**
     * Connected state is taken straight from the client. After disconnect this returns false, and
     * every API method throws from verifyConnection.
     */
    public boolean isConnected() {
        return !client.isClosed();
    }

    /**
     * Gets the version of the Java Client API.
     *
     * @return a String representation of the client's current version .
     */
    public String getClientVersion() {
        return UMVersion.getVersion();
    }

    /**
     * Gets the version of the connected SM.
     *
     * @return a String representation of the server's version .
     */
    public String getSMVersion() {
        // The version is whatever the client reports for the connected server. No connection check
        // is made here, unlike the remote operations.
        return client.getServerVersion();
    }

    /**
     * Sets a <tt>DisconnectListener</tt> to the client.
     *
     * @param disconnectListener an object implementing the <tt>DisconnectListener</tt> interface.
     */
    public void setDisconnectListener(DisconnectListener disconnectListener) {
        // The listener is handed to the client, which reports disconnects to it.
        client.setDisconnectListener(disconnectListener);
    }

    /**
     * Sets a new value of a reply timeout in milliseconds.
     *
     * @param _timeout is a time in milliseconds.
     */
    public final void setReplyTimeout(long _timeout) {
        // The value is stored without checks and handed unchanged to every later invokeAndWait.
        timeout = _timeout;
    }

    // all given mapping types must be the same
    private boolean verifyMappingTypes(short[] mappingTypes) {
        // Null, empty and single-element arrays always pass. Repeated values collapse in the set,
        // so {3,3,3} passes, while {3,4} fails because the set ends up with two entries.
        if (mappingTypes != null && mappingTypes.length > 1) {
            Set s = new HashSet ();
            for(short type : mappingTypes) {
            	s.add(type);
            }
            if(s.size()>1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Logs a subscriber in to the system.
     */
    public void login (String subscriberName,
                          String[] mappings,
                          short[] mappingTypes,
                          String[] propertyKeys,
                          String[] propertyValues,
                          String domain,
                          boolean isMappingAdditive,
                          int autoLogoutTime) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        // When the types differ, no remote call is made and only an error is logged. The caller
        // gets no exception and cannot tell the login was skipped.
        if (verifyMappingTypes(mappingTypes)) {
            client.invokeAndWait(
                "SMM:name=SMM",
                "login",
                new Object[]{
                    subscriberName,
                    mappings,
                    mappingTypes,
                    propertyKeys,
                    propertyValues,
                    domain,
                    isMappingAdditive?Boolean.TRUE:Boolean.FALSE,
                    new Integer(autoLogoutTime)
                },
                SIG_LOGIN,
                timeout
            );
        } else logcat.error("Different mapping types are not allowed together .");
    }
    /**
     * Each entry must line up by position with the argument array in login. The names "boolean"
     * and "int" select primitive parameters, so the boxed Boolean and Integer are matched to them.
     */
    private static final String[] SIG_LOGIN = new String[]{
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.SHORT_ARRAY_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.STRING_CLASS_NAME,
        "boolean",
        "int"
    };




    public boolean logoutByName(String subscriberName, String[] mappings, short[] mappingTypes) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        // Checked before the call so that a mixed-type request never reaches the server. On
        // failure this method returns false.
        if (verifyMappingTypes(mappingTypes)) {
            Object result = client.invokeAndWait(
                "SMM:name=SMM",
                "logout",
                new Object[] {subscriberName, mappings, mappingTypes} ,
                SIG_LOGOUT,
                timeout
            );
            // The cast assumes the server replies with a Boolean. A null reply would throw a
            // NullPointerException when unboxed.
            return ((Boolean)result).booleanValue();
        }
        // Reached only when the mapping types differ. The false returned here looks the same to
        // the caller as a false returned by the server.
        logcat.error("Different mapping types are not allowed together .");
        return false;
    }

    private static final String[] SIG_LOGOUT = new String[] {
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.SHORT_ARRAY_CLASS_NAME
    };

    public boolean logoutByNameFromDomain(String subscriberName,
                                             String[] mappings,
                                             short[] mappingTypes,
                                             String domain) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        // Same rule as logoutByName, with the domain added as the last argument.
        if (verifyMappingTypes(mappingTypes)) {
            Object result = client.invokeAndWait(
                "SMM:name=SMM",
                "logoutFromDomain",
                new Object[] {subscriberName, mappings, mappingTypes, domain} ,
                SIG_LOGOUT_FROM_DOMAIN,
                timeout
            );

            return ((Boolean)result).booleanValue();
        }
        logcat.error("Different mapping types are not allowed together .");
        return false;
    }
    private static final String[] SIG_LOGOUT_FROM_DOMAIN = new String[] {
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.SHORT_ARRAY_CLASS_NAME,
        BaseApi.STRING_CLASS_NAME
    };

    public boolean logoutByMapping(String mapping, short mappingType, String domain) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        // The mapping type is boxed as a Short so that it matches the "short" entry in the
        // signature.
        Object result = client.invokeAndWait(
            "SMM:name=SMM",
            "logoutByMapping",
            new Object[]{mapping, new Short(mappingType), domain},
            SIG_LOGOUT_BY_MAPPING,
            timeout
        );
        return ((Boolean)result).booleanValue();
    }
    private static final String[] SIG_LOGOUT_BY_MAPPING = new String[] {
        BaseApi.STRING_CLASS_NAME,
        "short",
        BaseApi.STRING_CLASS_NAME
    };

    public void loginCable(String CPE,
                              String CM,
                              String IP,
                              int lease,
                              String domain,
                              String[] propertyKeys,
                              String[] propertyValues) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        // Goes to the CableAdaptor object, not to SMM. The lease is boxed to match the "int" entry
        // in SIG_CABLE_LOGIN.
        client.invokeAndWait(
            "SMM:name=CableAdaptor",
            "login",
            new Object[] {CPE, CM, IP, new Integer(lease), domain, propertyKeys, propertyValues},
            SIG_CABLE_LOGIN,
            timeout
        );
    }

    private static final String[] SIG_CABLE_LOGIN =  new String[] {
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_CLASS_NAME,
        "int",
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME
    };

    public boolean logoutCable(String CPE,
                                  String CM,
                                  String IP,
                                  String domain) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        // Uses the same CableAdaptor object as loginCable. The reply is expected to be a Boolean.
        Object result = client.invokeAndWait(
            "SMM:name=CableAdaptor",
            "logout",
            new Object[] {CPE, CM, IP, domain},
            SIG_CABLE_LOGOUT,
            timeout
        );
        return ((Boolean)result).booleanValue();
    }
    private static final String[] SIG_CABLE_LOGOUT =  new String[] {
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_CLASS_NAME,
    };

    /**
     * Add/Update a subscriber in the system's subscribers directory.
     * All properties are provided as a list of keys and their respective values.
     */
    public void addSubscriber(String subscriberName,
                                 String[] mappings,
                                 short[] mappingTypes,
                                 String[] propertyKeys,
                                 String[] propertyValues,
                                 String[] customPropertyKeys,
                                 String[] customPropertyValues,
                                 String domain)  throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        if (verifyMappingTypes(mappingTypes)) {
            // As with login, mismatched mapping types mean nothing is sent and only an error is
            // logged.
            client.invokeAndWait(
                "SMM:name=SMM",
                "addSubscriber",
                new Object[]{
                    subscriberName,
                    mappings,
                    mappingTypes,
                    propertyKeys,
                    propertyValues,
                    customPropertyKeys,
                    customPropertyValues,
                    domain
                },
                SIG_ADD_SUBSCRIBER,
                timeout
            );
        } else logcat.error("Different mapping types are not allowed together .");
    }
    private static final String[] SIG_ADD_SUBSCRIBER = new String[]{
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.SHORT_ARRAY_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.STRING_CLASS_NAME
    };

    /**
     * Removes the subscriber from the system's subscribers directory.
     *
     * @return <tt>true</tt> if the operation succeeded.
     */
    public boolean removeSubscriber(String subscriberName) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        Object result = client.invokeAndWait(
            "SMM:name=SMM",
            "removeSubscriber",
            new Object[]{subscriberName},
            SIG_REMOVE_SUBSCRIBER,
            timeout
        );
        return ((Boolean)result).booleanValue();
    }
    private static final String[] SIG_REMOVE_SUBSCRIBER = new String[] {BaseApi.STRING_CLASS_NAME};

    /**
     * Gets a list of subscribers which fulfil a given predicate.
     * @param lastBulk  the last name of the previous bulk
     * @param propName  name of parameter to check.
     * @param propValue Value to compare to.
     * @param numOfSubs max number of names to retreive
     */
    public String[] getSubscriberNames(String lastBulk,
                                       String propName,
                                       String propValue,
                                       int numOfSubs) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        // The count is checked before the connection. A bad count therefore raises
        // IllegalArgumentException even while disconnected.
        if (numOfSubs < 1)
            throw new IllegalArgumentException("Number of Subscribers to be retrived should be always > 0");
        verifyConnection();
        // The reply is cast to String[], so the server must answer with a string array or null.
        return (String[])client.invokeAndWait(
            "SMM:name=SMM",
            "getSubscriberNames",
            new Object[] {lastBulk, propName, propValue, new Integer(numOfSubs)} ,
            SIG_GET_SUBSCRIBERS,
            timeout
        );
    }
    private static final String[] SIG_GET_SUBSCRIBERS = new String[] {
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_CLASS_NAME,
        "int"
    };

    /**
     * Gets a list of subscribers which have a given package id
     * @param lastBulk  the last name of the previous bulk
     * @param propName  package property to compare to.
     * @param propValue value to compare to.
     * @param numOfSubs max number of names to retreive
     */
    public String[] getSubscriberNamesByPackageID(String lastBulk,
                                                  String propName,
                                                  String propValue,
                                                  int numOfSubs) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        if (numOfSubs < 1)
            throw new IllegalArgumentException("Number of Subscribers to be retrived should be always > 0");
        verifyConnection();
        // Reuses SIG_GET_SUBSCRIBERS because the argument shape is the same: three Strings
        // followed by an int.
        return (String[])client.invokeAndWait(
            "SMM:name=SMM",
            "getSubscriberNamesByPackageID",
            new Object[] {lastBulk, propName, propValue, new Integer(numOfSubs)},
            SIG_GET_SUBSCRIBERS,
            timeout
        );
    }

    /**
     * Removes all existing subscribers in the system's subscribers directory.
     * Method must be used with caution.
     */
    public void removeAllSubscribers() throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        // The operation takes no parameters, so the shared empty arrays are passed for both
        // arguments and signature.
        client.invokeAndWait(
            "SMM:name=SMM",
            "removeAllSubscribers",
            BaseApi.EMPTY_OBJECT_ARRAY,
            BaseApi.EMPTY_STRING_ARRAY,
            timeout
        );
    }


    /**
     * Gets the number of subscribers in this system's subscribers directory.
     *
     * @return the number of subscribers in this system's subscribers directory.
     */
    public int getNumberOfSubscribers() throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        // The empty argument and signature arrays select the form of the operation that takes no
        // parameters.
        Object result = client.invokeAndWait(
            "SMM:name=SMM",
            "getNumOfSubscribers",
            BaseApi.EMPTY_OBJECT_ARRAY,
            BaseApi.EMPTY_STRING_ARRAY,
            timeout);

        return ((Integer)result).intValue();
    }

    /**
     * Gets the number of subscribers in <code>domain</code>.
     *
     * @return the number of subscribers in <code>domain</code>.
     */
    public int getNumberOfSubscribersInDomain(String domain) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        // Calls the same remote operation as getNumberOfSubscribers. The one-String signature is
        // what selects the per-domain form.
        Object result = client.invokeAndWait(
            "SMM:name=SMM",
            "getNumOfSubscribers",
            new Object[] {domain},
            SIG_GET_NUM_OF_SUBSCRIBERS,
            timeout
        );
        return ((Integer)result).intValue();
    }
    private static final String[] SIG_GET_NUM_OF_SUBSCRIBERS = new String[] {BaseApi.STRING_CLASS_NAME};

    /**
     * Gets Subscriber data from the subscribers directory.
     *
     * @return an array containing the subscriber's data.
     */
    public Object[] getSubscriber(String subscriberName) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        // The reply is cast to Object[]. Its layout is defined by the server's
        // getFormattedSubscriber.
        return (Object[])client.invokeAndWait(
            "SMM:name=SMM",
            "getFormattedSubscriber",
            new Object[]{subscriberName},
            SIG_GET_FORMATTED_SUBSCRIBER,
            timeout
        );
    }
    private static final String[] SIG_GET_FORMATTED_SUBSCRIBER = new String[] {BaseApi.STRING_CLASS_NAME};

    /**
     * Checks if a specific subscriber exists in the subscribers directory.
     *
     * @return <tt>true</tt> if the subscriber exists in the subscribers directory, <tt>false</tt> otherwise.
     */
    public boolean subscriberExists(String subscriberName) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        Object result = client.invokeAndWait(
            "SMM:name=SMM",
            "subscriberExists",
            new Object[] {subscriberName},
            SIG_SUBSCRIBER_EXISTS,
            timeout
        );
        return ((Boolean)result).booleanValue();
    }
    private static final String[] SIG_SUBSCRIBER_EXISTS = new String[]{BaseApi.STRING_CLASS_NAME};

    /**
     * Checks if a specific subscriber is logged in the system.
     *
     * @return <tt>true</tt> if the subscriber is logged in, <tt>false</tt> otherwise.
     */
    public boolean subscriberLoggedIn(String subscriberName) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        Object result = client.invokeAndWait(
            "SMM:name=SMM",
            "subscriberLoggedIn",
            new Object[] {subscriberName},
            SIG_SUBSCRIBER_LOGGED_IN,
            timeout
        );
        return ((Boolean)result).booleanValue();
    }
    private static final String[] SIG_SUBSCRIBER_LOGGED_IN = new String[]{BaseApi.STRING_CLASS_NAME};

    /**
     * Gets the subscriber name who owns this mapping in <tt>domain</tt>.
     *
     * @param mapping     the string representing the mapping
     * @param mappingType the mapping's type */
    public String getSubscriberNameByMapping(String mapping, short mappingType, String domain) throws InterruptedException, OperationTimeoutException,
        RpcErrorException {
        verifyConnection();
        Object result = client.invokeAndWait(
            "SMM:name=SMM",
            "getSubscriberNameByMapping",
            new Object[] {mapping, new Short(mappingType), domain},
            SIG_GET_SUBSCRIBER_NAME_BY_MAPPING,
            timeout
        );
        // A null reply is returned as null. Any non-null reply must be a String, or the cast
        // throws ClassCastException.
        return (result == null) ? null : (String)result;
    }
    private static final String[] SIG_GET_SUBSCRIBER_NAME_BY_MAPPING = new String[] {
        BaseApi.STRING_CLASS_NAME,
        "short",
        BaseApi.STRING_CLASS_NAME};

    /**
     * Get subscriber names starting by lastBulkEnd and continuing upTo numOfSubscribers
     */
    public String[] getSubscriberNames(String lastBulkEnd, int numOfSubscribers)
        throws InterruptedException,OperationTimeoutException, RpcErrorException {
        verifyConnection();
        Object result = client.invokeAndWait(
            "SMM:name=SMM",
            "getSubscriberNamesInRange",
            new Object[]{lastBulkEnd, new Integer(numOfSubscribers)},
            SIG_GET_SUBSCRIBER_NAMES_IN_RANGE,
            timeout
        );
        // Passes the server reply through as String[]. A null reply stays null.
        return (String[])result;
    }
    private static final String[] SIG_GET_SUBSCRIBER_NAMES_IN_RANGE = new String[] {
        BaseApi.STRING_CLASS_NAME,
        "int"
    };

    /**
     * Get subscriber names in <tt>domain</tt>
     * starting by lastBulkEnd and continuing upTo numOfSubscribers.
     */
    public String[] getSubscriberNamesInDomain(String lastBulkEnd,
                                               int numOfSubscribers,
                                               String domain) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        Object result = client.invokeAndWait(
            "SMM:name=SMM",
            "getSubscriberNamesInDomain",
            new Object[] {lastBulkEnd, new Integer(numOfSubscribers), domain},
            SIG_GET_SUBSCRIBER_NAMES_IN_DOMAIN,
            timeout
        );
        return (String[])result;
    }
    private static final String[] SIG_GET_SUBSCRIBER_NAMES_IN_DOMAIN = new String[] {
        BaseApi.STRING_CLASS_NAME,
        "int",
        BaseApi.STRING_CLASS_NAME,
    };

    /**
     * Get subscriber names that start with <tt>prefix</tt>
     * starting by lastBulkEnd and continuing upTo numOfSubscribers.
     */
    public String[] getSubscriberNamesWithPrefix(String lastBulkEnd,
                                                 int numOfSubscribers,
                                                 String prefix) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        Object result = client.invokeAndWait(
            "SMM:name=SMM",
            "getSubscriberNamesWithPrefix",
            new Object[] {lastBulkEnd, new Integer(numOfSubscribers), prefix},
            SIG_GET_SUBSCRIBER_NAMES_WITH_PREFIX,
            timeout
        );
        return (String[])result;
    }
    private static final String[] SIG_GET_SUBSCRIBER_NAMES_WITH_PREFIX = new String[] {
        BaseApi.STRING_CLASS_NAME,
        "int",
        BaseApi.STRING_CLASS_NAME,
    };

    /**
     * Get subscriber names that end with <tt>suffix</tt>
     * starting by lastBulkEnd and continuing upTo numOfSubscribers.
     */
    public String[] getSubscriberNamesWithSuffix(String lastBulkEnd, int numOfSubscribers, String suffix)
        throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        Object result = client.invokeAndWait(
            "SMM:name=SMM",
            "getSubscriberNamesWithSuffix",
            new Object[] {lastBulkEnd, new Integer(numOfSubscribers), suffix},
            SIG_GET_SUBSCRIBER_NAMES_WITH_SUFFIX,
            timeout
        );
        return (String[])result;
    }
    private static final String[] SIG_GET_SUBSCRIBER_NAMES_WITH_SUFFIX = new String[] {
        BaseApi.STRING_CLASS_NAME,
        "int",
        BaseApi.STRING_CLASS_NAME,
    };

    public String[] getDomains() throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        // The two constant strings in ARG_GET_DOMAINS are passed, in order, as the two String
        // parameters declared in SIG_GET_DOMAINS.
        Object result = client.invokeAndWait("EMS:name=DomainManager", "getDomainsWhichContainProperty", ARG_GET_DOMAINS, SIG_GET_DOMAINS, timeout );
        return (String[])result;

    }
    private static final String[] ARG_GET_DOMAINS = new String[] { "Type", "Subscriber" };
    private static final String[] SIG_GET_DOMAINS = { BaseApi.STRING_CLASS_NAME, BaseApi.STRING_CLASS_NAME };


    /**
     * Resets the values of assigned properties of subscriber <code>subscriberName</code> back to their default.
     *
     * @param subscriberName name of the subscriber
     * @param properties     properties to reset to default
     */
    public void setPropertiesToDefault(String subscriberName, String[] properties) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        // The properties array is sent as a single String[] argument, matching the second
        // signature entry.
        client.invokeAndWait(
            "SMM:name=SMM",
            "resetProperties",
            new Object[] {subscriberName, properties},
            SIG_RESET_PROPERTIES,
            timeout
        );
    }
    private static final String[] SIG_RESET_PROPERTIES = new String[] {
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME
    };

    /**
     * Removes custom properties of subscriber <code>subscriberName</code>
     *
     * @param subscriberName   name of the subscriber
     * @param customProperties array of the names of the custom props to remove
     */
    public void removeCustomProperties(String subscriberName, String[] customProperties) throws InterruptedException, OperationTimeoutException, RpcErrorException {
        verifyConnection();
        client.invokeAndWait(
            "SMM:name=SMM",
            "removeCustomProperties",
            new Object[] {subscriberName, customProperties},
            SIG_REMOVE_CUSTOM_PROPERTIES,
            timeout
        );
    }
    private static final String[] SIG_REMOVE_CUSTOM_PROPERTIES = new String[] {
        BaseApi.STRING_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME
    };


    //==================================================================================================================
    // End of API methods


    private Client client;

    /**
     * Client name suffix used for identification in messages sent to the SM.
     */
    private static final String generateNameSuffix() {
        // The same constant is used for every instance. Only the leg name passed to the
        // constructor tells clients apart.
        return "B.SM-API.J";
    }

    /**
     * Every remote operation calls this first. A disconnected or closed client therefore fails
     * with IllegalStateException before any request is built.
     */
    private final void verifyConnection() throws IllegalStateException {
        if (!isConnected()) {
            throw new IllegalStateException("The api is not connected");
        }
    }

    /**
     * Stays 0 until setReplyTimeout is called. It is read on each call, so a change affects only
     * requests made after it.
     */
    private long timeout = 0;
}
