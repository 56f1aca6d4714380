/*
 * Stand-in for the SE device's subscriber management towards its managers (the device is a host
 * that is not rebuilt): what the SCE subscriber API (SMM:name=SCESubscriberApi with PrpcApiHelper)
 * and the SM MBean (SE:name=SmmAgent) use on the device, on the subscribers SeSubscriberDatabase
 * keeps: which party notifications the device sends (PRT_notificationsSet), the subscribers a
 * manager introduced, a bulk at a time (PRT_GetManagerIntroducedBulk), the subscriber management
 * notification controllers and the party-closed notification (ASYNC_partyLoggedOut) it sends them,
 * and the application's party handlers that grant quota and report a subscriber's quota state (a
 * quota status RDR to the device's RDR destination); in place of traffic, which does not pass the
 * stand-in, its command line's trigger (SeCommandLine): traffic from an address no subscriber maps
 * spawns an anonymous subscriber and asks the managers for it (ASYNC_partySpanwed, a pull request; from an IPv6
 * address, on an SCE8000, ASYNC_partySpanwedIpv6),
 * and quota a subscriber uses from a bucket reports the bucket below the application's threshold
 * (GT_GLB_QuotaThreshold) and depleted (quota threshold and breach RDRs).
 *
 * Settings (system properties of the agent): standin.device.rdr.port - TCP port on this machine of
 * the device's RDR destination (the SE agent's RDR server); without it the device sends no RDRs.
 */
package standin.device;

import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.Function;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.Functions;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.IpAddress;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.log4j.Logger;

class SeSubscriberManagement {

    private static final Logger logcat = Logger.getLogger(SeSubscriberManagement.class);

    /** The iterator value that starts a bulk query and that marks its last bulk. */
    private static final long LAST = 4294967295L;

    /** The application's party handlers: quota grant and quota status (PQI), by handler index. */
    private static final long QUOTA_GRANT_HANDLER = 65537;
    private static final long QUOTA_STATUS_HANDLER = 65538;
    private static final int QUOTA_BUCKETS = 16;
    /** The quota status RDR: its tag, its model type (quota) and the bucket id that ends its buckets. */
    private static final long QUOTA_STATUS_RDR_TAG = 0xF0F0F071L;
    private static final long QUOTA_BREACH_RDR_TAG = 0xF0F0F072L;
    private static final long QUOTA_THRESHOLD_RDR_TAG = 0xF0F0F073L;
    private static final int QUOTA_MODEL_TYPE = 2;
    private static final int END_OF_BUCKETS = 0xffff;

    private final SeSubscriberDatabase subscribers;
    private Functions functions;
    /** controller -> client name */
    private final Map controllers = new LinkedHashMap();
    private final ExecutorService notifications = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SeDeviceSubscriberNotifications");
            t.setDaemon(true);
            return t;
        }
    });
    private int sequence;

    private boolean notifyOnSpawn;
    private boolean notifyOnClose;
    private boolean sendStateOnClose;
    private boolean notifyLoggedInOnClose;
    private boolean sendLoggedInStateOnClose;
    private boolean pullRetries;
    private boolean removeOnImplicitLogout;
    /** The addresses of the anonymous subscribers the device spawned for their traffic (IPv4 Long, IPv6 BigInteger). */
    private final Set anonymous = new HashSet();
    /** The anonymous groups, whose ranges name the subscribers spawned there (SeNativeLayer sets it). */
    SeAnonymousGroups groups;

    SeSubscriberManagement(SeSubscriberDatabase subscribers) {
        this.subscribers = subscribers;
        subscribers.management = this;
    }

    void init(Functions functionDefinitions) {
        functions = functionDefinitions;
    }

    boolean run(String name, SeNativeLayer.Call c) {
        if (name.equals("PRT_notificationsSet")) {
            synchronized (this) {
                notifyOnSpawn = c.bool("onSpawn");
                notifyOnClose = c.bool("onClose");
                sendStateOnClose = c.bool("sendStateOnClose");
            }
            logcat.info("party notifications: spawn " + c.bool("onSpawn") + ", close " + c.bool("onClose")
                    + ", state on close " + c.bool("sendStateOnClose"));
        } else if (name.equals("PRT_loggedInNotificationsSet")) {
            synchronized (this) {
                notifyLoggedInOnClose = c.bool("onClose");
                sendLoggedInStateOnClose = c.bool("sendStateOnClose");
            }
        } else if (name.equals("PRT_anonymousNotificationsRetrySet")) {
            synchronized (this) {
                pullRetries = c.bool("enable");
            }
        } else if (name.equals("PRT_implicitLogoutModeSet")) {
            synchronized (this) {
                removeOnImplicitLogout = c.bool("enable");
            }
        } else if (name.equals("PRT_GetManagerIntroducedBulk")) {
            introducedBulk((int) c.number("bulkSize"), c.number("iteratorHighIn"), c.number("iteratorLowIn"),
                    (int) c.number("managerId"), c);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The IP mappings of the subscribers the manager introduced, in the order of their names, at most
     * bulkSize of them from the iterator on (high: the subscriber's place, low: its mapping's; LAST
     * starts from the first); the next iterator, or LAST after the last mapping.
     */
    private void introducedBulk(int bulkSize, long high, long low, int managerId, SeNativeLayer.Call c) {
        List names = new ArrayList();
        List ips = new ArrayList();
        List masks = new ArrayList();
        long nextHigh = LAST;
        long nextLow = 0;
        synchronized (subscribers) {
            List introduced = new ArrayList();
            for (Iterator it = new TreeMap(subscribers.parties).entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                if (((SeSubscriberDatabase.Party) e.getValue()).owner == managerId) {
                    introduced.add(e);
                }
            }
            int party = high == LAST ? 0 : (int) high;
            int mapping = high == LAST ? 0 : (int) low;
            for (; party < introduced.size(); party++, mapping = 0) {
                Map.Entry e = (Map.Entry) introduced.get(party);
                List mappings = ((SeSubscriberDatabase.Party) e.getValue()).mappings;
                for (; mapping < mappings.size(); mapping++) {
                    if (names.size() == bulkSize) {
                        nextHigh = party;
                        nextLow = mapping;
                        break;
                    }
                    long[] m = (long[]) mappings.get(mapping);
                    names.add(e.getKey());
                    ips.add(new Long(m[0]));
                    masks.add(new Long(m[1]));
                }
                if (nextHigh != LAST) {
                    break;
                }
            }
        }
        long[] ipArray = new long[ips.size()];
        long[] maskArray = new long[masks.size()];
        for (int i = 0; i < ipArray.length; i++) {
            ipArray[i] = ((Long) ips.get(i)).longValue();
            maskArray[i] = ((Long) masks.get(i)).longValue();
        }
        c.set("iteratorHighOut", new Long(nextHigh));
        c.set("iteratorLowOut", new Long(nextLow));
        c.set("names", names.toArray(new String[names.size()]));
        c.set("ips", ipArray);
        c.set("masks", maskArray);
        c.set("vlans", new int[ipArray.length]);
    }

    // ---- subscriber management notifications ----

    synchronized boolean register(SubscriberManagementNotificationsController c, String clientName) {
        controllers.put(c, clientName);
        return true;
    }

    synchronized boolean deregister(SubscriberManagementNotificationsController c) {
        return controllers.remove(c) != null;
    }

    synchronized boolean deregister(String clientName) {
        for (Iterator it = controllers.entrySet().iterator(); it.hasNext();) {
            if (((Map.Entry) it.next()).getValue().equals(clientName)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    synchronized String[] descriptions() {
        List d = new ArrayList();
        for (Iterator it = controllers.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            d.add(e.getValue() + "(" + e.getKey() + ") : "
                    + ((SubscriberManagementNotificationsController) e.getKey()).canProcessNextNotification());
        }
        return (String[]) d.toArray(new String[d.size()]);
    }

    /**
     * A subscriber a manager logged in left the device: the controllers hear of it when close
     * notifications of logged-in subscribers are on (those of spawned ones, PRT_notificationsSet, are
     * for the subscribers the device spawns for unknown traffic).
     */
    void partyClosed(String partyName) {
        synchronized (this) {
            if (!notifyLoggedInOnClose) {
                return;
            }
        }
        Arguments args = new Arguments();
        args.putArgument("partyName", partyName);
        send("ASYNC_partyLoggedOut", args);
    }

    // ---- traffic (the stand-in's trigger in its place) ----

    /**
     * Traffic from an address: the subscriber a mapping gives it to; else the device spawns an
     * anonymous subscriber named by the address and, when spawn notifications are on, asks the
     * managers for its subscriber (again while it stays anonymous only if pull requests are repeated).
     */
    String trafficFrom(long ip) {
        String subscriber = mappedTo(new Long(ip));
        if (subscriber != null) {
            return subscriber;
        }
        String partyName = IpAddress.toString((int) ip);
        String group = groups.holding(ip);
        if (group != null) {
            // an anonymous group's range: the device keeps the subscriber as ADDRESS@GROUP, mapped to its address
            partyName += "@" + group;
            synchronized (subscribers) {
                subscribers.tunables(partyName, true);
                ((SeSubscriberDatabase.Party) subscribers.parties.get(partyName)).mappings.add(
                        new long[] { ip, 0xFFFFFFFFL });
            }
            return "anonymous subscriber " + partyName;
        }
        Arguments args = new Arguments();
        args.putArgument("ipAddress", new Long(ip));
        args.putArgument("partyName", partyName);
        return spawned(new Long(ip), "ASYNC_partySpanwed", args);
    }

    /**
     * Traffic from an IPv6 address, on an SCE8000 (an SE2000 carries none): as from an IPv4 address, with the
     * subscribers' IPv6 mappings and the IPv6 groups; the pull request (ASYNC_partySpanwedIpv6) gives the address as
     * four 32-bit words and prefix 0, as the device does not know the subscriber's prefix.
     */
    String trafficFrom6(String address) {
        if (!SeNativeLayer.SCE8000) {
            throw new IllegalArgumentException("an " + SeNativeLayer.PLATFORM + " carries no IPv6 traffic");
        }
        long[] halves = IPV6Utilities.getIPv6StringNonPrefixAsLong(address);
        BigInteger ip = IPV6Utilities.getBigIntIPV6(halves[0], halves[1]);
        String subscriber = mappedTo(ip);
        if (subscriber != null) {
            return subscriber;
        }
        String inGroup = groups.trafficFrom6(address, ip);
        if (inGroup != null) {
            return inGroup;
        }
        Arguments args = new Arguments();
        args.putArgument("ipAddress", new long[] { halves[0] >>> 32, halves[0] & 0xFFFFFFFFL, halves[1] >>> 32,
                halves[1] & 0xFFFFFFFFL });
        args.putArgument("partyName", IPV6Utilities.getIPv6As128BitsString(halves));
        args.putArgument("prefix", new Integer(0));
        return spawned(ip, "ASYNC_partySpanwedIpv6", args);
    }

    /**
     * "subscriber NAME" of the subscriber a mapping gives the address (IPv4 Long: {ip, mask}; IPv6 BigInteger:
     * {high, low, prefix}) to, who is no anonymous one then; null when none does.
     */
    private String mappedTo(Object address) {
        synchronized (subscribers) {
            for (Iterator it = subscribers.parties.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                SeSubscriberDatabase.Party party = (SeSubscriberDatabase.Party) e.getValue();
                List mappings = address instanceof Long ? party.mappings : party.mappings6;
                for (int i = 0; i < mappings.size(); i++) {
                    long[] m = (long[]) mappings.get(i);
                    if (address instanceof Long ? (((Long) address).longValue() & m[1]) == (m[0] & m[1])
                            : IPV6Utilities.getBigIntIPV6(m[0], m[1]).shiftRight(128 - (int) m[2])
                                    .equals(((BigInteger) address).shiftRight(128 - (int) m[2]))) {
                        anonymous.remove(address);
                        return "subscriber " + e.getKey();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Traffic from an address no subscriber maps spawned the anonymous subscriber args name; when spawn
     * notifications are on the managers are asked for his subscriber (again while he stays anonymous only if pull
     * requests are repeated).
     */
    private synchronized String spawned(Object address, String pullRequest, Arguments args) {
        boolean first = anonymous.add(address);
        if (notifyOnSpawn && (first || pullRetries)) {
            send(pullRequest, args);
        }
        return "anonymous subscriber " + args.get("partyName");
    }

    /**
     * A subscriber's traffic uses quota of a bucket: its balance (the bucket's limit) goes down by the
     * amount, to 0 at least; crossing the threshold sends a quota threshold RDR, reaching 0 a breach
     * RDR, each with the bucket and its balance. Answers the balance.
     */
    String quotaUsed(String partyName, int bucket, long amount, long threshold) {
        if (bucket < 1 || bucket > QUOTA_BUCKETS) {
            throw new IllegalArgumentException("no quota bucket " + bucket);
        }
        long before;
        long after;
        int packageId;
        synchronized (subscribers) {
            Map tunables = subscribers.tunables(partyName, false);
            String limit = "QpLimit[" + bucket + "]";
            before = number(tunables, limit);
            after = Math.max(0, before - amount);
            tunables.put(limit, String.valueOf(after));
            packageId = (int) number(tunables, "packageId");
        }
        List fields = new ArrayList();
        fields.add(new Integer(QUOTA_MODEL_TYPE));
        fields.add(new Integer(0));
        fields.add(partyName);
        fields.add(new Integer(packageId));
        fields.add(new Long(0));
        fields.add(new Long(System.currentTimeMillis() / 1000));
        fields.add(new Integer(bucket));
        fields.add(new Long(0));
        fields.add(new Long(0));
        fields.add(new Long(after));
        if (before >= threshold && after < threshold) {
            sendRdr(QUOTA_THRESHOLD_RDR_TAG, fields);
        }
        if (before > 0 && after == 0) {
            sendRdr(QUOTA_BREACH_RDR_TAG, fields);
        }
        return "bucket " + bucket + " of " + partyName + ": " + after;
    }

    private void send(final String name, final Arguments args) {
        notifications.execute(new Runnable() {
            public void run() {
                Function definition = functions.getNotification(name);
                Object[] to;
                FunctionalityMBeanNotification n;
                synchronized (SeSubscriberManagement.this) {
                    to = controllers.keySet().toArray();
                    n = new FunctionalityMBeanNotification("SE:name=NativeFunctionality", sequence++, name,
                            definition.getDesc(), name, args);
                }
                for (int i = 0; i < to.length; i++) {
                    try {
                        ((SubscriberManagementNotificationsController) to[i]).sendNotification(
                                "SE:name=NativeFunctionality", n);
                    } catch (RuntimeException e) {
                        logcat.warn("controller " + to[i] + " did not take " + name, e);
                    }
                }
            }
        });
    }

    void close() {
        notifications.shutdown();
    }

    // ---- the application's party handlers ----

    /**
     * Runs a party handler of the application on a subscriber: the quota grant (in: action 0 add or
     * 1 set, bucket, -, amount) changes the bucket's limit (a set also counts up its set counter);
     * the quota status (in: -, number of buckets, -) reports the buckets' limits in a quota status RDR.
     */
    boolean runPartyHandler(long handlerIndex, String partyName, String[] inParams, String[] outParams,
            long outParamsNum, Object[] errorData) {
        try {
            if (handlerIndex == QUOTA_GRANT_HANDLER) {
                grant(partyName, Integer.parseInt(inParams[0]), Integer.parseInt(inParams[1]),
                        Long.parseLong(inParams[3]));
            } else if (handlerIndex == QUOTA_STATUS_HANDLER) {
                reportQuota(partyName, Integer.parseInt(inParams[1]));
            } else {
                throw new IllegalArgumentException("the application has no party handler " + handlerIndex);
            }
            return true;
        } catch (RuntimeException e) {
            errorData[0] = e.getMessage();
            return false;
        }
    }

    private void grant(String partyName, int action, int bucket, long amount) {
        if (bucket < 1 || bucket > QUOTA_BUCKETS) {
            throw new IllegalArgumentException("no quota bucket " + bucket);
        }
        synchronized (subscribers) {
            Map tunables = subscribers.tunables(partyName, false);
            String limit = "QpLimit[" + bucket + "]";
            if (action == 0) {
                tunables.put(limit, String.valueOf(number(tunables, limit) + amount));
            } else if (action == 1) {
                String set = "QpSet[" + bucket + "]";
                tunables.put(limit, String.valueOf(amount));
                tunables.put(set, String.valueOf((number(tunables, set) + 1) & 0xff));
            } else {
                throw new IllegalArgumentException("no quota action " + action);
            }
            logcat.info("quota of " + partyName + " bucket " + bucket + ": " + tunables.get(limit));
        }
    }

    private static long number(Map tunables, String name) {
        String value = (String) tunables.get(name);
        return value == null || value.length() == 0 ? 0 : Long.parseLong(value);
    }

    /**
     * The quota status RDR: model type, reason, subscriber, package, an additional field, the time,
     * then each bucket as id, two unused fields and balance (the limit, which the quota the
     * traffic trigger used lowered), up to 16 (an id of 0xffff ends the report), then the add-on
     * packages.
     */
    private void reportQuota(String partyName, int buckets) {
        List fields = new ArrayList();
        synchronized (subscribers) {
            Map tunables = subscribers.tunables(partyName, false);
            fields.add(new Integer(QUOTA_MODEL_TYPE));
            fields.add(new Integer(0));
            fields.add(partyName);
            fields.add(new Integer((int) number(tunables, "packageId")));
            fields.add(new Long(0));
            fields.add(new Long(System.currentTimeMillis() / 1000));
            for (int b = 1; b <= QUOTA_BUCKETS; b++) {
                fields.add(new Integer(b <= buckets ? b : END_OF_BUCKETS));
                fields.add(new Long(0));
                fields.add(new Long(0));
                fields.add(new Long(b <= buckets ? number(tunables, "QpLimit[" + b + "]") : 0));
            }
            fields.add("");
        }
        sendRdr(QUOTA_STATUS_RDR_TAG, fields);
    }

    /** Sends an RDR to the device's RDR destination (EncodedRDR's layout). */
    private static void sendRdr(long tag, List fields) {
        String port = System.getProperty("standin.device.rdr.port");
        if (port == null) {
            logcat.info("no RDR destination: RDR " + tag + " not sent");
            return;
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            for (Iterator it = fields.iterator(); it.hasNext();) {
                Object field = it.next();
                if (field instanceof Integer) {
                    out.writeByte(EncodedRDR.INT32_TYPE);
                    out.writeInt(4);
                    out.writeInt(((Integer) field).intValue());
                } else if (field instanceof Long) {
                    out.writeByte(EncodedRDR.UINT32_TYPE);
                    out.writeInt(4);
                    out.writeInt((int) ((Long) field).longValue());
                } else {
                    byte[] text = ((String) field).getBytes("US-ASCII");
                    out.writeByte(EncodedRDR.DISP_STR_TYPE);
                    out.writeInt(text.length);
                    out.write(text);
                }
            }
            ByteArrayOutputStream rdr = new ByteArrayOutputStream();
            DataOutputStream head = new DataOutputStream(rdr);
            head.writeByte(0);
            head.writeBytes(String.format("%04d", new Object[] { new Integer(15 + body.size()) }));
            head.writeByte(0);
            head.writeByte(0);
            head.writeShort(0);
            head.writeShort(0);
            head.writeInt(0);
            head.writeInt((int) tag);
            head.writeByte(fields.size());
            body.writeTo(rdr);
            Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port));
            try {
                OutputStream s = socket.getOutputStream();
                s.write(rdr.toByteArray());
                s.flush();
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot send RDR " + tag + ": " + e.getMessage());
        }
    }
}
