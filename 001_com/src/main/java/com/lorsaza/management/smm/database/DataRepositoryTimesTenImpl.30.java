package com.lorsaza.management.smm.database;
import com.lorsaza.management.smm.database.framework.BaseDBConnection;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lorsaza.management.smm.database.framework.DataRepositoryObserver;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Implementation of the database layer for embedded timesten DB engine
 * 
 * 
 */
public class DataRepositoryTimesTenImpl implements DataRepository,
		DataRepositoryInterface {

	/** logger category for this class */
	private static Logger logcat = Logger
			.getLogger(DataRepositoryTimesTenImpl.class);

	/**
	 * Connections come from conPool unless a caller asks for the timely-operation pool.
	 */
	protected SmDbConnectionPool conPool;
	protected SmDbConnectionPool timelyOpConPool;

	/**
	 * Sizing values that give the order of magnitude of data the system
	 * needs to work with
	 */
	static int maxNumberOfSubsribers;
	static int maxNumberofVPNs;
	static int maxNumberofDevices;
	static int maxVpnNameLength;
	static int sequenceCacheSize;
	static int maxDeviceNameLength;
	static int maxVlinkNameLength;
	static int avgNumOfSubsPerSce;
	static int maxNumOfVlinksPerSce;
	static int maxChannelSetIndexLength;
	static int avgNumberOfBuckets;
	static int maxSceIpNameLength;
	static int maxBreachedTimeLength;
	static int averageNumberOfMappings;
	static int averageNumberOfVpnMappings;
	static int maxRepPropertyValueLength;
	static int operationBulkSize;

	static {
		// These sizing values drive every pages= clause below. Changing them changes the table
		// sizes only for tables created afterwards.
		maxNumberOfSubsribers = 200000;
		maxNumberofVPNs = 2048;
		maxNumberofDevices = 1280;
		maxVpnNameLength = 64;
		sequenceCacheSize = 150;
		maxDeviceNameLength = 200;
		maxVlinkNameLength = 200;
		avgNumOfSubsPerSce = 100000;
		maxNumOfVlinksPerSce = 100000;
		maxChannelSetIndexLength = 200;
		avgNumberOfBuckets = 2;
		maxSceIpNameLength = 1000;
		maxBreachedTimeLength = 1000;
		averageNumberOfMappings = 1;
		averageNumberOfVpnMappings = 1;
		maxRepPropertyValueLength = 4 * 1024;
		operationBulkSize = 10000;
	}

	/**
	 * Update in bulks the name_hash_code column for all the subscribers that
	 * do not have it set yet
	 * 
	 * @param con
	 * @throws SQLException
	 */
	void updateHashCodeAndIndexForAllSubs(Connection con) throws SQLException {
		logcat.info("Updating the subscriber with the name_hash_code column value and updating free index ");
		PreparedStatement qStmt = con
				.prepareStatement("SELECT FIRST " + operationBulkSize + " name_index,name FROM lorsaza.subs WHERE name_hash_code IS NULL");
		PreparedStatement uStmt = con
				.prepareStatement("UPDATE lorsaza.subs SET name_hash_code=(?) WHERE name_index=(?)");

		ResultSet rs = null;
		int totalCnt = 0;

		try {
			boolean done = false;
			int cnt = 0;
			// Each pass re-runs the same query, and that query only selects rows whose
			// name_hash_code is still NULL. The loop therefore advances only because the previous
			// pass committed hash codes for the rows it read. A pass that returns no rows ends the
			// loop.
			while (!done) {
				cnt = 0;
				boolean found = false;
				rs = qStmt.executeQuery();

				while (rs.next()) {
					found = true;
					int nameIndex = rs.getInt(1);
					String name = rs.getString(2);

					// A row with a NULL name gets no hash, so its name_hash_code stays NULL and
					// the bulk query keeps selecting it on later passes.
					if (name == null) {
						logcat.warn("updateHashCodeColumnForAllSubs: got a null name "
								+ nameIndex);
						continue;
					}

					// getBytes() uses the platform default charset, so the stored hash depends on
					// that charset for any name outside plain ASCII.
					int hashCode = DataRepositoryTimesTenImpl.JenkinsHash(
							name.getBytes());

					uStmt.setInt(1, hashCode);
					uStmt.setInt(2, nameIndex);
					uStmt.addBatch();
					cnt++;
				}

				// "found" rather than cnt decides termination: a pass made up only of NULL-name
				// rows still counts as found, even though nothing was batched.
				if (!found) {
					logcat.info("The hash code and free index was updated successfully for "
							+ totalCnt + 
                            " subscribers (all!!!)");
					done = true;
				} else {
					// The batch and the commit happen once per pass, so a failure loses at most
					// the current bulk. Rows committed earlier keep their hash codes, and totalCnt
					// reports how many were committed.
					uStmt.executeBatch();
					con.commit();
					totalCnt += cnt;
				}
			}
		} catch (SQLException e) {
			// The SQLException is reported rather than rethrown, so a caller cannot tell a partial
			// update from a complete one except through the log.
			logcat.info("The hash code and free index was updated for only "
					+ totalCnt + " subscribers");
			reportSQLException(e, true);

		} finally {
			// Only the query statement is passed for closing; uStmt is never handed to safeClose.
			safeClose(rs, qStmt, null);
		}
	}

	/**
	 * Drop a table from the database.
	 * 
	 * @param stmt
	 *            statement to run update with
	 * @param tableName
	 *            table name to drop
	 */
	private final void dropTable(Statement stmt, String tableName)
			throws SQLException {
		stmt.executeUpdate("DROP TABLE " + tableName);
	}

	/**
	 * Calculates the number of pages a table requires. The calculation is TT
	 * specific: NUMBER_OF_EXPECTED_ENTRIES / 256, rounded up to the next
	 * multiple of 100, with a minimum of 100.
	 */
	public int convertRowsToPages(int rows) {
		// Pages are sized at about 256 rows each and rounded up to whole hundreds. For example,
		// 200000 rows give 781.25, then ceil(7.8125) = 8, so 800 pages. Likewise 2048 rows give 8,
		// then ceil(0.08) = 1, so 100 pages.
		double pagesTmp = ((double) rows) / 256;
		int pages = ((int) (Math.ceil(pagesTmp / 100.0))) * 100;

		// Zero rows give 0 pages, so the minimum of 100 is applied here; any positive row count
		// already rounds up to at least 100.
		return (((pages) == 0) ? 100 : pages);
	}

	/**
	 * Get a connection to DB from the pool
	 * 
	 * @return an SQL connection to be used by DataRepositiory
	 */
	public SmDbConnection getConnection(boolean isTimlyOpt) {
		// The flag only chooses which pool supplies the connection; both pools return the same
		// connection type.
		return isTimlyOpt ? timelyOpConPool.get()
				: conPool.get();
	}

	public BaseDBConnection getConnection(DataRepositoryObserver key,
			boolean isTimlyOpt) {
		SmDbConnection dbConnection = null;
		if (isTimlyOpt)
			dbConnection = timelyOpConPool.get();

		else
			dbConnection = conPool.get();
		// This returns the per-observer connection from the chosen pooled connection.
		return dbConnection.getBaseDbConnectionRelatedToClinet(key);

	}

	/**
	 * This is a debugging utility and its purpose is to drop all the given
	 * tables. It will ignore errors.
	 */
	public void dropAllTables(Connection con, String[] tableNames)
			throws SQLException {
		Statement stmt = null;
		try {
			stmt = con.createStatement();

			// Each drop runs in its own try, so one missing or locked table does not stop the
			// rest. Errors are reported only when debug logging is on.
			for (int i = 0; i < tableNames.length; i++) {
				try {
					dropTable(stmt, "LORSAZA." + tableNames[i]);
				} catch (SQLException except) {
					if (logcat.isDebugEnabled()) {
						reportSQLException(except, false);
					}
				}
			}

		} finally {
			safeClose(null, stmt, null);
		}
	}

	private void dropAllSequences(Connection con, String[] sequenceNames)
			throws SQLException {
		Statement stmt = null;
		try {
			stmt = con.createStatement();

			// Unlike the table drops, sequence drop errors are always reported, but they still do
			// not stop the loop.
			for (int i = 0; i < sequenceNames.length; i++) {
				try {
					dropSequence(stmt, "LORSAZA." + sequenceNames[i]);
				} catch (SQLException except) {
					reportSQLException(except, false);
				}
			}

		} finally {
			safeClose(null, stmt, null);
		}
	}

	private final void dropSequence(Statement stmt, String seqName)
			throws SQLException {
		stmt.executeUpdate("DROP SEQUENCE " + seqName);
	}

	/**
	 * Creates the tunneled IP range mappings table. If the creation fails,
	 * the table is created without the foreign key to the subscribers table.
	 */
	protected void createTunneledMappingsIpRangeTable(Statement stmt)
			throws SQLException {

		// 200000 subscribers × 1 mapping = 200000 rows, so 800 pages.
		int mappingPages = convertRowsToPages(maxNumberOfSubsribers
				* averageNumberOfMappings);

		// Any SQLException on the first CREATE, not only a foreign-key error, triggers the second
		// attempt. That attempt drops the foreign key to lorsaza.subs but keeps the ones to
		// lorsaza.vpns and lorsaza.mappings_community, so those tables must already exist.
		try {
			stmt.executeUpdate(
            "CREATE TABLE lorsaza.mappings_tunneled_ip_ranges ("
                    + "low_ip BIGINT NOT NULL," + "high_ip BIGINT NOT NULL,"
                    + "vpn_index BIGINT NOT NULL,"
                    + "name_index BIGINT NOT NULL," + "community BIGINT,"
                    + "PRIMARY KEY (low_ip, high_ip, vpn_index),"
                    + "FOREIGN KEY (name_index) REFERENCES "
					+ " lorsaza.subs(name_index)," + "FOREIGN KEY (vpn_index) REFERENCES "
					+ " lorsaza.vpns(name_index),"
					+ "FOREIGN KEY (community,vpn_index) REFERENCES "
        					+ " lorsaza.mappings_community(community,vpn_index)) " + "UNIQUE HASH ON (low_ip, high_ip, vpn_index) "
					+ "pages=" + mappingPages);
		}
		catch (SQLException ex) {
			logcat.debug("createTunneledMappingsIpRangeTable: skipping foreign key creation");
			// If this retry fails as well, its exception propagates and the table is not created.
			stmt.executeUpdate(
	            "CREATE TABLE lorsaza.mappings_tunneled_ip_ranges ("
	                    + "low_ip BIGINT NOT NULL," + "high_ip BIGINT NOT NULL,"
	                    + "vpn_index BIGINT NOT NULL,"
	                    + "name_index BIGINT NOT NULL," + "community BIGINT,"
	                    + "PRIMARY KEY (low_ip, high_ip, vpn_index),"
						+ "FOREIGN KEY (vpn_index) REFERENCES "
						+ " lorsaza.vpns(name_index),"
						+ "FOREIGN KEY (community,vpn_index) REFERENCES "
	        					+ " lorsaza.mappings_community(community,vpn_index)) " + "UNIQUE HASH ON (low_ip, high_ip, vpn_index) "
						+ "pages=" + mappingPages);
		}

	}

	protected void createTunneledMappingsIpTable(Statement stmt)
			throws SQLException {
		// The first attempt references both lorsaza.subs and lorsaza.vpns. The fallback keeps only the
		// lorsaza.vpns reference.
		try {
		stmt.executeUpdate(
            "CREATE TABLE lorsaza.mappings_tunneled_ip ("
                    + "name_index BIGINT NOT NULL,"
                    + "ip BIGINT NOT NULL,"
                    + "vpn_index BIGINT NOT NULL,"
                    + "FOREIGN KEY (name_index) REFERENCES "
					+ " lorsaza.subs(name_index)," + "FOREIGN KEY (vpn_index) REFERENCES "
					+ " lorsaza.vpns(name_index)) ");
		}
		catch (SQLException ex) {
			stmt.executeUpdate(
		            "CREATE TABLE lorsaza.mappings_tunneled_ip ("
		                    + "name_index BIGINT NOT NULL,"
		                    + "ip BIGINT NOT NULL,"
		                    + "vpn_index BIGINT NOT NULL,"
							+ "FOREIGN KEY (vpn_index) REFERENCES "
							+ " lorsaza.vpns(name_index))");
		}

		// This index is created after the try/catch, so it runs whichever CREATE TABLE succeeded.
		// It enforces one row per (ip, vpn_index), since the table itself declares no primary key.
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_tunneled_ip_unique "  
                + "ON lorsaza.mappings_tunneled_ip(ip,vpn_index)");

	}

	protected void createCommunityMappingsTable(Statement stmt)
			throws SQLException {
		// The expected number of mappings is the number of
		// VPNs (maxNumberofVPNs) multiplied by an assumed 4:1
		// mapping ratio
		int mappingPages = convertRowsToPages(maxNumberofVPNs * 4);

		// As with the tunneled tables, the fallback drops only the foreign key to lorsaza.subs. This
		// table must exist before lorsaza.mappings_tunneled_ip_ranges, which references it.
		try {
		stmt.executeUpdate(
            "CREATE TABLE lorsaza.mappings_community ("
                    + "name_index BIGINT NOT NULL,"
                    + "community BIGINT NOT NULL,"
                    + "vpn_index BIGINT NOT NULL,"
                    + "PRIMARY KEY (community,vpn_index),"
                    + "FOREIGN KEY (name_index) REFERENCES "
					+ " lorsaza.subs(name_index)," + "FOREIGN KEY (vpn_index) REFERENCES "
					+ " lorsaza.vpns(name_index)) "
					+ "UNIQUE HASH ON (community,vpn_index) " + "pages=" + mappingPages);
		}
		catch (SQLException ex) {
			// The log text names replication as the reason, but the retry runs on any SQLException
			// from the first statement.
			logcat.debug("createCommunityMappingsTable: replicated database - skipping foreign key creation");
			stmt.executeUpdate(
		            "CREATE TABLE lorsaza.mappings_community ("
		                    + "name_index BIGINT NOT NULL,"
		                    + "community BIGINT NOT NULL,"
		                    + "vpn_index BIGINT NOT NULL,"
		                    + "PRIMARY KEY (community,vpn_index),"
							+ "FOREIGN KEY (vpn_index) REFERENCES "
							+ " lorsaza.vpns(name_index)) "
							+ "UNIQUE HASH ON (community,vpn_index) " + "pages=" + mappingPages);
		}
	}

	protected void createVpnMappingsMplsVpnTable(Statement stmt)
			throws SQLException {
		stmt.executeUpdate(
            "CREATE TABLE lorsaza.vpn_mappings_mpls_vpn ("
                    + "pe_ip BIGINT NOT NULL," + "vpn_id BIGINT NOT NULL,"
                    + "label INTEGER," + "low_bgp_ip BIGINT NOT NULL,"
                    + "high_bgp_ip BIGINT NOT NULL," + "rd BIGINT NOT NULL,"
                    + "name_index BIGINT NOT NULL," + "FOREIGN KEY (name_index) REFERENCES "
					+ " lorsaza.vpns(name_index)) ");

		// Adding the relevant indexes, each index is created in a
		// separate SQL query

		stmt.executeUpdate("CREATE INDEX lorsaza.i_pe_label "
                + "ON lorsaza.vpn_mappings_mpls_vpn(pe_ip,label)");

		stmt.executeUpdate(
            "CREATE INDEX lorsaza.i_pe_vpn_id "
                    + "ON lorsaza.vpn_mappings_mpls_vpn(pe_ip,vpn_id,name_index)");

		stmt.executeUpdate(
            "CREATE INDEX lorsaza.i_rd_bgp_ip "
                    + "ON lorsaza.vpn_mappings_mpls_vpn(low_bgp_ip,high_bgp_ip,rd)");
		stmt.executeUpdate(
            "CREATE UNIQUE INDEX lorsaza.i_mplsvpn_unique " 
        + "ON lorsaza.vpn_mappings_mpls_vpn(pe_ip,vpn_id,low_bgp_ip,high_bgp_ip)");
	}

	protected void createVpnMappingsVlanTable(Statement stmt)
			throws SQLException {
		// 2048 VPNs × 1 mapping = 2048 rows, so 100 pages.
		int mappingPages = convertRowsToPages(maxNumberofVPNs
				* averageNumberOfVpnMappings);

		stmt.executeUpdate(
            "CREATE TABLE lorsaza.vpn_mappings_vlan ("
                    + "tunnelID INTEGER NOT NULL," + "name_index BIGINT NOT NULL," 
                    + "PRIMARY KEY (tunnelID),"
					+ "FOREIGN KEY (name_index) REFERENCES "
					+ " lorsaza.vpns(name_index)) " + "UNIQUE HASH ON (tunnelID) " 
					+ "pages=" + mappingPages);

	}

	protected void createVpnTable(Statement stmt) throws SQLException {
		// The number of hash pages in the TT vpn table is calculated
		// from the number of expected VPNs
		int vpnPages = convertRowsToPages(maxNumberofVPNs);

		// The fallback omits the foreign key to lorsaza.domain_indices but keeps the domain_index
		// column. The primary key and hash are the same in both forms.
		try {
		stmt.executeUpdate("CREATE TABLE lorsaza.vpns ("
                + "name_index BIGINT NOT NULL,"
                + "name VARCHAR("
                + maxVpnNameLength
                + ") NOT NULL,"
                + "name_hash_code INTEGER, "                
                + "domain_index TINYINT,"
                + "PRIMARY KEY (name_index),"
                + "FOREIGN KEY (domain_index) REFERENCES lorsaza.domain_indices(domain_index))"
                + " UNIQUE HASH ON (name_index) " + "pages=" + vpnPages);
		}
		catch (SQLException ex) {
			stmt.executeUpdate("CREATE TABLE lorsaza.vpns ("
	                + "name_index BIGINT NOT NULL,"
	                + "name VARCHAR("
	                + maxVpnNameLength
	                + ") NOT NULL,"
	                + "name_hash_code INTEGER, "                
	                + "domain_index TINYINT,"
	                + "PRIMARY KEY (name_index))"
	                + " UNIQUE HASH ON (name_index) " + "pages=" + vpnPages);
		}

		// Adding the relevant indexes, each index is created in a
		// separate SQL query
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_vpns_name_domain "
		        + "ON lorsaza.vpns(domain_index, name_index)");
		
		// Lookups by name can use name_hash_code plus name, and the pair must be unique. Rows
		// whose hash is still NULL rely on the database's NULL handling for this unique index.
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_vpns_name_name_hash_code "
                + "ON lorsaza.vpns(name_hash_code,name)");

		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_vpns_name_index "
				+ "ON lorsaza.vpns(name_index)");

		// Adding the VPN sequence - the index number sequence used
		// for VPNs
		stmt.executeUpdate("CREATE SEQUENCE lorsaza.VPN_SEQUENCE "
				+ "INCREMENT BY 1 MINVALUE 1 " + "CACHE " + sequenceCacheSize
				+ " START WITH 1");
	}

	protected void createDeviceIndicesTable(Statement stmt) throws SQLException {
		// The number of hash pages in the TT table is calculated
		// from the number of expected devices
		int devicePages = convertRowsToPages(maxNumberofDevices);
		stmt.executeUpdate("CREATE TABLE lorsaza.device_indices ("
				+ "name_index INTEGER NOT NULL," + "name VARCHAR("
				+ maxDeviceNameLength + ") NOT NULL," + "PRIMARY KEY (name_index)) "
				+ "UNIQUE HASH ON (name_index) " + "pages=" + devicePages);
	}

	protected void createDeviceListTable(Statement stmt) throws SQLException {
		// The number of hash pages in the TT table is calculated
		// from the number of expected devices
		int devicePages = convertRowsToPages(maxNumberofDevices);
		// Both foreign keys need lorsaza.device_sce_indices and lorsaza.device_indices to exist before
		// this table is created.
		stmt.executeUpdate("CREATE TABLE lorsaza.device_list ("
				+ "name_index INTEGER NOT NULL," + "sceIndex INTEGER NOT NULL,"
				+ "device_id VARCHAR(64)," + "aliases VARCHAR(200),"
				+ "up_factor TINYINT NOT NULL," + "down_factor TINYINT NOT NULL,"
				+ "creation_flag TINYINT NOT NULL," + "device_ip BIGINT,"
				+ "PRIMARY KEY (name_index),"
				+ "FOREIGN KEY (sceIndex) REFERENCES "
				+ " lorsaza.device_sce_indices(name_index),"
				+ "FOREIGN KEY (name_index) REFERENCES "
				+ " lorsaza.device_indices(name_index)) " 
				+ "UNIQUE HASH ON (name_index) " + "pages=" + devicePages);
	}

	protected void createDeviceSceIndicesTable(Statement stmt)
			throws SQLException {
		// 256 rows give exactly 1 and then ceil(0.01) = 1, so 100 pages; this is the minimum size.
		int scePages = convertRowsToPages(256);
		stmt.executeUpdate("CREATE TABLE lorsaza.device_sce_indices ("
				+ "name_index INTEGER NOT NULL," + "name VARCHAR("
				+ maxDeviceNameLength + ") NOT NULL," + "vlink_max_value INTEGER,"
				+ "PRIMARY KEY (name_index)) " + "UNIQUE HASH ON (name_index) "
				+ "pages=" + scePages);
	}

	protected void createDeviceVlinksTable(Statement stmt) throws SQLException {
		// The number of hash pages in the TT table is calculated
		// from the number of expected Vlinks, estimated as a hundredth
		// of the number of expected subscribers
		int vlinkPages = convertRowsToPages(maxNumberOfSubsribers / 100);
		stmt.executeUpdate("CREATE TABLE lorsaza.device_vlinks ("
				+ "vLinkIndex INTEGER NOT NULL," + "vLinkName VARCHAR("
				+ maxVlinkNameLength + ") NOT NULL,"
				+ "deviceIndex INTEGER NOT NULL," + "vlinkBlob VARBINARY("
				+ maxRepPropertyValueLength + ") NOT NULL," + "direction TINYINT NOT NULL,"
				+ "speed BIGINT," 
				+ "parentId INTEGER NOT NULL,"
				+ "PRIMARY KEY (deviceIndex, vLinkIndex, direction),"
				+ "FOREIGN KEY (deviceIndex) REFERENCES "
				+ "lorsaza.device_indices(name_index)) " 
				+ "UNIQUE HASH ON (deviceIndex,vlinkIndex,direction) "
				+ "pages=" + vlinkPages);

		// vLinkName must be unique across all devices and directions, not only within one device.
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_device_vlinks_vlinkname "
                + "ON lorsaza.device_vlinks(vLinkName)");
	}

	protected void createDeviceChannelsTable(Statement stmt)
			throws SQLException {
		// The number of hash pages in the TT table is calculated
		// from the number of expected Channels, estimated as a hundredth
		// of the number of expected subscribers
		int vlinkPages = convertRowsToPages(maxNumberOfSubsribers / 100);
		// The composite foreign key needs a matching (deviceIndex, vLinkIndex, direction) row in
		// lorsaza.device_vlinks. That table must therefore be created first, and parent rows
		// inserted first.
		stmt.executeUpdate("CREATE TABLE lorsaza.device_channels ("
				+ "deviceIndex INTEGER NOT NULL,"
				+ "vLinkIndex INTEGER NOT NULL,"
				+ "direction TINYINT NOT NULL,"
				+ "channelIndex INTEGER NOT NULL,"
				+ "channelName VARCHAR(" + maxVlinkNameLength + ") NOT NULL,"
				+ "channelsetIndex VARCHAR(" + maxChannelSetIndexLength + "),"
				+ "type TINYINT NOT NULL,"
				+ "pir BIGINT," 
				+ "cir BIGINT,"
				+ "PRIMARY KEY (deviceIndex, vLinkIndex,channelIndex, direction, type),"
				+ "FOREIGN KEY (deviceIndex, vLinkIndex, direction) "
				+ "REFERENCES "
				+ "lorsaza.device_vlinks(deviceIndex, vLinkIndex, direction)) "
				+ "UNIQUE HASH ON (deviceIndex,vLinkIndex,channelIndex, direction,type) "
				+ "pages=" + vlinkPages);

		// Channel names must be unique across the whole table.
		stmt.executeUpdate("CREATE UNIQUE INDEX lorsaza.i_device_channels_name "
                + "ON lorsaza.device_channels(channelName)");

		stmt.executeUpdate(
            "CREATE UNIQUE INDEX lorsaza.i_device_channels_index "
                    +     "ON lorsaza.device_channels(deviceIndex, channelIndex,direction,type)");

	}
	
	

	/**
	 * Creates the table of free vlink ids, sized for four times the
	 * expected number of vlinks.
	 */
	protected void createVLinksFreeIdsTable(Statement stmt) throws SQLException {

		// The division runs before the multiplication, so the result is exact only while
		// maxNumberOfSubsribers is a multiple of avgNumOfSubsPerSce. With the current values,
		// 200000 / 100000 × 100000 = 200000; shifting left by 2 gives 800000, so 3125 and then
		// ceil(31.25) = 32, or 3200 pages. Larger sizing values could overflow int before the
		// shift.
		int freeIndices = convertRowsToPages((maxNumberOfSubsribers
				/ avgNumOfSubsPerSce * maxNumOfVlinksPerSce)<<2);
		stmt.executeUpdate("CREATE TABLE lorsaza.VLINK_FREE_IDS ("
				+ "name_index INTEGER NOT NULL," + "last_update TIMESTAMP,"
				+ "PRIMARY KEY (name_index)) " 
				+ "UNIQUE HASH ON (name_index) "
				+ "pages=" + freeIndices);

	}

	protected void createQmBucketsTable(Statement stmt) throws SQLException {
		// 200000 × 2 buckets = 400000 rows, giving 1562.5 and then ceil(15.625) = 16, so 1600
		// pages.
		int buckets = convertRowsToPages(maxNumberOfSubsribers
				* avgNumberOfBuckets);

		// slice_start is part of the primary key, so a subscriber can hold one row per bucket per
		// time slice.
		stmt.executeUpdate("CREATE TABLE lorsaza.QM_BUCKETS ("
				+ "name_index BIGINT NOT NULL," 
                + "bucket_id INTEGER NOT NULL,"
				+ "bucket_value BIGINT," 
                + "breach_time TIMESTAMP,"
				+ "slice_start TIMESTAMP," 
                + "breached_sce_ip VARCHAR("
				+ maxSceIpNameLength + ")," 
                + "breachedtime_on_sce VARCHAR("
				+ maxBreachedTimeLength + ")," 
                + "PRIMARY KEY (name_index,bucket_id,slice_start),"
			    + "FOREIGN KEY (name_index) REFERENCES "
				+ "lorsaza.subs(name_index)) "
				+ "UNIQUE HASH ON (name_index,bucket_id,slice_start) "
				+ "pages=" + buckets);

		
		stmt.executeUpdate("CREATE INDEX lorsaza.i_breach_time "
				+ "ON lorsaza.QM_BUCKETS(breach_time)");
		
		stmt.executeUpdate("CREATE INDEX lorsaza.i_qm_bucket_name_index "
                + "ON lorsaza.QM_BUCKETS(name_index)");

	}
	
	protected void createQmSceBucketsTable(Statement stmt) throws SQLException {
		// This uses the same 400000-row estimate as QM_BUCKETS, so 1600 pages.
		int buckets = convertRowsToPages(maxNumberOfSubsribers
				* avgNumberOfBuckets);

		stmt.executeUpdate("CREATE TABLE lorsaza.QM_SCE_BUCKETS ("
				+ "name_index BIGINT NOT NULL,"
				+ "sce_ip INTEGER NOT NULL," 
				+ "bucket_id INTEGER NOT NULL,"
				+ "bucket_value BIGINT," 
				+ "last_quota_prov_time TIMESTAMP,"
				+ "PRIMARY KEY (name_index,sce_ip,bucket_id),"
				+ "FOREIGN KEY (name_index) REFERENCES "
				+ "lorsaza.subs(name_index)) "
				+ "UNIQUE HASH ON (name_index,sce_ip,bucket_id) "
				+ "pages=" + buckets);
		
		stmt.executeUpdate("CREATE INDEX lorsaza.i_qm_sce_bucket_name_index "
                + "ON lorsaza.QM_SCE_BUCKETS(name_index)");
	}

	protected void createQmSubsTable(Statement stmt) throws SQLException {
		// 200000 subscribers give 800 pages.
		int numOfSubs = convertRowsToPages(maxNumberOfSubsribers);

		stmt.executeUpdate("CREATE TABLE lorsaza.QM_SUBS ("
				+ "name_index BIGINT NOT NULL," 
				+ "quota_profile INTEGER,"
				+ "aggregation_timestamp TIMESTAMP," 
				+ "aggregation_gap_factor TINYINT,"
				+ "last_replanish_time TIMESTAMP," 
				+ "penalty_start TIMESTAMP,"
				+ "penalty_monitor_timestamp TIMESTAMP,"
			    + "PRIMARY KEY (name_index),"
			    + "FOREIGN KEY (name_index) REFERENCES "
				+ "lorsaza.subs(name_index)) "
				+ "UNIQUE HASH ON (name_index) "
				+ "pages=" + numOfSubs);

	    stmt.executeUpdate("CREATE INDEX lorsaza.i_penalty_monitor_timestamp "
				+ "ON lorsaza.QM_SUBS(penalty_monitor_timestamp)");
        
        stmt.executeUpdate("CREATE INDEX lorsaza.i_quota_profile "
                + "ON lorsaza.QM_SUBS(quota_profile)");
        
        stmt.executeUpdate("CREATE INDEX lorsaza.i_aggregation_timestamp "
                + "ON lorsaza.QM_SUBS(aggregation_timestamp)");
	}
	
	
	protected void createProfileRedirectionTable(Statement stmt) throws SQLException {
		
		// There is at most one row per subscriber, so 200000 rows give 800 pages.
		int numOfSubs = convertRowsToPages(maxNumberOfSubsribers);
		StringBuilder createTable = new StringBuilder();
		
		createTable.append("CREATE TABLE LORSAZA.PROFILE_REDIRECTION ")
				.append("(NAME_INDEX BIGINT NOT NULL,");
		createTable.append("PROFILE_PART1 BIGINT NOT NULL,")
				.append("PROFILE_PART2 BIGINT NOT NULL,");
		createTable.append(" PRIMARY KEY (NAME_INDEX), ");
		createTable.append("FOREIGN KEY (NAME_INDEX) references ")
				.append("LORSAZA.SUBS (NAME_INDEX)) ")
				.append("UNIQUE HASH ON (name_index) ")
				.append(" pages =")
				.append(numOfSubs);

		logcat.info("Create lorsaza.profile_redirection table : "
				+ createTable.toString());
		stmt.executeUpdate(createTable.toString());
	}
	
	protected void createAddOnPackagesTable(Statement stmt) throws SQLException {
		
		// There is at most one row per subscriber, so 200000 rows give 800 pages.
		int numOfSubs = convertRowsToPages(maxNumberOfSubsribers);
		StringBuilder createTable = new StringBuilder();
		
		createTable.append("CREATE TABLE LORSAZA.ADD_ON_PACKAGES ")
				.append("(NAME_INDEX BIGINT NOT NULL,");
		createTable.append("PACKAGES VARCHAR(50),");
		createTable.append(" PRIMARY KEY (NAME_INDEX), ");
		createTable.append("FOREIGN KEY (NAME_INDEX) references ")
				.append("LORSAZA.SUBS (NAME_INDEX)) ")
				.append("UNIQUE HASH ON (name_index) ")
				.append(" pages =")
				.append(numOfSubs);
		
		logcat.info("Create lorsaza.add_on_packages table : "
				+ createTable.toString());
		stmt.executeUpdate(createTable.toString());
	}

}
