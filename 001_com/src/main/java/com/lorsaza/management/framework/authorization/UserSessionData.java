/*
 * Records one logged-in user's session: login time, last keep-alive time, a property bag and the
 * SecurityManager in force. keepAlive refreshes the timestamp, and isAlive compares it with a time
 * and window supplied by the caller. A purge counter can be incremented and reset within the
 * package. Custom serialization writes only the two times, the username and the properties. On
 * reading, a new SecurityManager is built and the transient purge count starts at zero.
 */
package com.lorsaza.management.framework.authorization;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

class UserSessionData implements Serializable {
    static final long serialVersionUID = 4478405604426642735L;

    UserSessionData(String username, long loginTime,
            SecurityManager sm) {
        this.username=username;
        this.loginTime=loginTime;
        // Starting the keep-alive clock at login gives a new session the full allowed window
        // before its first keep-alive.
        this.lastKeepAliveTime=loginTime;
        this.sm=sm;
        properties=new Properties();
    }

    public synchronized void keepAlive() {
        lastKeepAliveTime=System.currentTimeMillis();
        logcat.debug("keep alive from user "+username);
    }

    public boolean isAlive(long currentTime,long allowedDelta) {
    	boolean res=true;
        // Example: a last keep-alive at 1000 and a current time of 4500 give a gap of 3500; with
        // an allowed delta of 3000 the session is not alive. abs also counts a keep-alive later
        // than currentTime as a gap.
        if (Math.abs(currentTime-lastKeepAliveTime)>allowedDelta){
        	res=false;
        }
        logcat.debug("isAlive for user "+username+" time is: "+currentTime+" last keep alive: "+lastKeepAliveTime+" allowed delta: "+allowedDelta+" purge count: "+getPurgeCount()+" is alive ? "+res);
        return res;
    }

    public SecurityManager getSecurityManager() {
        return sm;
    }

    public String getUsername() {
        return username;
    }

    public Date getLoginDate() {
        return new Date(loginTime);
    }

    public String toString() {
        return "UserSessionData@"+System.identityHashCode(this)+"[user=" + username
                + ",loginTime=" + (new Date(loginTime))
                + ",lastKeepAlive=" + ((System.currentTimeMillis()-lastKeepAliveTime))+"ms ago,props:"
                + getPropertiesString() + "]";
    }

    public String getPropertiesString() {
        StringBuffer s = new StringBuffer();
        // Joins the pairs as key=value separated by a comma and a space, for example a=1, b=2; an
        // empty property set yields an empty string.
        Enumeration keys = properties.propertyNames();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (s.length() > 0) {
                s.append(", ");
            }
            s.append(key);
            s.append("=");
            s.append(properties.get(key));
        }
        return s.toString();
    }

    public void addProperty(String key, String value) {
        properties.put(key, value);
    }

    public void addProperties(Properties props) {
        // Copies every name that propertyNames reports from props, defaults included, and
        // overwrites any existing key of the same name.
        Enumeration keys = props.propertyNames();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            addProperty(key, props.getProperty(key));
        }
    }
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
    public boolean hasProperty(String key) {
        return properties.containsKey(key);
    }

    void resetPurgeCount() {
        purgeCount = 0;
    }

    public int getPurgeCount() {
        return purgeCount;
    }

    void incrementPurgeCount() {
        purgeCount++;
    }

    private long loginTime;

    private long lastKeepAliveTime;

    private String username;

    private SecurityManager sm;

    private Properties properties;

    /**
     * Transient and not written by writeObject, so a deserialized session starts at 0.
     */
    private transient int purgeCount;

    private static transient Logger logcat=Logger.getLogger(UserSessionData.class);
    
    private void readObject(ObjectInputStream stream) throws IOException,
            ClassNotFoundException {
        // Reads must follow exactly the order writeObject uses: keep-alive time, login time,
        // username, then properties.
        lastKeepAliveTime=stream.readLong();
        loginTime=stream.readLong();
        username=(String)stream.readObject();
        properties=(Properties)stream.readObject();
        // The SecurityManager is never written, so deserialization creates a new one, passing
        // true, instead of restoring the original.
        sm=new SecurityManager(true);
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.writeLong(lastKeepAliveTime);
        stream.writeLong(loginTime);
        stream.writeObject(username);
        stream.writeObject(properties);
    }

}
