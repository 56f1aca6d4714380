/*
 * Stand-in for the SE device's functions that a service configuration apply sets (the device is a
 * host that is not rebuilt): what the apply's script writes on the device through the native
 * functions of the SE agent root's native.idl (codes 200-249) and the tunables and lookup tables it
 * writes over the direct link, kept in memory from the device's defaults. The tunables are the ones
 * the assigned application declares in its tunables section (standin.device.application). SeNativeLayer
 * hands these functions on to it, SeSubscriberDatabase the direct link's tunable calls.
 */
package standin.device;

import com.lorsaza.management.framework.utilities.SliSectionFetcher;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class SeServiceConfiguration {

    private final SeNativeLayer layer;

    /** The generic VAS settings: op code and its two indexes to the two values set (e.g. 308, a server group). */
    private final Map vasSettings = new HashMap();
    private boolean vsaRdrReporting;
    /** The flow filter's rules: the table being written (FF_setRuleToTableCfg) and the one in force. */
    private final TreeMap stagedRules = new TreeMap();
    private final TreeMap rules = new TreeMap();
    /** Attack detection: TCP/UDP ports of subscriber notifications, attack types switched on or off. */
    private String[] subscriberNotificationPorts = new String[0];
    private final Map attackEnabled = new HashMap();
    /** ToS marking: on or off per link and direction, the ToS table's values. */
    private final Map tosMarking = new HashMap();
    private final Map tosTable = new HashMap();
    /** Notifications of the device's modules switched on or off. */
    private final Map moduleNotifications = new HashMap();
    private String defaultPartyName = "";
    private boolean servicePrioritizationGlobal;
    private boolean asymmetricRouting;
    /** GMAC (port) bandwidths: link/direction to kbps and burst. */
    private final Map gmacBandwidth = new HashMap();
    /** Names of the global limiters: link/direction/limiter to name. */
    private final Map limiterNames = new HashMap();
    /** SNMP traps the device sent: type and description. */
    private final List traps = new ArrayList();

    /** The assigned application's array tunables set over the direct link: name to element runs (start to {end, value}). */
    private final Map arrays = new HashMap();
    /** The assigned application's tunables, as read from its file: name to number of scalars, and their indexes. */
    private String declaredFor;
    private final Map scalars = new HashMap();
    private final List indexes = new ArrayList();

    SeServiceConfiguration(SeNativeLayer layer) {
        this.layer = layer;
    }

    boolean run(String name, SeNativeLayer.Call c) {
        if (name.equals("VAS_genericSet")) {
            synchronized (this) {
                vasSettings.put(c.number("argOpCode") + "/" + c.number("argId1") + "/" + c.number("argId2"),
                        new long[] { c.number("argId3"), c.number("argId4") });
            }
        } else if (name.equals("VSA_setRdrReporting")) {
            synchronized (this) {
                vsaRdrReporting = c.bool("enable");
            }
        } else if (name.equals("FF_clearTableCfg")) {
            synchronized (this) {
                stagedRules.clear();
            }
        } else if (name.equals("FF_setRuleToTableCfg")) {
            int rule = (int) c.number("rule");
            if (rule < 0 || rule >= SePlatform.FLOW_FILTER_RULES) {
                throw new IllegalArgumentException("no flow filter rule " + rule);
            }
            synchronized (this) {
                stagedRules.put(new Integer(rule), new String[] { c.string("ruleType"), c.string("protocol"),
                        c.string("ip1Min"), c.string("ip1Max"), c.string("port1Min"), c.string("port1Max"),
                        c.string("ip2Min"), c.string("ip2Max"), c.string("port2Min"), c.string("port2Max"),
                        c.string("flags"), SeNativeLayer.SCE8000 ? c.string("v6v4common") : "0" });
            }
        } else if (name.equals("FF_executeTableCfg")) {
            synchronized (this) {
                rules.clear();
                rules.putAll(stagedRules);
                SeNativeLayer.logcat.info("flow filter rules in force: " + protocolRules());
            }
        } else if (name.equals("ATTACK_setSubNotifPorts")) {
            synchronized (this) {
                subscriberNotificationPorts = c.strings("ports");
            }
        } else if (name.equals("ATTACK_resetAllDetectorsToDefault")) {
            synchronized (this) {
                attackEnabled.clear();
            }
        } else if (name.equals("ATTACK_setEnabled")) {
            synchronized (this) {
                attackEnabled.put(new Long(c.number("attackType")), Boolean.valueOf(c.bool("enable")));
            }
        } else if (name.equals("TOS_setTosMarkingActiveState")) {
            synchronized (this) {
                tosMarking.put(c.number("linkId") + "/" + c.number("direction"), Boolean.valueOf(c.bool("enable")));
            }
        } else if (name.equals("TOS_modifyTosTableEntry")) {
            synchronized (this) {
                tosTable.put(new Long(c.number("tosId")), new Long(c.number("tosValue")));
            }
        } else if (name.equals("JDMK_setNotificationStatusByModules")) {
            String[] modules = c.strings("modulesId");
            synchronized (this) {
                for (int i = 0; i < modules.length; i++) {
                    moduleNotifications.put(Integer.valueOf(modules[i].trim()), Boolean.valueOf(c.bool("status")));
                }
            }
        } else if (name.equals("JDMK_sendSnmpTrap")) {
            synchronized (this) {
                traps.add(new String[] { c.string("argTrapType"), c.string("argDescription") });
            }
            SeNativeLayer.logcat.info("SNMP trap " + c.string("argTrapType") + ": " + c.string("argDescription"));
        } else if (name.equals("PRT_setDefaultPartyNameCfg")) {
            synchronized (this) {
                defaultPartyName = c.string("name");
            }
        } else if (name.equals("PRT_getDefaultPartyNameCfg")) {
            synchronized (this) {
                c.set("name", defaultPartyName);
            }
        } else if (name.equals("CARDS_SetServicePrioritizationMode")) {
            synchronized (this) {
                servicePrioritizationGlobal = c.bool("isGlobal");
            }
        } else if (name.equals("CARDS_setAsymmetricRoutingTopologyMode")) {
            synchronized (this) {
                asymmetricRouting = c.bool("enable");
            }
        } else if (name.equals("CARDS_SetGmacBandwidthCfgByLink")) {
            long link = c.number("linkId");
            if (link < 0 || link >= SePlatform.LINKS) {
                throw new IllegalArgumentException("no link " + link);
            }
            synchronized (this) {
                gmacBandwidth.put(link + "/" + c.number("direction"),
                        new long[] { c.number("kbps"), c.number("burst") });
            }
        } else if (name.equals("CARDS_setAGCAndGCLimiterBandwidthToDefaultToAllCfgFast")) {
            synchronized (layer) {
                layer.limiterKbps.clear();
            }
            synchronized (this) {
                limiterNames.clear();
            }
        } else if (name.equals("CARDS_setLimiterBandwidthCfgByLinkMany")) {
            String[] links = c.strings("linkIds");
            String[] directions = c.strings("directions");
            String[] limiters = c.strings("limiters");
            String[] kbps = c.strings("kbps");
            for (int i = 0; i < links.length; i++) {
                layer.setLimiter(Integer.parseInt(links[i]), Integer.parseInt(directions[i]),
                        Integer.parseInt(limiters[i]), Integer.parseInt(kbps[i]));
            }
        } else if (name.equals("CARDS_setLimiterNameByLinkMany")) {
            String[] links = c.strings("linkIds");
            String[] directions = c.strings("directions");
            String[] limiters = c.strings("limiters");
            String[] names = c.strings("names");
            for (int i = 0; i < links.length; i++) {
                synchronized (this) {
                    limiterNames.put(links[i] + "/" + directions[i] + "/" + limiters[i], names[i]);
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The rules in force that match a protocol (not the default line's 0x0FFE): rule number, IP type (0 IPv4,
     * 1 IPv6), 1 when common to both (SCE8000), protocol and the two port ranges.
     */
    private String protocolRules() {
        StringBuilder text = new StringBuilder();
        for (Iterator i = rules.entrySet().iterator(); i.hasNext();) {
            Map.Entry rule = (Map.Entry) i.next();
            String[] f = (String[]) rule.getValue();
            if (!f[1].equals("4094")) {
                text.append(" rule ").append(rule.getKey()).append(" type ").append(f[0]).append('/').append(f[11])
                        .append(" protocol ").append(f[1]).append(" ports ").append(f[4]).append('-').append(f[5])
                        .append(" ").append(f[8]).append('-').append(f[9]).append(';');
            }
        }
        return text.toString();
    }

    // ---- the direct link's tunable and lookup table calls ----

    boolean setTuneables(String[] names, String[] values, Object[] errorData) {
        try {
            for (int i = 0; i < names.length; i++) {
                // an array's element (NAME[i]) is one of the array's
                int bracket = names[i].indexOf('[');
                declared(bracket < 0 ? names[i] : names[i].substring(0, bracket));
            }
            layer.setTunables(names, values);
            return true;
        } catch (RuntimeException refused) {
            errorData[0] = refused.getMessage();
            return false;
        }
    }

    /** The index of a tunable of the assigned application and its number of scalars (1 unless an array). */
    synchronized boolean getTuneableData(String name, long[] out, Object[] errorData) {
        try {
            out[1] = declared(name);
            out[0] = indexes.indexOf(name);
            return true;
        } catch (RuntimeException refused) {
            errorData[0] = refused.getMessage();
            return false;
        }
    }

    /** Sets elements of an array tunable from elementIndex on: each value repeated its count of times. */
    synchronized boolean setTuneableValuesCompressed(long tuneableIndex, long elementIndex, String[] values,
            long[] repeatCount, Object[] errorData) {
        if (tuneableIndex < 0 || tuneableIndex >= indexes.size()) {
            errorData[0] = "no tunable " + tuneableIndex;
            return false;
        }
        String name = (String) indexes.get((int) tuneableIndex);
        long size = ((Long) scalars.get(name)).longValue();
        TreeMap runs = (TreeMap) arrays.get(name);
        if (runs == null) {
            runs = new TreeMap();
            arrays.put(name, runs);
        }
        long start = elementIndex;
        for (int i = 0; i < values.length; i++) {
            long end = start + repeatCount[i] + 1;
            if (end > size) {
                errorData[0] = name + " has " + size + " elements, not " + end;
                return false;
            }
            setRun(runs, start, end, values[i]);
            start = end;
        }
        return true;
    }

    boolean overwriteManyLookupValues(String table, String[] keys, String[] values, Object[] errorData) {
        try {
            declared(table);
            synchronized (layer) {
                TreeMap lookup = (TreeMap) layer.lookupTables.get(table);
                if (lookup == null) {
                    lookup = new TreeMap();
                    layer.lookupTables.put(table, lookup);
                }
                for (int i = 0; i < keys.length; i++) {
                    lookup.put(keys[i], values[i]);
                }
            }
            return true;
        } catch (RuntimeException refused) {
            errorData[0] = refused.getMessage();
            return false;
        }
    }

    /** Replaces the elements start..end-1 with one run of the value. */
    private static void setRun(TreeMap runs, long start, long end, String value) {
        Long before = (Long) runs.lowerKey(new Long(start));
        if (before != null) {
            Object[] run = (Object[]) runs.get(before);
            long runEnd = ((Long) run[0]).longValue();
            if (runEnd > start) {
                run[0] = new Long(start);
                if (runEnd > end) {
                    runs.put(new Long(end), new Object[] { new Long(runEnd), run[1] });
                }
            }
        }
        while (true) {
            Long next = (Long) runs.ceilingKey(new Long(start));
            if (next == null || next.longValue() >= end) {
                break;
            }
            Object[] run = (Object[]) runs.remove(next);
            long runEnd = ((Long) run[0]).longValue();
            if (runEnd > end) {
                runs.put(new Long(end), new Object[] { new Long(runEnd), run[1] });
            }
        }
        runs.put(new Long(start), new Object[] { new Long(end), value });
    }

    /** The number of scalars of a tunable (or a table) the assigned application declares; refused when it declares none. */
    private synchronized long declared(String name) {
        String application = layer.application();
        if (!application.equals(declaredFor)) {
            readDeclarations(application);
        }
        Long n = (Long) scalars.get(name);
        if (n == null) {
            throw new IllegalArgumentException("application " + application + " has no tunable " + name);
        }
        return n.longValue();
    }

    /** Reads the tunables section of the application file: after its header, the tunables' XML. */
    private void readDeclarations(String application) {
        scalars.clear();
        indexes.clear();
        arrays.clear();
        declaredFor = application;
        if (application.length() == 0) {
            return;
        }
        try {
            SliSectionFetcher fetcher = new SliSectionFetcher(application);
            byte[] text;
            try {
                text = fetcher.getTunablesTextConfiguration();
            } finally {
                fetcher.close();
            }
            NodeList tunables = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(text)).getElementsByTagName("tunable");
            for (int i = 0; i < tunables.getLength(); i++) {
                Element tunable = (Element) tunables.item(i);
                long n = 1;
                NodeList sizes = tunable.getElementsByTagName("dimensions").getLength() == 0 ? null
                        : ((Element) tunable.getElementsByTagName("dimensions").item(0)).getElementsByTagName("size");
                for (int d = 0; sizes != null && d < sizes.getLength(); d++) {
                    n *= Long.parseLong(sizes.item(d).getTextContent().trim());
                }
                scalars.put(tunable.getAttribute("name"), new Long(n));
                indexes.add(tunable.getAttribute("name"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("application " + application + " is damaged: " + e.getMessage());
        }
    }
}
