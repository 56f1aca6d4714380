package com.lorsaza.management.smm;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.Vlan;

import javax.management.Notification;

import org.apache.log4j.Logger;

/**
 * User data is a six-element Object array: domain, logged-out name, logged-in name, the two
 * ranges, and the vlan, all as strings or null.
 */
public class SmmImplicitLogoutNotification extends SmmNotification
{
    /*
     * NOTE: please make sure that fields order is identical
     * in Constructor and in "getParameters()" method
     */
    private static final long serialVersionUID = 7181350891135584193L;
    private static Logger logcat = Logger.getLogger(SmmImplicitLogoutNotification.class);
    public static final String BASE_TYPE = SMM_NOTIF_TYPE + "implicitLogout.";
    public static final String IP_TYPE = BASE_TYPE + "ip";
    public static final String VLAN_TYPE = BASE_TYPE + "vlan";

    private SubscriberName loggedOutSubscriberName;
    private SubscriberName loggedInSubscriberName;
    private IpRange loggedOutIpRange;
    private IpRange loggedInIpRange;
    private Vlan movedVlan; // used only for vlan

    /**
     * Construct SmmImplicitLogoutNotification for IP range.
     * @param source the notification source
     * @param loggedOutSubscriber the subscriber we logged out 
     * @param lostIpRange the ip range removed from the logged out subscriber
     * @param loggedInSubscriber the subscriber we logged in
     * @param gainedIpRange the ip range of the second subscriber
     * @param domainName the domain name
     */
    SmmImplicitLogoutNotification(Object source, SubscriberName loggedOutSubscriber, IpRange lostIpRange,
                    SubscriberName loggedInSubscriber, IpRange gainedIpRange, String domainName) {
        // IP form; movedVlan stays null and the ranges are set only after the shared constructor
        // has run.
        this(source, IP_TYPE, "IP mapping " + lostIpRange + " was removed from " + loggedOutSubscriber 
                + " due to conflict with " + gainedIpRange + " of " + loggedInSubscriber, 
                loggedOutSubscriber, loggedInSubscriber, domainName);
        loggedOutIpRange = lostIpRange;
        loggedInIpRange = gainedIpRange;
    }

    /**
     * Construct SmmImplicitLogoutNotification for VLAN.
     * @param source the notification source
     * @param vlan the vlan to move
     * @param loggedOutSubscriber the subscriber we logged out 
     * @param loggedInSubscriber the subscriber we logged in
     * @param domainName the domain name
     */
    SmmImplicitLogoutNotification(Object source, Vlan vlan, SubscriberName loggedOutSubscriber, 
                    SubscriberName loggedInSubscriber, String domainName) {
        // VLAN form; both IP range fields stay null.
        this(source, VLAN_TYPE, "VLAN " + vlan + " was removed from " + loggedOutSubscriber 
                + " due to conflict with VLAN " + vlan + " of " + loggedInSubscriber, 
                loggedOutSubscriber, loggedInSubscriber, domainName);
        movedVlan = vlan;
    }

    private SmmImplicitLogoutNotification(Object source, String type, String message, 
                    SubscriberName loggedOutSubscriber, SubscriberName loggedInSubscriber, String domainName) {
        // The superclass takes the next sequence number, so every notification built here gets a
        // new one.
        super(type, source, message, domainName);
        loggedOutSubscriberName = loggedOutSubscriber;
        loggedInSubscriberName = loggedInSubscriber;
    }

    public SmmImplicitLogoutNotification(Notification other) {
        super(other.getType(), other.getSource(), other.getSequenceNumber(), other.getTimeStamp(), other.getMessage());
        try {
            Object[] data = (Object[]) other.getUserData();
            // The superclass constructor used here does not set domain, so it has to be read from
            // data[0].
            domain = (String) data[0]; // NOTE: We need to extract domain to be used from superclass
            // A null slot stands for an absent field and is restored as null rather than parsed.
            loggedOutSubscriberName = (data[1] == null) ? null : new SubscriberName((String) data[1]);
            loggedInSubscriberName = (data[2] == null) ? null : new SubscriberName((String) data[2]);
            loggedOutIpRange = (data[3] == null) ? null : IPUtilities.parseToRange((String) data[3]);
            loggedInIpRange = (data[4] == null) ? null : IPUtilities.parseToRange((String) data[4]);
            // The vlan travels as a decimal string, as written by getParameters, and is parsed
            // back to an int.
            movedVlan = (data[5] == null) ? null : new Vlan(Integer.parseInt((String) data[5]));
        } catch (Throwable t) {
            // Any failure, such as short or wrongly typed user data, is only logged; fields not
            // reached yet stay null.
            logcat.error("failed to convert " + t);
        }
    }

    /**
     * @return the loggedOutSubscriberName
     */
    public SubscriberName getLoggedOutSubscriberName() {
        return loggedOutSubscriberName;
    }

    /**
     * @return the loggedInSubscriberName
     */
    public SubscriberName getLoggedInSubscriberName() {
        return loggedInSubscriberName;
    }

    /**
     * @return the movedVlan
     */
    public Vlan getMovedVlan() {
        return movedVlan;
    }

    /**
     * @return loggedOutIpRange
     */
    public IpRange getLoggedOutIpRange() {
        return loggedOutIpRange;
    }

    /**
     * @return loggedInIpRange
     */
    public IpRange getLoggedInIpRange() {
        return loggedInIpRange;
    }

    @Override
    public Object[] getParameters() // NOTE: *** should be identical to "getSignature" order ***
    {
        // Order must match both getSignature and the index layout read in the Notification
        // constructor above.
        Object[] params = new Object[6];
        params[0] = getDomain();
        params[1] = (loggedOutSubscriberName == null) ? null : loggedOutSubscriberName.getName();
        params[2] = (loggedInSubscriberName == null) ? null : loggedInSubscriberName.getName();
        params[3] = (loggedOutIpRange == null) ? null : loggedOutIpRange.toString();
        params[4] = (loggedInIpRange == null) ? null : loggedInIpRange.toString();
        // Appending "" turns the int into a string, matching the String signature.
        params[5] = (movedVlan == null) ? null : movedVlan.getVlan() + "";
        return params;
    }

    @Override
    public String[] getSignature() // NOTE: *** should be identical to "getParameters" order ***
    {
        return new String[] {
                "java.lang.String","java.lang.String",
                "java.lang.String","java.lang.String",
                "java.lang.String","java.lang.String"};
    }
}
