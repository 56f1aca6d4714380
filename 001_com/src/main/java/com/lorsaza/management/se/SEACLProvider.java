package com.lorsaza.management.se;

import com.lorsaza.management.framework.agent.ACLProvider;
import com.lorsaza.management.se.seutilities.SEUtilities;

import org.apache.log4j.Logger;

/**
 * Exposes the ACL list through SEUtilities. Every failure is logged and turned into a neutral
 * result instead of being thrown.
 */
public class SEACLProvider implements ACLProvider {
	private static Logger logcat = Logger.getLogger(SEACLProvider.class);

	/** Returns the number of entries in the ACL list.
	 * 
	 */
	public int getNumberOfACLEntries() {
		try {
			// The length is cast to int. A failure reports 0 entries.
			return (int) SEUtilities.getJDMKAclListLength();
		}
		catch (Exception e) {
			logcat.error(e, e);
			return 0;
		}
	}

	/** Returns the ACL entry at the index, or null if the index is out of range.
	 * 
	 */
	public String getACLEntry(int index) {
		try {
			String[] entries = SEUtilities.getJDMKAclListEntries();

			if (index <0 || index >= entries.length )
				return null;
			return entries[index];
		}
		catch (Exception e) {
			logcat.error(e, e);
			return null;
		}
	}

	/** Returns the ACL list as an array of strings.
	 * 
	 */
	public String[] getACLEntries() {
		try {
			return SEUtilities.getJDMKAclListEntries();
		}
		catch (Exception e) {
			logcat.error(e, e);
			// Returns null, not an empty array, on failure, so callers must check for null.
			return null;
		}
	}


	/** Adds a new entry to the ACL list.
	 * 
	 */
	public void addACLEntry(String ipAddress) {
		try {
			// Failures are only logged; the caller gets no signal that nothing was added.
			SEUtilities.addSimpleJDMLAclListItem(ipAddress);
		}
		catch (Exception e) {
			logcat.error(e, e);
		}
	}

	/** Removes an entry from the ACL list given the entry index.
	 * 
	 */
	public void removeACLEntry(int index){
		try {
			SEUtilities.removeJDMLAclListItem(index);
		}
		catch (Exception e) {
			logcat.error(e, e);
		}

	}

	/** Removes an entry from the ACL list given the entry itself.
	 * 
	 */
	public void removeACLEntry(String name){
		try {
			String[] entries = SEUtilities.getJDMKAclListEntries();
			for (int i=0  ; i < entries.length; i++)
				if (name.equals(entries[i]))
					SEUtilities.removeJDMLAclListItem(i);

		}
		catch (Exception e) {
			logcat.error(e, e);
		}

	}

	/**
	 * Checks whether the host is permitted to access the agent.
	 * Hosts are denied when the check itself fails.
	 */
	public boolean isAllowed(String host, int port) {
		try {
			// Only the host is checked; port is not used.
			return SEUtilities.isIpAddressPermittedByJDMKAclList(host);
		}
		catch (Exception e) {
			logcat.error(e, e);
			return false;
		}
	}

	/**
	 * returns the name of the ACLProvider.
	 */
	public String getName() {
		return "SCE ACL Provider";
	}
}
