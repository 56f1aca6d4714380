package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * The four settings below are static, so a setter called on any instance changes the behaviour of
 * every instance in the process.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

	protected SmDbConnectionPool conPool;
	private LockedObjects locker;

	static boolean useSELists = true;
	static boolean supportIPRanges = false;			// do we use IP ranges or single IP addresses
	/**
	 * Caps every name search, whatever count the caller asks for, and is read afresh on each
	 * search.
	 */
	static int maxSubscriberSearchSize = 1000;			// maximum number of subscribers to be returned when searching subscriber names
	static boolean addOnPackageEnabled = false;


	/**
	 * Holds the index pair of a subscriber name and its domain. wasCreated starts false and is
	 * only set by code that creates the row.
	 */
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


	@Override
	public void renameSubscriber(String oldName, String newName) 
		throws SubscriberDoesNotExistException, SubscriberAlreadyExistsException {

		// Both names are locked before any read, so no other thread can create newName or change
		// oldName between the existence checks and the update. Every path unlocks both in the
		// finally block.
		lock(oldName, newName);

		SmDbConnection con = null;
		PreparedStatement stmnt = null;
		
		try {
			con = conPool.get(); // get a connection 
			// A null holder means oldName has no row, and the method throws before touching
			// newName.
			NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con, oldName, null, false);
			if (holder == null) {
				throw new SubscriberDoesNotExistException("subscriber '" + oldName + "' does not exist in the subscriber database");
			}

			if (exists(newName, con)) {
				throw new SubscriberAlreadyExistsException("subscriber '" + newName + "' already exists");
			}

			// construct the appropriate SQL update statement
			stmnt =	con.getConnection().prepareStatement("UPDATE lorsaza.subs SET name=? WHERE name_index=?");
			stmnt.setString(1, newName);
			stmnt.setLong(2, holder.nameIndex);
			int updateCount = stmnt.executeUpdate();
			checkUpdateCount(updateCount, "update", "subscriber-name", oldName, newName); // check the update count
			// The commit is reached only when checkUpdateCount returns. A SQLException skips it
			// and is passed to reportSQLException instead.
			con.commit(); // commit the transaction
		} catch (SQLException ex) {
			reportSQLException(ex); // report the exception
		} finally {
			safeClose(null, stmnt, con);//  perform some clean up
			locker.unlock(oldName);
			locker.unlock(newName);
		}
	}


	@Override
	public DataRepository.SubscriberData[] getSubscriberSuffix(String lastBulkEnd, int numOfSubscribers, String suffix) {
		// A null suffix becomes the pattern "%", which matches every name.
		if (suffix == null) {
			suffix = "";
		}
		return getSubscriberPattern(lastBulkEnd, numOfSubscribers, '%' + suffix);
	}


	/**
	 * Pages through names in sorted order. The caller passes the last name of the previous page as
	 * lastBulkEnd, and null for the first page. Because each page starts strictly after that name,
	 * ORDER BY name is needed, or rows would be skipped or repeated between pages. Returns null
	 * when a SQLException occurs.
	 */
	private DataRepository.SubscriberData[] getSubscriberPattern(String lastBulkEnd, int numOfSubscribers,String pattern) {

		SmDbConnection con = null;
		PreparedStatement stmnt = null;
		ResultSet rs = null;

		try {
			// make sure we won't request more subscribers than the maximum limit
			int max = Math.min(numOfSubscribers, maxSubscriberSearchSize);

			con = conPool.get(); // get a connection

			// prepare the query
			if (lastBulkEnd == null) { // this is the first bulk
				// max is an int, so building it into the SQL text only ever adds digits. For
				// example, a request for 5000 with the default cap gives "SELECT FIRST 1000".
				stmnt = con.getConnection().
					prepareStatement("SELECT FIRST " + max + " name FROM lorsaza.subs " + "WHERE name LIKE ? ORDER BY name"); 

				stmnt.setString(1, pattern);
			} else { // this is NOT the first bulk
				stmnt = con.getConnection().
					prepareStatement("SELECT FIRST " +  max + " name FROM lorsaza.subs " + "WHERE (name > (?) AND name LIKE ?) ORDER BY name");
				stmnt.setString(1, lastBulkEnd);
				stmnt.setString(2, pattern);
			}

			stmnt.setFetchSize(128);

			// execute the query and collect subscriber names
			rs = SmDbConnection.executeQuery(stmnt);

			// collect the names
			SubscriberData[] subs = collectNames(con, rs, false); 
			// Commits even though this is only a read, so the pooled connection goes back without
			// an open transaction.
			con.commit(); // commit the transaction

			return subs; // return the list of collected subscribers
		} catch (SQLException ex) {
			reportSQLException(ex, true, true); // for this operation we always report the SQLExceptions
			return null;
		} finally {
			safeClose(rs, stmnt, con); // perform some cleanups
		}
	}

	

	@Override
	public void setMaxSubscriberSearchSize(int size) {
		maxSubscriberSearchSize = size;
	}

	@Override
	public int getMaxSubscriberSearchSize() {
		return maxSubscriberSearchSize;
	}


	/**
	 * The IPv4 scan runs first, over ranges or single addresses depending on supportIPRanges. The
	 * IPv6 scan then always runs, and the result is the sum of both counts. For example, 3 IPv4
	 * logouts and 2 IPv6 logouts return 5.
	 */
	@Override
	public int performAutologoutTask(ScannedElementHandler handler, int rate, long gracePeriodInMillis) {

		if (handler == null) {
			throw new NullPointerException("handler can't be null");
		}

		ScanOperation.Iterator iter = null;
		if (supportIPRanges) {
			iter = new IPRangeAutologoutIterator(gracePeriodInMillis);
		} else {
			iter = new IPAddressAutologoutIterator(gracePeriodInMillis);
		}

		ScanOperation operation = new ScanOperation(iter, handler, rate, "autologout");
		operation.performScan();
		
		int count = operation.getCount();
		
		iter = new IPv6AddressAutologoutIterator(gracePeriodInMillis);
		operation = new ScanOperation(iter, handler, rate, "autologout");
		operation.performScan();
		
		count += operation.getCount();
		
		return count;
	}


	@Override
	public int performInactiveSubscriberRemovalTask(ScannedElementHandler handler, int rate, long inativityTimeout) {

		if (handler == null) {
			throw new NullPointerException("handler can't be null");
		}

		// Unlike autologout, this iterator takes the IP mode as an argument and covers it in a
		// single scan.
		ScanOperation.Iterator iter = new RemoveInactiveSubsIterator(inativityTimeout, rate, supportIPRanges);
		ScanOperation operation = new ScanOperation(iter, handler, rate, "InactiveSubsRemoval");
		operation.performScan();

		return operation.getCount();
	}


	@Override
	public int performVpnSyncScanTask(String domain, ScannedElementHandler handler, int rate) {

		if (domain == null) {
			throw new NullPointerException("domain can't be null");
		}

		if (handler == null) {
			throw new NullPointerException("handler can't be null");
		}

		VpnSyncIterator iter = new VpnSyncIterator(domain);
		ScanOperation operation = new ScanOperation(iter, handler, rate, "domain-sync[" + domain + ']');
		operation.performScan();

		return operation.getCount();
	}


	@Override
	public int performDomainSyncScanTask(String domain, ScannedElementHandler handler, int rate) {

		if (domain == null) {
			throw new NullPointerException("domain can't be null");
		}

		if (handler == null) {
			throw new NullPointerException("handler can't be null");
		}

		DomainSyncIterator iter = new DomainSyncIterator(domain);
		ScanOperation operation = new ScanOperation(iter, handler, rate, "domain-sync[" + domain + ']');
		operation.performScan();

		return operation.getCount();
	}


	/**
	 * domain is not checked for null here, unlike the sync tasks. It is passed straight to
	 * DomainIterator and into the operation name.
	 */
	@Override
	public int performGenericScanTask(String domain, ScannedElementHandler handler, int rate) {

		if (handler == null) {
			throw new NullPointerException("handler can't be null");
		}

		DomainIterator iter = new DomainIterator(domain);
		ScanOperation operation = new ScanOperation(iter, handler, rate, "generic-scan[" + domain + ']');
		operation.performScan();

		return operation.getCount();
	}


	@Override
	public void setUseSELists(boolean enable) {
		useSELists = enable;
	}


	@Override
	public boolean getUseSELists() {
		return useSELists;
	}

	/**
	 * Fills the tunable arrays only when at least one row exists. With no rows they keep their
	 * previous values. Row order sets the order of both arrays, so names and values match by
	 * index.
	 */
	private void internalGetAllTunables(SmDbConnection con, DataRepository.SubscriberData sub, long nameIndex) 
		throws SQLException {

		ResultSet rs = null;

		try {
			// now get all tunables
			rs = con.getAllTunables(nameIndex);

			LinkedList nameList = new LinkedList();
			LinkedList valueList = new LinkedList();

			// retrieve all tunables and place them in a  suitable list that we will later convert to an array
			while (rs.next()) {
				short tunableIndex = rs.getShort(1);
				int value = rs.getInt(2);
				String name = getTunableName(tunableIndex);

				nameList.add(name);
				valueList.add(new Integer(value));
			}

			int size = nameList.size();

			if (size > 0) {
				sub.tunableNames = (String[]) nameList.toArray(new String[size]);
				sub.tunableValues = ArrayUtilities.convertIntegerListToIntArray(valueList);
			}

			// Add-on packages are read only when the static flag is on, and they use the same
			// connection.
			if(addOnPackageEnabled){
				sub.addOnPackages = getAddOnPackages(con, nameIndex);
			}

		} finally {
			// This close uses the four-argument safeClose with -1, unlike the three-argument form
			// used by the other readers.
			safeClose(rs, null, null, -1);
		}
	}

	private void internalGetAllAttributes(SmDbConnection con, DataRepository.SubscriberData sub, long nameIndex) 
		throws SQLException {

		ResultSet rs = null;

		try {

			// now get all attributes
			rs = con.getAllAttributes(nameIndex);

			LinkedList nameList = new LinkedList();
			LinkedList valueList = new LinkedList();

			// retrieve all attributes and place them in a  suitable list that we will later convert to an array
			while (rs.next()) {
				short attributeIndex= rs.getShort(1);
				String value = rs.getString(2);
				String name = getAttributeName(attributeIndex);

				nameList.add(name);
				valueList.add(value);
			}

			int size = nameList.size();

			if (size > 0) {
				sub.attributeNames = (String[]) nameList.toArray(new String[size]);
				sub.attributeValues = ArrayUtilities.convertStringListToStringArray(valueList);
			}

		} finally {
			safeClose(rs, null, null);
		}
	}

	private void internalGetAllProperties(SmDbConnection con, DataRepository.SubscriberData sub, long nameIndex) 
		throws SQLException {

		ResultSet rs = null;

		try {
			rs = con.getAllProperties(nameIndex);

			LinkedList nameList = new LinkedList();
			LinkedList valueList = new LinkedList();

			// retrieve all properties and place them in a  suitable list that we will later convert to an array
			while (rs.next()) {
				short propertyIndex = rs.getShort(1);
				long value = rs.getLong(2);

				String name = getPropertyName(propertyIndex);

				nameList.add(name);
				valueList.add(new Long(value));
			}

			int size = nameList.size();

			if (size > 0) {
				sub.propertyNames = (String[]) nameList.toArray(new String[size]);
				sub.propertyValues = ArrayUtilities.convertLongListToLongArray(valueList);
			}

		} finally {
			safeClose(rs, null, null);
		}
	}


	private void internalGetAllTunnelIDs(SmDbConnection con, DataRepository.VpnData vpn, long nameIndex) 
		throws SQLException {

		ResultSet rs = null;

		try {
			// now get all tunnel IDs
			rs = con.getAllTunnelIDs(nameIndex);

			// retrieve all tunnel IDs and place them in a suitable list that we will later convert to an array
			LinkedList list = new LinkedList();

			while (rs.next()) {
				int index = rs.getInt(1);
				list.add(new Integer(index));
			}

			int size = list.size();
			if (size > 0) {
				vpn.mappings.tunnelIDs = ArrayUtilities.convertIntegerListToIntArray(list);
			}

		} finally {
			safeClose(rs, null, null);
		}
	}

	private void internalGetAllBgpLabels(SmDbConnection con, DataRepository.VpnData vpn, long nameIndex) 
		throws SQLException {
		ArrayList bgpLabels = internalGetBgpLabelsForVpn(con, nameIndex, null);
		if(bgpLabels != null){
			int bgpLabelsSize = bgpLabels.size();
			for(int i=0; i < bgpLabelsSize; i++){
				vpn.mappings.addBgpLabel((BgpLabel)bgpLabels.get(i));
			}
		}
	}

	/**
	 * Builds a temporary mappings object so that labels pass through VpnMappingsData.addBgpLabel
	 * before they are returned. When rowIds is given, it receives one row id per result row, in
	 * read order.
	 */
	private ArrayList internalGetBgpLabelsForVpn(SmDbConnection con, long nameIndex, LinkedList rowIds) 
		throws SQLException {
		ResultSet rs = null;
		DataRepository.VpnMappingsData mappings = new DataRepository.VpnMappingsData();
		try {
			// now get all bgp labels
			rs = con.getBgpLabelsByName(nameIndex);

			// retrieve all bgp labels for this VPN and collect them in the mappings
			while(rs.next()){
				byte[] rowid = rs.getBytes(1);
				long peIpAddr = rs.getLong(2);
				long vpnId = rs.getLong(3);
				int label = rs.getInt(4);
				// wasNull refers to the label just read from column 4, so it must follow getInt(4)
				// directly. A null label produces a BgpLabel with only the vpn id and PE, and
				// columns 5 to 7 are not read.
				if(!rs.wasNull()){
					long lowBgpIP = rs.getLong(5);
					long highBgpIP = rs.getLong(6);
					long RD = rs.getLong(7);
					mappings.addBgpLabel(new BgpLabel(vpnId, peIpAddr, label, lowBgpIP, highBgpIP, RD));
				} else {
					mappings.addBgpLabel(new BgpLabel(vpnId, peIpAddr));
				}
				if(rowIds != null){
					rowIds.add(rowid);
				}
			}

		} finally {
			safeClose(rs, null, null);
		}
		
		return mappings.getBgpLabels();
	}

	/**
	 * Returns the vpn name index of some vpn that
	 * matches the given pair of PE IP address and label.
	 *
	 * @return index of vpn or null if non is found
	 */
	private Integer internalGetVpnForPEAndLabel(SmDbConnection con, long peIp, int label, LinkedList rowIds) 
		throws SQLException {
		Integer nameIndex = null;
		ResultSet rs = null;
		try {
			// get all vpns that match the given PE and label
			rs = con.getVpnByPEAndLabel(peIp, label);
			// The first row sets the returned index. A later row naming a different VPN is only
			// logged, and its row id is still added to rowIds.
			while(rs.next()){
				byte[] rowid = rs.getBytes(1);
				int curIndex = rs.getInt(2);
				if(nameIndex != null){
					if(nameIndex.intValue() != curIndex){
						logcat.error("PE "+IPUtilities.ipLongToString(peIp)+" and label "+label+" belong to different VPNs (indices = "+nameIndex.intValue()+" and "+curIndex);
					}
				} else {
					nameIndex = new Integer(curIndex);
				}
				if(rowIds != null){
					rowIds.add(rowid);
				}
			}

		} finally {
			safeClose(rs, null, null);
		}
		
		return nameIndex;
	}

	/**
	 * Updates label for VPN and removes the old label if there is one.
	 * Returns false if the PE, RD and BGP range are used by another vpn or the label is unchanged, otherwise returns true
	 *
	 * @throws SQLException
	 */
	private boolean updateLabelForVpn(SmDbConnection con, String name, long nameIndex, BgpLabel bgpLabelToAdd, ArrayList removedLabels, ArrayList removedPEs) 
		throws SQLException {

		ResultSet rs = null;
		try {
			// get the VPN that matches the given PE, vpnId (RD), and BGP IP range
			rs = con.getVpnByBgpRange(bgpLabelToAdd.getPEIp(), bgpLabelToAdd.getVpnId(), 
						bgpLabelToAdd.getBgpIpRange().getMinIpAddr(), 
						bgpLabelToAdd.getBgpIpRange().getMaxIpAddr());
			if(rs.next()){
				byte[] rowid = rs.getBytes(1);
				// Read as an int and compared with the long nameIndex through widening, so equal
				// values compare equal.
				int existingNameIndex = rs.getInt(2);
				int label = rs.getInt(3);
				if(existingNameIndex != nameIndex){
					logcat.error("trying to update bgp label with PE="+IPUtilities.ipLongToString(bgpLabelToAdd.getPEIp())+", RD = "+bgpLabelToAdd.getVpnId()+" that are already used by another vpn");
					return false;
				}
				if(label == bgpLabelToAdd.getLabel().intValue()){
					return false;
				}
				con.deleteBgpLabelByRow(rowid);
				removedLabels.add(new Integer(label));
				removedPEs.add(new Long(bgpLabelToAdd.getPEIp()));
			}

			insertBgpLabel(con, bgpLabelToAdd, nameIndex, name);
		} finally {
			safeClose(rs, null, null);
		}

		return true;
	}

	/**
	 * Returns the vpn name index of some vpn that
	 * matches the given PE IP address, vpnId (RD) and BGP IP range.
	 *
	 * @return index of vpn or null if non is found
	 */
	private Integer getVpnByBgpRange(SmDbConnection con, long peIp, long vpnId, long lowBgpIp, long highBgpIp) 
		throws SQLException {
		ResultSet rs = null;
		try {
			// get the VPN that matches the given PE, vpnId (RD), and BGP IP range
			rs = con.getVpnByBgpRange(peIp, vpnId, lowBgpIp, highBgpIp);
			if(rs.next()){
				// Column 2 holds the owning name index, in the same layout getVpnByBgpRange
				// returns to updateLabelForVpn.
				int existingNameIndex = rs.getInt(2);
				return new Integer(existingNameIndex);
			} else {
				return null;
			}
		} finally {
			safeClose(rs, null, null);
		}
	}

	private void internalGetAllTunneledIPRangesWithVpnNames(SmDbConnection con, DataRepository.SubscriberData sub, long nameIndex) 
		throws SQLException {

		ResultSet rs = null;

		try {

			// now check if we need to read tunneled IPs
			if (supportIPRanges) {
				rs = con.getAllTunneledIPRangesWithVpnNames(nameIndex);

				// retrieve all tunneled IPs and place them in a  suitable list which we will later convert to an array
				LinkedList tunnIpList = new LinkedList();
				LinkedList tunnSigbitsList = new LinkedList();
				LinkedList tunnVpnsList = new LinkedList();
				LinkedList communityList = new LinkedList();

				while (rs.next()) {

					long lowIP = rs.getLong(1);
					long highIP = rs.getLong(2);
					String vpnName = rs.getString(3);
					// Column 4 is skipped. wasNull must directly follow getLong(5): a null
					// community is stored as -1, so the communities array keeps one entry per
					// tunneled IP.
					long community = rs.getLong(5);

					if(rs.wasNull()){
						communityList.add(new Long(-1));
					} else {
						communityList.add(new Long(community));
					}

					// Each stored low/high pair is turned back into an address plus a prefix
					// length, so the range must be one that IpRange can express that way.
					IpRange ipRange = IpRange.createFromLowHigh(lowIP, highIP); 
					long ip = ipRange.getIpAddr();
					int sigbits = ipRange.getNumOfSignificantBits();

					tunnIpList.add(new Long(ip));
					tunnSigbitsList.add(new Integer(sigbits));
					tunnVpnsList.add(vpnName);
				}

				int size = tunnIpList.size();
				if (size > 0) {
					sub.mappings.tunneledIps = ArrayUtilities.convertLongListToLongArray(tunnIpList);
					sub.mappings.tunneledSignificantBits = ArrayUtilities.convertIntegerListToIntArray(tunnSigbitsList);
					sub.mappings.vpns = ArrayUtilities.convertStringListToStringArray(tunnVpnsList);
					sub.mappings.communitiesOfTunneledIps = ArrayUtilities.convertLongListToLongArray(communityList);
				}
			} else {
				rs = con.getAllTunneledIPAddressesWithVpnNames(nameIndex);

				// retrieve all tunneled IPs and place them in a  suitable list which we will later convert to an array
				LinkedList ipList = new LinkedList();
				LinkedList vpnList = new LinkedList();
				LinkedList tunnSigbitsList = new LinkedList();

				while (rs.next()) {
					long ip = rs.getLong(1);
					String vpnName = rs.getString(2);
					ipList.add(new Long(ip));
					vpnList.add(vpnName);
					// Single-address mode has no prefix column. Address 0 is given 0 significant
					// bits, and any other address is given 32, meaning a single host.
					if(ip == 0){
						tunnSigbitsList.add(new Integer(0));
					} else {
						tunnSigbitsList.add(new Integer(32));
					}
				}

				int size = ipList.size();
				if (size > 0) {
					sub.mappings.tunneledIps = ArrayUtilities.convertLongListToLongArray(ipList);
					sub.mappings.tunneledSignificantBits = ArrayUtilities.convertIntegerListToIntArray(tunnSigbitsList);
					sub.mappings.vpns = ArrayUtilities.convertStringListToStringArray(vpnList);
					// Filled with -1, the same marker used for a null community in range mode, so
					// all mapping arrays have equal length in both modes.
					sub.mappings.communitiesOfTunneledIps = new long[size];
					Arrays.fill(sub.mappings.communitiesOfTunneledIps, -1);
				}
			}
		} finally {
			safeClose(rs, null, null);
		}
	}

	private void internalGetAllCommunitiesWithVpnNames(SmDbConnection con, DataRepository.SubscriberData sub, long nameIndex) 
		throws SQLException {

		ResultSet rs = null;

		try {
			rs = con.getAllCommunitiesWithVpnNames(nameIndex);

			// retrieve all communities and place them in a  suitable list which we will later convert to an array
			LinkedList communitiesList = new LinkedList();
			LinkedList vpnList = new LinkedList();
			LinkedList vpnIds = new LinkedList();

			while (rs.next()) {
				long community = rs.getLong(1);
				String vpnName = rs.getString(2);
				int vpnId = rs.getInt(3);
				communitiesList.add(new Long(community));
				vpnList.add(vpnName);
				// The VPN id is read as an int but stored as a Long, because the target array is
				// long[].
				vpnIds.add(new Long(vpnId));
			}

			int size = communitiesList.size();
			if (size > 0) {
				sub.mappings.communities = ArrayUtilities.convertLongListToLongArray(communitiesList);
				sub.mappings.communityVpns = ArrayUtilities.convertStringListToStringArray(vpnList);
				sub.mappings.communityVpnIds = ArrayUtilities.convertLongListToLongArray(vpnIds);
			}
		} finally {
			safeClose(rs, null, null);
		}
	}

	private void internalGetAllTunneledIPRanges(SmDbConnection con, DataRepository.SubscriberData sub, long nameIndex) 
		throws SQLException {

		ResultSet rs = null;

		try {

			// now check if we need to read tunneled IPs
			if (supportIPRanges) {
				rs = con.getAllTunneledIPRanges(nameIndex);

				// retrieve all tunneled IPs and place them in a  suitable list which we will later convert to an array
				LinkedList tunnIpList = new LinkedList();
				LinkedList tunnSigbitsList = new LinkedList();
				LinkedList tunnVpnsList = new LinkedList();

				while (rs.next()) {

					long lowIP = rs.getLong(1);
					long highIP = rs.getLong(2);
					// This variant stores VPN indices in vpnIds, while the WithVpnNames variant
					// stores names in vpns. Callers must read the field that matches the method
					// they used.
					long vpnIndex = rs.getLong(3);

					IpRange ipRange = IpRange.createFromLowHigh(lowIP, highIP); 
					long ip = ipRange.getIpAddr();
					int sigbits = ipRange.getNumOfSignificantBits();

					tunnIpList.add(new Long(ip));
					tunnSigbitsList.add(new Integer(sigbits));
					tunnVpnsList.add(new Long(vpnIndex));
				}

				int size = tunnIpList.size();
				if (size > 0) {
					sub.mappings.tunneledIps = ArrayUtilities.convertLongListToLongArray(tunnIpList);
					sub.mappings.tunneledSignificantBits = ArrayUtilities.convertIntegerListToIntArray(tunnSigbitsList);
					sub.mappings.vpnIds = ArrayUtilities.convertLongListToLongArray(tunnVpnsList);
				}
			} else {
				rs = con.getAllTunneledIPAddresses(nameIndex);

				// retrieve all tunneled IPs and place them in a  suitable list which we will later convert to an array
				LinkedList tunnIpList = new LinkedList();
				LinkedList vpnIdsList = new LinkedList();
				LinkedList tunnSigBits = new LinkedList();

				while (rs.next()) {
					long ip = rs.getLong(1);
					long vpnIndex = rs.getLong(2);
					tunnIpList.add(new Long(ip));
					vpnIdsList.add(new Long(vpnIndex));
					if(ip == 0){
						tunnSigBits.add(new Integer(0));
					} else {
						tunnSigBits.add(new Integer(32));
					}
				}

				int size = tunnIpList.size();
				if (size > 0) {
					sub.mappings.tunneledIps = ArrayUtilities.convertLongListToLongArray(tunnIpList);
					sub.mappings.tunneledSignificantBits = ArrayUtilities.convertIntegerListToIntArray(tunnSigBits);
					sub.mappings.vpnIds = ArrayUtilities.convertLongListToLongArray(vpnIdsList);
				}
			}
		} finally {
			safeClose(rs, null, null);
		}
	}

}
