/*
 * Base for login transports. It holds a transport name, a port and a pre-login delay, all set only
 * in the constructors. It declares the abstract login operation and builds the client property set
 * that subclasses send with a login request.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.UMVersion;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.framework.client.SessionObject;

import java.net.InetAddress;
import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class SessionObjectTransport {

    private int port;
    private int delay;
    private String name;

    protected SessionObjectTransport(String name, int port) {
        this(name, port, 0);
    }

    protected SessionObjectTransport(String name, int port, int delay) {
        this.port = port;
        this.name = name;
        this.delay = delay;
    }

    public abstract  SessionObject login(String host, String user, String password) throws Exception;

    public String getName() {
        return name;
    }

    public int getPort(){
        return port;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * getClass() as text reads "class a.b.C"; cutting after the last dot leaves the simple name,
     * e.g. SessionObjectRmiTransport[RMI:1099].
     */
    public String toString() {
        String className = getClass() + "";
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "[" + name + ":" + getPort() + "]";
    }

    /**
     * clientHost is "name/address" of the local machine. On a lookup failure, the part built so
     * far is kept and the failure text appended. For example, host h1 whose address lookup fails
     * gives "h1/unknown host (...)", and a failing name lookup gives just "unknown host (...)".
     */
    protected Properties createUserProperties() {
        Properties props = new Properties();
        String host = ""; 
        try {
            host = InetAddress.getLocalHost().getHostName();
            host += "/";
            host += InetAddress.getLocalHost().getHostAddress();
        } catch(Exception e) {
            Logger.getLogger(SessionObjectTransport.class.getName()).debug("error in getting host "
                    + "name", e);
            host += "unknown host (" + e + ")";
        }
        props.put("clientHost", host);
        String version = SystemProperties.get("com.lorsaza.login.versionMasquerade", UMVersion.getVersion());
        // When the compatibility test is disabled, the reported version is prefixed with "ignore:"
        // rather than omitted.
        if(SystemProperties.get("com.lorsaza.login.enableVersionCompatibilityTest", true)) {
            props.put("clientUMCore", version);
        } else {
            props.put("clientUMCore", "ignore:" + version);
        }
        // smConnection is added only when the flag is set; otherwise the key is absent rather than
        // "false".
        if(SystemProperties.get("com.lorsaza.isSM", false)) {
            props.put("smConnection", "true");
        }
        return props;
    }

}
