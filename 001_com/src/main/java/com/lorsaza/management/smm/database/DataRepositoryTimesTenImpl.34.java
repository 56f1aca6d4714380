package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    protected SmDbConnectionPool timelyOpConPool;
    static boolean useSELists = true;

    static class NameAndDomainIndexHolder {
	long nameIndex;
	short domainIndex;
	boolean wasCreated;
	NameAndDomainIndexHolder(long _nameIndex, short _domainIndex) {
	    nameIndex = _nameIndex;
	    domainIndex = _domainIndex;
	    wasCreated = false;
	}
    }

    /**
     * Streams names of subscribers not updated within the inactivity timeout that have no IP, IP
     * range, tunneled, community or IPv6 mapping. It returns only names. getTotal is -1 because
     * the total is not known ahead of time.
     */
    class RemoveInactiveSubsIterator implements ScanOperation.Iterator {
	public void previousCompletedSuccessfuly() { }

	/**
	 * Commits the connection, and the finally block always closes the result set, the statement
	 * and the connection, even when the commit fails.
	 */
	public void finishup() {
	    try {
		con.commit();
	    } catch (SQLException ex) {
		reportSQLException(ex);
		return;
	    } finally {
		safeClose(rs,stmnt,con);
	    }
	}

	RemoveInactiveSubsIterator(long _inactivityTimeoutInMili, int _bulkSize, boolean _supportIpRanges) {
	    // One row is added to each batch to cover the row skipped on re-query. The floor of 2
	    // keeps at least one usable row after the skip, even when the bulk size is zero or
	    // negative.
	    bulkSize = _bulkSize + 1;
	    if (bulkSize < 2) bulkSize = 2;
	    supportIpRanges = _supportIpRanges;
	    inactivityTimeoutInMili = _inactivityTimeoutInMili;
	    init();
	    next = internalNext();
	}
	long inactivityTimeoutInMili;
	SmDbConnection con;
	PreparedStatement stmnt;
	ResultSet rs;
       
	protected void init() {
	    try { 
		con = timelyOpConPool.get();
		// subscribers not updated within the timeout that have no mappings left
		stmnt = con.getConnection().prepareStatement(
								   "SELECT FIRST " + bulkSize + " A.name FROM lorsaza.subs A, " +
								   (supportIpRanges ? "lorsaza.mappings_ip_ranges B, " : "lorsaza.mappings_ip B, ") +
								   (supportIpRanges ? "lorsaza.mappings_tunneled_ip_ranges C, " : "lorsaza.mappings_tunneled_ip C, ") +
								   "lorsaza.mappings_community D, " +
								   "lorsaza.mappings_ipv6 E " +							
								   "WHERE A.last_update <= (?) AND "+ 
								   "A.name_index = B.name_index(+) AND " +
								   "B.ROWID IS NULL AND " +
								   "A.name_index = C.name_index(+) AND " +
								   "C.ROWID IS NULL AND " +
								   "A.name_index = D.name_index(+) AND " +
								   "D.ROWID IS NULL AND " +
								   "A.name_index = E.name_index(+) AND " +
								   "E.ROWID IS NULL;"
								   );
		// The cutoff is fixed when init runs. Re-queries in internalNext reuse it, so subscribers
		// that become inactive during the scan are not picked up.
		stmnt.setTimestamp(1,new Timestamp(System.currentTimeMillis()-inactivityTimeoutInMili)); 
		rs = stmnt.executeQuery();
	    } catch (SQLException ex) {
		reportSQLException(ex);
		safeClose(rs,stmnt,con);
		throw new DBOperationFailedException("Could not initialize Inactive Subscriber Removal iterator");
	    }
	}
	public int getTotal() {
	    return -1;
	}
	public boolean hasNext() {
	    return next != null;
	}
	/**
	 * Uses a one-ahead lookahead. The value is fetched before it is returned, so hasNext can
	 * answer without touching the ResultSet.
	 */
	public Object next() { 
	    previous = next;
	    if (previous != null)
		next = internalNext();
	    return previous;
	}

	/**
	 * Returns null when no rows are left or on SQLException. In both cases hasNext then reports
	 * false, so an SQL failure ends the scan the same way as running out of rows.
	 */
	protected SubscriberData internalNext() {
	    try{
		SubscriberData sub = new SubscriberData();
		if (rs.next()) {
		    sub.name = rs.getString(1);
		    return sub;
		}
		// Once the first batch is used up, the same query runs again. Rows already returned have
		// since been removed, so a fresh batch starts after them.
		rs = stmnt.executeQuery();
		// The first row of a re-run batch is skipped. bulkSize is one more than the caller asked
		// for, so one skipped row still leaves the requested count. With a bulk size of 100, FIRST
		// 101 is fetched and up to 100 names come back per batch.
		rs.next(); // skip repeating entry 
		if (rs.next()) {
		    sub.name = rs.getString(1);
		    return sub;
		}				
		return null;
	    } catch (SQLException ex) {
		reportSQLException(ex);
		safeClose(rs,stmnt,null);
		return null;
	    }
	}
	public void remove() { throw new UnsupportedOperationException(); }
	SubscriberData previous = null;
	SubscriberData next = null;
	int bulkSize;
	boolean supportIpRanges;
    }

    /**
     * Logs out IP range mappings whose lease is older than the grace period. Expired ranges are
     * first snapshotted into lorsaza.autologout_ip_ranges, and the iteration then runs over that
     * table.
     */
    class IPRangeAutologoutIterator implements ScanOperation.Iterator {
	public void previousCompletedSuccessfuly() { }

	public void finishup() {
	    try {
		con.commit();
	    } catch (SQLException ex) {
		reportSQLException(ex);
		return;
	    } finally {
		safeClose(rs,stmnt,con);
	    }

	}

	IPRangeAutologoutIterator(long gracePeriod) throws DBOperationFailedException{
	    autoLogoutTime = System.currentTimeMillis()-gracePeriod;
	    init();
	    next = internalNext();
	}
	long autoLogoutTime;
	SmDbConnection con;
	Statement stmnt;
	ResultSet rs;
       
	private void init() throws DBOperationFailedException {
	    PreparedStatement pstmnt1 = null, pstmnt2 = null;
	    try { 
		con = timelyOpConPool.get();

		// The snapshot table is emptied before each run, so only rows from this run are returned.
		deleteAllEntries(con,"lorsaza.autologout_ip_ranges");

		pstmnt1 = con.getConnection().prepareStatement(
							       "INSERT INTO lorsaza.autologout_ip_ranges (low_ip,high_ip,name,domain_index) " +
							       "SELECT A.low_ip,A.high_ip,B.name,B.domain_index FROM " +
							       "lorsaza.mappings_ip_ranges A, " +
							       "lorsaza.subs B " +
							       "WHERE A.lease < ? AND " +
							       "A.name_index = B.name_index"
							       );

		pstmnt1.setTimestamp(1,new Timestamp(autoLogoutTime)); 

		// getTotal reports the number of rows inserted into the snapshot. Rows skipped later in
		// internalNext are still counted.
		count = SmDbConnection.executeUpdate(pstmnt1);
		
		// The commit makes the snapshot durable before it is read back on a separate statement of
		// the same connection.
		con.commit();
		safeClose(null,pstmnt1,null);
		safeClose(null,pstmnt2,null);
		stmnt = con.createStatement();
		rs = stmnt.executeQuery("SELECT low_ip,high_ip,name FROM lorsaza.autologout_ip_ranges WHERE logged_out IS NULL");
	    } catch (SQLException ex) {
		reportSQLException(ex);
		safeClose(null,pstmnt1,null);
		safeClose(null,pstmnt2,null);
		safeClose(rs,stmnt,con);
		throw new DBOperationFailedException("Could not initialize autologout IP Range iterator");
	    }
	}
	int count;
	public final int getTotal() {
	    return count;
	}
	public boolean hasNext() {
	    return next != null;
	}
	public Object next() { 
	    previous = next;
	    if (previous != null)
		next = internalNext();
	    return previous;
	}

	protected SubscriberData internalNext() {
	    try{
		SubscriberData sub = null;
		long lowIP,highIP;
		String name,domain;
		NameAndDomainIndexHolder holder;
		// Snapshot rows whose subscriber can no longer be resolved, or that have a negative domain
		// index, are skipped. Those subscribers may have been removed after the snapshot was
		// taken.
		do {
		    boolean gotOne = rs.next();
		    if (!gotOne) return null;
		    lowIP = rs.getLong(1);
		    highIP = rs.getLong(2);
		    name = rs.getString(3);
		    holder = getNameAndDomainIndexHolder(con,name,null,false);
		} while (holder == null || holder.domainIndex<0);
					
		domain = getDomainName(holder.domainIndex);
		// The range is reported as one base address plus a prefix length, so a low/high pair must
		// map to a single prefix range.
		IpRange range = IpRange.createFromLowHigh(lowIP,highIP);
					
		sub = new SubscriberData();
		sub.name = name;
		sub.domain = domain;
		sub.removedMappings.ips = new long[] { range.getIpAddr() };
		sub.removedMappings.significantBits = new int[] { range.getNumOfSignificantBits() };
		if (useSELists) {
		    internalGetSEList(con,sub,holder.nameIndex);
		}

		return sub;
	    } catch (SQLException ex) {
		reportSQLException(ex);
		safeClose(rs,stmnt,null);
		return null;
	    }
			
	}
	public void remove() { throw new UnsupportedOperationException(); }
	SubscriberData next;
	SubscriberData previous;
    }

    /**
     * Does the same as the IP range iterator, but for single IPv4 mappings, using
     * lorsaza.autologout_ip as the snapshot.
     */
    class IPAddressAutologoutIterator implements ScanOperation.Iterator {
	public void previousCompletedSuccessfuly() { }

	public void finishup() {
	    try {
		con.commit();
	    } catch (SQLException ex) {
		reportSQLException(ex);
		return;
	    } finally {
		safeClose(rs,stmnt,con);
	    }
	}

	IPAddressAutologoutIterator(long gracePeriod) throws DBOperationFailedException{
	    autoLogoutTime = System.currentTimeMillis()-gracePeriod;
	    init();
	    next = internalNext();
	}
	long autoLogoutTime;
	SmDbConnection con;
	Statement stmnt;
	ResultSet rs;
       
	private void init() throws DBOperationFailedException {
	    PreparedStatement pstmnt1 = null, pstmnt2 = null;
	    try { 
		con = timelyOpConPool.get();

		deleteAllEntries(con,"lorsaza.autologout_ip");

		pstmnt1 = con.getConnection().prepareStatement(
							       "INSERT INTO lorsaza.autologout_ip (ip,name,domain_index) " +
							       "SELECT A.ip,B.name,B.domain_index FROM " +
							       "lorsaza.mappings_ip A, " +
							       "lorsaza.subs B " +
							       "WHERE A.lease < ? AND " +
							       "A.name_index = B.name_index"
							       );

		pstmnt1.setTimestamp(1,new Timestamp(autoLogoutTime)); 
		
		count = SmDbConnection.executeUpdate(pstmnt1);
		
		con.commit();
		safeClose(null,pstmnt1,null);
		safeClose(null,pstmnt2,null);
		stmnt = con.createStatement();
		rs = stmnt.executeQuery("SELECT ip,name FROM lorsaza.autologout_ip WHERE logged_out IS NULL");
	    } catch (SQLException ex) {
		reportSQLException(ex);
		safeClose(null,pstmnt1,null);
		safeClose(null,pstmnt2,null);
		safeClose(rs,stmnt,con);
		throw new DBOperationFailedException("Could not initialize autologout IP iterator");
	    }
	}
	int count;
	public final int getTotal() {
	    return count;
	}
	public boolean hasNext() {
	    return next != null;
	}
	public Object next() { 
	    previous = next;
	    if (previous != null)
		next = internalNext();
	    return previous;
	}

	protected SubscriberData internalNext() {
	    try{
		String name = null;
		NameAndDomainIndexHolder holder = null;
		String domain = null;
		SubscriberData sub = null;
		long ip;
		do {
		    boolean gotOne = rs.next();
		    if (!gotOne) return null;
		    ip = rs.getLong(1);
		    name = rs.getString(2);
		    holder = getNameAndDomainIndexHolder(con,name,null,false);
		} while (holder == null || holder.domainIndex < 0);
					
		domain = getDomainName(holder.domainIndex);
					
		sub = new SubscriberData();
		sub.name = name;
		sub.domain = domain;
		sub.removedMappings.ips = new long[] { ip };
		// A single IPv4 address is reported as a /32.
		sub.removedMappings.significantBits = new int[] { 32 };
		if (useSELists) {
		    internalGetSEList(con,sub,holder.nameIndex);
		}
		return sub;
	    } catch (SQLException ex) {
		reportSQLException(ex);
		safeClose(rs,stmnt,null);
		return null;
	    }
		  
	}
	public void remove() { throw new UnsupportedOperationException(); }
	SubscriberData next;
	SubscriberData previous;
    }

    /**
     * Does the same as the IPv4 iterator, but for IPv6 mappings. The address is held as two longs,
     * ipv6_part1 and ipv6_part2.
     */
    class IPv6AddressAutologoutIterator implements ScanOperation.Iterator {
	public void previousCompletedSuccessfuly() { }

	public void finishup() {
	    try {
		con.commit();
	    } catch (SQLException ex) {
		reportSQLException(ex);
		return;
	    } finally {
		safeClose(rs,stmnt,con);
	    }
	}

	IPv6AddressAutologoutIterator(long gracePeriod) throws DBOperationFailedException{
	    autoLogoutTime = System.currentTimeMillis()-gracePeriod;
	    init();
	    next = internalNext();
	}
	long autoLogoutTime;
	SmDbConnection con;
	Statement stmnt;
	ResultSet rs;
       
	private void init() throws DBOperationFailedException {
	    PreparedStatement pstmnt1 = null, pstmnt2 = null;
	    try { 
		con = timelyOpConPool.get();

		deleteAllEntries(con,"lorsaza.autologout_ipv6");

		pstmnt1 = con.getConnection().prepareStatement(
							       "INSERT INTO lorsaza.autologout_ipv6 (IPV6_PART1,IPV6_PART2,prefix,name,domain_index) " +
							       "SELECT A.ipv6_part1,A.ipv6_part2,A.prefix, B.name,B.domain_index FROM " +
							       "lorsaza.mappings_ipv6 A, " +
							       "lorsaza.subs B " +
							       "WHERE A.lease < ? AND " +
							       "A.name_index = B.name_index"
							       );

		pstmnt1.setTimestamp(1,new Timestamp(autoLogoutTime)); 

		count = SmDbConnection.executeUpdate(pstmnt1);
		con.commit();
		safeClose(null,pstmnt1,null);
		safeClose(null,pstmnt2,null);
		stmnt = con.createStatement();
		// The column order here is part1, name, prefix, part2. internalNext reads column 1 and
		// column 4 as the two address halves, column 2 as the name, and column 3 as the prefix.
		rs = stmnt.executeQuery("SELECT ipv6_part1, name, prefix, ipv6_part2 FROM lorsaza.autologout_ipv6 WHERE logged_out IS NULL");
	    } catch (SQLException ex) {
		reportSQLException(ex);
		safeClose(null,pstmnt1,null);
		safeClose(null,pstmnt2,null);
		safeClose(rs,stmnt,con);
		throw new DBOperationFailedException("Could not initialize autologout IPv6 iterator");
	    }
	}
	int count;
	public final int getTotal() {
	    return count;
	}
	public boolean hasNext() {
	    return next != null;
	}
	public Object next() { 
	    previous = next;
	    if (previous != null)
		next = internalNext();
	    return previous;
	}

	protected SubscriberData internalNext() {
	    try{
		String name = null;
		NameAndDomainIndexHolder holder = null;
		String domain = null;
		SubscriberData sub = null;
		long ip;
		long ipPart2;
		do {
		    boolean gotOne = rs.next();
		    if (!gotOne) return null;
		    ip = rs.getLong(1);
		    ipPart2 = rs.getLong(4);
		    name = rs.getString(2);
		    holder = getNameAndDomainIndexHolder(con,name,null,false);
		} while (holder == null || holder.domainIndex < 0);
					
		domain = getDomainName(holder.domainIndex);
					
		sub = new SubscriberData();
		sub.name = name;
		sub.domain = domain;
		sub.removedMappings.ips = new long[] { ip };
		sub.removedMappings.ipsP2 = new long[] { ipPart2 };
		// Column 3, the prefix, fills both significantBits and prefix.
		sub.removedMappings.significantBits = new int[] { rs.getInt(3) };
		sub.removedMappings.prefix = new short[] { rs.getShort(3) };
		if (useSELists) {
		    internalGetSEList(con,sub,holder.nameIndex);
		}
		return sub;
	    } catch (SQLException ex) {
		reportSQLException(ex);
		safeClose(rs,stmnt,null);
		return null;
	    }
		  
	}
	public void remove() { throw new UnsupportedOperationException(); }
	SubscriberData next;
	SubscriberData previous;
    }
	

    /**
     * Iterates the VPNs of one domain in name order. getTotal is the count taken before the scan
     * starts, so it can be higher than the number actually returned.
     */
    class VpnSyncIterator implements ScanOperation.Iterator {
	private int domainIndex;
	private String domain;
	private SmDbConnection con;
	private Statement stmnt;
	private ResultSet rs;
	private VpnData next;
	
	VpnSyncIterator(String _domain) {
	    domain = _domain;
	    try {
		// The domain index is looked up with the flag set to true, and it is interpolated straight
		// into the SQL below as an int.
		domainIndex = getDomainIndex(_domain, true);
	    } catch (SQLException ex) {
		reportSQLException(ex);
		throw new RuntimeException("unexpected SQL Exception while initiation VpnSyncIterator");
	    }
	    init();
	    next = internalNext();
	}
	
	public void previousCompletedSuccessfuly() {
	    
	}

	public void finishup() {
	    try {
		con.commit();
	    } catch (SQLException ex) {
		reportSQLException(ex);
		return;
	    } finally {
		safeClose(rs,stmnt,con);
	    }
	}
	
	int count;

	public final int getTotal() {
	    return count;
	}

	public boolean hasNext() {
	    return next != null;
	}
	
	public Object next() { 
	    VpnData tmp = next;
	    if (next != null)
		next = internalNext();
	    return tmp;
	}

	protected VpnData internalNext() {
	    try{
		// Names whose VPN can no longer be resolved are skipped rather than ending the scan.
		while (rs.next()) {
		    String currentName = rs.getString(1);
		    NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(con,currentName,null,false);
		    if (holder != null) {
			// in case some VPN was removed between the iterator initialization and here 
			VpnData vpn = internalGetVpn(con,currentName,holder);
			if (vpn != null) {
			    return vpn;
			}
		    }
		}
		return null;
	    } catch (SQLException ex) {
		reportSQLException(ex);
		safeClose(rs,stmnt,null);
		return null;
	    }
	}

	public void remove() { throw new UnsupportedOperationException(); }
	/**
	 * On SQLException the error is only reported and nothing is thrown, so rs may stay null. After
	 * a failure, internalNext will hit a NullPointerException.
	 */
	private void init() {
	    try {
		con = timelyOpConPool.get();
		stmnt = con.createStatement();
		String sql = "SELECT COUNT (*) FROM lorsaza.vpns WHERE domain_index="+domainIndex;
		rs = stmnt.executeQuery(sql);
		if (rs.next()) count = rs.getInt(1);
		else logcat.error("VpnSyncIterator:: could not get vpns count");
		// The count ResultSet is closed before the same Statement is reused for the name query.
		// The fetch size of 128 applies only to that second query.
		safeClose(rs,null,null);
		stmnt.setFetchSize(128);
		rs = stmnt.executeQuery("SELECT name FROM lorsaza.vpns WHERE domain_index="+domainIndex+" ORDER BY name");
		reportSQLWarning(stmnt.getWarnings());
	    } catch (SQLException ex) {
		reportSQLException(ex);
		safeClose(rs,stmnt,null);
	    }
	}
    }

}
