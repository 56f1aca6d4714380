package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface{
	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	protected SmDbConnectionPool conPool;
	static boolean supportIPRanges = false;
	
	static class TunneledIpRangeHolder {
		protected IpRange range;
		protected long vpnId;
		protected String vpnName;
		protected long community = -1;
		
		TunneledIpRangeHolder(IpRange r, long index, String name) {
			range = r;
			vpnId = index;
			vpnName = name;
		}
		
		TunneledIpRangeHolder(IpRange r, long index, String name, long comm) {
			this(r, index, name);
			community = comm;
		}
		
		public String toString() {
			return range.toString() + '@' + vpnName;
		}
	}
	
	/**
	 * Returns null when communities is null. vpnIds and vpnNames must be at least as long as
	 * communities because they are read at the same index. When rowIds is given, it gets one row
	 * id per holder in the same order, and deleteCommunites relies on that pairing.
	 */
	private TunneledIpRangesHolder getAllTunnelledIpRangesOfCommunity(SmDbConnection con, long[] communities, long[] vpnIds, String[] vpnNames, LinkedList rowIds) throws SQLException {
		if (communities == null)
			return null;
		ResultSet rs = null;
		try {
			LinkedList tunneledIps = new LinkedList();			
			for(int i=0; i < communities.length; i++) {
				long lowIp, highIp;
				rs = con.getAllTunneledIpRangesOfCommunity(communities[i], vpnIds[i]);
				while(rs.next()) {
					lowIp = rs.getLong(1);
					highIp = rs.getLong(2);
					byte[] row = rs.getBytes(3);
					IpRange range = IpRange.createFromLowHigh(lowIp, highIp);
					tunneledIps.add(new TunneledIpRangeHolder(range, vpnIds[i], vpnNames[i], communities[i]));
					if (rowIds != null) {
						rowIds.add(row);
					}
				}
			}
			TunneledIpRangeHolder[] hArr = (TunneledIpRangeHolder[])tunneledIps.toArray(new TunneledIpRangeHolder[tunneledIps.size()]);
			return new TunneledIpRangesHolder(hArr);
		} finally {
			// Only the last result set is still held here; the ones from earlier loop passes were
			// replaced without being closed in this method.
			safeClose(rs, null, null);
		}
	}
	
	private TunneledIpRangesHolder deleteCommunites(SmDbConnection con, long[] communities, long[] vpnIds, String[] vpnNames) throws SQLException {
		if (communities == null)
			return null;
		LinkedList rowIds = new LinkedList();
		TunneledIpRangesHolder rangesToRemove = getAllTunnelledIpRangesOfCommunity(con, communities, vpnIds, vpnNames, rowIds);
		// Ranges are removed by the row id read in getAllTunnelledIpRangesOfCommunity rather than
		// by value, so each delete hits exactly the row that was selected.
		if (rowIds.size() > 0) {
			byte[] row = null;
			int rowIdsSize = rowIds.size();
			for (int i=0; i < rowIdsSize; i++) {
				row = (byte[])rowIds.get(i);
				con.addBatchDeleteTunneledIPRangesByRow(row);
			}
			int[] updateCounts = con.executeDeleteTunneledIPRangesByRowBatch();
			for (int i=0; i < updateCounts.length; i++) {
				// Status -2 is Statement.SUCCESS_NO_INFO, so a batch entry that succeeded without
				// reporting a count is not logged; any count other than 1 or -2 means the selected
				// row was already gone. The index i lines up with rangesToRemove because both were
				// filled in the same order from the same result rows.
				if (updateCounts[i] != 1 && updateCounts[i] != -2)
					logcat.error("deleteCommunites:: selected ip-range '"+rangesToRemove.get(i)+"' was not found for removal");
			}
		}
		// One community is deleted with a single statement and several with a batch; either way
		// the tunneled ranges are removed first.
		if (communities.length == 1) {
			con.deleteCommunity(communities[0], vpnIds[0]);
		} else {
			for (int i=0; i< communities.length; i++)
				con.addBatchDeleteCommunity(communities[i], vpnIds[i]);
			con.executeDeleteCommunityBatch();
		}
		return rangesToRemove;
	}
	
	private TunneledIpRangesHolder handleCommunitiesImplicitLogout(SmDbConnection con, long[] communities, long[] communityVpnIds, String[] communityVpnNames, 
			DataRepository.SubscriberData delta, long nameIndex, String name) throws SQLException {
		// Ranges are read and deleted first, then the communities and their ranges are inserted
		// again under nameIndex, so they move to this subscriber. commRanges is null when
		// communities is null, and the next lines would then throw.
		TunneledIpRangesHolder commRanges = deleteCommunites(con, communities, communityVpnIds, communityVpnNames);
		insertCommunities(con, communities, communityVpnIds, nameIndex, name);
		insertTunneledIPRanges(con, commRanges.ips, commRanges.sigbits, commRanges.vpnIds, commRanges.communities, nameIndex, name);
		// Only the ranges that were moved are merged into delta, so the caller can report what
		// this subscriber gained.
		if (delta != null && commRanges.ips != null) {
			delta.mappings.tunneledIps = ArrayUtilities.mergeArrays(delta.mappings.tunneledIps, commRanges.ips);
			delta.mappings.tunneledSignificantBits = ArrayUtilities.mergeArrays(delta.mappings.tunneledSignificantBits, commRanges.sigbits);
			delta.mappings.vpnIds = ArrayUtilities.mergeArrays(delta.mappings.vpnIds, commRanges.vpnIds);
			delta.mappings.vpns = ArrayUtilities.mergeArrays(delta.mappings.vpns, commRanges.vpnNames);
		}
		return commRanges;
	}
	
	private void deleteCommunitiesAndFillDetails(SmDbConnection con, DataRepository.SubscriberData sub, long[] communities, long[] communityVpnIds, String[] communityVpnNames) throws SQLException {
		TunneledIpRangesHolder commRanges = deleteCommunites(con, communities, communityVpnIds, communityVpnNames);
		// commRanges is null when the subscriber has no communities, and its ips may also be null;
		// in both cases removedMappings stays as it is.
		if (commRanges != null && commRanges.ips != null) {
			sub.removedMappings.tunneledIps = ArrayUtilities.mergeArrays(sub.removedMappings.tunneledIps, commRanges.ips);
			sub.removedMappings.tunneledSignificantBits = ArrayUtilities.mergeArrays(sub.removedMappings.tunneledSignificantBits, commRanges.sigbits);
			sub.removedMappings.vpnIds = ArrayUtilities.mergeArrays(sub.removedMappings.vpnIds, commRanges.vpnIds);
			sub.removedMappings.vpns = ArrayUtilities.mergeArrays(sub.removedMappings.vpns, commRanges.vpnNames);
		}
	}
	
	private void internalDeleteAllCommunitiesAndFillDetails(SmDbConnection con, DataRepository.SubscriberData sub, long nameIndex) throws SQLException {
		// This fills sub.mappings with the communities and their VPN names, which are then deleted
		// and recorded in sub.removedMappings.
		internalGetAllCommunitiesWithVpnNames(con, sub, nameIndex);
		deleteCommunitiesAndFillDetails(con, sub, sub.mappings.communities, sub.mappings.communityVpnIds, sub.mappings.communityVpns);
	}
		
	private void insertTunneledIPRanges(SmDbConnection con, long[] tunnIps, int[] tunnSigbits, long[] vpnIds, long[] communities, long nameIndex, String name) throws SQLException {
		IpRange ranges[] = IPUtilities.createIpRanges(tunnIps, tunnSigbits);
		if (ranges != null &&  ranges.length > 0) {
			if (ranges.length == 1) {
				int updateCount = 0;
				// When supportIPRanges is false, each range must be a single address and is stored
				// as a plain address. The check throws for anything wider, and vpnIds still lines
				// up with ranges by index.
				if (supportIPRanges)
					updateCount = con.insertTunneledIPRange(ranges[0].getMinIpAddr(), ranges[0].getMaxIpAddr(), vpnIds[0], nameIndex, communities[0]);
				else {
					DBUtilities.checkTunneledIPRangeToBeAnIPAddress(ranges[0]);
					updateCount = con.insertTunneledIPAddress(ranges[0].getIpAddr(), vpnIds[0], nameIndex);
				}
				checkUpdateCount(updateCount, "insert", "tunneled-ip-range", name, ranges[0].getMinIpAddr()+"-"+ranges[0].getMaxIpAddr()+'-'+vpnIds[0]+"");
			} else {
				for (int i=0; i < ranges.length; i++) {
					if (supportIPRanges)
						con.addBatchInsertTunneledIPRange(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr(), vpnIds[i], nameIndex, communities[i]);
					else {
						DBUtilities.checkTunneledIPRangeToBeAnIPAddress(ranges[i]);
						con.addBatchInsertTunneledIPAddress(ranges[i].getIpAddr(), vpnIds[i], nameIndex);
					}
				}
				// updateCounts follows the order in which rows were added to the batch, so index i
				// matches ranges[i].
				int[] updateCounts = supportIPRanges ? con.executeInsertTunneledIPRangeBatch() : con.executeInsertTunneledIPAddressBatch();
				for (int i=0; i < updateCounts.length; i++) {
					checkUpdateCount(updateCounts[i], "insert", "tunneled-ip-range", name, ranges[i].getMinIpAddr()+"-"+ranges[i].getMaxIpAddr()+'-'+vpnIds[i]+"");
				}
			}
		}
	}
	
	private void insertIPRanges(SmDbConnection con, long[] ips, int[] sigbits, long[] leases, long nameIndex, String name) throws SQLException {
		IpRange[] ranges = IPUtilities.createIpRanges(ips, sigbits);
		if (ranges != null &&  ranges.length > 0) {
			// With no leases given, each address gets the lease value -1. The array is sized from
			// ips, so ranges is assumed to be no longer than ips.
			if (leases == null) {
				leases = new long[ips.length];
				Arrays.fill(leases, -1);
			}
			if (ranges.length == 1) {
				int updateCount = 0;
				if (supportIPRanges)
					updateCount = con.insertIPRange(ranges[0].getMinIpAddr(), ranges[0].getMaxIpAddr(), leases[0], nameIndex);
				else {					
					DBUtilities.checkIPRangeToBeAnIPAddress(ranges[0]);
					updateCount = con.insertIPAddress(ranges[0].getIpAddr(), leases[0], nameIndex);
				}
				checkUpdateCount(updateCount, "insert", "ip-range", name, ranges[0].getMinIpAddr()+"-"+ranges[0].getMaxIpAddr()+"");
			} else {
				for (int i=0; i < ranges.length; i++) {
					if (supportIPRanges)
						con.addBatchInsertIPRange(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr(), leases[i] ,nameIndex);
					else {
						DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
						con.addBatchInsertIPAddress(ranges[i].getIpAddr(), leases[i], nameIndex);						
					}
				}
				int[] updateCounts = supportIPRanges ? con.executeInsertIPRangeBatch() : con.executeInsertIPAddressBatch();
				for (int i=0; i < updateCounts.length; i++) {
					checkUpdateCount(updateCounts[i], "insert", "ip-range", name, ranges[i].getMinIpAddr()+"-"+ranges[i].getMaxIpAddr()+"");
				}
			}
		}
	}
	
	private void insertIPV6Ranges(SmDbConnection con, long[] ips, long[] ipsP2, short[] prefix, long[] leases, long nameIndex, String name) throws SQLException {

		if (ips != null &&  ips.length > 0) {
			if (leases == null) {
				leases = new long[ips.length];
				Arrays.fill(leases, -1);
			}
			// ipsP2 and prefix must be at least as long as ips. The reported value repeats ips[i]
			// for both ends, so only the first part of the address shows up in the message.
			if (ips.length == 1) {
				int updateCount = 0;
				updateCount = con.insertIPV6Address(ips[0], ipsP2[0], prefix[0], leases[0], nameIndex);
				checkUpdateCount(updateCount, "insert", "ip-range", name, ips[0]+"-"+ips[0]+"");
			} else {
				for (int i=0; i < ips.length; i++) {
					con.addBatchInsertIPV6Address(ips[i], ipsP2[i], prefix[i], leases[i], nameIndex);						
				}
				int[] updateCounts = con.executeInsertIPV6AddressBatch();
				for (int i=0; i < updateCounts.length; i++) {
					checkUpdateCount(updateCounts[i], "insert", "ip-range", name, ips[i]+"-"+ips[i]+"");
				}
			}
		}
	}
	
	private void insertBgpLabel(SmDbConnection con, BgpLabel bgpLabel, long nameIndex, String name) throws SQLException {
		int updateCount = con.insertBgpLabel(bgpLabel, nameIndex);
		if (updateCount != 1) {
			logcat.warn("unexpected update count - " + updateCount + " while performing insert of bgp labels to subscriber " + name);
		}
	}
	
	private void deleteCollidingTunnelIDs(SmDbConnection con, int[] tunnelIDs) throws SQLException {
		// Null or empty input is a no-op. A single ID is deleted directly, and several are sent as
		// one batch.
		if(tunnelIDs == null || tunnelIDs.length <= 0) {
			return;
		} else if (tunnelIDs.length == 1) {
			con.deleteCollidingTunnelIDs(tunnelIDs[0]);
		} else {
			for(int i=0; i < tunnelIDs.length; i++)
				con.addBatchDeleteCollidingTunnelIDs(tunnelIDs[i]);
			con.executeDeleteCollidingTunnelIDsBatch();
		}
	}
	
	private void insertTunnelIDs(SmDbConnection con, int[] tunnelIDs, long nameIndex, String name) throws SQLException {
		if (tunnelIDs == null || tunnelIDs.length <= 0)
			return;
		if (tunnelIDs.length == 1) {
			int updateCount = con.insertTunnelID(tunnelIDs[0], nameIndex);
			checkUpdateCount(updateCount, "insert", "tunnel-id", name, tunnelIDs[0]+"");
		} else {
			for(int i=0; i < tunnelIDs.length; i++)
				con.addBatchInsertTunnelID(tunnelIDs[i], nameIndex);
			int[] updateCounts = con.executeInsertTunnelIDBatch();
			for(int i=0; i < updateCounts.length; i++)
				checkUpdateCount(updateCounts[i], "insert", "tunnel-id", name, tunnelIDs[i]+"");
		}
	}
	
	private void insertAddOnPackages(SmDbConnection con, String addOnPackages, long nameIndex, String name) throws SQLException {
		int updateCount = con.insertAddOnPackages(nameIndex, addOnPackages);
		checkUpdateCount(updateCount, "insert", "addonpackages", name+'/' + "String" , addOnPackages+"");
	}
	
	
	private void updateAddOnPackages(SmDbConnection con, String addOnPackages, long nameIndex, String name) throws SQLException {
		int updateCount = con.updateAddOnPackages(nameIndex, addOnPackages);
		checkUpdateCount(updateCount, "update", "addonpackages", name+'/' + "String" , addOnPackages+"");
	}
	
	/**
	 * Gets the list of add-on packages
	 */
	public String getAddOnPackages(String name) throws SubscriberDoesNotExistException {
		ResultSet rs = null;
		SmDbConnection con = null;
		try {		
			long nameIndex = checkExistsAndReturnIndex(name);
			con = conPool.get();
			return getAddOnPackages(con,nameIndex);			
		} catch (SQLException e) {
			logcat.error("Error in the getAddOnPackages(" + name + ")" ,e);
			return null;
		} finally {
			rs = null;
			safeClose(rs, null, con);
		}
	}
	
	private boolean deleteAddOnPackages(SmDbConnection con, long nameIndex) throws SQLException {
		int updateCount = con.deleteAddOnPackages(nameIndex);
		if (updateCount == 0)
			return false;		
		return true;
	}
	
	public void updateAddOnPackages(String name, String AddOnPackages) throws SubscriberDoesNotExistException {
		ResultSet rs = null;
		SmDbConnection con = null;
		try {
			long nameIndex = checkExistsAndReturnIndex(name);
			con = conPool.get();
			rs = con.getAddOnPackages(nameIndex);			
			// The insert runs only when the connection returns null for the result set. An empty
			// result set is not null, so it takes the update path.
			if(rs == null) {
				insertAddOnPackages(con, AddOnPackages, nameIndex, name);
			} else {
				updateAddOnPackages(con, AddOnPackages, nameIndex, name);
			}						
		}catch(SQLException e) {
			logcat.error("Error in the getAddOnPackages(" + name + ")" ,e);
			return;
		} finally {
			rs = null;
			safeClose(rs, null, con);
		}
	}
	
	/**
	 * Removes all the associated AddOn packages with the user.
	 * 
	 * @param name :subscribers name.
	 * @throws SubscriberDoesNotExistException
	 */
	public void resetAddOnPackages(String name) throws SubscriberDoesNotExistException  {
		ResultSet rs = null;
		SmDbConnection con = null;
		try {
			long nameIndex = checkExistsAndReturnIndex(name);
			con = conPool.get();
			String addons = getAddOnPackages(con, nameIndex);
			if(addons != null) {
				deleteAddOnPackages(con, nameIndex);
			}
			// Only this method commits explicitly, so the delete becomes lasting even when the
			// subscriber had no packages.
			con.commit();
		}catch(SQLException e) {
			logcat.error("Error in the getAddOnPackages(" + name + ")" ,e);
			return;
		} finally {
			rs = null;
			safeClose(rs, null, con);
		}
	}	
	
	private void insertTunables(SmDbConnection con, short[] tunableIndices, int[] values, int len, long nameIndex, String name) throws SQLException {
		if (tunableIndices == null || tunableIndices.length <= 0)
			return;
		// len is how many entries are written and may be smaller than the arrays; the arrays must
		// hold at least len items. A len of 0 or less with non-empty indices runs an empty batch.
		if (len == 1) {
			int updateCount = con.insertTunable(tunableIndices[0], nameIndex, values[0]);
			checkUpdateCount(updateCount, "insert", "tunable", name+'/'+tunableIndices[0], values[0]+"");
		} else {
			for(int i=0; i < len; i++)
				con.addBatchInsertTunable(tunableIndices[i], nameIndex, values[i]);
			int[] updateCounts = con.executeInsertTunableBatch();
			for(int i=0; i < updateCounts.length; i++)
				checkUpdateCount(updateCounts[i], "insert", "tunable", name+'/'+tunableIndices[i], values[i]+"");
		}
	}
	
	private void updateTunables(SmDbConnection con, short[] tunableIndices, int[] values, int len, long nameIndex, String name) throws SQLException {
		if (tunableIndices == null || tunableIndices.length <= 0)
			return;
		if (len == 1) {
			int updateCount = con.updateTunable(tunableIndices[0], nameIndex, values[0]);
			checkUpdateCount(updateCount, "update", "tunable", name+'/'+tunableIndices[0], values[0]+"");
		} else {
			for(int i=0; i < len; i++)
				con.addBatchUpdateTunable(tunableIndices[i], nameIndex, values[i]);
			int[] updateCounts = con.executeUpdateTunableBatch();
			for(int i=0; i < updateCounts.length; i++)
				checkUpdateCount(updateCounts[i], "update", "tunable", name+'/'+tunableIndices[i], values[i]+"");
		}
	}
	
	private void insertProperties(SmDbConnection con, short[] propertyIndices, long[] values, int len, long nameIndex, String name) throws SQLException {
		if (propertyIndices == null || propertyIndices.length <= 0)
			return;
		if (len == 1) {
			int updateCount = con.insertProperty(propertyIndices[0], nameIndex, values[0]);
			checkUpdateCount(updateCount, "insert", "property", name+'/'+propertyIndices[0], values[0]+"");
		} else {
			for(int i=0; i < len; i++)
				con.addBatchInsertProperty(propertyIndices[i], nameIndex, values[i]);
			int[] updateCounts = con.executeInsertPropertyBatch();
			for(int i=0; i < updateCounts.length; i++)
				checkUpdateCount(updateCounts[i], "insert", "property", name+'/'+propertyIndices[i], values[i]+"");
		}
	}
	
	private void insertAttributes(SmDbConnection con, short[] attrIndices, String[] values, int len, long nameIndex, String name) throws SQLException {
		if (attrIndices == null || attrIndices.length <= 0)
			return;
		if (len == 1) {
			int updateCount = con.insertAttribute(attrIndices[0], nameIndex, values[0]);
			checkUpdateCount(updateCount, "insert", "attribute", name+'/'+attrIndices[0], values[0]+"");
		} else {
			for(int i=0; i < len; i++)
				con.addBatchInsertAttribute(attrIndices[i], nameIndex, values[i]);
			int[] updateCounts = con.executeInsertAttributeBatch();
			for(int i=0; i < updateCounts.length; i++)
				checkUpdateCount(updateCounts[i], "insert", "atribute", name+'/'+attrIndices[i], values[i]+"");
		}		
	}
	
	private void insertSEs(SmDbConnection con, short[] seIndices, long nameIndex, String name) throws SQLException {
		if (seIndices == null || seIndices.length <= 0)
			return;
		if (seIndices.length == 1) {
			// Each SE gets the current time, which is read again for every batch entry, so the
			// entries can differ by a few milliseconds.
			int updateCount = con.insertSE(seIndices[0], nameIndex, System.currentTimeMillis());
			checkUpdateCount(updateCount, "insert", "SCE", name, seIndices[0]+"");
		} else {
			for(int i=0; i < seIndices.length; i++)
				con.addBatchInsertSE(seIndices[i], nameIndex, System.currentTimeMillis());
			int[] updateCounts = con.executeInsertSEBatch();
			for(int i=0; i < updateCounts.length; i++)
				checkUpdateCount(updateCounts[i], "insert", "SCE", name, seIndices[i]+"");
		}
	}
	
	/**
	 * The SE is inserted first; if that fails, for example because the row already exists, only
	 * its last-requested time is updated. A second failure is logged only at debug level and never
	 * reaches the caller.
	 */
	private void internalInsertSENoFail(SmDbConnection con, short seIndex, long nameIndex, long timestamp) {
		try {
			con.insertSE(seIndex, nameIndex, timestamp);
		} catch (SQLException ex) {
			try {
				con.updateLastRequestedSE(seIndex, nameIndex, timestamp);
			} catch (SQLException ex1) {
				if (logcat.isDebugEnabled())
					reportSQLException(ex1);
			}
		}
	}
	
	/**
	 * Every SE row of the subscriber is removed except the current and the previous index of
	 * seName, so the subscriber stays tied to that SE alone. The names of the removed SEs are
	 * returned through sub.removedSeList, which is set only when at least one was removed.
	 */
	private void internalUpdateExclusiveSE(SmDbConnection con, String seName, int nameIndex, DataRepository.SubscriberData sub) throws SQLException {
		ResultSet rs = null;
		try {
			short seIndex = getSEIndex(seName, false);
			short prevSeIndex = getSEPreviousIndex(seName, false);
			rs = con.getSEList(nameIndex);
			LinkedList seList = new LinkedList();
			while(rs.next()) {
				short currentSeIndex = rs.getShort(1);
				if (currentSeIndex != seIndex && currentSeIndex != prevSeIndex) {
					con.deleteSE(currentSeIndex, nameIndex);
					String se = getSEName(currentSeIndex);
					seList.add(se);
				}
			}
			int size = seList.size();
			if (size > 0)
				sub.removedSeList = (String[])seList.toArray(new String[size]);
			// This runs after the cleanup so the remaining SE entry gets refreshed, or inserted if
			// it was missing.
			internalUpdateSENoFail(con, seName, nameIndex);
		} finally {
			safeClose(rs, null, null);
		}
	}
	
	private void internalUpdateSENoFail(SmDbConnection con, String seName, int nameIndex) { 
		try {
			short seIndex = getSEIndex(seName, false);
			try {
				short prevSeIndex = getSEPreviousIndex(seName, false);
				// A previous index of -1 means none is known, so the current index is used as both
				// the old and the new value.
				if (prevSeIndex != -1)
					internalUpdateSENoFail(con, prevSeIndex, seIndex, nameIndex);
				else
					internalUpdateSENoFail(con, seIndex, seIndex, nameIndex);
			} catch (SQLException ex) {
				if (logcat.isDebugEnabled()) {
					reportSQLException(ex);
				}
				//the service entity is not registered for this user, thus make sure to insert it
				internalInsertSENoFail(con, seIndex, nameIndex, System.currentTimeMillis());
			}
		} catch (SQLException e) {
			// An SE name that cannot be resolved is only reported; it does not stop the calling
			// operation.
			reportSQLException(e);
		}
	}
		
}
