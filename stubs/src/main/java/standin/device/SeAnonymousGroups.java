/*
 * Stand-in for the SE device's anonymous subscriber groups (the device is a host that is not rebuilt): the
 * unmapped IPv4 ranges of the assigned application, each with its name, subscriber template, aging and the
 * subscriber manager (SCMP) owning it; the device numbers them (pid) and hands them out page by page. In-memory
 * state, emptied when an application is assigned. SeNativeLayer hands these functions on to it.
 *
 * On an SCE8000 (SeNativeLayer.SCE8000) it also keeps IPv6 groups: an address as four 32-bit words and a prefix of at
 * most 64 bits, added one by one or in a bulk and listed page by page apart from the IPv4 groups.
 *
 * The anonymous subscribers the device spawns in a group's range for their traffic (the command line's trigger,
 * SeSubscriberManagement; an IPv6 address's here, on an SCE8000) are subscribers of SeSubscriberDatabase named
 * ADDRESS@GROUP (an IPv6 one's address kept here); it lists them by group.
 */
package standin.device;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

class SeAnonymousGroups {

    /** The iterator value that ends a listing. */
    private static final long LAST = 0xFFFFFFFFL;

    private final SeNativeLayer layer;
    /** pid (Long) to group, in pid order. */
    private final TreeMap groups = new TreeMap();
    /** pid (Long) to IPv6 group (SCE8000), numbered with the IPv4 ones. */
    private final TreeMap groups6 = new TreeMap();
    /** The IPv6 anonymous subscribers traffic spawned: name to address. */
    private final java.util.Map spawned6 = new java.util.HashMap();
    private long nextPid = 1;
    private String application = "";

    SeAnonymousGroups(SeNativeLayer layer) {
        this.layer = layer;
    }

    boolean run(String name, SeNativeLayer.Call c) {
        if (name.equals("PRT_ownerAddUnmappedRange")) {
            add(new Group(c.string("name"), c.number("ipRange"), c.number("ipMask"), c.number("tcid"),
                    c.bool("enableAging"), c.string("scmpName")));
        } else if (name.equals("PRT_AddBulkAnonymousGroups")) {
            addBulk((int) c.number("bulkSize"), c.strings("names"), c.strings("ipRanges"), c.strings("ipMasks"),
                    c.strings("tcIDs"), c.strings("enableAging"), c.strings("scmpNames"));
        } else if (name.equals("PRT_GetAllAnonymousGroup")) {
            list(c.number("iteratorHighIn"), c.number("bulkSize"), c);
        } else if (name.equals("PRT_getUnmappedRange")) {
            Group group = containing(c.number("ipRange"));
            c.set("name", group.name);
            c.set("tcid", new Long(group.template));
            c.set("enableAging", Boolean.valueOf(group.aging));
        } else if (name.equals("PRT_removeUnmappedRange")) {
            remove(range(c.number("ipRange"), c.number("ipMask")));
        } else if (name.equals("PRT_removeUnmappedRangeByName")) {
            remove(named(c.string("name")));
        } else if (name.equals("PRT_removeAllUnmappedGroups")) {
            synchronized (this) {
                current().clear();
                groups6.clear();
            }
        } else if (SeNativeLayer.SCE8000 && name.equals("PRT_addUnmappedRangeIPV6")) {
            add6(new String[] { c.string("name") }, c.strings("ipRange"), new String[] { c.string("ipPrefix") },
                    new String[] { c.string("tcid") }, new String[] { c.string("enableAging") },
                    new String[] { c.string("scmpName") }, 1);
        } else if (SeNativeLayer.SCE8000 && name.equals("PRT_AddBulkAnonymousGroupsIPV6")) {
            add6(c.strings("names"), c.strings("ipRanges"), c.strings("ipPrefix"), c.strings("tcIDs"),
                    c.strings("enableAging"), c.strings("scmpNames"), (int) c.number("bulkSize"));
        } else if (SeNativeLayer.SCE8000 && name.equals("PRT_GetAllAnonymousGroupIPV6")) {
            list6(c.number("iteratorHighIn"), c.number("bulkSize"), c);
        } else if (name.equals("PRT_GetAllAnonymousSubscriberData")
                || SeNativeLayer.SCE8000 && name.equals("PRT_GetAllAnonymousSubscriberDataIPV6")) {
            listSubscribers(name.endsWith("IPV6"), c.number("anonymousGroupID"), c.number("iteratorHighIn"),
                    c.number("bulkSize"), c.string("filterVarName"), c.string("filterVarValue"),
                    c.strings("variableNames"), c);
        } else if (name.equals("PRT_getUnmappedGroupsStats")) {
            synchronized (this) {
                c.set("numUsedGroups", new Long(current().size()));
            }
        } else {
            return false;
        }
        return true;
    }

    /** The groups of the assigned application (none without one). */
    private synchronized TreeMap current() {
        String assigned = layer.application();
        if (assigned.length() == 0) {
            throw new IllegalStateException("no application is assigned");
        }
        if (!assigned.equals(application)) {
            groups.clear();
            groups6.clear();
            application = assigned;
        }
        return groups;
    }

    private synchronized void add(Group group) {
        check(group, current().values());
        groups.put(new Long(nextPid++), group);
    }

    /** Adds all the groups or, if one of them cannot be added, none. */
    private synchronized void addBulk(int size, String[] names, String[] ips, String[] masks, String[] templates,
            String[] aging, String[] managers) {
        if (size > names.length || size > ips.length || size > masks.length || size > templates.length
                || size > aging.length || size > managers.length) {
            throw new IllegalArgumentException("bulk of " + size + " groups with fewer values");
        }
        List added = new ArrayList(current().values());
        List bulk = new ArrayList();
        for (int i = 0; i < size; i++) {
            Group group = new Group(names[i], Long.parseLong(ips[i]), Long.parseLong(masks[i]),
                    Long.parseLong(templates[i]), Boolean.valueOf(aging[i]).booleanValue(), managers[i]);
            check(group, added);
            added.add(group);
            bulk.add(group);
        }
        for (Iterator i = bulk.iterator(); i.hasNext();) {
            groups.put(new Long(nextPid++), i.next());
        }
    }

    /** A group needs a name and a contiguous mask; names and ranges do not overlap others. */
    private static void check(Group group, java.util.Collection others) {
        if (group.name == null || group.name.length() == 0) {
            throw new IllegalArgumentException("a group needs a name");
        }
        if (group.mask != 0 && ((~group.mask + 1) & ~group.mask & 0xFFFFFFFFL) != 0) {
            throw new IllegalArgumentException("mask " + Long.toHexString(group.mask) + " is not contiguous");
        }
        for (Iterator i = others.iterator(); i.hasNext();) {
            Group other = (Group) i.next();
            if (other.name.equals(group.name)) {
                throw new IllegalArgumentException("group " + group.name + " exists");
            }
            long common = other.mask & group.mask;
            if ((other.ip & common) == (group.ip & common)) {
                throw new IllegalArgumentException("range of " + group.name + " overlaps group " + other.name);
            }
        }
    }

    /** Up to size groups from pid first on; the iterator out is the pid to go on from, LAST after the last. */
    private synchronized void list(long first, long size, SeNativeLayer.Call c) {
        List page = new ArrayList();
        List pids = new ArrayList();
        long next = LAST;
        for (Iterator i = current().tailMap(new Long(first)).entrySet().iterator(); i.hasNext();) {
            java.util.Map.Entry e = (java.util.Map.Entry) i.next();
            if (page.size() == size) {
                next = ((Long) e.getKey()).longValue();
                break;
            }
            pids.add(e.getKey());
            page.add(e.getValue());
        }
        int n = page.size();
        long[] pidArray = new long[n];
        String[] managers = new String[n];
        String[] names = new String[n];
        long[] ips = new long[n];
        long[] masks = new long[n];
        long[] templates = new long[n];
        boolean[] aging = new boolean[n];
        for (int i = 0; i < n; i++) {
            Group group = (Group) page.get(i);
            pidArray[i] = ((Long) pids.get(i)).longValue();
            managers[i] = group.manager;
            names[i] = group.name;
            ips[i] = group.ip;
            masks[i] = group.mask;
            templates[i] = group.template;
            aging[i] = group.aging;
        }
        c.set("iteratorHighOut", new Long(next));
        c.set("pids", pidArray);
        c.set("scmpNames", managers);
        c.set("names", names);
        c.set("ipRanges", ips);
        c.set("ipMasks", masks);
        c.set("tcIDs", templates);
        c.set("enableAging", aging);
    }

    private synchronized Group containing(long ip) {
        for (Iterator i = current().values().iterator(); i.hasNext();) {
            Group group = (Group) i.next();
            if ((ip & group.mask) == (group.ip & group.mask)) {
                return group;
            }
        }
        throw new IllegalArgumentException("no group holds " + ip);
    }

    /**
     * Traffic from an IPv6 address ip (SCE8000): the IPv6 group whose range holds it spawns the anonymous subscriber
     * ADDRESS@GROUP (a subscriber without IPv4 mappings; his address is kept here); null when no group holds it.
     */
    String trafficFrom6(String address, BigInteger ip) {
        String partyName = null;
        synchronized (this) {
            current();
            for (Iterator i = groups6.values().iterator(); i.hasNext();) {
                Group6 group = (Group6) i.next();
                if (group.ip.shiftRight(128 - group.prefix).equals(ip.shiftRight(128 - group.prefix))) {
                    partyName = address + "@" + group.group.name;
                    spawned6.put(partyName, ip);
                }
            }
        }
        if (partyName == null) {
            return null;
        }
        layer.subscribers.tunables(partyName, true);
        return "anonymous subscriber " + partyName;
    }

    /** The name of the group whose range holds the address, or null (also without an application). */
    synchronized String holding(long ip) {
        if (layer.application().length() == 0) {
            return null;
        }
        for (Iterator i = current().values().iterator(); i.hasNext();) {
            Group group = (Group) i.next();
            if ((ip & group.mask) == (group.ip & group.mask)) {
                return group.name;
            }
        }
        return null;
    }

    /**
     * The anonymous subscribers traffic spawned in group pid (ADDRESS@GROUP, in name order), up to size of them from
     * place first on, with a value of the filter variable if one is named: their address and the named variables'
     * values (a variable without one is 0 and default); the iterator out is the place to go on from, LAST after them.
     */
    private void listSubscribers(boolean ipv6, long pid, long first, long size, String filterName,
            String filterValue, String[] variables, SeNativeLayer.Call c) {
        Group group;
        synchronized (this) {
            Object found = (ipv6 ? groups6 : current()).get(new Long(pid));
            group = ipv6 && found != null ? ((Group6) found).group : (Group) found;
        }
        if (group == null) {
            throw new IllegalArgumentException("no anonymous group " + pid);
        }
        SeSubscriberDatabase subscribers = layer.subscribers;
        List names = new ArrayList();
        List values = new ArrayList();
        List defaults = new ArrayList();
        List ips = new ArrayList();
        long next = LAST;
        synchronized (subscribers) {
            List spawned = new ArrayList();
            for (Iterator i = new TreeMap(subscribers.parties).entrySet().iterator(); i.hasNext();) {
                java.util.Map.Entry e = (java.util.Map.Entry) i.next();
                java.util.Map tunables = ((SeSubscriberDatabase.Party) e.getValue()).tunables;
                if (((String) e.getKey()).endsWith("@" + group.name) && (filterName.length() == 0
                        || filterValue.equals(tunables.get(filterName)))) {
                    spawned.add(e);
                }
            }
            for (int i = (int) first; i < spawned.size(); i++) {
                if (names.size() == size) {
                    next = i;
                    break;
                }
                java.util.Map.Entry e = (java.util.Map.Entry) spawned.get(i);
                SeSubscriberDatabase.Party party = (SeSubscriberDatabase.Party) e.getValue();
                if (ipv6) {
                    BigInteger ip = (BigInteger) spawned6.get(e.getKey());
                    for (int w = 0; w < 4; w++) {
                        ips.add(new Long(ip.shiftRight(96 - 32 * w).longValue() & 0xFFFFFFFFL));
                    }
                } else {
                    ips.add(new Long(((long[]) party.mappings.get(0))[0]));
                }
                names.add(e.getKey());
                for (int v = 0; v < variables.length; v++) {
                    Object value = party.tunables.get(variables[v]);
                    values.add(value == null ? "0" : value);
                    defaults.add(Boolean.valueOf(value == null));
                }
            }
        }
        int n = names.size();
        long[] pids = new long[n];
        long[] masks = new long[n];
        String[] vpns = new String[n];
        boolean[] isDefault = new boolean[defaults.size()];
        for (int i = 0; i < n; i++) {
            pids[i] = first + i + 1;
            masks[i] = 0xFFFFFFFFL;
            vpns[i] = "";
        }
        for (int i = 0; i < isDefault.length; i++) {
            isDefault[i] = ((Boolean) defaults.get(i)).booleanValue();
        }
        long[] pageIps = new long[ips.size()];
        for (int i = 0; i < pageIps.length; i++) {
            pageIps[i] = ((Long) ips.get(i)).longValue();
        }
        c.set("iteratorHighOut", new Long(next));
        c.set("pids", pids);
        c.set("subscriberName", names.toArray(new String[n]));
        c.set("isStaticSubscriber", new boolean[n]);
        c.set("ips", pageIps);
        if (ipv6) {
            int[] prefixes = new int[n];
            java.util.Arrays.fill(prefixes, 128);
            c.set("prefix", prefixes);
        } else {
            c.set("masks", masks);
        }
        c.set("vpnNames", vpns);
        c.set("variableValues", values.toArray(new String[values.size()]));
        c.set("isVariableDefault", isDefault);
    }

    private synchronized Group range(long ip, long mask) {
        for (Iterator i = current().values().iterator(); i.hasNext();) {
            Group group = (Group) i.next();
            if (group.mask == mask && (group.ip & mask) == (ip & mask)) {
                return group;
            }
        }
        throw new IllegalArgumentException("no group of range " + ip + "/" + Long.toHexString(mask));
    }

    private synchronized Group named(String name) {
        for (Iterator i = current().values().iterator(); i.hasNext();) {
            Group group = (Group) i.next();
            if (group.name.equals(name)) {
                return group;
            }
        }
        throw new IllegalArgumentException("no group " + name);
    }

    private synchronized void remove(Group group) {
        current().values().remove(group);
    }

    /**
     * Adds size IPv6 groups (four address words each) or, if one of them cannot be added, none: each needs a name
     * no other group has, a prefix of 0 to 64 and a range no other IPv6 group's overlaps.
     */
    private synchronized void add6(String[] names, String[] words, String[] prefixes, String[] templates,
            String[] aging, String[] managers, int size) {
        if (size > names.length || size * 4 > words.length || size > prefixes.length || size > templates.length
                || size > aging.length || size > managers.length) {
            throw new IllegalArgumentException("bulk of " + size + " IPv6 groups with fewer values");
        }
        List added = new ArrayList(groups6.values());
        List bulk = new ArrayList();
        for (int i = 0; i < size; i++) {
            BigInteger ip = BigInteger.ZERO;
            for (int w = 0; w < 4; w++) {
                ip = ip.shiftLeft(32).add(BigInteger.valueOf(Long.parseLong(words[i * 4 + w]) & 0xFFFFFFFFL));
            }
            Group6 group = new Group6(new Group(names[i], 0, 0, Long.parseLong(templates[i]),
                    Boolean.valueOf(aging[i]).booleanValue(), managers[i]), ip, Integer.parseInt(prefixes[i]));
            if (group.group.name == null || group.group.name.length() == 0 || group.prefix < 0 || group.prefix > 64) {
                throw new IllegalArgumentException("an IPv6 group needs a name and a prefix of 0 to 64");
            }
            for (Iterator others = added.iterator(); others.hasNext();) {
                Group6 other = (Group6) others.next();
                int common = 128 - Math.min(other.prefix, group.prefix);
                if (other.group.name.equals(group.group.name) || other.ip.shiftRight(common).equals(ip.shiftRight(common))) {
                    throw new IllegalArgumentException("IPv6 group " + group.group.name + " overlaps group "
                            + other.group.name);
                }
            }
            for (Iterator others = current().values().iterator(); others.hasNext();) {
                if (((Group) others.next()).name.equals(group.group.name)) {
                    throw new IllegalArgumentException("group " + group.group.name + " exists");
                }
            }
            added.add(group);
            bulk.add(group);
        }
        for (Iterator i = bulk.iterator(); i.hasNext();) {
            groups6.put(new Long(nextPid++), i.next());
        }
    }

    /** As list, for the IPv6 groups: four address words per group and its prefix. */
    private synchronized void list6(long first, long size, SeNativeLayer.Call c) {
        current();
        List page = new ArrayList(groups6.tailMap(new Long(first)).entrySet());
        long next = page.size() > size ? ((Long) ((java.util.Map.Entry) page.get((int) size)).getKey()).longValue()
                : LAST;
        int n = (int) Math.min(size, page.size());
        long[] pids = new long[n];
        String[] managers = new String[n];
        String[] names = new String[n];
        long[] ips = new long[n * 4];
        int[] prefixes = new int[n];
        long[] templates = new long[n];
        boolean[] aging = new boolean[n];
        for (int i = 0; i < n; i++) {
            java.util.Map.Entry e = (java.util.Map.Entry) page.get(i);
            Group6 group = (Group6) e.getValue();
            pids[i] = ((Long) e.getKey()).longValue();
            managers[i] = group.group.manager;
            names[i] = group.group.name;
            for (int w = 0; w < 4; w++) {
                ips[i * 4 + w] = group.ip.shiftRight(96 - 32 * w).longValue() & 0xFFFFFFFFL;
            }
            prefixes[i] = group.prefix;
            templates[i] = group.group.template;
            aging[i] = group.group.aging;
        }
        c.set("iteratorHighOut", new Long(next));
        c.set("pids", pids);
        c.set("scmpNames", managers);
        c.set("names", names);
        c.set("ipRanges", ips);
        c.set("ipPrefix", prefixes);
        c.set("tcIDs", templates);
        c.set("enableAging", aging);
    }

    /** An IPv6 group: its name, template, aging and manager, and its 128-bit address and prefix. */
    private static final class Group6 {
        final Group group;
        final BigInteger ip;
        final int prefix;

        Group6(Group group, BigInteger ip, int prefix) {
            this.group = group;
            this.ip = ip;
            this.prefix = prefix;
        }
    }

    private static final class Group {
        final String name;
        final long ip;
        final long mask;
        final long template;
        final boolean aging;
        final String manager;

        Group(String name, long ip, long mask, long template, boolean aging, String manager) {
            this.name = name;
            this.ip = ip & 0xFFFFFFFFL;
            this.mask = mask & 0xFFFFFFFFL;
            this.template = template;
            this.aging = aging;
            this.manager = manager == null ? "" : manager;
        }
    }
}
