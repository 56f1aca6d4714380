/*
 * Wraps a management session to a device and drives the whole login sequence. The protected login
 * builds an RPC session, falls back to authenticate when the session reports itself
 * unauthenticated, checks that an EMS host answers a remote version call, and records the agent
 * version in system properties. authenticate picks between an RPC password check and an FTP login
 * by the connector name string. Any failure during login is logged, the session is logged out, and
 * the root cause becomes a ConnectionFailedException carrying a message and an error type. The
 * sessionObj field is the shared state: it is set by the public constructor or by login, and
 * isConnected, authSeRpc and updateAgentVersionProperty all read it.
 */
package com.lorsaza.apps.engage;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IncompatibleVersionException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.auth.AuthenticationFailedException;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPClient;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPException;

import java.io.IOException;
import java.net.ConnectException;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

/**
 * Class Connection contains methods dealing with PQI-SE connection
 *
 */
public class Connection {

    /** 
     * Type of device connected to Engage.
     */

    public final static byte DC_DEVICE = 1;
    /**
     * Device type codes passed to login, which maps each one to a connector name and rejects any
     * other byte with IllegalArgumentException.
     */
    public final static byte EMS_DEVICE = 2;
    public final static byte SE_DEVICE = 0;

    private static Category logcat = Category.getInstance(Connection.class);
    /**
     * Only ADMIN_LEVEL_AUTHENTICATION is used in this class; it is sent both when the RPC session
     * is created and with the SE password check.
     */
    public final static int ADMIN_LEVEL_AUTHENTICATION = 10;
    public final static int ROOT_LEVEL_AUTHENTICATION = 15;
    /**
     * Stays null after the protected constructor until login assigns it, so methods that read it
     * must not be called before a login.
     */
    private SessionObject sessionObj;

    /**
     * Creates a connection.
     *
     * @param inSessionObject the session to the device
     */
    public Connection(SessionObject inSessionObject) {
        sessionObj = inSessionObject;
    }

    /**
     * Used by Engage.login, which calls login right away so that sessionObj is set before the
     * connection is handed out.
     */
    protected Connection() {
        sessionObj = null;
    }

    /**
     * Adds a listener to connection state change notifications.
     *
     * @param listener the listener to connection state changed notifications.
     */
    public synchronized void addConnectionStateNotificationListener(ConnectionStateChangedListener listener) {
    }

    /**
     * Authenticates the user against the device.
     *
     * @param hostName the device host
     * @param deviceType the connector name of the device (SE or EMS)
     * @param userName the user name
     * @param password the password
     * @throws IOException IO error occured
     * @throws WrapperException - server exception wrapped in client exception
     */
    public void authenticate(String hostName, String deviceType, String userName, String password) throws IOException, WrapperException, FTPException {
        // Used only in the FTP error logs; the password is left out of it.
        String logMsg = "authenticate[hostname=" + hostName + ",deviceType=" + deviceType + ",username=" + userName + "]";
        // Matching uses the exact connector strings built by login. Any other name, including the
        // DC connector, matches neither branch and returns without a check. deviceType must be
        // non-null because equals is called on it.
        if (deviceType.equals("name=RmiConnectorServer:SE"))
            authSeRpc(hostName, password);
        else if (deviceType.equals("name=RmiConnectorServer:EMS"))
            authSmFtp(hostName, userName, password, logMsg);
    }

    /**
     * Gets the session object corresponding to this connection.
     *
     * @return the session object
     */
    public SessionObject getSessionObject() {
        return sessionObj;
    }

    /**
     * Checks if this connection is connected to the PQI-SE.
     *
     * @return true if this connection is connected to the PQI-SE.
     */
    public boolean isConnected() {

        // Only state 0 counts as connected; every other state value gives false.
        int state = sessionObj.getState();
        if (state == 0)
            return true;
        return false;
    }

    /**
     * Removes a listener from connection state change notifications.
     *
     * @param listener the listener to connection state changed notifications.
     */
    public synchronized void removeConnectionStateNotificationListener(ConnectionStateChangedListener listener) {
    }

    /**
     * A normal return from PSWD_CheckPassword counts as success and its result is ignored. Each
     * failure is logged and rethrown as a WrapperException. hostName is not used here.
     */
    private void authSeRpc(String hostName, String password) throws WrapperException {
        try {

            String methodName = "PSWD_CheckPassword";
            Object[] arguments = new Object[2];
            // The two arrays must agree position by position: an Integer level first, then the
            // String password.
            arguments[0] = new Integer(ADMIN_LEVEL_AUTHENTICATION);
            arguments[1] = password;
            String[] signature = new String[2];
            signature[0] = Integer.class.getName();
            signature[1] = String.class.getName();
            sessionObj.invoke(MBeanNames.FUNCTIONALITY, methodName, arguments, signature);
        }
        catch (InstanceNotFoundException e) {
            logcat.error(e.getMessage(), e);
            throw new WrapperException(e);
        }
        catch (MBeanException e) {
            logcat.error(e.getMessage(), e);
            // An exception raised by the remote method itself is reported as a wrong password.
            throw new WrapperException(e, "invalid password");
        }
        catch (ReflectionException e) {
            logcat.error(e.getMessage(), e);
            // A reflection failure is reported as a version mismatch. The original exception is
            // only logged and is not wrapped.
            throw new WrapperException(new Exception("Authentication failed - Engage version on the SE is incompatible with the client's version"));
        }
        catch (ConnectionDownException e) {
            logcat.error(e.getMessage(), e);
            throw new WrapperException(e);
        }
    }

    /**
     * Stores the version of the last connected SE agent or SM
     * in the system properties.
     */
    private void updateAgentVersionProperty(byte deviceType) {
        try {
            // Only SE and EMS versions are stored; for DC the attribute is read but not saved.
            // Every checked failure is only logged, so this step never makes login fail through
            // these exceptions.
            String agentVer = this.sessionObj.getAttribute(MBeanNames.AGENT_DELEGATE, "entityVersion").toString();
            if (deviceType == SE_DEVICE)
                System.setProperty("com.lorsaza.version.lastseen.seagent", agentVer);
            if (deviceType == EMS_DEVICE)
                System.setProperty("com.lorsaza.version.lastseen.sm", agentVer);
        }
        catch (AttributeNotFoundException e) {
            logcat.error(e.getMessage(), e);
        }
        catch (InstanceNotFoundException e) {
            logcat.error(e.getMessage(), e);
        }
        catch (MBeanException e) {
            logcat.error(e.getMessage(), e);
        }
        catch (ReflectionException e) {
            logcat.error(e.getMessage(), e);
        }
        catch (ConnectionDownException e) {
            logcat.error(e.getMessage(), e);
        }
    }

    /**
     * Checks credentials by opening an FTP connection to the host, logging in and quitting, with
     * no file transfer.
     */
    private void authSmFtp(String hostName, String userName, String password, String logMsg) throws IOException, WrapperException, FTPException {
        FTPClient client = null;
        try {
            client = new FTPClient(hostName);
        }
        catch (FTPException e) {
            logcat.error(logMsg + " failed", e);
            // A connect failure is rethrown unchanged, whereas login and quit failures are
            // wrapped.
            throw e;
        }
        try {
            client.login(userName, password);
        }
        catch (FTPException e) {
            logcat.error(logMsg + " failed", e);
            throw new WrapperException(e);
        }
        // An IOException on quit is only logged as a warning, so a peer that closes early after a
        // good login still counts as success.
        try {
            client.quit();
        }
        catch (FTPException e) {
            logcat.error(logMsg + " failed", e);
            throw new WrapperException(e);
        }
        catch (IOException e) {
            //
            // default is to ignore (probably already closed at sm side)
            //
            logcat.warn("FTP client quit failed - probably closed by peer", e);
        }
    }

    protected void login(String hostName, String userName, String password, byte deviceType) throws ConnectionFailedException {
        String device = null;

        // The connector name chosen here is what authenticate later uses to pick the SE or EMS
        // check.
        switch (deviceType) {
            case SE_DEVICE:
                device = "name=RmiConnectorServer:SE";
                break;

            case DC_DEVICE:
                device = "name=RmiConnectorServer:DC";
                break;

            case EMS_DEVICE:
                device = "name=RmiConnectorServer:EMS";
                break;

            default:
                throw new IllegalArgumentException("Unknown device type " + deviceType);
        }

        try {
            // 3600000 ms is one hour. The same value goes into the death-timeout property and into
            // the session constructor.
            long sessionTimeoutInMill = 3600000L;
            com.lorsaza.management.common.Properties prop = new com.lorsaza.management.common.Properties();
            prop.setProperty("prpc.client.death.timeout", Long.toString(sessionTimeoutInMill));
            logcat.debug("Conencting with username " + userName + " and death timeout of " + sessionTimeoutInMill);

            sessionObj =
                new RpcSessionObjectImpl(
                    "engage",
                    hostName,
                    14374,
                    3600000L,
                    false,
                    true,
                    false,
                    prop,
                    false,
                    userName,
                    password,
                    ADMIN_LEVEL_AUTHENTICATION);

            // For SE only, the user name and the session's IP address are stored in the platform
            // data built from this session.
            if (deviceType == SE_DEVICE) {
                String seip = ((RpcSessionObjectImpl) sessionObj).getIpAddress();
                com.lorsaza.apps.engage.policy.SePlatformData sePlatformData = com.lorsaza.apps.engage.policy.SePlatformData.createFromSessionObject(sessionObj);
                sePlatformData.setUserName(userName, seip);
            }

            // authenticate runs only when the session has not already authenticated the user.
            if (!((RpcSessionObjectImpl) sessionObj).isAuthenticated()) {
                authenticate(hostName, device, userName, password);

            }

            // A null factory result and any exception from getVersion both end as
            // InvalidEMSDeviceException, which the outer catch turns into "Invalid SM Device.".
            if (deviceType == EMS_DEVICE) {
                try {

                    SmmApi smmapi = SmmApiFactory.createSmmApi(sessionObj);
                    if (smmapi == null) {
                        throw new InvalidEMSDeviceException();
                    }

                    smmapi.getVersion(); //invoke a remote method to check if the remote device is a SM
                }
                catch (Exception e) {
                    throw new InvalidEMSDeviceException();
                }

            }

            // Reached only after every earlier step has passed.
            updateAgentVersionProperty(deviceType); //update the system properties with agent version

        }
        catch (Exception e) {

            // sessionObj is still null if the very first session constructor threw. Otherwise it
            // is logged out, so a failed login leaves no open session.
            if (sessionObj != null)
                sessionObj.logout();

            // Each check below tests the root cause in turn, and a later match overwrites an
            // earlier one. With no match, the result is a general error carrying the root's own
            // message.
            Throwable thr = Exceptions.getRoot(e);
            logcat.error("login has failed ", e);
            String message = thr.getMessage();
            byte errorType = ConnectionFailedException.GENERAL_CONNECTION_ERROR;

            if (thr instanceof RpcErrorException) {
                RpcErrorException rpcErrorException = (RpcErrorException) thr;
                errorType = ConnectionFailedException.ILLEGAL_PASSWORD_CONNECTION_ERROR;
                // The message comes from index 1 of the RPC error's additional data.
                message = rpcErrorException.getAdditionalData()[1].toString();

            }
            if (thr instanceof AuthenticationFailedException) {
                errorType = ConnectionFailedException.INVALID_USERNAME_PASSWORD_ERROR;
                message = "Invalid username or password";
            }
            if (thr instanceof ConnectException) {
                message = "Connection failed";
                errorType = ConnectionFailedException.SERVER_CONNECTION_ERROR;
            }
            if (thr instanceof SecurityException) {
                message = "Login failed - illegal password";
                errorType = ConnectionFailedException.ILLEGAL_PASSWORD_CONNECTION_ERROR;
            }
            // The root's own message is kept, but the error is typed as an illegal password.
            if (thr instanceof FTPException) {
                errorType = ConnectionFailedException.ILLEGAL_PASSWORD_CONNECTION_ERROR;
            }
            if ((Object) thr instanceof IncompatibleVersionException) {
                message = thr.getMessage();
                errorType = ConnectionFailedException.INCOMPATIBLE_VERSIONS_ERROR;
            }
            if (thr instanceof InstanceNotFoundException) {
                message = "Connection failed. PQI is probably not installed properly.";
                errorType = ConnectionFailedException.GENERAL_CONNECTION_ERROR;
            }

            if (thr instanceof InvalidEMSDeviceException) {
                message = "Invalid SM Device.";
                errorType = ConnectionFailedException.GENERAL_CONNECTION_ERROR;
            }

            // For example, a refused socket gives a root ConnectException, which results in
            // "Connection failed" with SERVER_CONNECTION_ERROR.
            throw new ConnectionFailedException(message, errorType);
        }
    }
}
