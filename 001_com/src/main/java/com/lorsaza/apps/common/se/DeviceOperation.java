package com.lorsaza.apps.common.se;

import com.lorsaza.apps.common.cmdlineutils.CommonMain;
import com.lorsaza.apps.common.operation.Operation;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.management.api.AgentApiFactory;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.Properties;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.util.List;

import org.apache.log4j.Category;

/**
 * Base class for operations performed on devices.
 */
public abstract class DeviceOperation extends Operation {

    public String toString() {
        return super.toString();
    }

    /**
     * Session death timeout in milliseconds (120 seconds), passed as the
     * "prpc.client.death.timeout" property.
     */
    private static final int SESSION_TIMEOUT_120000 = 120000;

    public static final int DEVICE_TYPE_UNDEF = 0;
    public static final int DEVICE_TYPE_SE = 1000;
    public static final int DEVICE_TYPE_SM = 1001;
    public static final int DEVICE_TYPE_DC = 1002;

    private static Category logcat = Category.getInstance(DeviceOperation.class);

    private SessionObject se = null;
    private List deviceAddress;
    private String username;
    private String password;
    private int port;
    private int deviceType;

    /**
     * False by default, so a failure on one device does not stop the remaining addresses from
     * being processed.
     */
    private boolean errorShouldBreakDeviceLoop = false;

    /**
     * Creates a new instance of this deviceOperation.
     *
     * @param deviceType Device type (SE / SM)
     * @param deviceAddress The address of the device
     * @param username The username to use when connecting
     * @param password The password to use when connecting
     * @param port The port to use when connecting
     */
    public DeviceOperation(final int deviceType, final List deviceAddress, final String username, final String password, final int port) {
        this(deviceType, deviceAddress, username, password, port, new DeviceExceptionHandler());
    }

    /**
     * Creates a new instance of this operation.
     *
     * @param deviceType Device type (SE / SM)
     * @param deviceAddress The address of the device
     * @param username The username to use when connecting
     * @param password The password to use when connecting
     * @param port The port to use when connecting
     * @param exceptionHandler The exception handler
     */
    public DeviceOperation(final int deviceType,final List deviceAddress, final String username, final String password,final int port,final DeviceExceptionHandler exceptionHandler) {
        super(exceptionHandler);

        this.deviceAddress = deviceAddress;
        this.username = username;
        this.password = password;
        this.port = port;
        this.deviceType = deviceType;
    }

    ////////////////////////////////////////////////////////////////////////////
    // implementation of Operation

    /**
     * Runs this operation.
     */
    public void run() {
        // A failure before connecting sets result 3001 and skips every device and
        // postDisconnect().
        try {
            preConnect();
        } catch (Exception e) {
            getExceptionHandler().handle(e);
            setResult(3001);
            return;
        }

        // Every element of the address list must be a String; anything else fails the cast outside
        // the try and ends run() with an exception.
        for (int deviceIdx = 0; deviceIdx < getDeviceAddresses().size(); deviceIdx++) {
            String seAddress = (String) getDeviceAddresses().get(deviceIdx);
            try {
                connect(seAddress);
                performDeviceOperation(getSessionObject());
            } catch (ConnectionDownException cde) {
                getExceptionHandler().handle(cde);
                setResult(3001);
            } catch (Exception e) {
                getExceptionHandler().handle(e);
                setResult(3001);
            } finally {
                // Disconnect runs after every device attempt, even a failed one, so each device
                // gets its own session.
                disconnect();
            }

            // The loop is left after the current device whenever the flag is set, whether or not
            // that device failed.
            if (isErrorShouldBreakDeviceLoop())
                break;
        }

        // postDisconnect() runs once after all devices, including when the loop was broken early.
        try {
            postDisconnect();
        } catch (Exception e) {
            getExceptionHandler().handle(e);
            setResult(3001);
        }
    }

    /**
     * Called before the <code>connect()</code> method.
     *
     * @throws Exception If any exceptions occur
     */
    public void preConnect() throws Exception {
    }

    /**
     * Called after the <code>disconnect()</code> method.
     *
     * @throws Exception If any exceptions occur
     */
    public void postDisconnect() throws Exception {
    }

    ////////////////////////////////////////////////////////////////////////////
    // base class ops

    /**
     * Connects to a device.
     *
     * @param deviceAddress The address of the device to connect to
     * @throws WrapperException If a problem occurs communicating with the device
     * @throws InvalidDeviceTypeException If a device of the invalid type is detected
     */
    public void connect(final String deviceAddress) throws WrapperException, InvalidDeviceTypeException {
        logcat.debug("connecting to " + deviceAddress);
        System.err.print("connecting to " + deviceAddress + " ... ");

        try {
            // A null username is replaced once with the device type default and then kept in the
            // field for later devices and getUsername().
            if (username == null) {
                username = getUsernameByDeviceType();
            }

            final Properties props = new Properties();
            props.setProperty("prpc.client.death.timeout", Long.toString(SESSION_TIMEOUT_120000));
            logcat.debug("Conencting with username " + username + " and death timeout of " + SESSION_TIMEOUT_120000);

            // When the session reports it is not authenticated, a Connection is used to log in
            // again against the service name for this device type.
            se = new RpcSessionObjectImpl(CommonMain.getAppName(),
                    deviceAddress,
                    port,
                    600000,
                    false,
                    true,
                    false,
                    props,
                    false,
                    username,
                    password,
                    10);

            if (!((RpcSessionObjectImpl) se).isAuthenticated()) {
                final Connection clientConnection = new Connection(se);
                // The username field is used here, which holds the device type default when no
                // username was supplied.
                clientConnection.authenticate(deviceAddress, getServicByDeviceType(), username, password);
            }


        } catch (Exception e) {
            // Whatever was opened is logged out before the failure is rethrown wrapped, so a
            // half-built session is not left open.
            if (se != null)
                se.logout();

            logcat.error(e.getMessage(), e);
            throw new WrapperException(e);
        }

        // The agent type is read only after connecting, so an SE/SM mismatch is found after login
        // and still goes through disconnect() in run().
        final String agentType = (String) AgentApiFactory.createAgentApi(se).getAgentType();

        if (getDeviceType() == DEVICE_TYPE_SE) {
            try {
                final String seip = ((RpcSessionObjectImpl) se).getIpAddress();

                final String platformInfo = SePlatformData.getPlatformDataFromSessionObject(se);



                // Connecting to these platforms is refused with an exception, which is wrapped and
                // rethrown from the catch below.
                if (platformInfo.equals("SCE2000") || platformInfo.equals("SCE1000")) {
                    throw new Exception("Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
                }

                final SePlatformData sePlatformData = SePlatformData.createFromSessionObject(se);

                sePlatformData.setUserName(username, seip);
            } catch (Exception e) {
                logcat.error(e.getMessage(), e);
                throw new WrapperException(e);
            }

            // For SE, agent types starting with "SE" or "SOL" are accepted; SM needs an exact
            // "SM".
            if (!(agentType.startsWith("SE")) && !(agentType.startsWith("SOL")))
                throw new InvalidDeviceTypeException(agentType + "!=" + "SE" + " or " + "SOL");
        }

        if (getDeviceType() == DEVICE_TYPE_SM)
            if (!agentType.equals("SM"))
                throw new InvalidDeviceTypeException(agentType + "!=" + "SM");

        printDone();

    }

    /**
     * Connects to a device.
     *
     * @param deviceAddress The address of the device to connect to
     * @param prpcPort The port to use to make the RPC connection
     * @throws WrapperException If a problem occurs communicating with the device
     * @throws InvalidDeviceTypeException If a device of the invalid type is detected
     */
    public void connect(final String deviceAddress, final int prpcPort) throws WrapperException, InvalidDeviceTypeException {
        logcat.debug("connecting to " + deviceAddress);
        System.err.print("connecting to " + deviceAddress + " ... ");

        try {
            if (username == null) {
                username = getUsernameByDeviceType();
            }
            Properties props = new Properties();
            props.setProperty("prpc.client.death.timeout", Long.toString(SESSION_TIMEOUT_120000));
            logcat.debug("Conencting with username " + username + " and death timeout of " + SESSION_TIMEOUT_120000);
            se = new RpcSessionObjectImpl(
                    CommonMain.getAppName(),
                    deviceAddress,
                    prpcPort,
                    600000,
                    false,
                    true,
                    false,
                    props,
                    false,
                    username,
                    password,
                    10);

            if (!((RpcSessionObjectImpl) se).isAuthenticated()) {
                final Connection clientConnection = new Connection(se);
                clientConnection.authenticate(deviceAddress, getServicByDeviceType(), username, password);
            }

        } catch (Exception e) {
            if (se != null)
                se.logout();

            logcat.error(e.getMessage(), e);
            throw new WrapperException(e);
        }

        final String agentType = (String) AgentApiFactory.createAgentApi(se).getAgentType();

        if (getDeviceType() == DEVICE_TYPE_SE)
            if (!(agentType.startsWith("SE")) && !(agentType.startsWith("SOL")))
                throw new InvalidDeviceTypeException(agentType + "!=" + "SE" + " or " + "SOL");

        if (getDeviceType() == DEVICE_TYPE_SM)
            if (!agentType.equals("SM"))
                throw new InvalidDeviceTypeException(agentType + "!=" + "SM");

        printDone();
    }

    /**
     * DEVICE_TYPE_UNDEF and any other value throw IllegalArgumentException.
     */
    private String getUsernameByDeviceType(){
        if (getDeviceType() == DEVICE_TYPE_SE) {
            return "admin";
        }
        else {
            if (getDeviceType() == DEVICE_TYPE_SM) {
                return "lorsaza";
            }
            else
                if (getDeviceType() == DEVICE_TYPE_DC) {
                    return "lorsaza";
                }
                else {
                    throw new IllegalArgumentException("invalid device type");
                }
        }
    }

    /**
     * Disconnects from a device.
     */
    public void disconnect() {
        // state 0 means the session is still open
        if (se != null && se.getState() == 0) {
            logcat.debug("disconnecting from device");
            System.err.print("disconnecting from device ... ");
            se.logout();
            printDone();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // vitual methods

    /**
     * Performs the desired device operation.
     *
     * @param se The RPC handle to the device
     * @throws Exception If any exception occurs
     */
    public abstract void performDeviceOperation(SessionObject se) throws Exception;

    ////////////////////////////////////////////////////////////////////////////
    // getters & setters

    /**
     * Gets the device type.
     *
     * @return The device type
     */
    public final int getDeviceType() {
        return deviceType;
    }

    /**
     * Returns the RMI connector name for the device type used when authenticating; unknown types
     * throw IllegalArgumentException.
     */
    private String getServicByDeviceType() {
        if (getDeviceType() == DEVICE_TYPE_SE)
            return "name=RmiConnectorServer:SE";
        else if (getDeviceType() == DEVICE_TYPE_SM)
            return "name=RmiConnectorServer:EMS";
        else if (getDeviceType() == DEVICE_TYPE_DC)
            return "name=RmiConnectorServer:DC";
        else
            throw new IllegalArgumentException("device type " + getDeviceType());
    }


    /**
     * Gets the address of the device.
     *
     * @return The address
     */
    public final List getDeviceAddresses() {
        return deviceAddress;
    }

    /**
     * Gets the device password.
     *
     * @return The password
     */
    public final String getPassword() {
        return password;
    }

    /**
     * Gets the device username.
     *
     * @return The username
     */
    public final String getUsername() {
        return username;
    }

    /**
     * Gets the PRPC port used when connecting.
     *
     * @return The port used when connecting
     */
    public final int getPort() {
        return port;
    }

    /**
     * Gets the session object (may be <code>null</code> if no connection exists).
     *
     * @return The session object
     */
    public final SessionObject getSessionObject() {
        return se;
    }

    /**
     * Sets the session object when a new connection is established.
     *
     * @param se The session object
     */
    public final void setSessionObject(final SessionObject se) {
        this.se = se;
    }

    /**
     * Returns the assigned application's "application_name" from the device, or null when none is
     * assigned; needs a connected session.
     */
    public String getActiveSLIVersion()
     throws WrapperException {
        final Object[] obj = (Object[]) SEApiFactory.createSEApi(getSessionObject()).getAssignedApplicationInfo();

        // no application info is assigned
        if (obj == null)
            return null;

        final Arguments args = new Arguments(obj);

        return args.getAsString("application_name");
    }

    /**
     * Returns whether an error should break out of the Run loop.
     *
     * @return <code>true</code>when the Run loop should be broken out of on erros,
     *         otherwise <code>false</code>.
     */
    protected final boolean isErrorShouldBreakDeviceLoop() {
        return errorShouldBreakDeviceLoop;
    }

    /**
     * Sets whether an error should break out of the Run loop.
     *
     * @param errorShouldBreakDeviceLoop <code>true</code>when
     * the Run loop should be broken out of on erros,
     * otherwise <code>false</code>.
     */
    protected final void setErrorShouldBreakDeviceLoop(final boolean errorShouldBreakDeviceLoop) {
        this.errorShouldBreakDeviceLoop = errorShouldBreakDeviceLoop;
    }

}
