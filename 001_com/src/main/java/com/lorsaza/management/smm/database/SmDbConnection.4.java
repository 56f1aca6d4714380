package com.lorsaza.management.smm.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class SmDbConnection implements DbConnectionInterface {
	
	

	
	private PreparedStatement updateSENameStatement;
	private PreparedStatement insertSEStatement;
	private PreparedStatement updateLastRequestedSeTimestampStatement;
	private PreparedStatement deleteSEListStatement;
	private PreparedStatement deleteSEStatement;
	private PreparedStatement conditionalDeleteSEStatement;
	private PreparedStatement deleteSubscribersBySEIndexStatement;

	
	//ARecord 
	private PreparedStatement getAllIPAddressesStatement;
	private PreparedStatement deleteCollidingIPAddressesStatement;
	private PreparedStatement insertIPAddressStatement;

	private PreparedStatement deleteIPAddressByRowStatement;
	
	//IPV6

	private PreparedStatement getAllIPV6AddressesStatement;
	private PreparedStatement getAllValidIPV6AddressesStatement;

	private PreparedStatement deleteAllIPV6AddressesStatement;
	private PreparedStatement deleteCollidingIPV6AddressesStatement;
	
	//Insert a IPv6 address
	private PreparedStatement insertIPV6AddressStatement;
	
	
	//IP Ranges
	
	private PreparedStatement getAllIPRangesStatement;
	
	private PreparedStatement insertIPRangeStatement;
	
	private PreparedStatement updateIPRangeLeaseStatement;


	private PreparedStatement getIPRangeFirstCongestionStatement; 
	
	private PreparedStatement getIPRangeCongestionsMaxStatement;
	private PreparedStatement getIPRangeCongestionsMinStatement;
	
	
	private PreparedStatement getIPRangeAllCongestionsStatement;
	
	private PreparedStatement deleteIPRangeCongestionsStatement;
	
	private PreparedStatement deleteIPRangeByRowIDStatement;
	
	private PreparedStatement deleteAllIPRangesStatement;
	
	private PreparedStatement pullByIPFromRangesStatement;
	
	
	private PreparedStatement deleteIPRangeStatement;
	
	private PreparedStatement deleteIPRangeIfExpiredStatement;
	
	private PreparedStatement getAllIPRangesForDeleteStatement;
	
	private PreparedStatement getNameAndDomainByIPRangeStatement;
	
	private PreparedStatement deleteTunneledIPAddressByRowStatement;

	private PreparedStatement getNameAndDomainByTunneledIPRangeStatement;
	private PreparedStatement getNameAndDomainByTunneledIPRangeOfCommunityStatement;
	
	private PreparedStatement deleteAllTunneledIPRangesStatement;
	
	private PreparedStatement getNumberOfTunneledIpRangesStatement;
	
	/**
	 * This is static, so it is shared by every instance and used as the span unit in the
	 * congestion window arithmetic. A change here affects all connections.
	 */
	static long maxRangeSize=1;

	/**
	 * Each fill method writes into a statement field shared by the single and batch paths. Two
	 * interleaved callers on one instance would overwrite each other's parameters.
	 */
	private void fillUpdateLastRequestedSEStatement(short seIndex, long nameIndex, long timestamp) throws SQLException {
		updateLastRequestedSeTimestampStatement.setTimestamp(1, new Timestamp(timestamp));
		updateLastRequestedSeTimestampStatement.setLong(2, nameIndex);
		updateLastRequestedSeTimestampStatement.setShort(3, seIndex);
	}
	public int updateLastRequestedSE(short seIndex, long nameIndex,
			long timestamp) throws SQLException {
		fillUpdateLastRequestedSEStatement(seIndex, nameIndex, timestamp);
		return executeUpdate(updateLastRequestedSeTimestampStatement);
	}
	/**
	 * This is shared by insertSE and addBatchInsertSE, so both bind the same parameter order: name
	 * index, SE index, then timestamp.
	 */
	private void fillInsertSEStatement(short seIndex,long nameIndex, Timestamp timestamp) throws SQLException {
		insertSEStatement.setLong(1, nameIndex);
		insertSEStatement.setShort(2, seIndex);
		insertSEStatement.setTimestamp(3, timestamp);
	}
	public int insertSE(short seIndex, long nameIndex, long timestamp)
			throws SQLException {
		fillInsertSEStatement(seIndex, nameIndex, new Timestamp(timestamp));
		return executeUpdate(insertSEStatement);
	}
	/**
	 * This only queues the insert. Nothing reaches the database until executeInsertSEBatch runs.
	 */
	public void addBatchInsertSE(short seIndex,long nameIndex,long timestamp) throws SQLException {
		fillInsertSEStatement(seIndex, nameIndex, new Timestamp(timestamp));
		addBatch(insertSEStatement);
	}
	/**
	 * This runs every insert queued on insertSEStatement since the last batch execution. It
	 * returns one update count per queued row.
	 */
	public int[] executeInsertSEBatch() throws SQLException {
		return executeBatch(insertSEStatement);
	}
	public int deleteAllSEs(long nameIndex) throws SQLException {
		deleteSEListStatement.setLong(1, nameIndex);
		return executeUpdate(deleteSEListStatement);
	}
	public int deleteSE(short seIndex, long nameIndex) throws SQLException {
		deleteSEStatement.setLong(1, nameIndex);
		deleteSEStatement.setShort(2, seIndex);
		return executeUpdate(deleteSEStatement);
	}
	public int conditionalDeleteSE(short seIndex, long nameIndex, long timestamp) throws SQLException {
		conditionalDeleteSEStatement.setLong(1, nameIndex);
		conditionalDeleteSEStatement.setShort(2, seIndex);
		// The timestamp is the third condition, so whether a row is removed depends on how it
		// compares with the stored time, not only on the keys.
		conditionalDeleteSEStatement.setTimestamp(3, new Timestamp(timestamp));
		return executeUpdate(conditionalDeleteSEStatement);
	}
	
	public int deleteSubscribersBySEIndex(short seIndex) throws SQLException {
		// seIndex is widened to int here, while the other SE statements bind it with setShort.
		deleteSubscribersBySEIndexStatement.setInt(1, seIndex);
		return executeUpdate(deleteSubscribersBySEIndexStatement);
	}
	
	public int updateSEName(String name, short index)
			throws SQLException {
		
		updateSENameStatement.setString(1, name);
		updateSENameStatement.setShort(2, index);
		return executeUpdate(updateSENameStatement);
	}
	/**
	 * The caller owns the returned result set and must close it. The statement stays open for
	 * reuse.
	 */
	public ResultSet getAllIPRanges(long index) throws SQLException {
		return executeIndexQuery(getAllIPRangesStatement,index);
	}
	/**
	 * The parameter order is low bound, high bound, lease, then owner index, and both the single
	 * and batch paths rely on it.
	 */
	private final void fillInsertIPRangeStatement(long lowIP, long highIP, long lease, long index) throws SQLException {
		insertIPRangeStatement.setLong(1, lowIP);
		insertIPRangeStatement.setLong(2, highIP);
		// A lease of zero or less is stored as SQL NULL rather than as a timestamp. For example, a
		// lease of 0 never becomes a 1970 timestamp.
		if (lease>0)
			insertIPRangeStatement.setTimestamp(3,new Timestamp(lease));
		else
			insertIPRangeStatement.setNull(3, Types.TIMESTAMP);
		insertIPRangeStatement.setLong(4, index);
	}
	public int insertIPRange(long lowIP, long highIP, long lease, long index) throws SQLException {
		fillInsertIPRangeStatement(lowIP, highIP, lease, index);
		return executeUpdate(insertIPRangeStatement);
	}
	public void addBatchInsertIPRange(long lowIP, long highIP, long lease, long index) throws SQLException {
		fillInsertIPRangeStatement(lowIP, highIP, lease, index);
		addBatch(insertIPRangeStatement);
	}
	public int[] executeInsertIPRangeBatch() throws SQLException {
		return executeBatch(insertIPRangeStatement);
	}
	
	private void fillDeleteCollidingIPRangesStatement(long lowIP, long highIP) throws SQLException {
		// highIP is bound to parameter 1 and lowIP to parameter 2, the reverse of the argument
		// order. Keep this order in step with the statement's placeholders.
		deleteIPRangeCongestionsStatement.setLong(1, highIP);
		deleteIPRangeCongestionsStatement.setLong(2, lowIP);
	}
	
	public int deleteCollidingIPRanges(long lowIP, long highIP) throws SQLException {
		fillDeleteCollidingIPRangesStatement(lowIP, highIP);
		return executeUpdate(deleteIPRangeCongestionsStatement);
	}
	
	public void addBatchDeleteCollidingIPRanges(long lowIP, long highIP) throws SQLException {
		fillDeleteCollidingIPRangesStatement(lowIP, highIP);
		addBatch(deleteIPRangeCongestionsStatement);
	}
	
	public int[] executeDeleteCollidingIPRangesBatch() throws SQLException {
		return executeBatch(deleteIPRangeCongestionsStatement);
	}
	
	/**
	 * The row is identified by its raw row identifier bytes, passed through unchanged.
	 */
	public int deleteIPRangesByRow(byte[] row) throws SQLException {
		deleteIPRangeByRowIDStatement.setBytes(1, row);
		return executeUpdate(deleteIPRangeByRowIDStatement);
	}
	
	/**
	 * This reuses the single-delete statement, so a batch must be executed before a direct
	 * deleteIPRangesByRow call rebinds parameter 1.
	 */
	public void addBatchDeleteIPRangesByRow(byte[] row) throws SQLException {
		deleteIPRangeByRowIDStatement.setBytes(1, row);
		addBatch(deleteIPRangeByRowIDStatement);
	}
	
	public int[] executeDeleteIPRangesByRowBatch() throws SQLException {
		return executeBatch(deleteIPRangeByRowIDStatement);
	}
	
	// Returns the ranges colliding with [lowIP, highIP]; if the first check finds none,
	// its exhausted result set is returned instead.
	public ResultSet getIPRangeCongestions(long lowIP, long highIP) throws SQLException {
		
		getIPRangeCongestionsMaxStatement.setLong(1, lowIP);
		// Each query result replaces the last one in rs, and the earlier result sets are not
		// closed here.
		ResultSet rs = executeQuery(getIPRangeCongestionsMaxStatement);
		// If no row comes back, max stays at lowIP, so the first-collision query below still gets
		// a usable lower bound.
		long max =lowIP;
		if (rs.next())
			max = rs.getLong(1);
		getIPRangeCongestionsMinStatement.setLong(1, lowIP);
		rs = executeQuery(getIPRangeCongestionsMinStatement);
		// min falls back to lowIP in the same way when the min query returns no row.
		long min =lowIP;
		if (rs.next())
			min = rs.getLong(1);
		
		// Parameters 1 and 3 take the bounds found above, and both pair with highIP as the upper
		// end.
		getIPRangeFirstCongestionStatement.setLong(1, max);
		getIPRangeFirstCongestionStatement.setLong(2, highIP);
		
		getIPRangeFirstCongestionStatement.setLong(3, min);
		getIPRangeFirstCongestionStatement.setLong(4, highIP);
		
		rs = executeQuery(getIPRangeFirstCongestionStatement);
		// The single-row probe only decides whether the wider all-collisions query runs. The row
		// it found is not returned by itself.
		if (rs.next()) {
			getIPRangeAllCongestionsStatement.setLong(1, highIP);
			// The search window is widened by twice maxRangeSize on each side. With maxRangeSize =
			// 1, highIP = 100 and lowIP = 10, parameters 2 and 4 are 98 and 12.
			getIPRangeAllCongestionsStatement.setLong(2, highIP-(maxRangeSize<<1));
			getIPRangeAllCongestionsStatement.setLong(3, lowIP);
			getIPRangeAllCongestionsStatement.setLong(4, lowIP+(maxRangeSize<<1));
			return executeQuery(getIPRangeAllCongestionsStatement);
		}
		return rs;
	}
	
	public int deleteTunneledIPAddressByRow(byte[] row) throws SQLException {
		deleteTunneledIPAddressByRowStatement.setBytes(1, row);
		return executeUpdate(deleteTunneledIPAddressByRowStatement);
	}
	
	/**
	 * This shares the statement with deleteTunneledIPAddressByRow, so any pending batch should be
	 * executed first.
	 */
	public void addBatchDeleteTunneledIPAddressByRow(byte[] row) throws SQLException {
		deleteTunneledIPAddressByRowStatement.setBytes(1, row);
		addBatch(deleteTunneledIPAddressByRowStatement);
	}
	
	public int[] executeDeleteTunneledIPAddressByRowBatch() throws SQLException {
		return executeBatch(deleteTunneledIPAddressByRowStatement);
	}
	
	
	public int deleteAllIPRanges(long nameIndex) throws SQLException {
		deleteAllIPRangesStatement.setLong(1, nameIndex);
		return executeUpdate(deleteAllIPRangesStatement);
	}
	
	
	public int deleteAllTunneledIPRanges(long nameIndex) throws SQLException {
		deleteAllTunneledIPRangesStatement.setLong(1, nameIndex);
		return executeUpdate(deleteAllTunneledIPRangesStatement);
	}
	
	/**
	 * The caller owns the returned result set and must close it.
	 */
	public ResultSet getNumberOfTunneledIpRanges() throws SQLException {
		return executeQuery(getNumberOfTunneledIpRangesStatement);
	}

	
	public ResultSet pullFromRanges(long ip) throws SQLException {
		getIPRangeCongestionsMaxStatement.setLong(1, ip);
		// max defaults to ip when the query returns no row, so the pull query then gets ip as both
		// bounds.
		long max =ip;
		ResultSet rs=null;
		try {
			rs = executeQuery(getIPRangeCongestionsMaxStatement);
			if (rs.next())
				max = rs.getLong(1);
		} finally {
			rs.close();
		}
		pullByIPFromRangesStatement.setLong(1, max);
		pullByIPFromRangesStatement.setLong(2, ip);
		return executeQuery(pullByIPFromRangesStatement);
	}

	/**
	 * The lease threshold is bound as a timestamp even when it is zero or negative. Unlike insert,
	 * there is no NULL substitution here.
	 */
	private final void fillDeleteIpRangeIfExpiredStatement(long lowIP,
			long highIP, long nameIndex, long leaseThreshold) throws SQLException {
		
		deleteIPRangeIfExpiredStatement.setLong(1, lowIP);
		deleteIPRangeIfExpiredStatement.setLong(2, highIP);
		deleteIPRangeIfExpiredStatement.setLong(3, nameIndex);
		deleteIPRangeIfExpiredStatement.setTimestamp(4, new Timestamp(leaseThreshold));
	}

	public int deleteIPRangeIfExpired(long lowIP, long highIP,
			long nameIndex, long leaseThreshold) throws SQLException {
		
		fillDeleteIpRangeIfExpiredStatement(lowIP, highIP, nameIndex, leaseThreshold);
		
		return executeUpdate(deleteIPRangeIfExpiredStatement);
	}

	public void addBatchDeleteIPRangeIfExpired(long lowIP, long highIP,
			long nameIndex, long leaseThreshold) throws SQLException {
		
		fillDeleteIpRangeIfExpiredStatement(lowIP, highIP, nameIndex, leaseThreshold);
		
		addBatch(deleteIPRangeIfExpiredStatement);
	}

	/**
	 * The name index is the third key, so a matching range under another name is left in place.
	 */
	private final void fillDeleteIpRangeStatement(long lowIP, long highIP, long nameIndex) throws SQLException {
		deleteIPRangeStatement.setLong(1, lowIP);
		deleteIPRangeStatement.setLong(2, highIP);
		deleteIPRangeStatement.setLong(3, nameIndex);
	}

	public int deleteIPRange(long lowIP, long highIP, long nameIndex) throws SQLException {
		fillDeleteIpRangeStatement(lowIP, highIP, nameIndex);
		return executeUpdate(deleteIPRangeStatement);
	}

	public void addBatchDeleteIPRange(long lowIP, long highIP, long nameIndex) throws SQLException {
		fillDeleteIpRangeStatement(lowIP, highIP, nameIndex);
		addBatch(deleteIPRangeStatement);
	}

	public int[] executeDeleteIPRangeBatch() throws SQLException {
		return executeBatch(deleteIPRangeStatement);
	}

	public ResultSet getAllIPRangesForDelete(long nameIndex) throws SQLException {
		return executeIndexQuery(getAllIPRangesForDeleteStatement,nameIndex);
	}

	/**
	 * vpnIndex is the third parameter and scopes the lookup to one tunnel.
	 */
	public ResultSet getNameAndDomainByTunneledIPRange(long lowIP, long highIP, long vpnIndex) throws SQLException {
		getNameAndDomainByTunneledIPRangeStatement.setLong(1, lowIP);
		getNameAndDomainByTunneledIPRangeStatement.setLong(2, highIP);
		getNameAndDomainByTunneledIPRangeStatement.setLong(3, vpnIndex);
		
		return executeQuery(getNameAndDomainByTunneledIPRangeStatement);
	}

	public ResultSet getNameAndDomainByTunneledIPRangeOfCommunity(long lowIP,
			long highIP, long vpnIndex) throws SQLException {
		getNameAndDomainByTunneledIPRangeOfCommunityStatement.setLong(1, lowIP);
		getNameAndDomainByTunneledIPRangeOfCommunityStatement.setLong(2, highIP);
		getNameAndDomainByTunneledIPRangeOfCommunityStatement.setLong(3, vpnIndex);
		
		return executeQuery(getNameAndDomainByTunneledIPRangeOfCommunityStatement);

	}

	public ResultSet getNameAndDomainByIPRange(long lowIP, long highIP) throws SQLException {
		getNameAndDomainByIPRangeStatement.setLong(1, lowIP);
		getNameAndDomainByIPRangeStatement.setLong(2, highIP);
		return executeQuery(getNameAndDomainByIPRangeStatement);
	}

	private final void fillUpdateIPRangeLeaseStatement(long lowIP,
			long highIP, long lease) throws SQLException {
		// The lease comes first here (parameter 1), ahead of the range bounds. A lease of zero or
		// less writes NULL, as on insert.
		if (lease>0)
			updateIPRangeLeaseStatement.setTimestamp(1,new Timestamp(lease));
		else
			updateIPRangeLeaseStatement.setNull(1, Types.TIMESTAMP);
		updateIPRangeLeaseStatement.setLong(2,lowIP);
		updateIPRangeLeaseStatement.setLong(3,highIP);
	}

	public int updateIPRangeLease(long lowIP, long highIP, long lease) throws SQLException {
		
		fillUpdateIPRangeLeaseStatement(lowIP, highIP, lease);
		return executeUpdate(updateIPRangeLeaseStatement);
	}
	
	public void addBatchUpdateIPRangeLease(long lowIP, long highIP, long lease) throws SQLException {
		
		fillUpdateIPRangeLeaseStatement(lowIP, highIP, lease);
		addBatch(updateIPRangeLeaseStatement);
		
	}
	
	public int[] executeUpdateIPRangeLeaseBatch() throws SQLException {
		return executeBatch(updateIPRangeLeaseStatement);
	}

	public ResultSet getAllIPAddresses(long index) throws SQLException {
		return executeIndexQuery(getAllIPAddressesStatement,index);
	}
	public ResultSet getAllIPV6Addresses(long index) throws SQLException {
		return executeIndexQuery(getAllIPV6AddressesStatement,index);
	}
	/**
	 * The grace period is handed to executeIndexQueryWithLease together with the index, and both
	 * are ints here, unlike the long indexes elsewhere.
	 */
	public ResultSet getAllValidIPV6Addresses(int index, int gracePeriod) throws SQLException {
		return executeIndexQueryWithLease(getAllValidIPV6AddressesStatement,index, gracePeriod);
	}
	private final void fillInsertIPAddressStatement(long ip, long lease, long index) throws SQLException {
		insertIPAddressStatement.setLong(1, ip);
		// A lease of zero or less becomes a NULL timestamp, matching the range insert.
		if (lease>0)
			insertIPAddressStatement.setTimestamp(2,new Timestamp(lease));
		else
			insertIPAddressStatement.setNull(2, Types.TIMESTAMP);
		insertIPAddressStatement.setLong(3, index);
	}
	
	public int insertIPAddress(long ip, long lease, long index) throws SQLException {
		fillInsertIPAddressStatement(ip, lease, index);
		return executeUpdate(insertIPAddressStatement);
	}
	public void addBatchInsertIPAddress(long ip, long lease, long index) throws SQLException {
		fillInsertIPAddressStatement(ip, lease, index);
		addBatch(insertIPAddressStatement);
	}
	
	/**
	 * ip and ip2 are the two 64-bit halves of the address, bound as parameters 1 and 2 in that
	 * order.
	 */
	private final void fillInsertIPV6AddressStatement( long ip, long ip2, short prefixLength, long lease, long index) throws SQLException {
		insertIPV6AddressStatement.setLong(1, ip);
		insertIPV6AddressStatement.setLong(2, ip2);
		// The short is boxed to a Short and passed through setObject, so the driver picks the SQL
		// type instead of setShort.
		insertIPV6AddressStatement.setObject(3, prefixLength);
		// A lease of zero or less becomes a NULL timestamp in parameter 4.
		if (lease>0)
			insertIPV6AddressStatement.setTimestamp(4,new Timestamp(lease));
		else
			insertIPV6AddressStatement.setNull(4, Types.TIMESTAMP);
		insertIPV6AddressStatement.setLong(5, index);
	}
	
	public int insertIPV6Address( long ip, long ip2, short prefixLength, long lease, long index) throws SQLException {
		fillInsertIPV6AddressStatement(ip, ip2, prefixLength, lease, index);
		return executeUpdate(insertIPV6AddressStatement);
	}
	public void addBatchInsertIPV6Address( long ip, long ip2, short prefixLength, long lease, long index) throws SQLException {
		fillInsertIPV6AddressStatement(ip, ip2, prefixLength, lease, index);
		addBatch(insertIPV6AddressStatement);
	}
	


	public int[] executeInsertIPV6AddressBatch() throws SQLException {
		return executeBatch(insertIPV6AddressStatement);
	}
	public int[] executeInsertIPAddressBatch() throws SQLException {
		return executeBatch(insertIPAddressStatement);
	}
	/**
	 * Only one parameter is bound, so a collision is decided by the address alone.
	 */
	private void fillDeleteCollidingIPAddressesStatement(long ip) throws SQLException {
		deleteCollidingIPAddressesStatement.setLong(1, ip);
	}
	public int deleteCollidingIPAddresses(long ip) throws SQLException {
		fillDeleteCollidingIPAddressesStatement(ip);
		return executeUpdate(deleteCollidingIPAddressesStatement);
	}
	
	public int deleteAllIPV6Addresses(long nameIndex) throws SQLException {
		deleteAllIPV6AddressesStatement.setLong(1, nameIndex);
		return executeUpdate(deleteAllIPV6AddressesStatement);
	}
	private void fillDeleteCollidingIPV6AddressesStatement(long ip,long ip2, short prefixLength) throws SQLException {
		deleteCollidingIPV6AddressesStatement.setLong(1, ip);
		deleteCollidingIPV6AddressesStatement.setLong(2, ip2);
		// The prefix length is bound with setObject, the same way as on IPv6 insert, so both
		// statements see the value in the same form.
		deleteCollidingIPV6AddressesStatement.setObject(3, prefixLength);
	}
	public int deleteCollidingIPV6Addresses(long ip,long ip2, short prefixLength) throws SQLException {
		fillDeleteCollidingIPV6AddressesStatement(ip, ip2, prefixLength);
		return executeUpdate(deleteCollidingIPV6AddressesStatement);
	}
	/**
	 * This queues a collision delete on the same statement used by deleteCollidingIPAddresses, and
	 * it is sent by executeDeleteCollidingIPAddressesBatch.
	 */
	public void addBatchDeleteCollidingIPAddresses(long ip) throws SQLException {
		fillDeleteCollidingIPAddressesStatement(ip);
		addBatch(deleteCollidingIPAddressesStatement);
	}
	public void addBatchDeleteCollidingIPV6Addresses(long ip, long ip2, short prefixLength) throws SQLException {
		fillDeleteCollidingIPV6AddressesStatement(ip, ip2, prefixLength);
		addBatch(deleteCollidingIPV6AddressesStatement);
	}
	

	public int[] executeDeleteCollidingIPV6AddressesBatch() throws SQLException {
		return executeBatch(deleteCollidingIPV6AddressesStatement);
	}

	public int[] executeDeleteCollidingIPAddressesBatch() throws SQLException {
		return executeBatch(deleteCollidingIPAddressesStatement);
	}
	
	public int deleteIPAddressesByRow(byte[] row) throws SQLException {
		deleteIPAddressByRowStatement.setBytes(1, row);
		return executeUpdate(deleteIPAddressByRowStatement);
	}
	
}
