/*
 * Builds SessionObjectImpl instances and pairs each one with a connector address, wrapped in the
 * UM adapter type that matches its protocol. Callers that pass an RMI or HTTP address get that
 * address wrapped directly. The package-private variant instead asks the given MBean server's RMI
 * connector MBean for its host, port and service name, and builds the address from those. Any
 * failure during that lookup is logged and rethrown as an unchecked InvocationException, so no
 * session is created without an address.
 */
package com.lorsaza.management.framework.authorization;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.comm.HttpConnectorAddress;
import com.sun.jdmk.comm.RmiConnectorAddress;

import java.util.Hashtable;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class SessionObjectFactory {

    private static Logger logcat = Logger.getLogger(SessionObjectFactory.class);
    /**
     * Creates an instance of SessionObject. All arguments must be non-null.
     */
    public static SessionObject createSessionObject(SecurityManager sm, Hashtable bypassOperations,
            UserContext ctx, MBeanServer mbs, RmiConnectorAddress serverAddress) {
        return new SessionObjectImpl(sm, bypassOperations, ctx, mbs,
                new UMRmiConnectorAddress(serverAddress));
    }

    /**
     * Creates an instance of SessionObject with the local server address.
     */
    static SessionObject createSessionObject(SecurityManager sm, Hashtable bypassOperations,
            UserContext ctx, MBeanServer mbs) {
        // Unlike the public variants, this one reads the address from mbs, so mbs must already
        // have the MBean named MBeanNames.RMI_CONNECTOR registered.
        return new SessionObjectImpl(sm, bypassOperations, ctx, mbs, getRmiConnectorServerAddres(mbs));
    }

    /**
     * Creates an instance of SessionObject. All arguments must be non-null.
     */
    public static SessionObject createSessionObject(SecurityManager sm, Hashtable bypassOperations,
            UserContext ctx, MBeanServer mbs, HttpConnectorAddress serverAddress) {
        return new SessionObjectImpl(sm, bypassOperations, ctx, mbs,
                new UMHttpConnectorAddress(serverAddress));
    }

    /**
     * Makes three no-argument invoke calls on the connector MBean. getPort's Integer is unboxed,
     * so a null result throws a NullPointerException, which the catch handles like any other
     * failure.
     */
    private static UMConnectorAddress getRmiConnectorServerAddres(MBeanServer mbs) {
        try {
            String host = (String) mbs.invoke(MBeanNames.RMI_CONNECTOR, "getHost", new Object[0],
                    new String[0]);
            int port = ((Integer) mbs.invoke(MBeanNames.RMI_CONNECTOR, "getPort", new Object[0],
                    new String[0])).intValue();
            String serviceName = (String) mbs.invoke(MBeanNames.RMI_CONNECTOR, "getServiceName",
                    new Object[0], new String[0]);
            return new UMRmiConnectorAddress(new RmiConnectorAddress(host, port, serviceName));

        } catch (Exception e) {
            // The catch covers every Exception, including a ClassCastException if an operation
            // returns an unexpected type; the cause is kept inside the rethrown exception.
            logcat.error(e,e);
            throw new InvocationException(e);
        }
    }

}
