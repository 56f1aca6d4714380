/*
 * Stand-in for the SE device's platform functions (the device is a host that is not rebuilt): what a
 * service configuration apply reads and sets on the device through the native functions of the SE
 * agent root's native.idl - its traffic processors, links, hostname, access lists and the attack
 * detectors that use them - answered from in-memory state that starts at the device's defaults.
 * SeNativeLayer hands these functions on to it.
 */
package standin.device;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

class SePlatform {

    /**
     * The SE2000's defaults: two traffic processors, four gigabit traffic ports in links 0 and 1, access lists
     * 1..99; an SCE8000's: twelve traffic processors, four 10-gigabit ports, the same links and lists.
     */
    static final int TRAFFIC_PROCESSORS = SeNativeLayer.SCE8000 ? 12 : 2;
    static final int GBE_PORTS = 4;
    static final int LINKS = 2;
    private static final int MIN_ACL = 1;
    private static final int MAX_ACL = 99;
    /** Its software release (the same version as the agent's embedded part) and its flow filter's rules. */
    static final String SOFTWARE_VERSION = "Version 5.1.0 Build 56";
    static final int FLOW_FILTER_RULES = 128;

    /** File descriptors the device keeps for itself; an external user (the agent) may open a file while more are free. */
    private static final long RESERVED_FILE_DESCRIPTORS = 32;
    /** The process's descriptors (looked up at start: the agent asks before each file it opens). */
    private static final com.sun.management.UnixOperatingSystemMXBean FILE_DESCRIPTORS =
            (com.sun.management.UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

    private String hostname = "SE";
    /** The access list of the agent's connections (0: none, every address may connect). */
    private long agentAcl;
    /** Access list index to the addresses it permits. */
    private final Map aclAddresses = new HashMap();
    private String showVersion = "";
    /** Access list index to the modules using it (attack detector N is module "attack-detector N"). */
    private final Map aclModules = new HashMap();

    boolean run(String name, SeNativeLayer.Call c) {
        if (name.equals("CARDS_GetNumOfTrafficProcessors")) {
            c.set("numOfTps", new Long(TRAFFIC_PROCESSORS));
        } else if (name.equals("CARDS_GetMinMaxGbInterface")) {
            c.set("numPorts", new Integer(GBE_PORTS));
        } else if (name.equals("CARDS_GetSoftwareVersion")) {
            c.set("rucVer", SOFTWARE_VERSION);
        } else if (name.equals("FF_getMaxRules")) {
            c.set("max", new Integer(FLOW_FILTER_RULES));
        } else if (name.equals("INTERFACE_getIsLinkValid")) {
            long link = c.number("linkId");
            c.set("isValid", Boolean.valueOf(link >= 0 && link < LINKS));
        } else if (name.equals("BOX_getHostNameCfg")) {
            synchronized (this) {
                c.set("hostName", hostname);
            }
        } else if (name.equals("FFS_canExternalUserOpenFile")) {
            c.set("result", Boolean.valueOf(FILE_DESCRIPTORS.getOpenFileDescriptorCount()
                    < FILE_DESCRIPTORS.getMaxFileDescriptorCount() - RESERVED_FILE_DESCRIPTORS));
        } else if (name.equals("FFS_GetDiskStats")) {
            c.set("availableSpace", new Integer((int) (new File(c.string("device")).getUsableSpace() / 1024)));
            c.set("diskUnits", new Integer(1024));
        } else if (name.equals("JDMK_setShowVersionString")) {
            synchronized (this) {
                showVersion = c.string("argString");
            }
        } else if (name.equals("PSWD_GetPasswordCfg")) {
            String password = System.getProperty("standin.device.password." + c.number("level"));
            if (password == null) {
                throw new IllegalArgumentException("no password for level " + c.number("level"));
            }
            c.set("password", password);
        } else if (name.equals("JDMK_getAclCfg")) {
            synchronized (this) {
                c.set("aclIndex", new Long(agentAcl));
            }
        } else if (name.equals("ACL_queryList")) {
            c.set("permit", Boolean.valueOf(permits(c.number("aclIndex"), c.number("ipAddress"))));
        } else if (name.equals("ACL_getMinMaxNumbers")) {
            c.set("min", new Long(MIN_ACL));
            c.set("max", new Long(MAX_ACL));
        } else if (name.equals("ACL_getModulesUsingAcl")) {
            c.set("modules", modulesUsing(acl(c.number("aclIndex")), (int) c.number("maxNumModules")));
        } else if (name.equals("ACL_removeListCfg")) {
            synchronized (this) {
                aclAddresses.remove(new Integer(acl(c.number("aclIndex"))));
            }
        } else if (name.equals("ATTACK_findAttackType")) {
            c.set("attackType", new Integer(attackType(c.bool("networkSide"), c.bool("attackSource"),
                    (int) c.number("protocol"), c.bool("portValid"), c.bool("pairValid"))));
        } else if (name.equals("JDMK_finishedStartUp") || name.equals("JDMK_operationalStatusReport")
                || name.equals("JDMK_watchdogEnable") || name.equals("JDMK_watchdogDisable")
                || name.equals("JDMK_imAlive")) {
            // the management agent's reports: the device takes them (nothing here watches the agent)
        } else {
            return false;
        }
        return true;
    }

    /** The device's hostname (SeSystem sets it and reads it as the running one). */
    synchronized String hostname() {
        return hostname;
    }

    synchronized void hostname(String name) {
        hostname = name;
    }

    private static int acl(long index) {
        if (index < MIN_ACL || index > MAX_ACL) {
            throw new IllegalArgumentException("no access list " + index);
        }
        return (int) index;
    }

    /** Whether an access list permits an address (list 0 permits every address, a list permits the ones in it). */
    private synchronized boolean permits(long acl, long address) {
        if (acl == 0) {
            return true;
        }
        TreeSet addresses = (TreeSet) aclAddresses.get(new Integer(acl(acl)));
        return addresses != null && addresses.contains(new Long(address));
    }

    private synchronized String[] modulesUsing(int acl, int max) {
        TreeSet modules = (TreeSet) aclModules.get(new Integer(acl));
        if (modules == null) {
            return new String[0];
        }
        String[] names = (String[]) modules.toArray(new String[0]);
        if (names.length > max) {
            String[] first = new String[max];
            System.arraycopy(names, 0, first, 0, max);
            return first;
        }
        return names;
    }

    /**
     * The device's code of an attack type: its side (subscriber or network), source (one side or both), IP
     * protocol, whether it is kept per port and whether per address pair, each in bits of its own.
     */
    private static int attackType(boolean networkSide, boolean attackSource, int protocol, boolean portValid,
            boolean pairValid) {
        return ((protocol & 0xFF) << 4) | (networkSide ? 8 : 0) | (attackSource ? 4 : 0) | (portValid ? 2 : 0)
                | (pairValid ? 1 : 0);
    }
}
