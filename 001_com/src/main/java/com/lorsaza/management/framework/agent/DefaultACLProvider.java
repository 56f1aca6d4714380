package com.lorsaza.management.framework.agent;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A default implmentation of the ACL provider interface.  This class will be
 * used by the Agent to limit the entities that can be access the entity's
 * resources.  Access list accepts names of DNS entries or IP Addresses.  This
 * implementation always allows '127.0.0.1', 'localhost' and the local host's
 * address and name.
 *
 * @see ACLProvider
 */
public class DefaultACLProvider implements ACLProvider, Serializable {

	private static final long serialVersionUID = 1254002148436915115L;

    /** default entries */
    private Set defaultAclEntries;

    /**
     * Set of accessList items.
     */
    private Set aclEntries = Collections.synchronizedSet(new HashSet());

    /**
     * Constructor.  By default this provider will have the local host IP address
     * as the name to grant access too.
     */
    public DefaultACLProvider() {
        defaultAclEntries = Collections.synchronizedSet(new HashSet());
        addDefaultEntries();
    }

    /**
     * Get the number of names contained by this provider.
     */
    public int getNumberOfACLEntries() {
        return aclEntries.size();
    }

    /**
     * Get the ACL entry based on the index number supplied.
     *
     * @return the entry at the given index, or null if the index is out of range
     */
    public String getACLEntry(int index) {
        // The range test and the walk are separate steps, so a concurrent removal between them can
        // make the iterator run short.
        if (index >= 0 && index < aclEntries.size()) {
            Iterator iter = aclEntries.iterator();
            String tmp = (String) iter.next();
            // Iterating a synchronized set needs a lock on the set itself; the per-call lock alone
            // does not cover the iteration.
            synchronized (aclEntries) {
                for (int i = 0; i < index; i++) {
                    tmp = (String) iter.next();
                }
            }
            return tmp;
        }
        return null;
    }

    /**
     * Get all of the ACL entries for the provider.
     */
    public String[] getACLEntries() {
        // The size is read before the lock is taken, so a change in between can make the array
        // length differ from the set.
        int size = aclEntries.size();
        String[] results = new String[size];
        Iterator iter = aclEntries.iterator();
        synchronized (aclEntries) {
            for (int i = 0; i < size; i++) {
                results[i] = (String) iter.next();
            }
        }
        return results;
    }

    /**
     * Add an ACL entry to the provider.
     */
    public void addACLEntry(String ipAddress) {
        // Null and empty entries are rejected; duplicates collapse because the backing store is a
        // set.
        if (ipAddress != null && ipAddress.length() != 0) {
            aclEntries.add(ipAddress);
        } else {
            throw new IllegalArgumentException("Illegal entry " + ipAddress);
        }
    }

    /**
     * Remove the ACL entry denoted by the index number.
     */
    public void removeACLEntry(int index) {
        // An out-of-range index yields null, which the string overload ignores, so nothing is
        // removed.
        String tmp = getACLEntry(index);
        removeACLEntry(tmp);
    }

    /**
     * Remove the ACL entry denoted by the entry string.
     */
    public void removeACLEntry(String entry) {
        if (entry != null) {
            aclEntries.remove(entry);
        }
    }

    /**
     * Check whether access from the client machine is allowed or not.
     */
    public boolean isAllowed(String hostname, int portnumber) {
        // Matching is exact string comparison; no DNS lookup is done, so a host allowed by name is
        // not matched by its address.
        return (aclEntries.contains(hostname) || defaultAclEntries.contains(hostname));
    }

    public String getName() {
        return "Default ACL Provider";
    }

    /**
     * Do initial setup of the default entries.
     */
    private void addDefaultEntries() {
        defaultAclEntries.add("127.0.0.1");
        defaultAclEntries.add("localhost");

        InetAddress local;
        try {
            local = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            // On lookup failure only the loopback entries remain.
            SecurityMBean.staticError("Could not get local host inet address " + e);
            return;
        }

        byte[] ipBytes = local.getAddress();
        // Masking with 0xff turns signed bytes into 0 to 255, so 192 prints as 192 rather than
        // -64; this reads exactly four bytes and so assumes an IPv4 address.
        String ip = (ipBytes[0] & 0xff) + "." + (ipBytes[1] & 0xff) + "." + (ipBytes[2] & 0xff) + "." + (ipBytes[3] & 0xff);
        String name = local.getHostName();

        defaultAclEntries.add(ip);
        defaultAclEntries.add(name);
    }
}
