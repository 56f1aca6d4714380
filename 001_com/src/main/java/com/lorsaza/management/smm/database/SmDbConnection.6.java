package com.lorsaza.management.smm.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * Database connection wrapping the tunnel ID, tunneled IP address and range, and community
 * statements: it fills their parameters, runs them directly or as batches, and reports
 * warnings and errors.
 */
public class SmDbConnection implements DbConnectionInterface
{
	/**
	 * All prepared statements below belong to this connection. They are shared and reused across
	 * calls, so one instance must not be used from several threads at once.
	 */
	private Connection con;
	private PreparedStatement insertTunnelIDStatement;
	private PreparedStatement deleteAllTunnelIDsStatement;
	private PreparedStatement pullByTunnelIDStatement;
	private PreparedStatement deleteTunnelIDStatement;
	private PreparedStatement getAllTunnelIDsForDeleteStatement;
	private PreparedStatement deleteTunnelIDByRowStatement;
	private PreparedStatement getNameAndDomainByTunnelIDStatement;
	private PreparedStatement getTunnelIDsCongestionsStatement;
	private PreparedStatement getAllTunneledIPAddressesStatement;
	private PreparedStatement getAllTunneledIPAddressesWithVpnNameStatement;
	private PreparedStatement getAllTunneledIPAddressesForDeleteStatement;
	private PreparedStatement deleteCollidingTunneledIPAddressesStatement;
	private PreparedStatement insertTunneledIPAddressStatement;
	private PreparedStatement deleteTunneledIPAddressStatement;
	private PreparedStatement getAllTunneledIPRangesStatement;
	private PreparedStatement getAllTunneledIPRangesWithVpnNamesStatement;
	private PreparedStatement getAllTunneledIPRangesForDeleteStatement;
	private PreparedStatement insertTunneledIPRangeStatement;
	private PreparedStatement deleteTunneledIPRangeCongestionsStatement;
	private PreparedStatement deleteTunneledIPRangeStatement;
	private PreparedStatement deleteTunneledIPRangeByRowIDStatement;
	private PreparedStatement getAllCommunitiesStatement;
	private PreparedStatement getAllCommunitiesWithVpnNameStatement;
	private PreparedStatement insertCommunityStatement;
	private PreparedStatement deleteCommunityStatement;
	private PreparedStatement deleteAllCommunitiesOfSubscriberStatement;
	private PreparedStatement getAllTunneledIPRangesOfCommunity;
	private PreparedStatement getNameAndDomainByCommunityStatement;
	private PreparedStatement getNumberOfCommuitiesStatement;
	private PreparedStatement deleteAllTunneledIPOfVpnStatement;
	private PreparedStatement deleteAllTunneledIPRangesOfVpnStatement;
	private PreparedStatement deleteAllCommunitiesOfVpnStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpAddressStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpAddressInDomainStatement;
	private PreparedStatement getNumOfNonFullRangeTunneledIpRangeInDomainStatement;
	/**
	 * This becomes true after the first successful commit and is never reset in this class.
	 */
	boolean committed = false;

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeInsertTunnelIDBatch()
	 */
		

	public int[] executeInsertTunnelIDBatch() throws SQLException
	{
		// This runs whatever rows are queued on the insert statement. It has no matching addBatch
		// method in this class.
		return executeBatch(insertTunnelIDStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteAllTunnelIDs(long)
	 */
	public int deleteAllTunnelIDs(final long nameIndex) throws SQLException
	{
		deleteAllTunnelIDsStatement.setLong(1,nameIndex);
		return executeUpdate(deleteAllTunnelIDsStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#pullFromTunnelIDs(int)
	 */
	public ResultSet pullFromTunnelIDs(final int tunnelID) throws SQLException
	{
		pullByTunnelIDStatement.setInt(1,tunnelID);
		return executeQuery(pullByTunnelIDStatement);
	}

	/**
	 * Parameter order is tunnel ID first, then name index. Both the single delete and the batched
	 * delete go through this method, so they bind identically.
	 */
	private final void fillDeleteTunnelIDStatement(final int tunnelID,
			final long nameIndex) throws SQLException
	{
		deleteTunnelIDStatement.setInt(1, tunnelID);
		deleteTunnelIDStatement.setLong(2, nameIndex);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteTunnelID(int, long)
	 */
	public int deleteTunnelID(final int tunnelID, final long nameIndex) throws SQLException
	{
		fillDeleteTunnelIDStatement(tunnelID, nameIndex);
		return executeUpdate(deleteTunnelIDStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteTunnelID(int, long)
	 */
	public void addBatchDeleteTunnelID(final int tunnelID, final long nameIndex) throws SQLException
	{
		// Parameters are filled and then queued. Calling executeDeleteTunnelIDBatch afterwards
		// sends every row queued since the last execution.
		fillDeleteTunnelIDStatement(tunnelID, nameIndex);
		addBatch(deleteTunnelIDStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteTunnelIDBatch()
	 */
	public int[] executeDeleteTunnelIDBatch() throws SQLException
	{
		return executeBatch(deleteTunnelIDStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunnelIDsForDelete(long)
	 */
	public ResultSet getAllTunnelIDsForDelete(final long nameIndex) throws SQLException
	{
		return executeIndexQuery(getAllTunnelIDsForDeleteStatement,nameIndex);
	}

	/**
	 * Row identifiers are bound as raw bytes, exactly as they were read from the matching
	 * ForDelete query.
	 */
	private final void fillDeleteTunnelIDByRowStatement(final byte[] rowid) throws SQLException {
		deleteTunnelIDByRowStatement.setBytes(1,rowid);
	}


	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteTunnelIDByRow(byte[])
	 */
	public int deleteTunnelIDByRow(final byte[] rowid) throws SQLException
	{
		fillDeleteTunnelIDByRowStatement(rowid);
		return executeUpdate(deleteTunnelIDByRowStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteTunnelIDByRow(byte[])
	 */
	public void addBatchDeleteTunnelIDByRow(final byte[] rowid) throws SQLException
	{
		fillDeleteTunnelIDByRowStatement(rowid);
		addBatch(deleteTunnelIDByRowStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteTunnelIDByRowBatch()
	 */
	public int[] executeDeleteTunnelIDByRowBatch() throws SQLException
	{
		return executeBatch(deleteTunnelIDByRowStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNameAndDomainByTunnelID(int)
	 */
	public ResultSet getNameAndDomainByTunnelID(final int tunnelID) throws SQLException {
		getNameAndDomainByTunnelIDStatement.setInt(1,tunnelID);
		return executeQuery(getNameAndDomainByTunnelIDStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getTunnelIDsCongestions(int)
	 */
	public ResultSet getTunnelIDsCongestions(final int tunnelID) throws SQLException {
		getTunnelIDsCongestionsStatement.setInt(1, tunnelID);
		return executeQuery(getTunnelIDsCongestionsStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIPAddresses(long)
	 */
	public ResultSet getAllTunneledIPAddresses(final long index) throws SQLException
	{
		return executeIndexQuery(getAllTunneledIPAddressesStatement,index);

	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIPAddressesWithVpnNames(long)
	 */
		
	public ResultSet getAllTunneledIPAddressesWithVpnNames(final long index) throws SQLException
	{

		return executeIndexQuery(getAllTunneledIPAddressesWithVpnNameStatement,index);
	}
	/**
	 * The binding order is ip, vpnIndex, nameIndex. Note that the delete statements below take
	 * nameIndex before vpnIndex.
	 */
	private final void fillInsertTunneledIPAddressStatement(final long ip, 
			final long vpnIndex, final long nameIndex) throws SQLException
	{
		insertTunneledIPAddressStatement.setLong(1,ip);
		insertTunneledIPAddressStatement.setLong(2, vpnIndex);
		insertTunneledIPAddressStatement.setLong(3, nameIndex);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#insertTunneledIPAddress(long, long, long)
	 */
		
	public int insertTunneledIPAddress(final long ip,final long vpnIndex,final long nameIndex) 
	throws SQLException {
		fillInsertTunneledIPAddressStatement(ip, vpnIndex, nameIndex);
		return executeUpdate(insertTunneledIPAddressStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchInsertTunneledIPAddress(long, long, long)
	 */
		
	public void addBatchInsertTunneledIPAddress(final long ip, final long vpnIndex,final long nameIndex)  
	throws SQLException {
		fillInsertTunneledIPAddressStatement(ip, vpnIndex, nameIndex);
		addBatch(insertTunneledIPAddressStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeInsertTunneledIPAddressBatch()
	 */
		
	public int[] executeInsertTunneledIPAddressBatch() throws SQLException {
		return executeBatch(insertTunneledIPAddressStatement);
	}
	/**
	 * A community of -1 is written as SQL NULL of type BIGINT rather than as the number -1. Any
	 * other value, including 0, is stored as given.
	 */
	private final void fillInsertTunneledIPRangeStatement(final long lowIP, 
			final long highIP, final long vpnIndex, final long index,
			final long community) throws SQLException {
		insertTunneledIPRangeStatement.setLong(1,lowIP);
		insertTunneledIPRangeStatement.setLong(2, highIP);
		insertTunneledIPRangeStatement.setLong(3, vpnIndex);
		// Parameter 4 receives whichever index the caller passes. The batch variant passes
		// nameIndex into this same position.
		insertTunneledIPRangeStatement.setLong(4, index);
		// -1 marks a range without a community
		if(community == -1){
			insertTunneledIPRangeStatement.setNull(5,Types.BIGINT);
		} else {
			insertTunneledIPRangeStatement.setLong(5, community);
		}
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#insertTunneledIPRange(long, long, long, long, long)
	 */
		
	public int insertTunneledIPRange(final long lowIP, final long highIP,
			final long vpnIndex, final long index,
			final long community) throws SQLException {
		fillInsertTunneledIPRangeStatement(lowIP, highIP, vpnIndex, index, community);
		return executeUpdate(insertTunneledIPRangeStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchInsertTunneledIPRange(long, long, long, long, long)
	 */
		
	public void addBatchInsertTunneledIPRange(final long lowIP, final long highIP,
			final long vpnIndex,final long nameIndex,final long community) throws SQLException {
		fillInsertTunneledIPRangeStatement(lowIP, highIP, vpnIndex, nameIndex, community);
		addBatch(insertTunneledIPRangeStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeInsertTunneledIPRangeBatch()
	 */
	public int[] executeInsertTunneledIPRangeBatch() throws SQLException {
		return executeBatch(insertTunneledIPRangeStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIPRanges(long)
	 */
	public ResultSet getAllTunneledIPRanges(final long index) throws SQLException
	{
		return executeIndexQuery(getAllTunneledIPRangesStatement,index);

	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIPRangesForDelete(long)
	 */
		
	public ResultSet getAllTunneledIPRangesForDelete(final long nameIndex)
	throws SQLException
	{
		return executeIndexQuery(getAllTunneledIPRangesForDeleteStatement,nameIndex);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIPAddressesForDelete(long)
	 */
		
	public ResultSet getAllTunneledIPAddressesForDelete(final long nameIndex) throws SQLException
	{
		return executeIndexQuery(getAllTunneledIPAddressesForDeleteStatement,nameIndex);
	}
	/**
	 * The binding order is lowIP, highIP, nameIndex, vpnIndex. Note that the name index comes
	 * before the VPN index here.
	 */
	private final void fillDeleteTunneledIpRangeStatement(final long lowIP,
			final long highIP, final long nameIndex, final long vpnIndex)
	throws SQLException {
		deleteTunneledIPRangeStatement.setLong(1, lowIP);
		deleteTunneledIPRangeStatement.setLong(2,highIP);
		deleteTunneledIPRangeStatement.setLong(3, nameIndex);
		deleteTunneledIPRangeStatement.setLong(4, vpnIndex);	
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIPRangesWithVpnNames(long)
	 */
	public ResultSet getAllTunneledIPRangesWithVpnNames(final long index) 
	throws SQLException
	{

		return executeIndexQuery(getAllTunneledIPRangesWithVpnNamesStatement,index);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteTunneledIPRange(long, long, long, long)
	 */
	public int deleteTunneledIPRange(final long lowIP, final long highIP, 
			final long nameIndex,final long vpnIndex) throws SQLException
	{
		fillDeleteTunneledIpRangeStatement(lowIP, highIP, nameIndex, vpnIndex);
		return executeUpdate(deleteTunneledIPRangeStatement);

	}
	
	/**
	 * The binding order is ip, nameIndex, vpnIndex, which is the reverse of the insert order for
	 * the last two values.
	 */
	private void fillDeleteTunneledIPAddressStatement(final long ip,
			final long nameIndex, final long vpnIndex) throws SQLException {
		deleteTunneledIPAddressStatement.setLong(1,ip);
		deleteTunneledIPAddressStatement.setLong(2, nameIndex);
		deleteTunneledIPAddressStatement.setLong(3,vpnIndex);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteTunneledIPAddress(long, long, long)
	 */
		
	public int deleteTunneledIPAddress(final long ip, 
			final long nameIndex, final long vpnIndex) throws SQLException
	{
		fillDeleteTunneledIPAddressStatement(ip, nameIndex, vpnIndex);
		return executeUpdate(deleteTunneledIPAddressStatement);

	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteTunneledIPRange(long, long, long, long)
	 */
		
	public void addBatchDeleteTunneledIPRange(final long lowIP,	final long highIP,
			final long nameIndex,final long vpnIndex) throws SQLException
	{
		// Queued rows stay on this shared statement until executeDeleteTunneledIPRangeBatch runs.
		fillDeleteTunneledIpRangeStatement(lowIP, highIP, nameIndex, vpnIndex);
		addBatch(deleteTunneledIPRangeStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteTunneledIPRangeBatch()
	 */
	public int[] executeDeleteTunneledIPRangeBatch() throws SQLException
	{
		return executeBatch(deleteTunneledIPRangeStatement);
	}
	
	
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteTunneledIPAddress(long, long, long)
	 */
		
	public void addBatchDeleteTunneledIPAddress(final long ip,
			final long nameIndex, final long vpnIndex) throws SQLException {
		fillDeleteTunneledIPAddressStatement(ip, nameIndex, vpnIndex);
		addBatch(deleteTunneledIPAddressStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteTunneledIPAddressBatch()
	 */
		
	public int[] executeDeleteTunneledIPAddressBatch() throws SQLException
	{
		return executeBatch(deleteTunneledIPAddressStatement);
	}
	/**
	 * These fill the statement used to delete colliding ranges. Only the range bounds and the VPN
	 * index are bound, with no name index, so matches are not limited to one subscriber.
	 */
	private void fillDeleteCollidingTunneledIPRangesStatement(final long lowIP, 
			final long highIP, final long vpnIndex) throws SQLException {
		deleteTunneledIPRangeCongestionsStatement.setLong(1, lowIP);
		deleteTunneledIPRangeCongestionsStatement.setLong(2, highIP);
		deleteTunneledIPRangeCongestionsStatement.setLong(3, vpnIndex);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteCollidingTunneledIPRanges(long, long, long)
	 */
	public int deleteCollidingTunneledIPRanges(final long lowIP, 
			final long highIP, final long vpnIndex)	throws SQLException {
		fillDeleteCollidingTunneledIPRangesStatement(lowIP, highIP, vpnIndex);
		return executeUpdate(deleteTunneledIPRangeCongestionsStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteCollidingTunneledIPRanges(long, long, long)
	 */
	public void addBatchDeleteCollidingTunneledIPRanges(final long lowIP, final long highIP,
			final long vpnIndex) throws SQLException {
		fillDeleteCollidingTunneledIPRangesStatement(lowIP, highIP, vpnIndex);
		addBatch(deleteTunneledIPRangeCongestionsStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteCollidingTunneledIPRangesBatch()
	 */
	public int[] executeDeleteCollidingTunneledIPRangesBatch() throws SQLException
	{
		return executeBatch(deleteTunneledIPRangeCongestionsStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteTunneledIPRangesByRow(byte[])
	 */
		
	public void addBatchDeleteTunneledIPRangesByRow(final byte[] row) throws SQLException
	{
		// Each queued row keeps its own bytes. Setting the parameter again for the next row does
		// not change rows already added to the batch.
		deleteTunneledIPRangeByRowIDStatement.setBytes(1,row) ;
		addBatch(deleteTunneledIPRangeByRowIDStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteTunneledIPRangesByRow(byte[])
	 */
		
	public int deleteTunneledIPRangesByRow(final byte[] row) throws SQLException
	{
		deleteTunneledIPRangeByRowIDStatement.setBytes(1, row);
		return executeUpdate(deleteTunneledIPRangeByRowIDStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteTunneledIPRangesByRowBatch()
	 */
		
	public int[] executeDeleteTunneledIPRangesByRowBatch() throws SQLException
	{
		return executeBatch(deleteTunneledIPRangeByRowIDStatement);
	}
	/**
	 * Colliding addresses are matched by IP and VPN index only, without a name index.
	 */
	private void fillDeleteCollidingTunneledIPAddressesStatement(
			final long ip, final long vpnIndex) throws SQLException {
		deleteCollidingTunneledIPAddressesStatement.setLong(1,ip);
		deleteCollidingTunneledIPAddressesStatement.setLong(2, vpnIndex);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteCollidingTunneledIPAddresses(long, long)
	 */
	public int deleteCollidingTunneledIPAddresses(final long ip, final long vpnIndex)
	throws SQLException {
		fillDeleteCollidingTunneledIPAddressesStatement(ip, vpnIndex);
		return executeUpdate(deleteCollidingTunneledIPAddressesStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteCollidingTunneledIPAddresses(long, long)
	 */
	public void addBatchDeleteCollidingTunneledIPAddresses(final long ip,final long vpnIndex) throws SQLException
	{
		fillDeleteCollidingTunneledIPAddressesStatement(ip, vpnIndex);
		addBatch(deleteCollidingTunneledIPAddressesStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteCollidingTunneledIPAddressesBatch()
	 */
	public int[] executeDeleteCollidingTunneledIPAddressesBatch() throws SQLException
	{
		return executeBatch(deleteCollidingTunneledIPAddressesStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllCommunities(int)
	 */
	public ResultSet getAllCommunities(final int index) throws SQLException {
		return executeIndexQuery(getAllCommunitiesStatement,index);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllCommunitiesWithVpnNames(long)
	 */
	public ResultSet getAllCommunitiesWithVpnNames(final long index) throws SQLException
	{
		
		return executeIndexQuery(getAllCommunitiesWithVpnNameStatement,index);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getAllTunneledIpRangesOfCommunity(long, long)
	 */
	
	public ResultSet getAllTunneledIpRangesOfCommunity(final long community,final long vpnIndex) throws SQLException {
		// The binding order is community, then VPN index.
		getAllTunneledIPRangesOfCommunity.setLong(1, community);
		getAllTunneledIPRangesOfCommunity.setLong(2, vpnIndex);
		return executeQuery(getAllTunneledIPRangesOfCommunity);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNameAndDomainByCommunity(long, long)
	 */
		
		
	public ResultSet getNameAndDomainByCommunity(final long community,final long vpnIndex) throws SQLException {
		getNameAndDomainByCommunityStatement.setLong(1,community);
		getNameAndDomainByCommunityStatement.setLong(2,vpnIndex);
		return executeQuery(getNameAndDomainByCommunityStatement);
	}
	/**
	 * The VPN index is taken as a boxed Long and unboxed by setLong.
	 */
	private final void fillInsertCommunityStatement(final long community,
			final Long vpnIndex, final long nameIndex) throws SQLException {
		insertCommunityStatement.setLong(1,community);
		insertCommunityStatement.setLong(2,vpnIndex);
		insertCommunityStatement.setLong(3, nameIndex);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#insertCommunity(long, long, long)
	 */
	public int insertCommunity(final long community, final long vpnIndex,final long nameIndex) 
	throws SQLException {
		fillInsertCommunityStatement(community, vpnIndex, nameIndex);
		return executeUpdate(insertCommunityStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchInsertCommunity(long, long, long)
	 */
	public void addBatchInsertCommunity(final long community, final long vpnIndex,final long nameIndex) 
	throws SQLException {
		fillInsertCommunityStatement(community, vpnIndex, nameIndex);
		addBatch(insertCommunityStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeInsertCommunityBatch()
	 */
	public int[] executeInsertCommunityBatch() throws SQLException {
		return executeBatch(insertCommunityStatement);
	}
	/**
	 * Both the single delete and the batched delete bind community first, then VPN index.
	 */
	private final void fillDeleteCommunityStatement(final long community,
			final long vpnIndex) throws SQLException {
		deleteCommunityStatement.setLong(1,community);
		deleteCommunityStatement.setLong(2,vpnIndex);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteCommunity(long, long)
	 */
	public int deleteCommunity(final long community, final long vpnIndex)
	throws SQLException {
		fillDeleteCommunityStatement(community, vpnIndex);
		return executeUpdate(deleteCommunityStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#addBatchDeleteCommunity(long, long)
	 */
	public void addBatchDeleteCommunity(final long community, final long vpnIndex) 
	throws SQLException {
		fillDeleteCommunityStatement(community, vpnIndex);
		addBatch(deleteCommunityStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#executeDeleteCommunityBatch()
	 */
	public int[] executeDeleteCommunityBatch() throws SQLException {
		return executeBatch(deleteCommunityStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteAllCommunitiesOfSubscriberStatement(long)
	 */
	public int deleteAllCommunitiesOfSubscriberStatement(final long nameIndex) 
	throws SQLException
	{
		deleteAllCommunitiesOfSubscriberStatement.setLong(1,nameIndex);
		return executeUpdate(deleteAllCommunitiesOfSubscriberStatement);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNumberOfCommuities()
	 */
	public ResultSet getNumberOfCommuities() throws SQLException
	{
		return executeQuery(getNumberOfCommuitiesStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteAllTunneledIPOfVpnStatement(long)
	 */
	public int deleteAllTunneledIPOfVpnStatement(final long vpnIndex)
	throws SQLException
	{
		deleteAllTunneledIPOfVpnStatement.setLong(1, vpnIndex);
		return executeUpdate(deleteAllTunneledIPOfVpnStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteAllTunneledIPRangesOfVpnStatement(long)
	 */
	public int deleteAllTunneledIPRangesOfVpnStatement(final long vpnIndex)
	throws SQLException
	{
		deleteAllTunneledIPRangesOfVpnStatement.setLong(1, vpnIndex);
		return executeUpdate(deleteAllTunneledIPRangesOfVpnStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#deleteAllCommunitiesOfVpnStatement(long)
	 */
	public int deleteAllCommunitiesOfVpnStatement(final long vpnIndex)
	throws SQLException
	{
		deleteAllCommunitiesOfVpnStatement.setLong(1, vpnIndex);
		return executeUpdate(deleteAllCommunitiesOfVpnStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNumOfNonFullRangeTunneledIpRange()
	 */
	public ResultSet getNumOfNonFullRangeTunneledIpRange() throws SQLException
	{
		return executeQuery(getNumOfNonFullRangeTunneledIpAddressStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNumOfNonFullRangeTunneledIpAddress()
	 */
	public ResultSet getNumOfNonFullRangeTunneledIpAddress() throws SQLException
	{
		return executeQuery(getNumOfNonFullRangeTunneledIpAddressStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNumOfNonFullRangeTunneledIpRangeInDomain(short)
	 */
	public ResultSet getNumOfNonFullRangeTunneledIpRangeInDomain(final short domainIndex)
	throws SQLException
	{
		// The short domain index is widened to an int for binding, so its value is unchanged.
		getNumOfNonFullRangeTunneledIpRangeInDomainStatement.setInt(1, domainIndex);
		return executeQuery(getNumOfNonFullRangeTunneledIpRangeInDomainStatement);
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#getNumOfNonFullRangeTunneledIpAddressInDomain(short)
	 */
	public ResultSet getNumOfNonFullRangeTunneledIpAddressInDomain(final short domainIndex)
	throws SQLException
	{
		getNumOfNonFullRangeTunneledIpAddressInDomainStatement.setInt(1, domainIndex);
		return executeQuery(getNumOfNonFullRangeTunneledIpAddressInDomainStatement);
	}

	/**
	 * addBatch only queues the current parameter values. Nothing reaches the database until
	 * executeBatch runs on the same statement object, so each addBatchX method must be paired with
	 * its matching executeXBatch.
	 */
	protected final static void addBatch(final PreparedStatement stmt) throws SQLException{
		stmt.addBatch();
		reportSQLWarning(stmt.getWarnings());
	}

	/**
	 * There is one logger for the whole class, used for failures during rollback.
	 */
	private static Logger logcat = Logger.getLogger(SmDbConnection.class);
	/**
	 * Execute an update on the given statement
	 * @param stmt the statement
	 * @return the update count
	 * @throws SQLException
	 */
	public int executeUpdateOnStmt(final PreparedStatement stmt) throws SQLException{
		return executeUpdate(stmt);
	}
	/**
	 * Execute an Update statement
	 * @param stmt the statement
	 * @return the update count
	 * @throws SQLException
	 */
	protected final static int executeUpdate(final PreparedStatement stmt) throws SQLException {
		// Warnings are checked after the update so that any notice from the driver is reported
		// even when the update succeeds.
		int updateCount = stmt.executeUpdate();
		reportSQLWarning(stmt.getWarnings());
		return updateCount;
	}
	/**
	 * Execute a batch statement
	 * @param stmt the prepared statement
	 * @return the update counts of the batch
	 * @throws SQLException
	 */
	protected final static int[] executeBatch(final PreparedStatement stmt) throws SQLException {
		// The returned array has one update count per queued row, in the order the rows were
		// added. Running it with nothing queued returns an empty array.
		int[] batchResult = stmt.executeBatch();
		reportSQLWarning(stmt.getWarnings());
		return batchResult;
	}
	/**
	 * Execute a query on the given statement
	 * @param stmt the statement
	 * @return the query results
	 * @throws SQLException
	 */
	public ResultSet executeQueryOnStmt(final PreparedStatement stmt) throws SQLException{
		return executeQuery(stmt);
	}
	/**
	 * Warnings are read twice. The first read catches anything left on the statement by its
	 * earlier fill or run, and the second catches warnings raised while building the result set.
	 */
	protected final static ResultSet executeQuery(final PreparedStatement stmt) throws SQLException {
		reportSQLWarning(stmt.getWarnings());
		// The result set is handed back open, and its statement is a shared field that stays in
		// use. Re-running the same statement closes this result set, so callers must finish
		// reading it before querying that statement again.
		ResultSet rs = stmt.executeQuery();
		reportSQLWarning(rs.getWarnings());
		return rs;
	}
	/**
	 * Return a resultset from a query accessed on an Index field (i.e. there's a proper index)
	 * @param stmt an incompletely filled prepared statement, in which the first param is an index.
	 * @param index the index value
	 * @return a loaded ResultSet
	 * @throws SQLException
	 */
	private static ResultSet executeIndexQuery(final PreparedStatement stmt, final long index)
	throws SQLException {
		// Only parameter 1 is set here. Any statement passed in must have the index as its first
		// and only placeholder, or the query runs with stale or unset values.
		stmt.setLong(1, index);
		return executeQuery(stmt);
	}
	/**
	 * get the results of a query on an index and a lease
	 * @param stmt the statement
	 * @param index the index
	 * @param gracePeriod the lease grace period, in seconds
	 * @return the query results
	 * @throws SQLException
	 */
	private static ResultSet executeIndexQueryWithLease(final PreparedStatement stmt,
			final int index, final int gracePeriod)	throws SQLException {
		// The first parameter is the index and the second is the lease cutoff timestamp, so the
		// prepared SQL must place its placeholders in that order.
		stmt.setInt(1, index);
		// The lease cutoff is the current time minus the grace period, in milliseconds. For
		// example, a grace period of 30 seconds gives a cutoff 30000 ms before now, so only leases
		// newer than that bound qualify.
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis() - gracePeriod * 1000));
		return executeQuery(stmt);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#commit()
	 */
	public void commit() throws SQLException {
		// Batches and updates on this connection become visible to others only after this commit.
		// Any queued batch that has not been executed is not part of it.
		con.commit();
		// The flag is set only after con.commit() returns. A commit that throws leaves it false.
		committed  =true;
		// connection transaction has been commited.
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.smm.database.DbConnectionInterface#rollback()
	 */
	public void rollback() {
		// rollback never throws. SQL failures are reported and any other failure is logged, so it
		// can be called from a cleanup path without masking the original error.
		try {
			con.rollback();
		} catch (SQLException ex) {
			reportSQLException(ex);
		}catch (Throwable t){
			logcat.error("while rolling back ",t);
		}
	}
	

}
