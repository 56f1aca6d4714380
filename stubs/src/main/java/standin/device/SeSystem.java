/*
 * Stand-in for the SE device's system functions (the device is a host that is not rebuilt): what the
 * console's SCE data provider reads (its operational state, uptime, clock, description, hostname, the
 * counters of its user log and RDR formatter, its subscribers, its split flow mode, its SNMP agent and
 * communities), the RDR destinations the configuration wizards set, and what a software upgrade does on it
 * (the control card's boot image, fetched over FTP when it is an ftp:// location, erasing the startup
 * configuration, the reboot), answered from in-memory state. A reboot resets that state: the device is in
 * init for a moment, its counters start again, it runs the boot image set, and after an erase of the
 * startup configuration its configuration is the default one. Its SNMP agent (SeSnmpAgent) runs while SNMP
 * is enabled. SeNativeLayer hands these functions on to it.
 *
 * Settings (system properties of the agent): standin.device.snmp.port - the UDP port of the device's
 * SNMP agent (default 161).
 */
package standin.device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

import com.lorsaza.apps.common.util.FTPUtils;

import org.apache.log4j.Logger;

class SeSystem {

    private static final Logger logcat = Logger.getLogger(SeSystem.class);

    /** How long the device stays in init after a reboot. */
    private static final long BOOT_MILLIS = 2000;
    /** System operational status codes. */
    private static final int STATUS_BOOTING = 0;
    private static final int STATUS_OPERATIONAL = 1;
    /** The agent's states as the device reports them: in init, up with no application, up with its application. */
    private static final int AGENT_INIT = 0;
    private static final int AGENT_UP = 1;
    private static final int AGENT_APPLICATION_UP = 2;
    /** User log severities (as the agent's user log appender numbers them): fatal, error, warning, info. */
    private static final int SEVERITIES = 4;
    private static final String[] WEEKDAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
            "Saturday" };
    private static final String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December" };
    /** The default hostname and the image the device runs when none was set. */
    private static final String DEFAULT_HOSTNAME = "SE";
    private static final String FACTORY_IMAGE = "factory";

    private static long cpuPercent;
    private static long cpuSampledAt;

    private final SeNativeLayer layer;
    private final SeSnmpAgent snmpAgent = new SeSnmpAgent(this);

    private long bootedAt = System.currentTimeMillis();
    private long inInitUntil = bootedAt;
    private int boots = 1;
    private final long[] loggerCounters = new long[SEVERITIES];
    private long rdrsRead;
    private long rdrsSent;
    private long rdrsThrown;
    private String zone = "UTC";
    /** The time zone's offset from UTC and the clock's from this machine's, as the agent set them. */
    private int zoneMinutes;
    private long clockOffset;

    /** Configuration (kept over a reboot unless the startup configuration was erased). */
    private boolean splitFlow;
    private boolean snmpEnabled;
    /** SNMP communities: {community string, authorization level (0 read-only, 1 read-write), access list}. */
    private final List communities = new ArrayList();
    /** RDR destinations: "host:port" to the priority of each category it takes. */
    private final Map rdrDestinations = new LinkedHashMap();
    private String imageCfg = FACTORY_IMAGE;
    private String runningImage = FACTORY_IMAGE;
    private boolean startupErased;

    SeSystem(SeNativeLayer layer) {
        this.layer = layer;
    }

    boolean run(String name, SeNativeLayer.Call c) {
        if (name.equals("BOX_getSystemOperationalStatus")) {
            c.set("status", new Integer(inInit() ? STATUS_BOOTING : STATUS_OPERATIONAL));
        } else if (name.equals("BOX_getIsSystemInInit")) {
            c.set("isSystemInInit", Boolean.valueOf(inInit()));
        } else if (name.equals("JDMK_getAgentState")) {
            c.set("argState", new Integer(inInit() ? AGENT_INIT
                    : layer.application().length() == 0 ? AGENT_UP : AGENT_APPLICATION_UP));
        } else if (name.equals("CARDS_GetEnabledCurrent")) {
            c.set("enable", Boolean.valueOf(!inInit() && layer.enabledCfg()));
        } else if (name.equals("BOX_getSysUpTime")) {
            c.set("upTimeSeconds", new Long(upTimeMillis() / 1000));
        } else if (name.equals("BOX_getDescription")) {
            c.set("description", description());
        } else if (name.equals("BOX_getHostName")) {
            c.set("hostName", layer.platform.hostname());
        } else if (name.equals("BOX_setHostNameCfg")) {
            layer.platform.hostname(c.string("hostName"));
        } else if (name.equals("CLK_readCalendar")) {
            readCalendar(c);
        } else if (name.equals("CLK_formatTime")) {
            c.set("asciiTime", formatTime((int) c.number("hour"), (int) c.number("min"), (int) c.number("sec"),
                    (int) c.number("weekday"), (int) c.number("monthday"), (int) c.number("month"),
                    (int) c.number("year"), c.string("zone")));
        } else if (name.equals("CLK_setTime")) {
            setTime(c);
        } else if (name.equals("CLK_updateCalendar")) {
            // the clock set is the calendar read: nothing to copy
        } else if (name.equals("CLK_setTimeZoneCfg") || name.equals("CLK_setTimeZoneToDefaultCfg")) {
            boolean given = name.equals("CLK_setTimeZoneCfg");
            synchronized (this) {
                zone = given ? c.string("zone") : "UTC";
                zoneMinutes = given ? (int) c.number("minutes") : 0;
            }
        } else if (name.equals("CLK_getCurrentTimeZone")) {
            synchronized (this) {
                c.set("zone", zone);
                c.set("minutes", new Integer(zoneMinutes));
            }
        } else if (name.equals("LGR_getCounters")) {
            synchronized (this) {
                c.set("fatal", new Long(loggerCounters[0]));
                c.set("error", new Long(loggerCounters[1]));
                c.set("warning", new Long(loggerCounters[2]));
                c.set("info", new Long(loggerCounters[3]));
            }
        } else if (name.equals("LGR_clearCounters")) {
            synchronized (this) {
                java.util.Arrays.fill(loggerCounters, 0);
            }
        } else if (name.equals("RDR_getCounters")) {
            synchronized (this) {
                c.set("eventsRead", new Long(rdrsRead));
                c.set("eventsSent", new Long(rdrsSent));
                c.set("eventsThrown", new Long(rdrsThrown));
            }
        } else if (name.equals("RDR_clearCounters")) {
            synchronized (this) {
                rdrsRead = rdrsSent = rdrsThrown = 0;
            }
        } else if (name.equals("RDR_setDestinationCategoryCfg")) {
            setRdrDestination(c.string("argHostName"), c.number("argPort"), c.strings("argCategories"),
                    c.strings("argPriorities"));
        } else if (name.equals("RDR_getNextDestinationCategoryCfg")) {
            nextRdrDestination(Integer.parseInt(c.string("argItterator")), c);
        } else if (name.equals("LC_getAsymmetricRoutingTopologyCfg")) {
            synchronized (this) {
                c.set("enable", Boolean.valueOf(splitFlow));
            }
        } else if (name.startsWith("SNMP_A_")) {
            snmp(name, c);
        } else if (name.equals("CARDS_SetControlCardImageCfg")) {
            setImage(c.string("fileName"));
        } else if (name.equals("BOX_flashToDefaultAllBox")) {
            synchronized (this) {
                startupErased = true;
            }
            logcat.info("startup configuration erased");
        } else if (name.equals("CARDS_ReBootControlCardViaTask")) {
            reboot();
        } else if (name.equals("FFS_FTPGetFilePort")) {
            ftpGet(c.string("serverName"), (int) c.number("port"), c.string("userName"), c.string("password"),
                    c.string("sourceFileName"), new File(c.string("localFileName")));
        } else {
            return false;
        }
        return true;
    }

    /** Makes a collector an RDR destination of the categories, each at its priority, or sets them anew. */
    private synchronized void setRdrDestination(String host, long port, String[] categories, String[] priorities) {
        if (categories.length != priorities.length) {
            throw new IllegalArgumentException(categories.length + " categories and " + priorities.length + " priorities");
        }
        Map byCategory = new TreeMap();
        for (int i = 0; i < categories.length; i++) {
            long category = Long.parseLong(categories[i].trim());
            long priority = Long.parseLong(priorities[i].trim());
            if (category < 0 || category > 3 || priority < 1 || priority > 100) {
                throw new IllegalArgumentException("no RDR category " + category + " at priority " + priority);
            }
            byCategory.put(new Long(category), new Long(priority));
        }
        rdrDestinations.put(host + ":" + port, byCategory);
        logcat.info("RDR destination " + host + ":" + port + ", priority by category " + byCategory);
    }

    /** The RDR destination at the iterator (its place among them): its host, the next iterator, whether it is the last. */
    private synchronized void nextRdrDestination(int iterator, SeNativeLayer.Call c) {
        if (iterator < 0 || iterator >= rdrDestinations.size()) {
            throw new IllegalArgumentException("no RDR destination " + iterator);
        }
        String destination = (String) new ArrayList(rdrDestinations.keySet()).get(iterator);
        c.set("argHostName", destination.substring(0, destination.lastIndexOf(':')));
        c.set("argNextItterator", new Long(iterator + 1));
        c.set("argIsLast", Boolean.valueOf(iterator + 1 == rdrDestinations.size()));
    }

    /** The device shuts down (the agent stops). */
    void close() {
        snmpAgent.close();
    }

    /** A message the agent added to the device's user log, counted by its severity. */
    synchronized void logged(int severity) {
        if (severity >= 0 && severity < SEVERITIES) {
            loggerCounters[severity]++;
        }
    }

    synchronized boolean inInit() {
        return System.currentTimeMillis() < inInitUntil;
    }

    synchronized long upTimeMillis() {
        return System.currentTimeMillis() - bootedAt;
    }

    synchronized int boots() {
        return boots;
    }

    String description() {
        String image;
        synchronized (this) {
            image = runningImage;
        }
        return SeNativeLayer.PLATFORM + ", " + SePlatform.GBE_PORTS + (SeNativeLayer.SCE8000 ? " 10GBE" : " GBE") + " traffic ports, "
                + SePlatform.TRAFFIC_PROCESSORS + " traffic processors, " + SePlatform.SOFTWARE_VERSION + ", image "
                + image;
    }

    String hostname() {
        return layer.platform.hostname();
    }

    /** Whether the community may read the device's SNMP objects (any of its communities, while SNMP is enabled). */
    synchronized boolean readable(String community) {
        if (!snmpEnabled) {
            return false;
        }
        for (int i = 0; i < communities.size(); i++) {
            if (((Object[]) communities.get(i))[0].equals(community)) {
                return true;
            }
        }
        return false;
    }

    private void snmp(String name, SeNativeLayer.Call c) {
        boolean start = false;
        boolean stop = false;
        synchronized (this) {
            if (name.equals("SNMP_A_getEnabledCfg")) {
                c.set("isEnabled", Boolean.valueOf(snmpEnabled));
            } else if (name.equals("SNMP_A_setEnabledCfg")) {
                start = c.bool("isEnabled") && !snmpEnabled;
                stop = !c.bool("isEnabled") && snmpEnabled;
                snmpEnabled = c.bool("isEnabled");
            } else if (name.equals("SNMP_A_getNumCommunities")) {
                c.set("numCommunities", new Integer(communities.size()));
            } else if (name.equals("SNMP_A_getCommunity")) {
                int index = (int) c.number("index");
                if (index < 0 || index >= communities.size()) {
                    throw new IllegalArgumentException("no community " + index);
                }
                Object[] community = (Object[]) communities.get(index);
                c.set("communityString", community[0]);
                c.set("autorizationLevel", community[1]);
                c.set("aclIndex", community[2]);
            } else if (name.equals("SNMP_A_addCommunityCfg")) {
                String community = c.string("communityString");
                int level = (int) c.number("autorizationLevel");
                if (community == null || community.length() == 0 || level < 0 || level > 1) {
                    throw new IllegalArgumentException("community '" + community + "' level " + level);
                }
                for (int i = 0; i < communities.size(); i++) {
                    if (((Object[]) communities.get(i))[0].equals(community)) {
                        communities.remove(i);
                        break;
                    }
                }
                communities.add(new Object[] { community, new Integer(level), new Integer((int) c.number("aclIndex")) });
            } else {
                throw new UnsupportedOperationException("the stand-in device has no function " + name);
            }
        }
        if (start) {
            startSnmpAgent();
        } else if (stop) {
            snmpAgent.close();
        }
    }

    private void startSnmpAgent() {
        int port = Integer.getInteger("standin.device.snmp.port", 161).intValue();
        try {
            snmpAgent.listen(port);
        } catch (IOException e) {
            logcat.error("the device's SNMP agent cannot listen on UDP port " + port, e);
        }
    }

    /** The device's clock: this machine's moved as the agent set it, in the device's time zone. */
    private synchronized Calendar now() {
        Calendar now = Calendar.getInstance(new SimpleTimeZone(zoneMinutes * 60000, zone));
        now.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return now;
    }

    /** Sets the clock to a time of the device's zone (month 0 January). */
    private void setTime(SeNativeLayer.Call c) {
        Calendar time = now();
        time.set((int) c.number("year"), (int) c.number("month"), (int) c.number("day"), (int) c.number("hour"),
                (int) c.number("minutes"), (int) c.number("seconds"));
        synchronized (this) {
            clockOffset = time.getTimeInMillis() - System.currentTimeMillis();
        }
    }

    private void readCalendar(SeNativeLayer.Call c) {
        Calendar now = now();
        c.set("hour", new Integer(now.get(Calendar.HOUR_OF_DAY)));
        c.set("min", new Integer(now.get(Calendar.MINUTE)));
        c.set("sec", new Integer(now.get(Calendar.SECOND)));
        c.set("weekday", new Integer(now.get(Calendar.DAY_OF_WEEK) - 1));
        c.set("monthday", new Integer(now.get(Calendar.DAY_OF_MONTH)));
        c.set("month", new Integer(now.get(Calendar.MONTH) + 1));
        c.set("year", new Integer(now.get(Calendar.YEAR)));
        c.set("zone", now.getTimeZone().getID());
    }

    /** A time as the device shows it: "HH:MM:SS ZONE Weekday Month D YYYY" (weekday 0 Sunday, month 1 January). */
    private static String formatTime(int hour, int min, int sec, int weekday, int monthday, int month, int year,
            String zone) {
        if (weekday < 0 || weekday > 6 || month < 1 || month > 12) {
            throw new IllegalArgumentException("no weekday " + weekday + " or month " + month);
        }
        return (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec
                + " " + zone + " " + WEEKDAYS[weekday] + " " + MONTHS[month - 1] + " " + monthday + " " + year;
    }

    /** Sets the image the control card boots next: a file of the device, or an ftp:// location fetched onto it. */
    private void setImage(String fileName) {
        String image = fileName;
        if (fileName.startsWith("ftp://")) {
            try {
                URL url = new URL(fileName);
                File local = SeNativeLayer.file(new File(url.getPath()).getName());
                Files.move(Paths.get(FTPUtils.getFileFromRemoteFTP(url)), local.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                image = local.getPath();
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot get the image " + fileName + ": " + e.getMessage());
            }
        } else if (!SeNativeLayer.file(fileName).isFile()) {
            throw new IllegalArgumentException("no image file " + fileName);
        }
        synchronized (this) {
            imageCfg = image;
        }
        logcat.info("control card boot image set to " + image);
    }

    /**
     * Gets a file from an FTP server onto the device (a relative name is in the agent's working directory, where
     * the agent's install executor reads the file it names).
     */
    private static void ftpGet(String server, int port, String user, String password, String source, File local) {
        try {
            URL url = new URL("ftp://" + URLEncoder.encode(user, "UTF-8") + ":" + URLEncoder.encode(password, "UTF-8")
                    + "@" + server + ":" + port + (source.startsWith("/") ? "" : "/") + source + ";type=i");
            copy(url.openStream(), local);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot get " + source + " from " + server + ":" + port + ": "
                    + e.getMessage());
        }
        logcat.info("got " + source + " from " + server + ":" + port + " into " + local);
    }

    private static void copy(InputStream in, File to) throws IOException {
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * The control card reboots: it is in init for a moment and then runs the boot image; its counters start
     * again; its SNMP agent restarts; after an erase of the startup configuration its configuration is the default.
     */
    private void reboot() {
        snmpAgent.close();
        boolean snmp;
        synchronized (this) {
            bootedAt = System.currentTimeMillis();
            inInitUntil = bootedAt + BOOT_MILLIS;
            boots++;
            java.util.Arrays.fill(loggerCounters, 0);
            rdrsRead = rdrsSent = rdrsThrown = 0;
            runningImage = imageCfg;
            if (startupErased) {
                splitFlow = false;
                snmpEnabled = false;
                communities.clear();
                rdrDestinations.clear();
                startupErased = false;
                layer.platform.hostname(DEFAULT_HOSTNAME);
            }
            snmp = snmpEnabled;
        }
        logcat.info("rebooted (boot " + boots + ") on image " + runningImage);
        if (snmp) {
            startSnmpAgent();
        }
    }

    /** The device's memory use in percent, per traffic processor (its processors run in this process). */
    static long memoryPercent() {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        long max = heap.getMax() > 0 ? heap.getMax() : heap.getCommitted();
        return heap.getUsed() * 100 / max;
    }

    /** The device's CPU use in percent (its processors run in this process), sampled at most once a second. */
    static synchronized long cpuPercent() {
        long now = System.currentTimeMillis();
        if (now - cpuSampledAt >= 1000) {
            double load = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
                    .getProcessCpuLoad();
            cpuPercent = load < 0 ? 0 : Math.round(load * 100);
            cpuSampledAt = now;
        }
        return cpuPercent;
    }
}
