package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
	
	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	
	// when false, only single IP addresses are handled instead of IP ranges
	static boolean supportIPRanges = false; 

	/**
	 * Deletes the given tunneled IP ranges of one subscriber, using VPN-qualified mappings.
	 * tunnIps, tunnSigbits, vpnIds and vpnNames are parallel arrays. Each entry that is actually
	 * removed is recorded in sub.removedMappings. Null or empty input does nothing, and the
	 * timestamp is not touched.
	 */
	private void internalDeleteTunneledIPRangesByNameAndRanges(SmDbConnection con, SubscriberData sub, long nameIndex,
			long[] tunnIps, int[] tunnSigbits, long[] vpnIds, String[] vpnNames) throws SQLException {

		if (tunnIps == null || tunnIps.length <= 0) {
			return;
		}
		
		int updateCount;

		// A single mapping is deleted with one statement, and more than one uses a JDBC batch.
		if (tunnIps.length == 1) {
			IpRange range = IpRange.createFromSignificantBits(tunnIps[0], (byte) tunnSigbits[0]);
			updateCount = 0;
			if (DataRepositoryTimesTenImpl.supportIPRanges) {
				updateCount = con.deleteTunneledIPRange(range.getIpAddr(), range.getMaxIpAddr(), nameIndex, vpnIds[0]);
			}
			else {
				// In single-address mode the range must describe exactly one address before it can
				// be deleted by address.
				DBUtilities.checkTunneledIPRangeToBeAnIPAddress(range);
				updateCount = con.deleteTunneledIPAddress(range.getIpAddr(), nameIndex, vpnIds[0]);
			}
			
			// checkDeleteMappingsUpdateCount decides whether the deletion counts as done. Only
			// then does the subscriber's removedMappings report the input arrays, which are shared
			// rather than copied.
			if (checkDeleteMappingsUpdateCount(updateCount, range, sub.name)) {
				sub.removedMappings.tunneledIps                = tunnIps;
				sub.removedMappings.tunneledSignificantBits    = tunnSigbits;
				sub.removedMappings.vpnIds                     = vpnIds;
				sub.removedMappings.vpns                       = vpnNames;
			}
		}
		else {
			IpRange[] ranges = new IpRange[tunnIps.length];
    			// The flag is read once so that the statements added to the batch and the batch
    			// that gets executed always use the same mode, even if supportIPRanges changes
    			// during the loop.
    			boolean tmpSupportIPRanges = DataRepositoryTimesTenImpl.supportIPRanges;
			for (int i = 0; i < tunnIps.length; i++) {
				ranges[i] = IpRange.createFromSignificantBits(tunnIps[i], (byte) tunnSigbits[i]);
					if (tmpSupportIPRanges) {
						con.addBatchDeleteTunneledIPRange(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr(), nameIndex, vpnIds[i]);
					}
					else {
						DBUtilities.checkTunneledIPRangeToBeAnIPAddress(ranges[i]);
						con.addBatchDeleteTunneledIPAddress(ranges[i].getIpAddr(), nameIndex, vpnIds[i]);
					}
			}
			int[] updateCounts = tmpSupportIPRanges ? 
					con.executeDeleteTunneledIPRangeBatch()
				  : con.executeDeleteTunneledIPAddressBatch();
			// updateCounts[i] is paired with ranges[i] and the input arrays, which relies on the
			// batch returning one count per added statement, in the order they were added.
			for (int i = 0; i < updateCounts.length; i++)
				if (checkDeleteMappingsUpdateCount(updateCounts[i], ranges[i], sub.name)) {
					// Successful entries are appended one by one, so removedMappings lists only
					// the mappings that really existed.
					sub.removedMappings.tunneledIps             = ArrayUtilities.appendToArray(tunnIps[i]     , sub.removedMappings.tunneledIps            );
					sub.removedMappings.tunneledSignificantBits = ArrayUtilities.appendToArray(tunnSigbits[i] , sub.removedMappings.tunneledSignificantBits);
					sub.removedMappings.vpnIds                  = ArrayUtilities.appendToArray(vpnIds[i]      , sub.removedMappings.vpnIds                 );
					sub.removedMappings.vpns                    = ArrayUtilities.appendToArray(vpnNames[i]    , sub.removedMappings.vpns                   );
				}
		}

		// The subscriber's last-update time is advanced even if none of the mappings were found.
		con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
	}

	/**
	 * The IPv4 form of the tunneled delete above, without VPN data. ips and numsOfSignificantBits
	 * are parallel arrays.
	 */
	private void internalDeleteIPRangesByNameAndRanges(SmDbConnection con, SubscriberData sub, long nameIndex,
			long[] ips, int numsOfSignificantBits[]) throws SQLException {

		if (ips == null || ips.length <= 0) {
			return;
		}
		
		int updateCount;

		if (ips.length == 1) {
			IpRange range = IpRange.createFromSignificantBits(ips[0], 
					(byte)numsOfSignificantBits[0]);
			updateCount = 0;
			if (DataRepositoryTimesTenImpl.supportIPRanges) {
				updateCount = con.deleteIPRange(range.getIpAddr(), range.getMaxIpAddr(), nameIndex);
			}
			else {
				DBUtilities.checkIPRangeToBeAnIPAddress(range);
				updateCount = con.deleteIPAddress(range.getIpAddr(), nameIndex);
			}
			
			if (checkDeleteMappingsUpdateCount(updateCount, range, sub.name)) {
				sub.removedMappings.ips               = ips;
				sub.removedMappings.significantBits   = numsOfSignificantBits;
			}
		}
		else {
			IpRange[] ranges = new IpRange[ips.length];
			for (int i = 0; i < ips.length; i++) {
				ranges[i] = IpRange.createFromSignificantBits(ips[i], 
						(byte) numsOfSignificantBits[i]);
				if (DataRepositoryTimesTenImpl.supportIPRanges) {
					con.addBatchDeleteIPRange(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr(), nameIndex);
				}
				else {
					DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
					con.addBatchDeleteIPAddress(ranges[i].getIpAddr(), nameIndex);					
				}
			}
			// supportIPRanges is read again here, so it must not change between adding the
			// statements and executing them. Otherwise a different batch would run.
			int[] updateCounts = DataRepositoryTimesTenImpl.supportIPRanges ? 
										con.executeDeleteIPRangeBatch()
									:	con.executeDeleteIPAddressBatch();
			for (int i = 0; i < updateCounts.length; i++)
				if (checkDeleteMappingsUpdateCount(updateCounts[i], ranges[i], sub.name)) {
					sub.removedMappings.ips               =
						ArrayUtilities.appendToArray(ips[i]           , sub.removedMappings.ips                  );
					sub.removedMappings.significantBits   = 
						ArrayUtilities.appendToArray(numsOfSignificantBits[i] , sub.removedMappings.significantBits      );
				}
		}

		con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
	}
	
	
	/**
	 * The IPv6 form. Each mapping is the pair ips/ipsP2 together with prefix, all three arrays
	 * being parallel. Deletion is always by address, whatever supportIPRanges is set to.
	 */
	private void internalDeleteIPV6RangesByNameAndRanges(SmDbConnection con, SubscriberData sub, long nameIndex,
			long[] ips, long[] ipsP2, short[] prefix) throws SQLException {

		if (ips == null || ips.length <= 0) {
			return;
		}
		
		int updateCount;

		if (ips.length == 1) {
			IpRange range = new IpRange(ips[0],ipsP2[0],prefix[0]);
			updateCount = 0;
			updateCount = con.deleteIPV6Address(ips[0],ipsP2[0],prefix[0], nameIndex);
			
			if (checkDeleteMappingsUpdateCount(updateCount, range, sub.name)) {
				sub.removedMappings.ips               = ips;
				sub.removedMappings.ipsP2             = ipsP2;
				sub.removedMappings.prefix            = prefix;
			}
		}
		else {
			IpRange[] ranges = new IpRange[ips.length];
			for (int i = 0; i < ips.length; i++) {
				ranges[i] = new IpRange(ips[i],ipsP2[i],prefix[i]);
				con.addBatchDeleteIPV6Address(ips[i],ipsP2[i],prefix[i],nameIndex);
			}
			
			int[] updateCounts = con.executeDeleteIPV6AddressBatch();
			for (int i = 0; i < updateCounts.length; i++)
				if (checkDeleteMappingsUpdateCount(updateCounts[i], ranges[i], sub.name)) {
					sub.removedMappings.ips               =
						ArrayUtilities.appendToArray(ips[i]           , sub.removedMappings.ips                  );
					sub.removedMappings.ipsP2             =
						ArrayUtilities.appendToArray(ipsP2[i]         , sub.removedMappings.ipsP2                  );
					sub.removedMappings.prefix            = 
						ArrayUtilities.appendToArray(prefix[i]        , sub.removedMappings.prefix               );
				}
		}

		con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
	}

	
	/**
	 * Updates lease expiration times. Returns false for null or empty input. Otherwise it returns
	 * true only if every update count passes checkUpdateLeaseUpdateCount.
	 */
	private boolean internalUpdateIPRangeLeases(SmDbConnection con, IpRangeAndExpirationTime[] ranges, boolean ignoreUpdateErrors) throws SQLException {

		if (null == ranges || ranges.length <= 0) {
			return false;
		}
		
		int updateCount;
		
		// A negative expiration time means no expiration was sent, so no statement runs and the -2
		// passed to the check marks "nothing sent".
		if (ranges.length == 1) {
			IpRange range = ranges[0].getIpRange();
			// stays -2 when no lease update is sent
			updateCount = -2;
			if (DataRepositoryTimesTenImpl.supportIPRanges) {
				if (ranges[0].getExpirationTime()>=0) {
					updateCount = con.updateIPRangeLease(range.getMinIpAddr(), range.getMaxIpAddr(), ranges[0].getExpirationTime());
				}
				// else no expiration date sent
			}
			else {
				DBUtilities.checkIPRangeToBeAnIPAddress(range);
				if (ranges[0].getExpirationTime()>=0) {
					updateCount = con.updateIPAddressLease(range.getIpAddr(), ranges[0].getExpirationTime());
				}
				// else no expiration date sent
			}
			return checkUpdateLeaseUpdateCount(updateCount, range, ignoreUpdateErrors);
		}
		
		IpRange[] ipranges = new IpRange[ranges.length];
		for (int i=0; i<ranges.length; i++) {
			ipranges[i] = ranges[i].getIpRange();
			if (DataRepositoryTimesTenImpl.supportIPRanges) {
				// Entries with a negative expiration time are left out of the batch. When that
				// happens, updateCounts no longer lines up with ipranges by index.
				if (ranges[i].getExpirationTime()>=0) {
					con.addBatchUpdateIPRangeLease(ipranges[i].getMinIpAddr(), ipranges[i].getMaxIpAddr(), ranges[i].getExpirationTime());
				}
				// else no expiration date sent
			}
			else {					
				DBUtilities.checkIPRangeToBeAnIPAddress(ipranges[i]);	
				if (ranges[i].getExpirationTime()>=0) {
					con.addBatchUpdateIPAddressLease(ipranges[i].getIpAddr(), ranges[i].getExpirationTime());
				}
				// else no expiration date sent
			}
		}
		int[] updateCounts = DataRepositoryTimesTenImpl.supportIPRanges ? 
				con.executeUpdateIPRangeLeaseBatch()
				:	con.executeUpdateIPAddressLeaseBatch();
        // &= is used instead of && so that every count is checked, and logged, even after one has
        // failed.
        boolean scs = true;
		for (int i=0; i<updateCounts.length; i++){
	        scs &= 
	         checkUpdateLeaseUpdateCount(updateCounts[i], ipranges[i], ignoreUpdateErrors);
	        
		}
		return scs;		
	}
	
	/**
	 * The IPv6 form of the lease update. There is no range mode here, and the same rules apply for
	 * a negative expiration time.
	 */
	private boolean internalUpdateIPV6RangeLeases(SmDbConnection con, IpRangeAndExpirationTime[] ranges, boolean ignoreUpdateErrors) throws SQLException {

		if (null == ranges || ranges.length <= 0) {
			return false;
		}
		
		int updateCount;
		
		if (ranges.length == 1) {
			IpRange range = ranges[0].getIpRange();
			updateCount = -2;
			if (ranges[0].getExpirationTime()>=0) {
				updateCount = con.updateIPV6AddressLease(range.getIpAddr(), range.getIpAddrP2(), range.getIPV6Prefix(), ranges[0].getExpirationTime());
			}
			return checkUpdateLeaseUpdateCount(updateCount, range, ignoreUpdateErrors);
		}
		
		IpRange[] ipranges = new IpRange[ranges.length];
		for (int i=0; i<ranges.length; i++) {
			ipranges[i] = ranges[i].getIpRange();
			if (ranges[i].getExpirationTime()>=0) {
				con.addBatchUpdateIPV6AddressLease(ipranges[i].getIpAddr(), ipranges[i].getIpAddrP2(), ipranges[i].getIPV6Prefix(), ranges[i].getExpirationTime());
			}
		}
		
		int[] updateCounts = con.executeUpdateIPV6AddressLeaseBatch();
        boolean scs = true;
		for (int i=0; i<updateCounts.length; i++){
	        scs &= 
	         checkUpdateLeaseUpdateCount(updateCounts[i], ipranges[i], ignoreUpdateErrors);
		}
		return scs;		      
	}

    /**
     * Removes tunnel IDs from a VPN. Each ID is turned into a string only so that it can be
     * reported by the shared update-count check. Unlike the IP deletes, this does not touch the
     * last-update timestamp.
     */
    private void internalDeleteTunnelIDsByNameAndTunnelID(SmDbConnection con, VpnData vpn, long nameIndex,
			int[] tunnelIDs) throws SQLException {
		
		if (tunnelIDs == null || tunnelIDs.length <= 0) {
			return;
		}
		
		int updateCount;
		if (tunnelIDs.length == 1) {
			updateCount = con.deleteTunnelID(tunnelIDs[0], nameIndex);
			
			if (checkDeleteMappingsUpdateCount(updateCount, tunnelIDs[0] + "", vpn.name)) {
				vpn.removedMappings.tunnelIDs              = tunnelIDs;
			}
		}
		else {
			for (int i = 0; i < tunnelIDs.length; i++) {
				con.addBatchDeleteTunnelID(tunnelIDs[i], nameIndex);
			}
			
			int[] updateCounts = con.executeDeleteTunnelIDBatch();
			for (int i = 0; i < updateCounts.length; i++)
				if (checkDeleteMappingsUpdateCount(updateCounts[i], tunnelIDs[i] + "", vpn.name)) {
					vpn.removedMappings.tunnelIDs     = 
						ArrayUtilities.appendToArray(tunnelIDs[i],   vpn.removedMappings.tunnelIDs);
				}
		}
	}
	
	/**
	 * Each BgpLabel is dispatched on its own. A null label selects deletion by static data, and
	 * any other label selects deletion by dynamic data. Elements must be BgpLabel, or the cast
	 * fails.
	 */
	private void internalDeleteBgpLabelsByNameAndLabel(
			SmDbConnection con, VpnData vpn, long nameIndex, String name, ArrayList bgpLabels
			) throws SQLException {
		if (bgpLabels == null || bgpLabels.size() <= 0) {
			return;
		}
		
		BgpLabel bgpLabelToRemove;
		final int bgpLabelsSize = bgpLabels.size();
		for (int i = 0; i < bgpLabelsSize; i++) {
			bgpLabelToRemove = (BgpLabel) bgpLabels.get(i);

			if (bgpLabelToRemove.getLabel() == null) {
				internalDeleteBgpLabelsByStaticData(con, vpn, nameIndex, bgpLabelToRemove);
			}
			else {
				internalDeleteBgpLabelsByDynamicData(con, vpn, nameIndex, name, bgpLabelToRemove);
			}
		}
	}

	/**
	 * Deletes IPv4 mappings, then tunneled mappings, then communities, each step filling in
	 * sub.removedMappings. Any step that is given null or empty input is skipped.
	 */
	private void internalDeleteMappingsByNameAndMappings(
			SmDbConnection con, SubscriberData sub, long nameIndex, String name, 
			SubscriberMappingsData mappings) throws SQLException {
		
		internalDeleteIPRangesByNameAndRanges        (con, sub, nameIndex, mappings.ips, mappings.significantBits);
		internalDeleteTunneledIPRangesByNameAndRanges(con, sub, nameIndex, mappings.tunneledIps, mappings.tunneledSignificantBits, mappings.vpnIds, mappings.vpns );
	    deleteCommunitiesAndFillDetails              (con, sub, mappings.communities, mappings.communityVpnIds, mappings.communityVpns);
	}
	
	private void internalDeleteIPV6MappingsByNameAndMappings(
			SmDbConnection con, SubscriberData sub, long nameIndex, String name, 
			SubscriberMappingsData mappings) throws SQLException {
		internalDeleteIPV6RangesByNameAndRanges        (con, sub, nameIndex, mappings.ips,mappings.ipsP2,mappings.prefix);
	}
	
	private void internalDeleteMappingsByNameAndIPV6Mappings(
			SmDbConnection con, SubscriberData sub, long nameIndex, String name, 
			SubscriberMappingsData mappings) throws SQLException {
		
		internalDeleteIPV6RangesByNameAndRanges        (con, sub, nameIndex, mappings.ips,mappings.ipsP2,mappings.prefix);
	}
	
	/**
	 * Selects all of the subscriber's tunneled ranges, records them as removed, and then deletes
	 * them by row id. The details are collected before the delete because afterwards the rows can
	 * no longer be read.
	 */
	private void internalDeleteAllTunneledIPRangesAndFillDetails(SmDbConnection con, SubscriberData sub, long nameIndex) throws SQLException 
	{
		ResultSet rs = null;
		try {
			LinkedList rowsList = new LinkedList();
			LinkedList ipList = new LinkedList();
			LinkedList sigbitsList = new LinkedList();
			LinkedList vpnsList = new LinkedList();
			LinkedList vpnNamesList = new LinkedList();
			long ip;
			int sigbits;
			rs = con.getAllTunneledIPRangesForDelete(nameIndex);
			int count = 0;
			byte[] rowid;
			long lowIP;
			long highIP;
			int vpnIndex;
			String vpnName;
			IpRange ipRange;
			while (rs.next()) {
				count++;
				rowid = rs.getBytes(1);
				lowIP = rs.getLong(2);
				highIP = rs.getLong(3);
				vpnIndex = rs.getInt(4);
				vpnName = rs.getString(5);
				// Stored ranges are low/high bounds. They are converted back to an address and a
				// significant-bit count so they use the same form as the delete input.
				ipRange = IpRange.createFromLowHigh(lowIP, highIP);
				ip = ipRange.getIpAddr();
				sigbits = ipRange.getNumOfSignificantBits();
				rowsList.add(rowid);
				ipList.add(new Long(ip));
				sigbitsList.add(new Integer(sigbits));
				vpnsList.add(new Long(vpnIndex));
				vpnNamesList.add(vpnName);				
			}
			if (rowsList.size() > 0) {
				sub.removedMappings.tunneledIps = ArrayUtilities.convertLongListToLongArray(ipList);
				sub.removedMappings.tunneledSignificantBits = ArrayUtilities.convertIntegerListToIntArray(sigbitsList);
				sub.removedMappings.vpnIds = ArrayUtilities.convertLongListToLongArray(vpnsList);
				sub.removedMappings.vpns = ArrayUtilities.convertStringListToStringArray(vpnNamesList);

				Iterator iter = rowsList.iterator();
				while (iter.hasNext()) {
					con.addBatchDeleteTunneledIPRangesByRow((byte[]) iter.next());
				}
				
				// Update counts are matched to the removedMappings arrays by position, which works
				// because the rows were added to the batch in the same order the details were
				// collected.
				int[] updateCounts = con.executeDeleteTunneledIPRangesByRowBatch();
				for (int i=0; i<updateCounts.length; i++) {
					// A count of 1 means the row was deleted. -2 is JDBC's
					// Statement.SUCCESS_NO_INFO, meaning the batch ran but no row count was
					// reported. Any other value means the selected row was gone by the time of the
					// delete, and it is only logged.
					if (updateCounts[i] != 1 && updateCounts[i] != -2) {
						ipRange = IpRange.createFromSignificantBits(sub.removedMappings.tunneledIps[i], 
								(byte) sub.removedMappings.tunneledSignificantBits[i]);					
						logcat.error("internalDeleteAllTunneledIPRangesAndFillDetails:: selected ip-range '" + 
								ipRange + '@' + sub.removedMappings.vpns[i] + "' were not found for removal");
					}
				}
				
				con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
			}
		}
		finally {
			// The result set is closed on every path, including when a SQLException is thrown.
			safeClose(rs, null, null);
		}
	}
	
	/**
	 * The non-tunneled form of the delete-all operation above. It follows the same order: select,
	 * record, delete by row, then check the counts.
	 */
	private void internalDeleteAllIPRangesAndFillDetails(SmDbConnection con, SubscriberData sub, long nameIndex) throws SQLException 
	{
		ResultSet rs = null;
		try {
			LinkedList rowsList = new LinkedList();
			LinkedList ipList = new LinkedList();
			LinkedList sigbitsList = new LinkedList();
			long ip;
			int sigbits;
			rs = con.getAllIPRangesForDelete(nameIndex);
			byte[] rowid;
			long lowIP;
			long highIP;
			IpRange ipRange;
			while (rs.next()) {
				rowid = rs.getBytes(1);
				lowIP = rs.getLong(2);
				highIP = rs.getLong(3);
				ipRange = IpRange.createFromLowHigh(lowIP, highIP);
				ip = ipRange.getIpAddr();
				sigbits = ipRange.getNumOfSignificantBits();
				rowsList.add(rowid);
				ipList.add(new Long(ip));
				sigbitsList.add(new Integer(sigbits));				
			}
			if (rowsList.size() > 0) {
				sub.removedMappings.ips = ArrayUtilities.convertLongListToLongArray(ipList);
				sub.removedMappings.significantBits = ArrayUtilities.convertIntegerListToIntArray(sigbitsList);

				Iterator iter = rowsList.iterator();
				while (iter.hasNext()) {
					con.addBatchDeleteIPRangesByRow((byte[])iter.next());
				}
				
				int[] updateCounts = con.executeDeleteIPRangesByRowBatch();
				for (int i=0; i<updateCounts.length; i++) {					
					ipRange = IpRange.createFromSignificantBits(sub.removedMappings.ips[i], 
							(byte) sub.removedMappings.significantBits[i]);	
					if (updateCounts[i] != 1 && updateCounts[i] != -2) {
						logcat.error("internalDeleteAllIPRangesAndFillDetails:: selected ip-range '" + 
								ipRange + "' were not found for removal");
					}
				}
				
				con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
			}
		}
		finally {
			safeClose(rs, null, null);
		}
	}
	
	/**
	 * The single-address form of the tunneled delete-all. Addresses are stored without a prefix,
	 * so a prefix length is derived for each one.
	 */
	private void internalDeleteAllTunneledIPAddressesAndFillDetails(SmDbConnection con, SubscriberData sub, long nameIndex) throws SQLException 
	{
		ResultSet rs = null;
		try {
			LinkedList rowsList = new LinkedList();
			LinkedList ipsList = new LinkedList();
			LinkedList vpnList = new LinkedList();
			LinkedList vpnIdList = new LinkedList();
			LinkedList tunnSigbitsList = new LinkedList();
			rs = con.getAllTunneledIPAddressesForDelete(nameIndex);
			byte[] rowid;
			long ip;
			int vpnId;
			String vpnName;
			while (rs.next()) {				
				rowid = rs.getBytes(1);
				ip = rs.getLong(2);
				vpnId = rs.getInt(3);
				vpnName = rs.getString(4);
				rowsList.add(rowid);
				ipsList.add(Long.valueOf(ip));
				vpnList.add(vpnName);
				vpnIdList.add(Long.valueOf(vpnId));
				if (ip == 0) {
					tunnSigbitsList.add(Integer.valueOf(0));
				}
				else {
					tunnSigbitsList.add(Integer.valueOf(32)); 
				}
			}
			if (rowsList.size() > 0) {
				sub.removedMappings.tunneledIps = ArrayUtilities.convertLongListToLongArray(ipsList);
				sub.removedMappings.tunneledSignificantBits = ArrayUtilities.convertIntegerListToIntArray(tunnSigbitsList);
				sub.removedMappings.vpns = ArrayUtilities.convertStringListToStringArray(vpnList);
				sub.removedMappings.vpnIds = ArrayUtilities.convertLongListToLongArray(vpnIdList);

				Iterator iter = rowsList.iterator();
				while (iter.hasNext()) {
					con.addBatchDeleteTunneledIPAddressByRow((byte[])iter.next());
				}
				
				int[] updateCounts = con.executeDeleteTunneledIPAddressByRowBatch();
				for (int i=0; i<updateCounts.length; i++) {
					if (updateCounts[i] != 1 && updateCounts[i] != -2) {
						String ip2 = IPUtilities.ipLongToString(sub.removedMappings.tunneledIps[i]);
						String vpn = sub.removedMappings.vpns[i];
						logcat.warn("internalDeleteAllTunnelledIPAddressesAndFillDetails:: selected ip-addresses '" + 
								ip2 + '@' + vpn +  "' were not found for removal");														
					}
				}
				
				con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
			}
		}
		finally {
			safeClose(rs, null, null);
		}
	
	
	}
}
