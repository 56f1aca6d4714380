package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
	
	private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
	
	protected SmDbConnectionPool conPool;
	
	private HashMap domainNamesMap = new HashMap();

	private HashMap tunableNamesMap = new HashMap();

	private HashMap propertyNamesMap = new HashMap();

	
	private HashMap seNamesMap = new HashMap();

	
	private LockedObjects locker;
	
	private LockedObjects longOpLocker = new LockedObjects();

	
	static int maxLogoutProcessingTimeInMillis = 30000;
	
	static int operationBulkSize = 10000;
	static boolean addOnPackageEnabled = false; //default


	/*
	 * internal methods
	 */
	
	public synchronized int internalCompletelyRemoveSE(SmDbConnection con,String se) {
		Statement stmt = null;
		try {
			// remove all se entries from 
			// lorsaza.se_lists and lorsaza.se_indices
			synchronized(seNamesMap) {
				// The lookup, the row deletes and both cache removals all run while holding
				// seNamesMap, so no other thread using that monitor sees the cache and the tables
				// disagree mid-removal.
				short seIndex = getSEIndex(con,se,false);
				if (seIndex < 0) {
					logcat.warn("completelyRemoveSE: could not find index for " + se);
					return 0;
				}
				// Index entries for this SCE are removed before its se_lists rows, and the
				// se_indices row is dropped last, after all rows that refer to it.
				internalDeletePreviousSEIndexEntries(con, se);
				
				// delete from lorsaza.se_lists
				stmt = con.createStatement();
				int updateCount;
				int result = 0;
				do {
					// Deletes in chunks of operationBulkSize rows and commits after each chunk, so
					// no single transaction holds every row of this SCE. The loop ends on the
					// first chunk that deletes nothing, so a missing SCE list still runs one empty
					// delete.
					updateCount = stmt.executeUpdate("DELETE FIRST "+operationBulkSize+" FROM lorsaza.se_lists WHERE se_index="+seIndex);
					result += updateCount;
					reportSQLWarning(stmt.getWarnings());
					
					con.commit();
				} while (updateCount > 0);
				
				// delete from lorsaza.se_indices
				updateCount = stmt.executeUpdate("DELETE FROM lorsaza.se_indices WHERE se_index="+seIndex);
				// Exactly one index row is expected. Any other count is only logged, and the cache
				// entries are still removed.
				if (updateCount != 1) {
					logcat.error("could not delete index " + seIndex + " from SCE " + se + " uc=" + updateCount);
				}
				// The cache maps both ways, name to index and index to name, so both keys must be
				// removed or a stale reverse lookup remains.
				seNamesMap.remove(se);
				seNamesMap.remove(new Short(seIndex));
				con.commit();
				
				return result;
			}
		} catch (SQLException ex) {
			reportSQLException(ex);
			// Returns -1 on SQL failure, 0 when the SCE is unknown, and otherwise the number of
			// se_lists rows deleted.
			return -1;
		} finally {
			safeClose(null,stmt,null);
		}
	}

	/*
	 * interface methods
	 */
	
	public boolean removeSE(String name,String se)
			throws SubscriberDoesNotExistException {
		// lock the repository for this operation
		lock(name);

		SmDbConnection con = null;
		int updateCount=0;
		try {
			long nameIndex = checkExistsAndReturnIndex(name);
			short seIndex = getSEIndex(se,false);
			if (seIndex < 0) {
				if (logcat.isDebugEnabled()) {
					logcat.debug("removeSE: se " + se + " does not exist");
				}
				return false;
			}
			// The connection is taken only after the subscriber and SCE lookups succeed, so an
			// unknown subscriber or SCE never touches the pool.
			con = conPool.get();
			int ignorelogoutnotification = SmmMbean.getIgnoreLogoutNotification();
			// With mode 2, a subscriber that still has IP mappings keeps its SCE entry;
			// updateCount stays 0 and the call returns false.
			if(ignorelogoutnotification == 2) {
				if (!(getSubscriberIPMappings(nameIndex))) {
					// The cutoff is now minus maxLogoutProcessingTimeInMillis (30000 by default,
					// so 30 seconds). The condition on this time is applied inside
					// conditionalDeleteSE.
					updateCount = con.conditionalDeleteSE(seIndex, nameIndex, System.currentTimeMillis() - maxLogoutProcessingTimeInMillis);
					con.commit();
				}
			} else {
				updateCount = con.conditionalDeleteSE(seIndex, nameIndex, System.currentTimeMillis() - maxLogoutProcessingTimeInMillis);
				con.commit();
			}
			
			if (updateCount == 0) {
				if (logcat.isDebugEnabled()) {
					logcat.debug("Failed removing se " + se + " from " + name + " might be close pull-logouts  (or) the subscriber has IP Mappings");
				}
				return false;
			}
			// Exactly one deleted row is the only success case. More than one is logged and
			// reported as failure, but that delete has already been committed.
			if (updateCount == 1) {
				return true;
			}
			logcat.warn("removeSE: updateCount("+updateCount+") > 1 when removing se " + se + " from " + name);
			return false;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return false;
		} finally {
			// free the connection and unlock the repository
			safeClose(null,null,con);
			// Unlocks in finally so every return path and exception releases the per-name lock
			// taken by lock(name).
			locker.unlock(name);
		}
	}
	
	public synchronized int completelyRemoveTunable(String tunableName) {
		SmDbConnection con = null;
		Statement stmt = null;
		try {
			con = conPool.get();
			// remove all tunable entries from 
			// lorsaza.tunables and lorsaza.tunable_indices
			short tunableIndex = getTunableIndex(con,tunableName,false);
			if (tunableIndex < 0) {
				logcat.warn("completelyRemoveTunable: could not find index for " + tunableName);
				return 0;
			}
			
			// delete from lorsaza.tunables
			stmt = con.createStatement();
			int updateCount;
			int result = 0;
			do {
				updateCount = stmt.executeUpdate("DELETE FIRST "+operationBulkSize+" FROM lorsaza.tunables WHERE tunable_index="+tunableIndex);
				result += updateCount;
				reportSQLWarning(stmt.getWarnings());
				
				con.commit();
			} while (updateCount > 0);
			
			//incase tunable is packageId remove add on packages also
			if (("packageId".equals(tunableName))&&(addOnPackageEnabled == true)) {
				do {
					updateCount = stmt.executeUpdate("DELETE FIRST "+operationBulkSize+" FROM lorsaza.add_on_packages");
					result += updateCount;
					reportSQLWarning(stmt.getWarnings());
					
					con.commit();
				} while (updateCount > 0);				
			}
			// delete from lorsaza.tunable_indices
			updateCount = stmt.executeUpdate("DELETE FROM lorsaza.tunable_indices WHERE tunable_index="+tunableIndex);
			if (updateCount != 1) {
				logcat.error("could not delete index " + tunableIndex + " from tunable " + tunableName + " uc=" + updateCount);
			}
			tunableNamesMap.remove(tunableName);
			tunableNamesMap.remove(new Short(tunableIndex));
			con.commit();
			
			return result;				
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null,stmt,con);
		}
	}
	
	public boolean removeTunable(String name,String tunableName)
			throws SubscriberDoesNotExistException {
		lock(name);

		SmDbConnection con = null;
		Statement stmt = null;
		try {
			long nameIndex = checkExistsAndReturnIndex(name);
			con = conPool.get(); 
			
			// check that the tunable is in the list of tunables
			short tunableIndex = getTunableIndex(con,tunableName,false);
			if (tunableIndex < 0) {
				logcat.debug("removeTunable: tunable " + tunableName + " does not exist");
				return false;
			}						
			stmt = con.createStatement();
			int updateCount = stmt.executeUpdate("DELETE FROM lorsaza.tunables where name_index=" + nameIndex + " AND tunable_index=" + tunableIndex);
			// The add-on package delete for this subscriber joins the same commit as the tunable
			// row delete.
			if((addOnPackageEnabled == true)&&("packageId".equals(tunableName))) {
				con.deleteAddOnPackages(nameIndex);
			}
			con.commit();
			if (updateCount == 0) {
				return false;
			}
			if (updateCount == 1) {
				return true;
			}
			logcat.warn("removeTunable: updateCount("+updateCount+") > 1 when removing tunable " + tunableName + " from " + name);
			return false;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return false;
		} finally {
			safeClose(null,stmt,con);
			locker.unlock(name);
		}
	}
	
	public synchronized int completelyRemoveProperty(String propertyName) {
		SmDbConnection con = null;
		Statement stmt = null;
		try {
			con = conPool.get();
			// remove all property entries from 
			// lorsaza.properties and lorsaza.property_indices
			short propertyIndex = getPropertyIndex(con,propertyName,false);
			if (propertyIndex < 0) {
				logcat.warn("completelyRemoveProperty: could not find index for " + propertyName);
				return 0;
			}
			
			// delete from lorsaza.properties
			stmt = con.createStatement();
			int updateCount;
			int result = 0;
			do {
				updateCount = stmt.executeUpdate("DELETE FIRST "+operationBulkSize+" FROM lorsaza.properties WHERE property_index="+propertyIndex);
				result += updateCount;
				reportSQLWarning(stmt.getWarnings());
				
				con.commit();
			} while (updateCount > 0);
			// delete from lorsaza.property_indices
			updateCount = stmt.executeUpdate("DELETE FROM lorsaza.property_indices WHERE property_index="+propertyIndex);
			if (updateCount != 1) {
				logcat.error("could not delete index " + propertyIndex + " from property " + propertyName + " uc=" + updateCount);
			}
			propertyNamesMap.remove(propertyName);
			propertyNamesMap.remove(new Short(propertyIndex));
			con.commit();
			
			return result;				
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null,stmt,con);
		}
	}
	
	public boolean removeProperty(String name,String propertyName)
			throws SubscriberDoesNotExistException {
		lock(name);

		SmDbConnection con = null;
		Statement stmt = null;
		try {
			long nameIndex = checkExistsAndReturnIndex(name);
			con = conPool.get();
			
			// check that the property is in the list of properties
			short propertyIndex = getPropertyIndex(con,propertyName,false);
			if (propertyIndex < 0) {
				if (logcat.isDebugEnabled()) {
					logcat.debug("removeProperty: property " + propertyName + " does not exist");
				}
				return false;
			}
						
			stmt = con.createStatement();
			int updateCount = stmt.executeUpdate("DELETE FROM lorsaza.properties where name_index=" + nameIndex + " AND property_index=" + propertyIndex);
			// Same rule as for tunables: a packageId property also clears this subscriber's add-on
			// packages in the same commit.
			if(("packageId".equals(propertyName))&&(addOnPackageEnabled == true)) {
				deleteAddOnPackages(con,nameIndex);
			}
			con.commit();
			
			if (updateCount == 0) {
				return false;
			}
			if (updateCount == 1) {
				return true;
			}
			logcat.warn("removeProperty: updateCount("+updateCount+") > 1 when removing property " + propertyName + " from " + name);
			return false;
		} catch (SQLException ex) {
			// This path reports with the extra flags (true, true), unlike the other remove
			// methods.
			reportSQLException(ex,true,true);
			return false;
		} finally {
			safeClose(null,stmt,con);
			locker.unlock(name);
		}
	}

	public synchronized int removeDomainAndAllItsSubscribers(String domain)
			throws DomainNotFoundException {
		SmDbConnection con = null;
		Statement stmt = null;
		
		// lock the long operation locker, since we don't want it to run in
		// parallel with any other long operation
		longOpLocker.lock("long-operation");
		
		try {
			short domainIndex = getDomainIndex(domain);
			String whereCondition = "WHERE EXISTS (SELECT 1 FROM LORSAZA.SUBS B WHERE A.name_index = B.name_index AND B.domain_index = " + domainIndex + ')';
			con = conPool.get();
			// A data-store-level lock is taken before the unchunked deletes below, which all run
			// in one transaction committed at the end.
			activateDataStoreLevelLock(con);
			stmt = con.createStatement();
			
			// Child tables are cleared first, matched through subs by domain, while the subs rows
			// still exist. Deleting subs first would leave nothing for the EXISTS condition to
			// match.
			stmt.executeUpdate("DELETE FROM lorsaza.se_lists A " + whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.tunables A " + whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.properties A " + whereCondition);
			
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_ip_ranges A " + whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_ip A " + whereCondition);
			
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_tunneled_ip_ranges A " + whereCondition);
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_tunneled_ip A " + whereCondition);
			
			stmt.executeUpdate("DELETE FROM lorsaza.mappings_community A " + whereCondition);

			stmt.executeUpdate("DELETE FROM lorsaza.autologout_ip WHERE domain_index = " + domainIndex);
			stmt.executeUpdate("DELETE FROM lorsaza.autologout_ip_ranges WHERE domain_index = " + domainIndex);
			
			// The result is the number of subscribers removed. Rows deleted from other tables are
			// not counted.
			int result = stmt.executeUpdate("DELETE FROM lorsaza.subs WHERE domain_index=" + domainIndex);
			
			int count = stmt.executeUpdate("DELETE FROM lorsaza.domain_indices WHERE domain_index="+domainIndex);
			if (count != 1) {
				logcat.error("could not delete index " + domainIndex + " from domain " + domain + " uc=" + count);
			}
			domainNamesMap.remove(domain);
			domainNamesMap.remove(new Short(domainIndex));
			con.commit();
			return result;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			// Statement cleanup does not return the connection to the pool, so the store lock can
			// still be cancelled on it. The connection is returned only in the inner finally, and
			// the long-operation lock is released even if the cancel throws.
			safeCloseNoPoolReturn(null, stmt, con, -1);
			try {
				cancelDataStoreLevelLock(con);
			} finally {
				safeClose(null,null,con);
				longOpLocker.unlock("long-operation");
			}
		}
	}
	
	protected void internalRemoveDomain(SmDbConnection con,String domain) throws DomainNotFoundException {
		Statement stmt = null;
		try {
			// A domain that still has VPNs mapped to it is left untouched, with only a warning.
			int num = internalGetNumOfVpns(con,domain);
			if (num > 0) {
				logcat.warn("Cannot remove domain " + domain + " as there are VPNs mapped to it");
				return;
			}
			
			short domainIndex = getDomainIndex(domain);
			
			stmt = con.createStatement();
			// delete from domain_indices
			synchronized (domainNamesMap) {
				int count = stmt.executeUpdate("DELETE FROM lorsaza.domain_indices WHERE domain_index="+domainIndex);
				if (count != 1) {
					logcat.error("could not delete index " + domainIndex + " from domain " + domain + " uc=" + count);
				}
				domainNamesMap.remove(domain);
				domainNamesMap.remove(new Short(domainIndex));
			}
			// Commits on the connection the caller passed in.
			con.commit();
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null,stmt,null);
		}
	}
	
	public synchronized int clearDomainFromAllSubscribers(String domain)
		throws DomainNotFoundException {
		SmDbConnection con = conPool.get();
		try {
			int result = internalClearDomainFromAllSubscribers(con,domain);
			con.commit();
			
			return result;
		} catch (SQLException ex) {
			reportSQLException(ex);
			return -1;
		} finally {
			safeClose(null,null,con);
		}
	}
	
	
	private int internalClearDomainFromAllSubscribers(SmDbConnection con,String domain)
		throws DomainNotFoundException {
		int result;
		Statement stmt = null;
		try {
			try {
				short domainIndex = getDomainIndex(con,domain);
				stmt = con.createStatement();
				int updateCount;
				result = 0;
				int lclOperationBulkSize = operationBulkSize;
				do {
					// Subscribers are detached from the domain by setting domain_index to NULL,
					// not deleted. Only the subs updates are counted in the result.
					updateCount = stmt.executeUpdate("UPDATE  FIRST "+lclOperationBulkSize+" lorsaza.subs SET domain_index = NULL WHERE domain_index = "+domainIndex);
					result += updateCount;
					reportSQLWarning(stmt.getWarnings());
					
					con.commit();
				} while (updateCount > 0);
				
				
				// The autologout tables are detached the same way but are not counted. Each
				// table's loop finishes before the next starts.
				do {
					updateCount = stmt.executeUpdate("UPDATE FIRST "+lclOperationBulkSize+" lorsaza.autologout_ip SET domain_index = NULL WHERE domain_index = "+domainIndex);
					reportSQLWarning(stmt.getWarnings());
					
					con.commit();
				} while (updateCount > 0);
				
				do {
					updateCount = stmt.executeUpdate("UPDATE FIRST "+lclOperationBulkSize+" lorsaza.autologout_ip_ranges SET domain_index = NULL WHERE domain_index = "+domainIndex);
					reportSQLWarning(stmt.getWarnings());
					
					con.commit();
				} while (updateCount > 0);
				
			} catch (SQLException ex) {
				reportSQLException(ex);
				return -1;
			}
		} finally {
			safeClose(null,stmt,null);
		}	
		return result;
	}
	
	public int clearMappingsFromAllSubscribersInDomain(String domain)
			throws DomainNotFoundException {
			SmDbConnection con = null;
			Statement stmt = null;
			try {
				try {
					short domainIndex = getDomainIndex(domain);
					// Only mapping rows are deleted. Subscribers stay in the domain, and the
					// result counts rows across all five mapping tables.
					String whereCondition = "WHERE EXISTS (SELECT 1 FROM lorsaza.subs B WHERE A.name_index = B.name_index AND B.domain_index = " + domainIndex + ')';
					con = conPool.get();
					stmt = con.createStatement();
					
					int result = 0;
					int updateCount;

					do {
						updateCount = stmt.executeUpdate("DELETE FIRST "+operationBulkSize+" FROM lorsaza.mappings_ip_ranges A " + whereCondition);
						result += updateCount;
						reportSQLWarning(stmt.getWarnings());
						
						con.commit();
					} while (updateCount > 0);
					
					updateCount = 0;
					do {
						updateCount = stmt.executeUpdate("DELETE FIRST "+operationBulkSize+" FROM lorsaza.mappings_ip A " + whereCondition);
						result += updateCount;
						reportSQLWarning(stmt.getWarnings());
						
						con.commit();
					} while (updateCount > 0);
					
					updateCount = 0;
					do {
						updateCount = stmt.executeUpdate("DELETE FIRST "+operationBulkSize+" FROM lorsaza.mappings_tunneled_ip A " + whereCondition);
						result += updateCount;
						reportSQLWarning(stmt.getWarnings());
						
						con.commit();
					} while (updateCount > 0);
					
					updateCount = 0;
					do {
						updateCount = stmt.executeUpdate("DELETE FIRST "+operationBulkSize+" FROM lorsaza.mappings_tunneled_ip_ranges A " + whereCondition);
						result += updateCount;
						reportSQLWarning(stmt.getWarnings());
						
						con.commit();
					} while (updateCount > 0);

					updateCount = 0;
					do {
						updateCount = stmt.executeUpdate("DELETE FIRST "+operationBulkSize+" FROM lorsaza.mappings_community A " + whereCondition);
						result += updateCount;
						reportSQLWarning(stmt.getWarnings());
						
						con.commit();
					} while (updateCount > 0);
					
					return result;
				} catch (SQLException ex) {
					reportSQLException(ex);
					return -1;
				}	
			} finally {
				safeClose(null,stmt,con);
			}
		}

	public void clearSubscriberState(String name)
			throws SubscriberDoesNotExistException {
		lock(name);

		SmDbConnection con = null;
		try {
			// check that the subscriber exists
			long nameIndex = checkExistsAndReturnIndex(name);
			con = conPool.get();
			deleteSubscriberQuotaData(con,nameIndex);
			con.commit();
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null,null,con);
			locker.unlock(name);
		}		
	}
	
	public void clearStateFromAllSubscribers() {
		SmDbConnection con = null;
		try {
			con = conPool.get();
			// Each quota table is cleared through deleteAllEntries. This method never calls commit
			// itself.
			deleteAllEntries(con,"lorsaza.qm_subs");
			deleteAllEntries(con,"lorsaza.qm_buckets");
			deleteAllEntries(con,"lorsaza.qm_sce_buckets");
		} catch (SQLException ex) {
			reportSQLException(ex);
		} finally {
			safeClose(null,null,con);
		}
	}	
	
	
	/*
	 * internal methods
	 */

	private final int internalPullByIPRange(SmDbConnection con,long ip, SubscriberData sub) throws SQLException {
		ResultSet rs = null;
		try {
			rs = con.pullFromRanges(ip);
			
			if (rs.next()) {
				// get the low and high values
				long lowIP = rs.getLong(1);
				long highIP = rs.getLong(2);

				
				// domain_index 
				short domainIndex = rs.getShort(5);
				// wasNull must be checked right after getShort, because a NULL column reads as 0,
				// which could look like a real domain index.
				if (rs.wasNull()) {
					// no domain
					throw new IllegalArgumentException("The subscriber with the related ip is domainless");
				}
				int nameIndex = rs.getInt(3);
				String name = rs.getString(4);
				sub.name = name;
				sub.domain = getDomainName(domainIndex);
				
				// The stored low and high bounds are turned back into an address plus a
				// significant-bits count.
				IpRange range = IpRange.createFromLowHigh(lowIP,highIP);
				
				sub.mappings.ips = new long[] {range.getIpAddr()};
				sub.mappings.significantBits = new int[] {range.getNumOfSignificantBits()};
				Timestamp lease_ts = rs.getTimestamp(6);
				// A lease of -1 means the lease timestamp was NULL.
				long lease = -1;
				if(lease_ts != null) {
					lease = lease_ts.getTime();
				}
				sub.mappings.leases = new long[] {lease};
				
				// make sure that there is only 1 matching range
				if (rs.next()) {
					logcat.warn("internalPullByIPRange: more than a single result while pulling");
				}
				
				// Returns the subscriber's name index, or -1 when nothing matched and sub is left
				// unfilled.
				return nameIndex;
			}
			
			// sorry, not found anything
			return -1;
		} finally {
			safeClose(rs,null,null);
		}			
	}
	
	private final int internalPullByIPAddress(SmDbConnection con,long ip, SubscriberData sub) throws SQLException {
		ResultSet rs = null;
		try {
			// look the ip up in the address mappings
			rs = con.pullFromIPs(ip);
			if (rs.next()) {
				// if it worked - fill in the subscriberData structure
				
				// domain_index 
				short domainIndex = rs.getShort(3);
				if (rs.wasNull()) {
					// no domain
					throw new IllegalArgumentException("The subscriber with the related ip is domainless");
				}
				int nameIndex = rs.getInt(1);
				String name = rs.getString(2);
				sub.name = name;
				sub.domain = getDomainName(domainIndex);
				
				sub.mappings.ips = new long[] {ip};
				// A single address lookup is always reported as a full 32-bit mapping.
				sub.mappings.significantBits = new int[] {32};
				Timestamp lease_ts = rs.getTimestamp(4);
				long lease = -1;
				if(lease_ts != null) {
					lease = lease_ts.getTime();
				}
				sub.mappings.leases = new long[] {lease};
				// make sure that there is only 1 matching address
				if (rs.next()) {
					logcat.warn("internalPullByIPAddress: more than a single result while pulling");
				}			
				return nameIndex;
			}
			// sorry, not found anything
			return -1;
		} finally {
			safeClose(rs,null,null);
		}	
	}
	
	private final int internalPullByIPv6Address(SmDbConnection con,long ip_part1, SubscriberData sub, int gracePeriod) throws SQLException {
		ResultSet rs = null;
		try {
			List<Short> ipv6PrefixList = SmmConfig.getIPv6PrefixList();
			int size = ipv6PrefixList.size();
			long[] ipv6_part1Arr = new long[size];

			// mask the address with each configured prefix length
			for(int i=0;i<size;i++) {
				// Keeps only the top prefix-length bits of the first 64 bits of the address, one
				// masked value per configured prefix. For example, a prefix of 56 shifts the
				// all-ones mask left by 8, clearing the low 8 bits. A prefix of 0 gives a shift of
				// 64, which Java reduces to a shift of 0, so the mask stays all ones rather than
				// zero.
				ipv6_part1Arr[i] = (ip_part1 & (0xFFFFFFFFFFFFFFFFL << (64 - (ipv6PrefixList.get(i)).shortValue())));
			}
			
			// Any gracePeriod of zero or more selects the grace-period query; -1 or lower selects
			// the plain lookup.
			if(gracePeriod > -1) {
				rs = con.pullValidFromIPv6(ipv6_part1Arr,gracePeriod);
			} else {
				rs = con.pullFromIPv6s(ipv6_part1Arr);
			}
			
			if (rs.next()) {
				// if it worked - fill in the subscriberData structure
				
				// domain_index 
				short domainIndex = rs.getShort(3);
				if (rs.wasNull()) {
					// no domain
					throw new IllegalArgumentException("The subscriber with the related ip is domainless");
				}
				int nameIndex = rs.getInt(1);
				String name = rs.getString(2);
				short prefix = rs.getShort(5);
				long ipv6_part1 = rs.getLong(6);
				sub.name = name;
				sub.domain = getDomainName(domainIndex);
				sub.mappings.ips = new long[] {ipv6_part1};
				// Only the first 64 bits are returned; the second part is always 0.
				sub.mappings.ipsP2 = new long[] {0};
				sub.mappings.prefix = new short[] {prefix};
				Timestamp lease_ts = rs.getTimestamp(4);
				long lease = -1;
				if(lease_ts != null) {
					lease = lease_ts.getTime();
				}
				sub.mappings.leases = new long[] {lease};			
				return nameIndex;
			}
			// sorry, not found anything
			return -1;
		} finally {
			safeClose(rs,null,null);
		}	
	}

}
