package com.lorsaza.management.radiusproxy.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.VectorUtilities;
import com.lorsaza.management.radiusproxy.ProxyConfig;
import com.lorsaza.management.radiusproxy.ProxyLog;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Vector;

/**
 * In-memory configuration store for the proxy: NAS records keyed both by id and by IP string,
 * RADIUS targets keyed by id, and the proxy-wide settings held in public fields.
 */
public class Database {
    @Override
	public String toString() {
		return super.toString();
	}

	/**
     * Defined fields for the proxy database...
     * These fields are from several kind:
     * 1. "Properties" - general fields about the radius proxy:
     *     - configuration strings from different sources:
     *       o DB field
     *       o fields that will be injected to database to avoid injecting DB itself to all
     *         the radius processors there is a property object with all those fields that
     *         can be easily recognized that they are defined in this section.
     *         This fields are internal static fields. They are not implemented with the
     *         'properties' array. This is an array of ExternalData strings and each
     *         ExternalData object is describing an object that should be retrieved from
     *         the radius request. For example:
     *         subscriberNameData contain an index for an attribute in the radius request
     *         that ExternalData referes to a STRING and containes and index for the string
     *         attribute that contain subscriber name.
     *       o values retrieved dynamically from all over the place... for example
     *         from SMM socket etc..
     *         These values has simpel getter and setter.
     *         Note: Those values that are not messages fields, assumes that they initialized
     *         to some default value, or will be sent only after they initialized by the N-Server.
     * 2. database (dta) fields - The DB itself which is holding all the NAS/Radius/Subscribers/Calls
     */

    private static final int RETRANSMISSION_MAINTENANCE_THRESHOLD = 5 * 60; // 5 minutes
    /**
     * Aging thresholds and the interval are counts of seconds, so 2 * 60 is 120 seconds.
     */
    private static final int DEFAULT_AGING_SESSION_THRESHOLD = 2 * 60; // 2 minutes
    private static final int DEFAULT_AGING_SUBSCRIBER_THRESHOLD = 5 * 60; // 5 minutes
    private static final int DEFAULT_AGING_INTERVAL = 30; // 30 seconds
    private static final int DEFAULT_ACCT_PORT = 1813;
    private static final int DEFAULT_AUTH_PORT = 1812;
    private static final int DEFAULT_COA_PORT = 3799;
    private static final boolean DEFAULT_COA_ENABLE = false;

    // Fields that should be handled by ne-server...
    // set to true only after configuratoin finish
    public boolean isInitialized;
    // set to true after at least authetication adapter is started
    public boolean isRunning;
    public boolean isenableIPV6;
    // Fields from configuration..
    // set to true after entire configuration were sent
    public boolean runCfg;
    public boolean errorInStartAccountingServer;
    /**
     * nasDb and nasDbIpKey must hold the same NAS records; addNas and removeNAS update both
     * together.
     */
    protected HashMap nasDb = new HashMap();
    protected HashMap nasDbIpKey = new HashMap();
    protected HashMap radiusDb = new HashMap();
    /**
     * Starts as an empty array rather than null so getProperty and debugPrint can loop over it
     * without a null check.
     */
    protected ExternalData[] properties = new ExternalData[0];
    public boolean standalone = false;
    //TODO check default value that must be in db, so maybe there is a constractor that init them with all fields that
    //must be initialized from db
    public boolean proxyAllPacketTypes = true;
    public int authPort = DEFAULT_AUTH_PORT;
    public int acctPort = DEFAULT_ACCT_PORT;
    public int coaPort = DEFAULT_COA_PORT;
    // set when the proxy receives CoA packets and acts as a NAS.
    public boolean coaEnabled = DEFAULT_COA_ENABLE;
    public String[] acctPacketTypes = ProxyConfig.DEFAULT_ACCT_PACKET_TYPES;
    public String[] subscriberVSAAttributes = null;
    public String umIp = "";
    public String umUser = "";
    public String umPassword = "";
    public String loginOp = "";
    public String logoutOp = "";
    public String apiClass = new String();
    public ProxyLog log = new ProxyLog(0, 1);
    public int agingInterval = DEFAULT_AGING_INTERVAL;
    public int agingSubscriberThreshold = DEFAULT_AGING_SUBSCRIBER_THRESHOLD;
    public int agingSessionThreshold = DEFAULT_AGING_SESSION_THRESHOLD;
    public int retransmissionMaintenanceThreshold = RETRANSMISSION_MAINTENANCE_THRESHOLD;
    public boolean enableProxyEngineInternalDebug = false;
    public boolean enableProxyEngineLogSuccess = false;
    public boolean listenOnly = true;
    public boolean sendResponseWhenListenOnly = true;
    public boolean handlePropertiesOnLogout = false;
    // TODO check - have name be in database..
    private ExternalData subscriberNameData = null;
    public InetAddress listenerIp = null;
    public ExternalData subscriberIpAddr = null;
    public ExternalData subscriberIpv6Addr = null;
    public ExternalData subscriberVpn = null;
    public ExternalData subscriberAtt = null;
    private String lineSeperator = System.getProperty("line.separator");
    public static final int DEFAULT_MIN_THREAD = 1;
    public static final int DEFAULT_MAX_THREAD = 8;
    public static final int MAX_LISTENER_THREAD = 100;
    public static final int MIN_RADIUS_QUEUE = 8;
    public static final int DEFAULT_MIN_RADIUS_QUEUE = 20000;
    public static final int MAX_RADIUS_QUEUE = 5000000;
    public static final int MIN_SOCKET_RECV_BUFFER = 64 * 1024;
    public static final int DEFAULT_SOCKET_RECV_BUFFER = 1024 * 1024;
    public static final int MAX_SOCKET_RECV_BUFFER = 1024 * 1024 * 1024;
    public static final int MIN_SOCKET_SEND_BUFFER = 56 * 1024;
    public static final int DEFAULT_SOCKET_SEND_BUFFER = 128 * 1024;
    public static final int MAX_SOCKET_SEND_BUFFER = 1024 * 1024 * 1024;
    private int maxListenerThread = DEFAULT_MAX_THREAD;
    private int radiusQueueSize = DEFAULT_MIN_RADIUS_QUEUE;
    private int socketSendBuffer = DEFAULT_SOCKET_SEND_BUFFER;
    private int socketRecvBuffer = DEFAULT_SOCKET_RECV_BUFFER;

    /**
     * Public and not final, so this shared default can be reassigned; -1 is the starting value of
     * interimAgingTimeOut.
     */
    public static int DEFAULT_INTERIM_AGING_TIME_OUT = -1;
    private int interimAgingTimeOut = DEFAULT_INTERIM_AGING_TIME_OUT;
    public boolean enableExtendedVSASupport;

    /**
     * Protected constructor
     * Must initialzed the properties array, in case there is not properties fields in the db
     */
    protected Database() {
    }

    /**
     * Set max thread of Radius Server .
     *
     * @param maxThread the Radius max thread .
     */
    public final void setMaxListenerThread(int maxThread) {
        maxListenerThread = maxThread;
    }

    /**
     * @return Max Thread of Radius Server
     */
    public final int getMaxListenerThread() {
        return maxListenerThread;
    }

    /**
     * Set max number of queue Radius Server .
     *
     * @param maxQueueSize the Radius max number of queue
     */
    public final void setRadiusQueueSize(int maxQueueSize) {
        radiusQueueSize = maxQueueSize;
    }

    /**
     * @return max number of queue Radius Server
     */
    public final int getRadiusQueueSize() {
        return radiusQueueSize;
    }


    /**
     * Set the socket receive buffer size of Radius Server .
     *
     * @param socketBufferSize the socket receive buffer size
     */
    public final void setSocketRecvBuffer(int socketBufferSize) {
        socketRecvBuffer = socketBufferSize;
    }

    /**
     * @return socket receive buffer size of Radius Server
     */
    public final int getSocketRecvBuffer() {
        return socketRecvBuffer;
    }

    /**
     * Set the socket send buffer size of Radius Server .
     *
     * @param maxQueueSize the socket send buffer size
     */
    public final void setSocketSendBuffer(int maxQueueSize) {
        socketSendBuffer = maxQueueSize;
    }

    /**
     * @return socket send buffer size of Radius Server
     */
    public final int getSocketSendBuffer() {
        return socketSendBuffer;
    }

    public int getInterimAgingTimeOut() {
        return interimAgingTimeOut;
    }

    public void setInterimAgingTimeOut(int interimAgingTimeOut) {
        this.interimAgingTimeOut = interimAgingTimeOut;
    }

    /**
     * Set the properties of the proxy
     *
     * @param prop a valid ExternalData array.
     */
    public void setProperties(ExternalData[] prop) {
        // A null argument is ignored, so properties is never null after this call.
        if (prop != null) {
            properties = prop;
        }
    }

    /**
     * Get the properties of the proxy.
     * This array may be modified.
     *
     * @return an array of ExternalData
     */
    public final ExternalData[] getAllProperties() {
        // Returns the stored array itself; changes made by the caller are seen by the database.
        return properties;
    }

    /**
     * @param num index number of the property to return. First index is 1, not 0.
     * @return specific property if number is legale, or null otherwise
     */
    public ExternalData getProperty(int num) {
        // Shifts the 1-based number to a 0-based index, so 1 returns properties[0], while 0 or
        // anything past the length returns null.
        num--;
        if (num < properties.length && num >= 0)
            return properties[num];
        return null;
    }

    /**
     * Get the property with thest name
     *
     * @return the property if it is found or null otherwise
     */
    public ExternalData getProperty(String name) {
        for (int i = 0; i < properties.length; i++) {
            // Every stored property must have a non-null name, otherwise this comparison throws.
            if (properties[i].getName().equals(name)) {
                return properties[i];
            }
        }
        return null;
    }

    /**
     * Add a nas object to the database. Database can contain only 1 nas with the same Id.
     *
     * @param nas the object to add to the DB
     * @return true if successful, false otherwise
     */
    public boolean addNas(NasRecord nas) {
        // Only the id is checked for duplicates; a second NAS with a new id but an existing IP
        // replaces the IP-index entry of the earlier one.
        if (nasDb.containsKey(nas.getId())) {
            return false;
        } else {
            nasDb.put(nas.getId(), nas);
            nasDbIpKey.put(nas.getIpAddress().toString(), nas);
            return true;
        }
    }

    /**
     * Add a radius target object to the database. Database can contain only 1 radius with the same Id.
     *
     * @param radius the new radius to add to the DB
     */
    public boolean addRadius(RadiusTargetRecord radius) {
        if (radiusDb.containsKey(radius.getId())) {
            return false;
        } else {
            radiusDb.put(radius.getId(), radius);
            return true;
        }
    }

    /**
     * @param Id UNIC ID of the NAS object to return from the DB
     * @return NAS object or null if requested NAS is not exist.
     */
    public NasRecord getNas(String Id) {
        Object obj = nasDb.get(Id);
        if (obj == null) {
            return null;
        }
        return (NasRecord) obj;
    }

    /**
     * @param ip IP address of the NAS object to return from the DB
     * @return NAS object or null if requested NAS is not exist.
     */
    public NasRecord getNasByIp(String ip) {
        Object obj = nasDbIpKey.get(ip);
        if (obj == null) {
            return null;
        }
        return (NasRecord) obj;
    }

    /**
     * Linear search over a snapshot of all NASes; the first name match wins and a null NAS name
     * throws.
     */
    public NasRecord getNasByName(String name) {
        Vector nases = getAllNASes();
        int nassesSize = nases.size();
        NasRecord nas;
        for (int i = 0; i < nassesSize; i++) {
            nas = (NasRecord) nases.elementAt(i);
            if (nas.getName().equals(name))
                return nas;
        }
        return null;
    }

    /**
     * @param Id UNIC ID of the Radius target object to return from the DB
     * @return RadiusTargetRecord object or null if Id is not exist.
     */
    public RadiusTargetRecord getRadius(String Id) {
        Object tmp = radiusDb.get(Id);
        if (tmp == null) {
            return null;
        }
        return (RadiusTargetRecord) tmp;
    }

    /**
     * @return Vector with all the NAS object in the DB.
     */
    public Vector getAllNASes() {
        // Builds a new Vector on each call, so removing from the result does not change the
        // database.
        return VectorUtilities.collectionToVector(nasDb.values());
    }

    /**
     * @return Vector with all the Radius-target object in the DB.
     */
    public Vector getAllRasdiuses() {
        return VectorUtilities.collectionToVector(radiusDb.values());
    }


    private static String externalDataArrayToString(ExternalData data) {
        String res = "";
        if (data != null) {
            res = data.debugToString();
        }
        return res;
    }

    /**
     * Each flag selects one section of the dump; isHtml switches the line break to <BR> so the
     * text can be embedded in a page.
     */
    public String debugPrint(boolean printToStdout, boolean isHtml,
                             boolean printGeneral, boolean printProperties,
                             boolean printRadius, boolean printNas) {
        String LINE_CHAR;
        if (isHtml) {
            LINE_CHAR = "<BR>";
        } else {
            LINE_CHAR = lineSeperator;
        }
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("*** Radius Proxy Database ***" + LINE_CHAR);
        if (printGeneral) {
            strBuff.append(LINE_CHAR);
            strBuff.append("initialized: " + isInitialized);
            strBuff.append(", running:" + isRunning);
            strBuff.append(" run-cfg:" + runCfg);
            strBuff.append(" enable_ipv6:" + isenableIPV6);
            strBuff.append(", standalone:" + standalone);
            strBuff.append(", listen-only:" + listenOnly);
            strBuff.append((sendResponseWhenListenOnly) ? " (reply)" : " (don't reply)");
            strBuff.append(", handle-properties-on-logout:" + handlePropertiesOnLogout);
            strBuff.append(LINE_CHAR + "radius msg logging:" + enableProxyEngineLogSuccess + ',' + enableProxyEngineInternalDebug);
            strBuff.append(LINE_CHAR + "ports:" + authPort + ',' + acctPort + " IP: " + ((listenerIp == null) ? "any" : listenerIp.toString()));
            strBuff.append(LINE_CHAR + "pacekt_types:" + ArrayUtilities.stringArrayToString(acctPacketTypes, ","));
            // the password itself is never printed
            strBuff.append(LINE_CHAR + "UM: ip:" + this.umIp + ",user:" + this.umUser + ",password:****");
            strBuff.append(LINE_CHAR + "SMM: login:" + this.loginOp);
            strBuff.append(",logout:" + this.logoutOp);
            strBuff.append(",API:" + this.apiClass);
            strBuff.append(LINE_CHAR + "Aging: interval:" + this.agingInterval);
            strBuff.append(",subscribers:" + this.agingSubscriberThreshold);
            strBuff.append(",sessions:" + this.agingSessionThreshold + LINE_CHAR);
        }
        if (printProperties) {
            // subscriberNameData may be null; the helper prints an empty string for it.
            strBuff.append(LINE_CHAR + "subscriber name:" + LINE_CHAR + Database.externalDataArrayToString(subscriberNameData) + LINE_CHAR);
            if (subscriberIpAddr != null)
                strBuff.append(LINE_CHAR + "subscriber IP address:" + LINE_CHAR + subscriberIpAddr.debugToString());
            if (subscriberVpn != null)
                strBuff.append(", vpn: " + subscriberVpn.debugToString() + LINE_CHAR);

            strBuff.append(LINE_CHAR + "properties:" + LINE_CHAR);
            for (int i = 0; i < properties.length; i++) {
                strBuff.append("#" + i + ": " + properties[i].debugToString() + LINE_CHAR);
            }
        }
        if (printRadius) {
            strBuff.append(LINE_CHAR + "radiuis targets:" + LINE_CHAR);
            Vector vals = VectorUtilities.collectionToVector(radiusDb.values());
            int valsSize = vals.size();
            for (int i = 0; i < valsSize; i++) {
                strBuff.append("#" + i + ": " + ((RadiusTargetRecord) vals.elementAt(i)).debugToString() + LINE_CHAR);
            }
        }
        if (printNas) {
            strBuff.append(LINE_CHAR + "NASs:" + LINE_CHAR);
            Vector vals = VectorUtilities.collectionToVector(nasDb.values());
            int valsSize = vals.size();
            for (int i = 0; i < valsSize; i++) {
                strBuff.append("#" + i + ": " + ((NasRecord) vals.elementAt(i)).debugToString() + LINE_CHAR);
            }

        }
        if (printToStdout) {
            System.out.println(strBuff.toString());
        }
        return strBuff.toString();
    }

    public String debugPrintDynamicData(boolean printToStdout, boolean isHtml) {
        String LINE_CHAR;
        if (isHtml) {
            LINE_CHAR = "<BR>";
        } else {
            LINE_CHAR = lineSeperator;
        }
        StringBuffer strBuff = new StringBuffer();
        NasRecord nas;
        Vector nases = getAllNASes();
        Vector subscribers;
        SubscriberRecord s;
        if (nases.size() == 0) {
            strBuff.append(LINE_CHAR + "there is no NAS configured");
        } else {
            int nassesSize = nases.size();
            int subsSize = 0;
            for (int i = 0; i < nassesSize; i++) {
                nas = (NasRecord) nases.elementAt(i);
                subscribers = nas.getAllSubscribers();
                strBuff.append(LINE_CHAR + nas.getName() + " : (" + subscribers.size() + ')');
                subsSize = subscribers.size();
                for (int k = 0; k < subsSize; k++) {
                    s = (SubscriberRecord) subscribers.elementAt(k);
                    strBuff.append(LINE_CHAR + s.debugToString());
                }
            }
        }
        strBuff.append(LINE_CHAR);
        if (printToStdout) {
            System.out.println(strBuff.toString());
        }
        return strBuff.toString();
    }

    public boolean removeNAS(String NasId) {
        Object nas;
        // Configuration cannot be removed while the proxy is running.
        if (isRunning == true) {
            return false;
        }
        nas = nasDb.remove(NasId);
        if (nas != null) {
            // Also drops the IP-index entry, keeping both NAS maps in step.
            nasDbIpKey.remove(((NasRecord) nas).getIpAddress().toString());
            return true;
        }
        // not found
        return false;
    }

    public boolean removeRadius(String radiusId) {
        if (isRunning == true) {
            return false;
        }
        RadiusTargetRecord radius = getRadius(radiusId);
        if (radius == null) {
            return false;
        }

        //Remove Radius Target from all NAS
        NasRecord nas;
        // Every NAS is detached from the target before the target is removed, so no NAS keeps a
        // reference to a target that is gone.
        Vector nases = getAllNASes();
        int nassesSize = nases.size();
        for (int i = 0; i < nassesSize; i++) {
            nas = (NasRecord) nases.elementAt(i);
            nas.removeAccountingRadius(radius);
            nas.removeAuthenticationRadius(radius);
        }
        radiusDb.remove(radiusId);
        return true;
    }

    public boolean changeDomainName(String currentDomainName,
                                    String newDomainName) {
        Vector nases = getAllNASes();
        int nassesSize = nases.size();
        NasRecord nas;
        boolean found = false;
        for (int i = 0; i < nassesSize; i++) {

            nas = (NasRecord) nases.elementAt(i);
            // Every NAS with a matching domain is renamed; the method returns true only if at
            // least one NAS matched.
            if (currentDomainName.equals(nas.domain)) {
                nas.setDomain(newDomainName);
                found = true;
            }
        }
        return found;
    }

    /**
     * Clear all radius and nases
     *
     * @return false if the proxy is running, true otherwise
     */
    public boolean clear() {
        // Refused while running; after this, isRunning is false, which allows the next
        // configuration to be loaded.
        if (isRunning == true) {
            return false;
        }
        //---- clear all dynamic data ----
        nasDb.clear();
        isInitialized = false;
        isRunning = false;
        runCfg = false;
        isenableIPV6 = false;
        //---- remove all Radius and NAS Information ---
        removeAllRadiusAndNASConfigureation();
        //---- init properties fields ----
        properties = new ExternalData[0];
        standalone = false;
        authPort = DEFAULT_AUTH_PORT;
        acctPort = DEFAULT_ACCT_PORT;
        coaPort = DEFAULT_COA_PORT;
        // The UM and SMM strings become null here, where the field initializers use empty strings,
        // so readers must allow for null after a clear.
        umIp = null;
        umUser = null;
        umPassword = null;
        loginOp = null;
        logoutOp = null;
        apiClass = new String();
        log = new ProxyLog(0, 1);
        agingInterval = DEFAULT_AGING_INTERVAL;
        agingSubscriberThreshold = DEFAULT_AGING_SUBSCRIBER_THRESHOLD;
        agingSessionThreshold = DEFAULT_AGING_SESSION_THRESHOLD;
        // Only maxListenerThread is reset among the buffer and queue sizes; radiusQueueSize, the
        // socket buffers and the CoA and listen flags keep their previous values.
        maxListenerThread = DEFAULT_MAX_THREAD;
        return true;
    }

    public void removeAllRadiusAndNASConfigureation() {
        nasDb = new HashMap();
        nasDbIpKey = new HashMap();
        radiusDb = new HashMap();
    }

    public final ExternalData getSubscriberNameData() {
        return subscriberNameData;
    }

    public final void setSubscriberNameData(ExternalData data) {
        subscriberNameData = data;
    }

    public final ExternalData getSubscriberIpAddr() {
        return subscriberIpAddr;
    }

    public final void setSubscriberIpAddr(ExternalData data) {
        subscriberIpAddr = data;
    }

    public final ExternalData getSubscriberIpv6Addr() {
        return subscriberIpv6Addr;
    }

    public final void setSubscriberIpv6Addr(ExternalData data) {
        subscriberIpv6Addr = data;
    }

    public final ExternalData getSubscriberVpn() {
        return subscriberVpn;
    }

    public final void setSubscriberVpn(ExternalData data) {
        subscriberVpn = data;
    }

    public final void setSubscriberAttributeData(ExternalData data) {
        this.subscriberAtt = data;
    }

    public final ExternalData getSubscriberAttributeData() {
        return subscriberAtt;
    }

    /**
     * This method returns if the Extended VSA is enabled.
     *
     * @return the enableExtendedVSA flag
     */
    public boolean getVSASupport() {
        return enableExtendedVSASupport;
    }

}
