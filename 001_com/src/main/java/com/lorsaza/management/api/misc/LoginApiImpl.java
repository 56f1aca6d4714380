package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.LoginApi;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.UrlUtilities;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.auth.AuthenticationFailedException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * <b>SE management login support</b><BR><HR><BR>
 * <p>
 * Provides a list of collection of methods that perform direct connectivity to
 * the SE management backend.
 * <p>This interface is typically used as the first method to call in order to establish
 * a connection from the user environment to the SE.
 */
public class LoginApiImpl implements LoginApi {

    /**
     * Shared by all instances; used for login tracing, the RMI warning and translation errors.
     */
    private static Logger logcat = Logger.getLogger(LoginApiImpl.class);

    /**
     * Default port used by rmi connector
     */
    public static final int RMI_CONNECTOR_DEFAULT_PORT = 1099;

    /**
     * rmi protocol name used in url's
     */
    public static final String RMI_PROTOCOL = "rmi";

    /**
     * Default service name of the rmi connector server
     */
    public static final String DEFAULT_SERVICE_NAME = "name=RmiConnectorServer:SE";

    /**
     * Fallback port when the caller passes -1 and the URL names no port.
     */
    private static final int DEFAULT_PORT = RMI_CONNECTOR_DEFAULT_PORT;
    /**
     * Protocol assumed when the host URL carries no protocol prefix.
     */
    private static final String DEFAULT_PROTOCOL = LoginApiImpl.RMI_PROTOCOL;

    /**
     * the list of allowed protocols
     */
    private static final String[] allowedProtocols = new String[]
            {RMI_PROTOCOL};
    /**
     * the default ports of the allowed protocols
     */
    private static final int[] defaultPorts = new int[]
            {RMI_CONNECTOR_DEFAULT_PORT};


    /**
     * Uses port -1 so the port comes from the protocol default or the URL, and the default RMI
     * connector service name.
     */
    public SessionObject login(String hostUrl, String username, String password)
            throws WrapperException {

        // -1 means no explicit port; the four-argument overload resolves it.
        return login(hostUrl, username, password, -1, DEFAULT_SERVICE_NAME);
    }

    public SessionObject login(String hostUrl, String username,
                               String password, int port)
            throws WrapperException {

        // An explicit port still loses to a port written in the URL, because UrlUtilities.getPort
        // gets the last word.
        return login(hostUrl, username, password, port, DEFAULT_SERVICE_NAME);
    }

    public SessionObject login(String hostUrl, String username,
                               String password, String serviceName)
            throws WrapperException {

        // -1 asks for the protocol's default port, 1099 for rmi.
        return login(hostUrl, username, password, -1, serviceName);
    }


    public SessionObject login(String hostUrl, String username,
                               String password, int port, String serviceName)
            throws WrapperException {

        // The error is logged with a fresh Exception so the stack shows who still calls the RMI
        // path; the login goes ahead anyway.
        logcat.error("connecting via RMI is not supported !!!!",
                new Exception());
        String host = UrlUtilities.getHost(hostUrl);
        String protocol = UrlUtilities.getProtocol(hostUrl,
                DEFAULT_PROTOCOL);

        // allowedProtocols and defaultPorts are parallel arrays: index i of one pairs with index i
        // of the other. If the protocol is not listed, port stays -1 and only the URL can supply
        // one.
        if (port == -1) {
            for (int i = 0; i < allowedProtocols.length; i++) {
                if (protocol.equals(allowedProtocols[i])) {
                    port = defaultPorts[i];
                    break;
                }
            }
        }
        port = UrlUtilities.getPort(hostUrl, port);

        // getTransport throws IllegalArgumentException for any protocol other than rmi. That
        // exception is not wrapped in WrapperException.
        return login(host, getTransport(protocol, port
                , serviceName), username, password);
    }


    /**
     * Every failure from the transport, including runtime exceptions, is rethrown as a
     * WrapperException that names the host and the transport.
     */
    public SessionObject login(String host,
                               SessionObjectTransport transport,
                               String username,
                               String password)
            throws WrapperException {

        logcat.debug("login attempt: " + host + " " + transport);
        try {
            SessionObject so = transport.login(host,
                    username, password);

            logcat.debug("login success: " + host + " " + transport);

            return so;
        }
        catch (Exception e) {
            throw new WrapperException(e, "Failed login to " + host +
                    " using " +
                    transport + " : " + e.getMessage());
        }
    }


    /**
     * @param protocol    The protocol to use for the transport mechanism
     * @param port        The port to use for the transport mechanism
     * @param serviceName The service name to use for the transport mechanism
     * @return the SessionObjectTransport according to url and port criteria
     */
    public static SessionObjectTransport getTransport(String protocol,
                                                      int port,
                                                      String serviceName) {

        // rmi is the only protocol accepted here, and the match is case sensitive.
        if (protocol.equals(RMI_PROTOCOL)) {
            return SessionObjectTransportFactory.getRmiTransport(port, serviceName);
        }
        throw new IllegalArgumentException("unknown protocol " + protocol);
    }

    /**
     * Loaded lazily and cached across instances. If loading fails it stays null, so the next call
     * tries again. The check and the assignment are not synchronized.
     */
    private static ResourceBundle bundle = null;

    /**
     * The root cause's class name is the key into the bundle named after this class. Its text is a
     * MessageFormat pattern whose {0} is the root message.
     */
    public String getExceptionTranslation(Throwable t) {
        // Translation works on the innermost cause, so a wrapper's class or message is never what
        // gets looked up.
        t = Exceptions.getRoot(t);
        String message = t.getMessage();

        if (bundle == null) {
            try {
                bundle = ResourceBundle.getBundle(getClass().getName());
            } catch (MissingResourceException e) {
                logcat.error("missing exception class translations resource file", e);
                bundle = null;
            }
        }
        if (bundle != null) {
            String key = t.getClass().getName();

            try {
                String text = bundle.getString(key);
                MessageFormat mf = new MessageFormat(text);
                Object[] objs = new Object[1];

                objs[0] = t.getMessage();
                // Example: a pattern "Host down: {0}" with the message "refused" gives "Host down:
                // refused".
                message = mf.format(objs);
            }
            catch (MissingResourceException e) {
                // just leave message as it is
            } catch (IllegalArgumentException e) {
                // A malformed pattern is logged, and the untranslated root message is kept.
                logcat.error("bad translation format for exception class '" + key + "'", e);
            }
        }
        // A null message, for example from an exception built without one, falls back to the
        // root's toString(), so the result is never null.
        return (message == null ? t.toString() : message);
    }

    /**
     * Logs any user into the application server. The server must be a management connector and
     * port 14374. A session id will be created and used for authentication.
     *
     * @param connectionName A meaningful name for this connection. For the UI this would typically
     *                       be the address, for command line it would be any meaningful name.
     * @param hostname       The host to connect to
     * @return SessionObject      An abstraction of an opened session.
     */
    public SessionObject loginRpc(String connectionName, String hostname) throws Exception {
        // Fixed port 14374. 600000 ms is passed as the timeout argument, and stream support is
        // off.
        return new RpcSessionObjectImpl(connectionName, hostname, DEFAULT_RPC_PORT, DEFAULT_RPC_TIMEOUT, false);
    }

    /**
     * Logs any user into the application server. The server must be a management connector and
     * port 14374. A session id will be created and used for authentication.
     *
     * @param connectionName A meaningful name for this connection. For the UI this would typically
     *                       be the address, for command line it would be any meaningful name.
     * @param hostname       The host to connect to
     * @param username       The name of the user to log in as.
     * @param password       The password asosiated with the user to log in as.
     * @param authLevel      An arbitrary number indicating the authorization level (roles joined as bits)
     *                       the user belongs to. Default is 15 administrator roles.
     * @return SessionObject      An abstraction of an opened session.
     */
    public SessionObject loginRpc(String connectionName,
                                  String hostname,
                                  String username,
                                  String password,
                                  long authLevel)
            throws AuthenticationFailedException, Exception {
        // Same fixed port and timeout as the other RPC logins; authLevel is passed through
        // unchanged.
        return new RpcSessionObjectImpl(connectionName, hostname, DEFAULT_RPC_PORT, DEFAULT_RPC_TIMEOUT, false, username, password, authLevel);
    }
    public SessionObject loginRpc(String connectionName,
                                  String hostname,
                                  String username,
                                  String password)
            throws AuthenticationFailedException, Exception {
        // Defaults authLevel to 15, the administrator roles value described above.
        return new RpcSessionObjectImpl(connectionName, hostname, DEFAULT_RPC_PORT, DEFAULT_RPC_TIMEOUT, false, username, password, 15);
    }

    /**
     * Logs any user into the application server. The server must be a management connector.
     *
     * @param connectionName A meaningful name for this connection. For the UI this would typically
     *                       be the address, for command line it would be any meaningful name.
     * @param hostname       The host to connect to
     * @param port           The port to connect to
     * @return SessionObject      An abstraction of an opened session.
     */
    public SessionObject loginRpc(String connectionName, String hostname, int port) throws Exception {
        // Caller-chosen port with the standard 600000 ms timeout and no stream support. No
        // credentials are passed.
        return new RpcSessionObjectImpl(connectionName, hostname, port, DEFAULT_RPC_TIMEOUT, false);
    }
    /**
     * Logs any user into the application server. The server must be a management connector.
     *
     * @param connectionName A meaningful name for this connection. For the UI this would typically
     *                       be the address, for command line it would be any meaningful name.
     * @param hostname       The host to connect to
     * @param port           The port to connect to
     * @param username       The name of the user to log in as.
     * @param password       The password asosiated with the user to log in as.
     * @param authLevel      An arbitrary number indicating the authorization level (roles joined as bits)
     *                       the user belongs to. Default is 15 administrator roles.
     * @return SessionObject      An abstraction of an opened session.
     */    
    public SessionObject loginRpc(String connectionName,
                                  String hostname,
                                  int port,
                                  String username,
                                  String password,
                                  long authLevel)
            throws AuthenticationFailedException, Exception {
        // Same as the port-less overload, but with the caller's port.
        return new RpcSessionObjectImpl(connectionName, hostname, port, DEFAULT_RPC_TIMEOUT, false, username, password, authLevel);
    }

    public SessionObject loginRpc(String connectionName,
                                  String hostname,
                                  int port,
                                  String username,
                                  String password)
            throws AuthenticationFailedException, Exception {
        // authLevel defaults to 15 here as well.
        return new RpcSessionObjectImpl(connectionName, hostname, port, DEFAULT_RPC_TIMEOUT, false, username, password, 15);
    }

    /**
     * Logs any user into the application server. The server must be a management connector and
     * port 14374. A session id will be created and used for authentication.
     *
     * @param connectionName      A meaningful name for this connection. For the UI this would typically
     *                            be the address, for command line it would be any meaningful name.
     * @param hostname            The host to connect to
     * @param withStreamSupport   Enables the stream support for jmx-rpc connections
     * @return SessionObject           An abstraction of an opened session.
     */
    public RpcSessionObjectImpl loginRpc(String connectionName, String hostname, boolean withStreamSupport) throws Exception {
        // Returns the concrete RpcSessionObjectImpl type so callers can reach stream-related
        // members.
        return new RpcSessionObjectImpl(connectionName, hostname, DEFAULT_RPC_PORT, DEFAULT_RPC_TIMEOUT, withStreamSupport);
    }

    /**
     * Logs any user into the application server. The server must be a management connector.
     *
     * @param connectionName      A meaningful name for this connection. For the UI this would typically
     *                            be the address, for command line it would be any meaningful name.
     * @param hostname            The host to connect to
     * @param port                The port to connect to
     * @param withStreamSupport   Enables the stream support for jmx-rpc connections
     * @return SessionObject           An abstraction of an opened session.
     */
    public RpcSessionObjectImpl loginRpc(String connectionName, String hostname, int port, boolean withStreamSupport) throws Exception {
        // Combines the caller's port with the stream-support flag. No credentials are passed.
        return new RpcSessionObjectImpl(connectionName, hostname, port, DEFAULT_RPC_TIMEOUT, withStreamSupport);
    }

    /**
     * Logs any user into the application server. The server must be a management connector.
     *
     * @param connectionName A meaningful name for this connection. For the UI this would typically
     *                       be the address, for command line it would be any meaningful name.
     * @param hostname       The host to connect to
     * @param port           The port to connect to
     * @param withStreamSupport The stream support for jmx-rpc connections
     * @param username The name of the user to log in as.
     * @param password The password asosiated with the user to log in as.
     * @return SessionObject      An abstraction of an opened session.
     */
    public RpcSessionObjectImpl loginRpc(String connectionName,
                                         String hostname,
                                         int port,
                                         boolean withStreamSupport,
                                         String username,
                                         String password) throws
            AuthenticationFailedException, Exception {
        // authLevel is fixed at 15; no overload takes both withStreamSupport and an authLevel.
        return new RpcSessionObjectImpl(connectionName,
                hostname, port, DEFAULT_RPC_TIMEOUT, withStreamSupport,
                username, password, 15);
    }
}
