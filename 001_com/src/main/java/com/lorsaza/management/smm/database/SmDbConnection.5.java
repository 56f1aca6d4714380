package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.BgpLabel;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Holds one PreparedStatement per query or update and reuses it on each call. Every method rebinds
 * parameters on the shared statement, so calls on one instance must not overlap across threads,
 * and a ResultSet returned from a query may be invalidated by the next call that reuses that
 * statement.
 */
public class SmDbConnection implements DbConnectionInterface
{
	private PreparedStatement getBgpLabelsByNameStatement;
    private PreparedStatement getBgpLabelByRowIdStatement;
    private PreparedStatement getBgpLabelByBgpRangeAndRdStatement;
    private PreparedStatement getVpnByPEAndLabelStatement;
    private PreparedStatement getVpnByBgpRangeStatement;
	private PreparedStatement insertBgpLabelStatement;
	private PreparedStatement deleteByRowStatement;
	private PreparedStatement deleteByNameStatement;
	private PreparedStatement getNameAndDomainByBgpLabelStatement;
	private PreparedStatement getVpnNameAndDomainByIndex;
	private PreparedStatement getAllTunnelIDsStatement;
	private PreparedStatement deleteCollidingTunnelIDsStatement;
	private PreparedStatement insertTunnelIDStatement;
	private PreparedStatement updateIPAddressLeaseStatement;
	private PreparedStatement deleteAllIPAddressesStatement;
	private PreparedStatement deleteAllTunneledIPAddressesStatement;
	private PreparedStatement pullByIPAddressStatement;
	private PreparedStatement deleteIPAddressStatement;
	private PreparedStatement deleteIPAddressIfExpiredStatement;
	private PreparedStatement getAllIPAddressesForDeleteStatement;
	private PreparedStatement deleteIPAddressByRowStatement;
	private PreparedStatement getNameAndDomainByIPAddressStatement;
	private PreparedStatement getIPAddressesCongestionsStatement;
	private PreparedStatement getAllIPV6AddressesForDeleteStatement;
	private PreparedStatement updateIPV6AddressLeaseStatement;
	private PreparedStatement deleteIPV6AddressStatement;
	private PreparedStatement deleteIPV6AddressByRowStatement;
	private PreparedStatement getNameAndDomainByIPV6AddressStatement;
	private PreparedStatement deleteIPV6AddressIfExpiredStatement;
	private PreparedStatement pullByIPV6AddressStatement;
	private PreparedStatement pullValidByIPV6AddressStatement;
	private PreparedStatement pullByIPV6128AddressStatement;
	private PreparedStatement pullValidByIPV6128AddressStatement;
	private PreparedStatement getIPV6AddressesCongestionsStatementWithOutPrefix;
	private PreparedStatement getNameAndDomainByTunneledIPAddressStatement;
	private PreparedStatement getNumberOfTunneledIpAddressesStatement;

	/**
	 * Batches share deleteIPAddressByRowStatement with no single-row variant here; call
	 * executeDeleteIPAddressesByRowBatch to run them.
	 */
	public void addBatchDeleteIPAddressesByRow(byte[] row) throws SQLException
	{
		deleteIPAddressByRowStatement.setBytes(1, row);
		addBatch(deleteIPAddressByRowStatement);
	}

	public int[] executeDeleteIPAddressesByRowBatch() throws SQLException
	{
		return executeBatch(deleteIPAddressByRowStatement);
	}

	public int deleteIPV6AddressesByRow(byte[] row) throws SQLException
	{
		deleteIPV6AddressByRowStatement.setBytes(1, row);
		return executeUpdate(deleteIPV6AddressByRowStatement);
	}

	public void addBatchDeleteIPV6AddressesByRow(byte[] row) throws SQLException
	{
		deleteIPV6AddressByRowStatement.setBytes(1, row);
		addBatch(deleteIPV6AddressByRowStatement);
	}

	public int[] executeDeleteIPV6AddressesByRowBatch() throws SQLException
	{
		return executeBatch(deleteIPV6AddressByRowStatement);
	}

	/**
	 * prefix is accepted but not bound; the statement matches on the two address words only.
	 */
	public ResultSet getIPV6AddressCongestions(long ip,long ip2, short prefix) throws SQLException
	{
		getIPV6AddressesCongestionsStatementWithOutPrefix.setLong(1, ip);
		getIPV6AddressesCongestionsStatementWithOutPrefix.setLong(2, ip2);
		return executeQuery(getIPV6AddressesCongestionsStatementWithOutPrefix);
	}

	public ResultSet getIPAddressCongestions(long ip) throws SQLException
	{
		getIPAddressesCongestionsStatement.setLong(1, ip);
		return executeQuery(getIPAddressesCongestionsStatement);
	}

	public int deleteAllIPAddresses(long nameIndex) throws SQLException
	{
		deleteAllIPAddressesStatement.setLong(1, nameIndex);
		return executeUpdate(deleteAllIPAddressesStatement);
	}

	public int deleteAllTunneledIPAddresses(long nameIndex) throws SQLException
	{
		deleteAllTunneledIPAddressesStatement.setLong(1, nameIndex);
		return executeUpdate(deleteAllTunneledIPAddressesStatement);
	}

	public ResultSet getNumberOfTunneledIpAddresses() throws SQLException
	{
		return executeQuery(getNumberOfTunneledIpAddressesStatement);
	}

	public ResultSet pullFromIPs(long ip) throws SQLException
	{
		pullByIPAddressStatement.setLong(1, ip);
		return executeQuery(pullByIPAddressStatement);
	}

	public ResultSet pullFromIPv6s(long[] ip) throws SQLException
	{
		// Binds each element of ip to parameters 1..ip.length in order. The statement's
		// placeholder count must match ip.length; a shorter array leaves earlier bound values from
		// a previous call in place.
		for(int i=0;i<ip.length;i++)
			pullByIPV6AddressStatement.setLong(i+1, ip[i]);
		return executeQuery(pullByIPV6AddressStatement);
	}

	public ResultSet pullValidFromIPv6 (long[] ip, int gracePeriod) throws SQLException
	{
	    for(int i=0;i<ip.length;i++)
	      pullValidByIPV6AddressStatement.setLong(i+1, ip[i]);
	    // The cut-off is now minus gracePeriod seconds; the 1000L keeps the multiply in long, so a
	    // large gracePeriod cannot overflow int. With gracePeriod 30 the timestamp is 30,000 ms
	    // before now. The timestamp takes the parameter right after the address words, so its
	    // index moves with ip.length.
	    pullValidByIPV6AddressStatement.setTimestamp(ip.length + 1, new Timestamp(System.currentTimeMillis() - gracePeriod*1000L));
	    return executeQuery(pullValidByIPV6AddressStatement);
	}

    public ResultSet pullFromIPv6s(long ipv6_part1,long ipv6_part2) throws SQLException
    {
        pullByIPV6128AddressStatement.setLong(1, ipv6_part1); 
        pullByIPV6128AddressStatement.setLong(2, ipv6_part2);
        return executeQuery(pullByIPV6128AddressStatement);
    }

	public ResultSet pullValidFromIPv6s(long ipv6_part1,long ipv6_part2, int gracePeriod) throws SQLException
    {
        pullValidByIPV6128AddressStatement.setLong(1, ipv6_part1); 
        pullValidByIPV6128AddressStatement.setLong(2, ipv6_part2); 
        // Same cut-off as the array form: now minus gracePeriod*1000L ms, bound as the third
        // parameter after the two address halves.
        pullValidByIPV6128AddressStatement.setTimestamp(3, new Timestamp(System.currentTimeMillis() - gracePeriod*1000L));
        return executeQuery(pullValidByIPV6128AddressStatement);
    }

	/**
	 * Shared by the single and batched delete so both bind the same parameter order: address, name
	 * index, then the expiry threshold as a timestamp in epoch milliseconds.
	 */
	private final void fillDeleteIPAddressIfExpiredStatement(long ip, long nameIndex, long leaseThreshold) throws SQLException
	{
		deleteIPAddressIfExpiredStatement.setLong(1, ip);
		deleteIPAddressIfExpiredStatement.setLong(2, nameIndex);
		deleteIPAddressIfExpiredStatement.setTimestamp(3, new Timestamp(leaseThreshold));
	}

	/**
	 * Parameter order is high word, low word, name index, threshold, prefix; the prefix comes last
	 * here but third in the plain delete and name lookup.
	 */
	private final void fillDeleteIPV6AddressIfExpiredStatement(long ip, long ip2, long nameIndex, long leaseThreshold, short prefix) throws SQLException
	{
		deleteIPV6AddressIfExpiredStatement.setLong(1, ip);
		deleteIPV6AddressIfExpiredStatement.setLong(2, ip2);
		deleteIPV6AddressIfExpiredStatement.setLong(3, nameIndex);
		deleteIPV6AddressIfExpiredStatement.setTimestamp(4, new Timestamp(leaseThreshold));
		// The prefix is bound as a boxed Short through setObject, leaving the SQL type to the
		// driver's mapping for Short.
		deleteIPV6AddressIfExpiredStatement.setObject(5,Short.valueOf(prefix));
	}

	public int deleteIPAddressIfExpired(long ip, long nameIndex, long leaseThreshold) throws SQLException
	{
		fillDeleteIPAddressIfExpiredStatement(ip, nameIndex, leaseThreshold);
		return executeUpdate(deleteIPAddressIfExpiredStatement);
	}

	public int deleteIPV6AddressIfExpired(long ip, long ip2, long nameIndex, long leaseThreshold, short prefix) throws SQLException
	{
		fillDeleteIPV6AddressIfExpiredStatement(ip, ip2, nameIndex, leaseThreshold, prefix);
		return executeUpdate(deleteIPV6AddressIfExpiredStatement);
	}

	/**
	 * Adds one row to the pending batch of this shared statement; the rows run only when
	 * executeDeleteIPAddressIfExpiredBatch is called.
	 */
	public void addBatchDeleteIPAddressIfExpired(long ip, long nameIndex, long leaseThreshold) throws SQLException
	{
		fillDeleteIPAddressIfExpiredStatement(ip, nameIndex, leaseThreshold);
		addBatch(deleteIPAddressIfExpiredStatement);
	}

	public void addBatchDeleteIPV6AddressIfExpired(long ip, long ip2, long nameIndex, long leaseThreshold, short prefix) throws SQLException
	{
		fillDeleteIPV6AddressIfExpiredStatement(ip, ip2, nameIndex, leaseThreshold, prefix);
		addBatch(deleteIPV6AddressIfExpiredStatement);
	}

	private final void fillDeleteIPAddressStatement(long ip, long nameIndex) throws SQLException
	{
		deleteIPAddressStatement.setLong(1, ip);
		deleteIPAddressStatement.setLong(2, nameIndex);
	}

	public int deleteIPAddress(long ip, long nameIndex) throws SQLException
	{
		fillDeleteIPAddressStatement(ip, nameIndex);
		return executeUpdate(deleteIPAddressStatement);
	}

	public void addBatchDeleteIPAddress(long ip, long nameIndex) throws SQLException
	{
		fillDeleteIPAddressStatement(ip, nameIndex);
		addBatch(deleteIPAddressStatement);
	}

	public int[] executeDeleteIPAddressBatch() throws SQLException
	{
		return executeBatch(deleteIPAddressStatement);
	}

	public int[] executeDeleteIPAddressIfExpiredBatch() throws SQLException
	{
		return executeBatch(deleteIPAddressIfExpiredStatement);
	}

	public int[] executeDeleteIPV6AddressIfExpiredBatch() throws SQLException
	{
		return executeBatch(deleteIPV6AddressIfExpiredStatement);
	}

	/**
	 * Prefix is the third parameter here, between the address words and the name index.
	 */
	private final void fillDeleteIPV6AddressStatement(long ip, long ip2, short prefix, long nameIndex) throws SQLException
	{
		deleteIPV6AddressStatement.setLong(1, ip);
		deleteIPV6AddressStatement.setLong(2, ip2);
		deleteIPV6AddressStatement.setObject(3, Short.valueOf(prefix));
		deleteIPV6AddressStatement.setLong(4, nameIndex);
	}

	public int deleteIPV6Address(long ip, long ip2, short prefix, long nameIndex) throws SQLException
	{
		fillDeleteIPV6AddressStatement(ip, ip2, prefix, nameIndex);
		return executeUpdate(deleteIPV6AddressStatement);
	}

	public void addBatchDeleteIPV6Address(long ip, long ip2, short prefix, long nameIndex) throws SQLException
	{
		fillDeleteIPV6AddressStatement(ip, ip2, prefix, nameIndex);
		addBatch(deleteIPV6AddressStatement);
	}

	public int[] executeDeleteIPV6AddressBatch() throws SQLException
	{
		return executeBatch(deleteIPV6AddressStatement);
	}

	public ResultSet getAllIPAddressesForDelete(long nameIndex) throws SQLException
	{
		// executeIndexQuery binds nameIndex to the statement before running it.
		return executeIndexQuery(getAllIPAddressesForDeleteStatement, nameIndex);
	}

	public ResultSet getAllIPV6AddressesForDelete(long nameIndex) throws SQLException
	{
		return executeIndexQuery(getAllIPV6AddressesForDeleteStatement, nameIndex);
	}

	public ResultSet getNameAndDomainByTunneledIPAddress(long ip, long vpnIndex) throws SQLException
	{
		getNameAndDomainByTunneledIPAddressStatement.setLong(1, ip);
		getNameAndDomainByTunneledIPAddressStatement.setLong(2, vpnIndex);
		return executeQuery(getNameAndDomainByTunneledIPAddressStatement);
	}

	public ResultSet getNameAndDomainByIPAddress(long ip) throws SQLException
	{
		getNameAndDomainByIPAddressStatement.setLong(1, ip);
		return executeQuery(getNameAndDomainByIPAddressStatement);
	}

	public ResultSet getNameAndDomainByIPV6Address(long ip, long ip2, short prefix) throws SQLException
	{
		getNameAndDomainByIPV6AddressStatement.setLong(1, ip);
		getNameAndDomainByIPV6AddressStatement.setLong(2, ip2);
		getNameAndDomainByIPV6AddressStatement.setObject(3, Short.valueOf(prefix));
		return executeQuery(getNameAndDomainByIPV6AddressStatement);
	}

	private final void fillUpdateIPAddressLeaseStatement(long ip, long lease) throws SQLException
	{
		// A lease of zero or below is stored as SQL NULL rather than a timestamp at the epoch or
		// earlier; only a positive lease is written as a time.
		if(lease > 0)
			updateIPAddressLeaseStatement.setTimestamp(1, new Timestamp(lease));
		else
			updateIPAddressLeaseStatement.setNull(1, Types.TIMESTAMP);
		updateIPAddressLeaseStatement.setLong(2, ip);
	}

	public int updateIPAddressLease(long ip, long lease) throws SQLException
	{
		fillUpdateIPAddressLeaseStatement(ip, lease);
		return executeUpdate(updateIPAddressLeaseStatement);
	}

	public void addBatchUpdateIPAddressLease(long ip, long lease) throws SQLException
	{
		fillUpdateIPAddressLeaseStatement(ip, lease);
		addBatch(updateIPAddressLeaseStatement);
	}

	public int[] executeUpdateIPAddressLeaseBatch() throws SQLException
	{
		return executeBatch(updateIPAddressLeaseStatement);
	}

	private final void fillUpdateIPV6AddressLeaseStatement(long ip, long ip2, short prefix, long lease) throws SQLException
	{
		// Same rule as the IPv4 lease: lease <= 0 writes NULL, otherwise the millisecond value
		// becomes the timestamp. The lease is parameter 1 here, before the address and prefix,
		// unlike the delete statements.
		if(lease > 0)
			updateIPV6AddressLeaseStatement.setTimestamp(1, new Timestamp(lease));
		else
			updateIPV6AddressLeaseStatement.setNull(1, Types.TIMESTAMP);
		updateIPV6AddressLeaseStatement.setLong(2, ip);
		updateIPV6AddressLeaseStatement.setLong(3, ip2);
		updateIPV6AddressLeaseStatement.setObject(4, Short.valueOf(prefix));
	}

	public int updateIPV6AddressLease(long ip,long ip2, short prefix, long lease) throws SQLException
	{
		fillUpdateIPV6AddressLeaseStatement(ip,ip2, prefix, lease);
		return executeUpdate(updateIPV6AddressLeaseStatement);
	}

	public void addBatchUpdateIPV6AddressLease(long ip,long ip2, short prefix, long lease) throws SQLException
	{
		fillUpdateIPV6AddressLeaseStatement(ip, ip2, prefix, lease);
		addBatch(updateIPV6AddressLeaseStatement);
	}

	public int[] executeUpdateIPV6AddressLeaseBatch() throws SQLException
	{
		return executeBatch(updateIPV6AddressLeaseStatement);
	}

    public ResultSet getBgpLabelsByName(long name_index) throws SQLException
    {
		getBgpLabelsByNameStatement.setLong(1, name_index);
		return executeQuery(getBgpLabelsByNameStatement);
	}

    public ResultSet getBgpLabelByRowId(byte[] rowid) throws SQLException
    {
    	getBgpLabelByRowIdStatement.setBytes(1, rowid);
    	return executeQuery(getBgpLabelByRowIdStatement);
    }

    /**
     * The range bounds are bound low then high, followed by the RD.
     */
    public ResultSet getBgpLabelByBgpRangeAndRd(long lowBgpIp,long highBgpIp, long RD) throws SQLException
    {
    	getBgpLabelByBgpRangeAndRdStatement.setLong(1,lowBgpIp);
    	getBgpLabelByBgpRangeAndRdStatement.setLong(2, highBgpIp); 
    	getBgpLabelByBgpRangeAndRdStatement.setLong(3, RD);
    	return executeQuery(getBgpLabelByBgpRangeAndRdStatement);
    }

	public ResultSet getVpnByPEAndLabel(long peIp, int label) throws SQLException
	{
		getVpnByPEAndLabelStatement.setLong(1, peIp);
		getVpnByPEAndLabelStatement.setInt(2, label);
		return executeQuery(getVpnByPEAndLabelStatement);
	}

	/**
	 * Binds the PE address and VPN id before the low and high range bounds.
	 */
	public ResultSet getVpnByBgpRange(long peIp,long vpnId, long logBgpIp,long highBgpIp) throws SQLException
	{
		getVpnByBgpRangeStatement.setLong(1, peIp);
		getVpnByBgpRangeStatement.setLong(2, vpnId);
		getVpnByBgpRangeStatement.setLong(3, logBgpIp);
		getVpnByBgpRangeStatement.setLong(4, highBgpIp);
		return executeQuery(getVpnByBgpRangeStatement);
	}

	private void fillInsertBgpLabelStatement(BgpLabel bgpLabel, long nameIndex) throws SQLException
	{
		insertBgpLabelStatement.setLong(1, bgpLabel.getPEIp());
		insertBgpLabelStatement.setLong(2, bgpLabel.getVpnId());
		// A label with no MPLS label value is stored with a NULL label and zeros for the range
		// bounds and RD; getBgpIpRange() and getRD() are read only when the label is present.
		if (bgpLabel.getLabel() != null)
		{
			insertBgpLabelStatement.setInt(3, bgpLabel.getLabel());
			insertBgpLabelStatement.setLong(4, bgpLabel.getBgpIpRange().getMinIpAddr());
			insertBgpLabelStatement.setLong(5, bgpLabel.getBgpIpRange().getMaxIpAddr());
			insertBgpLabelStatement.setLong(6, bgpLabel.getRD());
		}
		else
		{
			// Parameters 4 to 6 are still bound to 0L so every placeholder has a value before
			// execution or addBatch.
			insertBgpLabelStatement.setNull(3, Types.INTEGER);
			insertBgpLabelStatement.setLong(4, 0L);
			insertBgpLabelStatement.setLong(5, 0L);
			insertBgpLabelStatement.setLong(6, 0L);
		}
		insertBgpLabelStatement.setLong(7, nameIndex);
	}

	public int insertBgpLabel(BgpLabel bgpLabel, long nameIndex) throws SQLException
	{
		fillInsertBgpLabelStatement(bgpLabel,nameIndex);
		return executeUpdate(insertBgpLabelStatement);
	}

	/**
	 * nameIndex is an int here, widened to long for the shared fill method; insertBgpLabel takes a
	 * long.
	 */
	public void addBatchInsertBgpLabel(BgpLabel bgpLabel, int nameIndex) throws SQLException
	{
		fillInsertBgpLabelStatement(bgpLabel,	nameIndex);
		addBatch(insertBgpLabelStatement);
	}

	public int[] executeInsertBgpLabelBatch() throws SQLException
	{
		return executeBatch(insertBgpLabelStatement);
	}

	public int deleteBgpLabelByRow(byte[] rowid) throws SQLException
	{
		deleteByRowStatement.setBytes(1, rowid);
		return executeUpdate(deleteByRowStatement);
	}

	public void addBatchDeleteBgpLabelByRow(byte[] rowid) throws SQLException
	{
		deleteByRowStatement.setBytes(1, rowid);
		addBatch(deleteByRowStatement);
	}

	public int[] executeDeleteBgpLabelByRowBatch() throws SQLException
	{
		return executeBatch(deleteByRowStatement);
	}

	public int deleteBgpLabelsByName(long nameIndex) throws SQLException
	{
		deleteByNameStatement.setLong(1, nameIndex);
		return executeUpdate(deleteByNameStatement);
	}

	/**
	 * Only the PE address and VPN id of the label are used for the lookup; label, range and RD are
	 * ignored.
	 */
	public ResultSet getNameAndDomainByBgpLabel(BgpLabel bgpLabel) throws SQLException
	{
		getNameAndDomainByBgpLabelStatement.setLong(1, bgpLabel.getPEIp());
		getNameAndDomainByBgpLabelStatement.setLong(2, bgpLabel.getVpnId());
		return executeQuery(getNameAndDomainByBgpLabelStatement);
	}

	public ResultSet getVpnNameAndDomainByIndex(long nameIndex) throws SQLException
	{
		getVpnNameAndDomainByIndex.setLong(1, nameIndex);
		return executeQuery(getVpnNameAndDomainByIndex);
	}

	/**
	 * Each call rebinds parameter 1, so only the latest tunnelID is used when the statement is run
	 * directly.
	 */
	public int deleteCollidingTunnelIDs(int tunnelID) throws SQLException
	{
		deleteCollidingTunnelIDsStatement.setInt(1, tunnelID);
		return executeUpdate(deleteCollidingTunnelIDsStatement);
	}

	public void addBatchDeleteCollidingTunnelIDs(int tunnelID) throws SQLException
	{
		deleteCollidingTunnelIDsStatement.setInt(1, tunnelID);
		addBatch(deleteCollidingTunnelIDsStatement);
	}

	public int[] executeDeleteCollidingTunnelIDsBatch() throws SQLException
	{
		return executeBatch(deleteCollidingTunnelIDsStatement);
	}

	public ResultSet getAllTunnelIDs(long index) throws SQLException
	{
		return executeIndexQuery(getAllTunnelIDsStatement,index);
	}

	/**
	 * Tunnel id first, then the owning index; shared by single insert and batch.
	 */
	private void fillInsertTunnelIDStatement(int tunnelID, long index) throws SQLException
	{
		insertTunnelIDStatement.setInt(1, tunnelID);
		insertTunnelIDStatement.setLong(2, index);
	}

	public int insertTunnelID(int tunnelID, long index) throws SQLException
	{
		fillInsertTunnelIDStatement(tunnelID, index);
		return executeUpdate(insertTunnelIDStatement);
	}

	public void addBatchInsertTunnelID(int tunnelID, long index) throws SQLException
	{
		fillInsertTunnelIDStatement(tunnelID, index);
		addBatch(insertTunnelIDStatement);
	}
}
