/*
 * Logs a user in over an RMI connector. login first sleeps for the configured delay when it is
 * positive. It then connects an RmiConnectorClient to host, port and service name. Next it invokes
 * the user-manager MBean's login operation with the base class's client properties, the
 * credentials and the connector address. Finally it runs a PostConnectRmiHook and an optional
 * extra hook on the returned SessionObject. The connector used here is disconnected in a finally
 * block whether login succeeds or throws, so this method never leaves it connected.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.authorization.SessionObjectHook;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rmi.UMRmiSocketFactory;
import com.sun.jdmk.comm.RmiConnectorAddress;
import com.sun.jdmk.comm.RmiConnectorClient;

import java.util.Properties;

import org.apache.log4j.Logger;

public class SessionObjectRmiTransport extends SessionObjectTransport {

    /**
     * Service name part of the RmiConnectorAddress, combined with the host and port at each login.
     */
    private String rmiServiceName; 
    
    // make sure the post-connect hook classes are loaded up front
    static {
        Class c = PostConnectRmiHook.class;
        c = PostConnectRmiHook.TestFilter.class;
        c = PostConnectRmiHook.ValidatorNotificationsModeListener.class;
    }

    private static Logger logcat = Logger.getLogger(SessionObjectRmiTransport.class);

    protected SessionObjectRmiTransport(int port, String rmiServiceName) {
        this(port, rmiServiceName, 0);
    }
    
    
    /**
     * delay is in milliseconds, as passed to Thread.sleep; zero or a negative value means no
     * pause.
     */
    protected SessionObjectRmiTransport(int port, String rmiServiceName, int delay) {
        super("RMI", port, delay);
        this.rmiServiceName = rmiServiceName;
    }
    
    /**
     * additionalConnectHook may be null. When present it runs after the built-in
     * PostConnectRmiHook, on the same session.
     */
    protected SessionObject login(String host, String user, String password,
        SessionObjectHook additionalConnectHook) throws Exception {

        if(getDelay() > 0) {
            // sleep is static, so this pauses the calling thread whatever the receiver expression
            // is.
            Thread.currentThread().sleep(getDelay());
        }

        // The password is masked in the log line; only host, port, service name and user appear.
        logcat.debug("login " + getName() + " " + host + ":" + getPort() + 
            ", " + rmiServiceName + ", " + user + ", ****.");

        RmiConnectorAddress addr = new RmiConnectorAddress(host, getPort(), rmiServiceName);
        RmiConnectorClient connector = null;
        try {
        	UMRmiSocketFactory.getUMRmiScoketFactory();
            connector = new RmiConnectorClient();
            connector.connect(addr);

            logcat.debug("login " + getName() + " - connector is connected, logging in");

            // The argument and signature arrays must stay aligned: client properties, user,
            // password, then the connector address itself.
            SessionObject so = (SessionObject) connector.invoke(
                    MBeanNames.USER_MANAGER,
                    "login",
                    new Object[] {createUserProperties(), user, password, addr},
                    new String[] {Properties.class.getName(),
                                  "java.lang.String",
                                  "java.lang.String",
                                  "com.sun.jdmk.comm.RmiConnectorAddress"});

            logcat.debug("login " + getName() + " - add IP to mapping, and test notification modes");

            // The hook is run once right away and then stored on the session with
            // setPostConnectHook, so it stays attached afterwards.
            PostConnectRmiHook connectHook = new PostConnectRmiHook();
            connectHook.run(so);
            so.setPostConnectHook(connectHook);
            if (additionalConnectHook != null){
                additionalConnectHook.run(so);
            }

            logcat.debug("login " + getName() + " - done");

            return so;
        } finally {
            // connector is still null if the factory call or the client constructor threw, so
            // disconnect is attempted only on a created client.
            if(connector != null) {
                connector.disconnect();
            }
        }
    }

    public SessionObject login(String host, String user, String password) throws Exception {
        return login(host, user, password, null);
    }


}
