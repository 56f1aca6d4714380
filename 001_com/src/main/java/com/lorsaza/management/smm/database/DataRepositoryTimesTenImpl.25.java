package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository,
        DataRepositoryInterface {

    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    
    /**
     * This flag is static and shared by all instances. It switches between range-based and
     * single-address IP storage throughout this class.
     */
    static boolean supportIPRanges = false;


    private void internalGetAllIPRanges(SmDbConnection con,
                                        SubscriberData sub,
                                        long nameIndex) throws SQLException {
        // get all IP mappings
        ResultSet rs = null;
        try {
            
            if (supportIPRanges) {                                
                rs = con.getAllIPRanges(nameIndex);
                LinkedList ipList = new LinkedList();
                LinkedList sigbitsList = new LinkedList();
                LinkedList leasesList = new LinkedList();
                
                while(rs.next()) {
                    long lowIP = rs.getLong(1);
                    long highIP = rs.getLong(2);
                    Timestamp lease_ts = rs.getTimestamp(3);                    
                    IpRange ipRange = IpRange.createFromLowHigh(lowIP, highIP);                    
                    long ip = ipRange.getIpAddr();
                    int sigbits = ipRange.getNumOfSignificantBits();
                    // A null lease timestamp is encoded as -1. Otherwise the lease is stored as
                    // epoch milliseconds.
                    long lease = -1;
                    if (lease_ts != null) {
                        lease = lease_ts.getTime();
                    }
                        
                    ipList.add(new Long(ip));
                    sigbitsList.add(new Integer(sigbits));
                    leasesList.add(new Long(lease));
                }
                
                int size = ipList.size();
                // With no rows, the existing mapping arrays on sub are left untouched rather than
                // cleared.
                if (size > 0) {                    
                    sub.mappings.ips = ArrayUtilities.convertLongListToLongArray(ipList);
                    sub.mappings.significantBits = ArrayUtilities.convertIntegerListToIntArray(sigbitsList);
                    sub.mappings.leases = ArrayUtilities.convertLongListToLongArray(leasesList);
                    
                }
            } else {// do ip range -> ip address switch
                rs = con.getAllIPAddresses(nameIndex);
                LinkedList ipList = new LinkedList();
                LinkedList leasesList = new LinkedList();
                
                while(rs.next()) {
                    long ip = rs.getLong(1);
                    Timestamp lease_ts = rs.getTimestamp(2);
                    long lease = -1;
                    if (lease_ts != null) {
                        lease = lease_ts.getTime();
                    }
                    ipList.add(new Long(ip));
                    leasesList.add(new Long(lease));
                }
                
                int size = ipList.size();
                if (size > 0) {                    
                    sub.mappings.ips = ArrayUtilities.convertLongListToLongArray(ipList);
                    
                    // Addresses stored without range support are exact hosts, so each one is given
                    // a full 32-bit mask to keep the three mapping arrays parallel.
                    sub.mappings.significantBits = new int[size];
                    Arrays.fill(sub.mappings.significantBits, 32);                    
                    sub.mappings.leases = ArrayUtilities.convertLongListToLongArray(leasesList);
                }
            }
        } finally {
            safeClose(rs, null, null);
        }
    }

    private void internalGetAllIPV6Ranges(SmDbConnection con,
            SubscriberData sub,
          long nameIndex) throws SQLException {
// get all IP mappings
ResultSet rs = null;
try {


rs = con.getAllIPV6Addresses(nameIndex);
LinkedList ipList = new LinkedList();
LinkedList ip2List = new LinkedList();
LinkedList prefixList = new LinkedList();
LinkedList leasesList = new LinkedList();

while(rs.next()) {
long ip  = rs.getLong(1);
long ip2 = rs.getLong(2);
short prefix = rs.getShort(3);
Timestamp lease_ts = rs.getTimestamp(4);
long lease = -1;
if (lease_ts != null) {
 lease = lease_ts.getTime();
}
ipList.add(new Long(ip));
ip2List.add(new Long(ip2));
leasesList.add(new Long(lease));
prefixList.add(prefix);
}

int size = ipList.size();
if (size > 0) {
sub.mappings.ips = ArrayUtilities.convertLongListToLongArray(ipList);
sub.mappings.ipsP2 = ArrayUtilities.convertLongListToLongArray(ip2List);
sub.mappings.prefix = ArrayUtilities.convertShortListToShortArray(prefixList);
sub.mappings.leases = ArrayUtilities.convertLongListToLongArray(leasesList);
// The prefix count is cast to short, so more than 32767 rows would wrap around.
sub.mappings.prefixCount = (short)size;
}
} finally {
safeClose(rs, null, null);
}
}
    
    private void internalGetAllValidIPV6Ranges(SmDbConnection con,
                                          SubscriberData sub,
                                          int nameIndex,
                                          int gracePeriod) throws SQLException {
        // get all IP mappings
        ResultSet rs = null;
        try {
           
                
                rs = con.getAllValidIPV6Addresses(nameIndex,gracePeriod);
                LinkedList ipList = new LinkedList();
                LinkedList ip2List = new LinkedList();
                LinkedList prefixList = new LinkedList();
                LinkedList leasesList = new LinkedList();
                
                while(rs.next()) {
                    long ip  = rs.getLong(1);
                    long ip2 = rs.getLong(2);
                    short prefix = rs.getShort(3);
                    Timestamp lease_ts = rs.getTimestamp(4);
                    long lease = -1;
                    if (lease_ts != null) {
                        lease = lease_ts.getTime();
                    }
                    ipList.add(new Long(ip));
                    ip2List.add(new Long(ip2));
                    leasesList.add(new Long(lease));
                    prefixList.add(prefix);
                }
                
                int size = ipList.size();
                if (size > 0) {                    
                	sub.mappings.ips = ArrayUtilities.convertLongListToLongArray(ipList);
                	sub.mappings.ipsP2 = ArrayUtilities.convertLongListToLongArray(ip2List);
                	sub.mappings.prefix = ArrayUtilities.convertShortListToShortArray(prefixList);
                	sub.mappings.leases = ArrayUtilities.convertLongListToLongArray(leasesList);
                	sub.mappings.prefixCount = (short)size;
                }else{
                	sub.mappings.ips =  null;
                	sub.mappings.ipsP2 = null;
                	sub.mappings.prefix = null;
                	sub.mappings.leases = null;
                	sub.mappings.prefixCount = 0;
                }
            
        } finally {
            safeClose(rs, null, null);
        }
    }

        
    private boolean internalGetSEList(SmDbConnection con,
                                   SubscriberData sub,
                                   int nameIndex,
                                   String excludeSeName) throws SQLException {
        // get all se speakers
        ResultSet rs = null;
        boolean seExist = false;
        try {
            short excludeSeIndex = getSEIndex(excludeSeName,false);
            short excludePreviousSeIndex = getSEPreviousIndex(excludeSeName,false);
            
            rs = con.getSEList(nameIndex);
            LinkedList seList = new LinkedList();
            while(rs.next()) {
                short seIndex = rs.getShort(1);
                // A row matching either the current or previous index of the excluded SE is left
                // out of selist and only flagged in the return value. True means the excluded SE
                // was linked to this subscriber.
                if (excludeSeIndex == seIndex || excludePreviousSeIndex == seIndex) {
                    seExist = true;
                } else {
                    String se = getSEName(seIndex);
                    seList.add(se);
                }
            }
            
            int size = seList.size();
            // selist is assigned only when at least one SE remains, so a previous value is kept
            // when all of them are excluded or none exist.
            if (size > 0) {
                // allocate array and have the list populate it
                sub.selist = (String[]) seList.toArray(new String[size]);
            }
        } finally {
            safeClose(rs, null, null);
        }
        
        return seExist;
    }

    
    
    private void internalGetSEList(SmDbConnection con,
                                   SubscriberData sub,
                                   long nameIndex) throws SQLException {
        // get all se speakers
        ResultSet rs = null;
        try {
            rs = con.getSEList(nameIndex);
            LinkedList seList = new LinkedList();
            while(rs.next()) {
                short seIndex = rs.getShort(1);
                String se = getSEName(seIndex);
                seList.add(se);
            }
            
            int size = seList.size();
            if (size > 0) {
                // allocate array and have the list populate it
                sub.selist = (String[]) seList.toArray(new String[size]);
            }
        } finally {
            safeClose(rs, null, null);
        }
    }
            
        
    private void deleteCollidingIPRanges(SmDbConnection con,
                                         long[] ips,
                                         int[] sigbits) throws SQLException {
        
        // create IPRanges from ips and significantBits
        IpRange[] ranges = IPUtilities.createIpRanges(ips, sigbits);
        // delete by IP range
        if (ranges != null && ranges.length > 0) {
            // One range uses a direct delete. Several ranges are batched and then executed once.
            // vpnIds, ipsP2 and prefix must be at least as long as the ranges or ips arrays.
            if (ranges.length == 1) {
                if (supportIPRanges) {
                    con.deleteCollidingIPRanges(ranges[0].getMinIpAddr(), ranges[0].getMaxIpAddr());
                
                } else {
                    // Without range support, each range must be a single address. The check runs
                    // before any delete is issued.
                    DBUtilities.checkIPRangeToBeAnIPAddress(ranges[0]);
                    con.deleteCollidingIPAddresses(ranges[0].getIpAddr());
                }
            } else {
                for (int i =0; i < ranges.length ; ++i) {

                    if (supportIPRanges) {
                        con.addBatchDeleteCollidingIPRanges(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr());
                    } else {
                        DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
                        con.addBatchDeleteCollidingIPAddresses(ranges[i].getIpAddr());
                    }

                }
                if (supportIPRanges) {
                    con.executeDeleteCollidingIPRangesBatch();
                } else {
                    con.executeDeleteCollidingIPAddressesBatch();
                }
            }
            
        }
    }

    private void deleteCollidingIPV6Ranges(SmDbConnection con,
            long[] ips,
            long[] ipsP2,
            short[] prefix) throws SQLException {

		// delete by IP
		if (ips != null && ips.length > 0) {
			// ipsP2 and prefix are indexed in step with ips, so all three arrays must have the
			// same length.
			if (ips.length == 1) {
			
			con.deleteCollidingIPV6Addresses(ips[0],ipsP2[0],prefix[0]);
			
				
			} else {
			for (int i =0; i < ips.length ; ++i) {
			
					con.addBatchDeleteCollidingIPV6Addresses(ips[i],ipsP2[i],prefix[i]);
							
			}
				con.executeDeleteCollidingIPV6AddressesBatch();
			}
		
		}
	}

    private void deleteCollidingTunneledIPRanges(SmDbConnection con,
                                                 long[] tunnIps,
                                                 int[] tunnSigbits,
                                                 long[] vpnIds) throws SQLException {
        // create IPRanges from ips and significantBits
        IpRange[] ranges = IPUtilities.createIpRanges(tunnIps, tunnSigbits);
        // delete by IP range
        if (ranges != null && ranges.length > 0) {
            if (ranges.length == 1) {
                if (supportIPRanges) {
                    con.deleteCollidingTunneledIPRanges(ranges[0].getMinIpAddr(), ranges[0].getMaxIpAddr(), vpnIds[0]);
                } else {
                    DBUtilities.checkTunneledIPRangeToBeAnIPAddress(ranges[0]);
                    con.deleteCollidingTunneledIPAddresses(ranges[0].getIpAddr(), vpnIds[0]);
                }
            } else {
                for (int i =0; i < ranges.length ; ++i) {                    
                    if (supportIPRanges) {
                        con.addBatchDeleteCollidingTunneledIPRanges(ranges[i].getMinIpAddr(),
                                                                    ranges[i].getMaxIpAddr(),
                                                                    vpnIds[i]);                        
                    } else {
                        DBUtilities.checkTunneledIPRangeToBeAnIPAddress(ranges[i]);
                        con.addBatchDeleteCollidingTunneledIPAddresses(ranges[i].getIpAddr(),
                                                                      vpnIds[i]);
                    }
                }
                if (supportIPRanges) {
                    con.executeDeleteCollidingTunneledIPRangesBatch();
                } else {
                    con.executeDeleteCollidingTunneledIPAddressesBatch();
                }                    
            }
            
        }
    }

    private SubscriberData[] deleteCollidingIPMappingsAndGetCollisions(SmDbConnection con,
                                                                       long[] ips,
                                                                       int[] sigbits) throws SQLException {
        
        // supportIPRanges selects between range-based tables and single-address tables. Every read
        // and delete in this class must follow the same switch so that both sides use the same
        // storage.
        if (supportIPRanges) {
            return deleteCollidingIPRangesAndGetCollisions(con, ips, sigbits);
        } else {
            return deleteCollidingIPAddressesAndGetCollisions(con, ips, sigbits);
        }
        
    }
    
    private SubscriberData[] deleteCollidingIPRangesAndGetCollisions(SmDbConnection con,
                                                        long[] ips,
                                                        int[] sigbits) throws SQLException {
        
        ResultSet rs = null;
        ResultSet rs1 = null;
        
        try {
            IpRange[] ranges = IPUtilities.createIpRanges(ips, sigbits);
            
            // delete by IP blocks
            if (ranges != null && ranges.length > 0) {
                LinkedList subsList = new LinkedList();
                LinkedList rowsList = new LinkedList();
                LinkedList nameIndexList = new LinkedList();

                SubscriberData sub = null;
                for (int i=0; i< ranges.length; ++i) {
                
                    rs = con.getIPRangeCongestions(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr());
                
                    while (rs.next()) {
                        sub = new SubscriberData();
                        byte[] rowid = rs.getBytes(1);
                        long lowIP = rs.getLong(2);
                        long highIP = rs.getLong(3);
                        IpRange removedRange = IpRange.createFromLowHigh(lowIP, highIP);
                        long nameIndex = rs.getLong(4);
                        
                        nameIndexList.add(new Long(nameIndex));
                        rowsList.add(rowid);
                        
                        // get subscriber name and domain
                        // using nameIndex
                        rs1 = con.getSubscriberNameByIndex(nameIndex);
                                        
                        // Only the first name row is used. A second row is logged but ignored, and
                        // a missing name drops the subscriber from the result while its rowid
                        // stays queued for deletion.
                        if (rs1.next()) {
                            String name = rs1.getString(1);
                            short domainIndex = rs1.getShort(2);

                            if (rs1.next()) {
                                logcat.warn("deleteCollidingIPRangesAndGetCollisions:: " +
                                            "more than a sinlge name on index " + nameIndex);
                            }
    
                            String domain = getDomainName(domainIndex);
                            sub.name = name;
                            sub.domain = domain;
                            sub.removedMappings.ips = new long[] {removedRange.getMinIpAddr()};
                            sub.removedMappings.significantBits = new int[]{removedRange.getNumOfSignificantBits()};
                            subsList.add(sub);
                        } else {
                            // this should never happen
                            logcat.error("deleteCollidingIPRangesAndGetCollisions:: could not find subscriber " +
                                         "for index " + nameIndex);
                        }

                    }
                }
                if (subsList.size() > 0) {
                    // delete by rowid
                    // do the delete
                    if (subsList.size() == 1) {
                        // A single collision uses a plain delete instead of a batch. Any count
                        // other than 1 is only logged and does not abort the operation.
                        int updateCount = con.deleteIPRangesByRow((byte[])rowsList.get(0));                                                                                                                                                            
                        if (updateCount != 1) {
                            logcat.warn("deleteCollidingIPRangesAndGetCollisions:: could not delete by " +
                                        "rowid " + rowsList.get(0));
                        }
                    } else {
                        Iterator iter = rowsList.iterator();
                        while(iter.hasNext()) {
                            con.addBatchDeleteIPRangesByRow((byte[])iter.next());                        
                        }
                        int[] updateCounts = con.executeDeleteIPRangesByRowBatch();
                        for (int i=0; i < updateCounts.length; ++i) {
                            // Entries of the batch update count array line up with the rows in the
                            // order they were batched, so index i refers back to rowsList.get(i).
                            // SUCCESS_NO_INFO is the JDBC marker for "ran, count unknown" and is
                            // accepted as success.
                            if (updateCounts[i] != 1 && updateCounts[i] != Statement.SUCCESS_NO_INFO) {
                                logcat.warn("deleteCollidingIPRangesAndGetCollisions:: could not delete by " +
                                            "rowid " + rowsList.get(i));

                            }
                        }
                                                                        
                        
                    }
                    int nameIndexListSize = nameIndexList.size();
                    for (int i = 0; i < nameIndexListSize; ++i) {
                        // Each colliding subscriber's last-update time is stamped with the current
                        // clock. A subscriber hit by several ranges appears several times in the
                        // list and is stamped once per entry.
                        con.updateLastUpdateTimestamp((Long)nameIndexList.get(i), System.currentTimeMillis());
                    }
                    

                    // Returns only the subscribers whose name was found. The method returns null,
                    // not an empty array, when there are no ranges or no collisions.
                    return (SubscriberData[]) subsList.toArray(new SubscriberData[subsList.size()]);       
                }
                
            }

        } finally {
            // Only the last ResultSet from each loop is closed here. Earlier ones are overwritten
            // by the next query in the loop.
            safeClose(rs, null, null);
            safeClose(rs1, null, null);
        }
        return null;                 
     
    }

    private SubscriberData[] deleteCollidingIPAddressesAndGetCollisions(SmDbConnection con,
            long[] ips,
            int[] sigbits) throws SQLException {

		ResultSet rs = null;
		ResultSet rs1 = null;
		
		try {
			IpRange[] ranges = IPUtilities.createIpRanges(ips, sigbits);
		
			// delete by IP
			if (ranges != null && ranges.length > 0) {
			LinkedList subsList = new LinkedList();
			LinkedList rowsList = new LinkedList();
			LinkedList nameIndexList = new LinkedList();
		
			SubscriberData sub = null;
			for (int i=0; i< ranges.length; ++i) {
			
			DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
			rs = con.getIPAddressCongestions(ranges[i].getIpAddr());
		
			while (rs.next()) {
				sub = new SubscriberData();
				byte[] rowid = rs.getBytes(1);
				long ip = rs.getLong(2);
				
				long nameIndex = rs.getLong(3);
				
				nameIndexList.add(new Long(nameIndex));
				rowsList.add(rowid);
				
				// get subscriber name and domain
				// using nameIndex
				rs1 = con.getSubscriberNameByIndex(nameIndex);
				            
				if (rs1.next()) {
					String name = rs1.getString(1);
					short domainIndex = rs1.getShort(2);
					
					if (rs1.next()) {
					logcat.warn("deleteCollidingIPAddressesAndGetCollisions:: " +
					            "more than a sinlge name on index " + nameIndex);
					}
					
					String domain = getDomainName(domainIndex);
					sub.name = name;
					sub.domain = domain;
					sub.removedMappings.ips = new long[] {ip};
					// Without range support every stored mapping is a single address, so it is
					// reported with a 32-bit mask.
					sub.removedMappings.significantBits = new int[]{32};
					subsList.add(sub);
				} else {
					// this should never happen
					logcat.error("deleteCollidingIPAddressesAndGetCollisions:: could not find subscriber " +
					             "for index " + nameIndex);
				}
			
				}
			}
			if (subsList.size() > 0) {
				// delete by rowid
				// do the delete
				if (subsList.size() == 1) {
				int updateCount = con.deleteIPAddressesByRow((byte[])rowsList.get(0));                                                                                                                                                            
				if (updateCount != 1) {
					logcat.warn("deleteCollidingIPAddressesAndGetCollisions:: could not delete by " +
					            "rowid " + rowsList.get(0));
				}
				} else {
				Iterator iter = rowsList.iterator();
				while(iter.hasNext()) {
					con.addBatchDeleteIPAddressesByRow((byte[])iter.next());                        
				}
				int[] updateCounts = con.executeDeleteIPAddressesByRowBatch();
				for (int i=0; i < updateCounts.length; ++i) {
					// The update count array matches rowsList by batch order. A JDBC driver may
					// report SUCCESS_NO_INFO instead of a count, and that is accepted as success.
					if (updateCounts[i] != 1 && updateCounts[i] != Statement.SUCCESS_NO_INFO) {
					logcat.warn("deleteCollidingIPAddressesAndGetCollisions:: could not delete by " +
					            "rowid " + rowsList.get(i));
					
					}
				}
				
				
				}
				int nameIndexListSize = nameIndexList.size();
				for (int i = 0; i < nameIndexListSize; ++i) {
					con.updateLastUpdateTimestamp((Long)nameIndexList.get(i), System.currentTimeMillis());
				}
				
				
				return (SubscriberData[]) subsList.toArray(new SubscriberData[subsList.size()]);       
			}
			
			}
		
	} finally {
		safeClose(rs, null, null);
		safeClose(rs1, null, null);
		}
		return null;                 
	 
	}

    private SubscriberData[] deleteCollidingIPv6AddressesAndGetCollisions(SmDbConnection con,
            long[] ips,
            long[] ipsP2,
            short[] prefixes) throws SQLException {

		ResultSet rs = null;
		ResultSet rs1 = null;
		
		try {
		
		
			// delete by IP
			if (ips != null && ips.length > 0) {
				LinkedList subsList = new LinkedList();
				LinkedList<long[]> ipList = new LinkedList<long[]>();
				LinkedList nameIndexList = new LinkedList();
				
				SubscriberData sub = null;
				for (int i=0; i< ips.length; ++i) {
		
				rs = con.getIPV6AddressCongestions(ips[i],ipsP2[i],prefixes[i]);
				
				while (rs.next()) {
					sub = new SubscriberData();
					// The row id is read but not kept, because IPv6 collisions are later deleted
					// by address and prefix, not by rowid.
					rs.getBytes(1);
					long ip = rs.getLong(2);
					long ip2 = rs.getLong(3);
					
					short prefix = rs.getShort(4);
					long nameIndex = rs.getLong(5);
					
					nameIndexList.add(new Long(nameIndex));
					// The prefix is widened into the same long[] as the two address halves so one
					// list entry carries {ip, ip2, prefix}. It is cast back to short when the
					// delete is issued.
					ipList.add(new long[]{ip,ip2,(long)prefix});
					
					// get subscriber name and domain
					// using nameIndex
					rs1 = con.getSubscriberNameByIndex(nameIndex);
					                
					if (rs1.next()) {
						String name = rs1.getString(1);
						short domainIndex = rs1.getShort(2);
						
						if (rs1.next()) {
							logcat.warn("deleteCollidingIPV6AddressesAndGetCollisions:: " +
									"more than a sinlge name on index " + nameIndex);
						}
						
						String domain = getDomainName(domainIndex);
						sub.name = name;
						sub.domain = domain;
						sub.removedMappings.ips = new long[] {ip};
						sub.removedMappings.ipsP2 = new long[] {ip2};
						sub.removedMappings.prefix = new short[] {prefix};
						
						subsList.add(sub);
					} else {
						// this should never happen
						logcat.error("deleteCollidingIPV6AddressesAndGetCollisions:: could not find subscriber " +
						"for index " + nameIndex);
					}
					
				}
				}
				if (subsList.size() > 0) {
					// delete by address and prefix
					// do the delete
					if (subsList.size() == 1) {
						long[] ip = ipList.get(0);
						int updateCount = con.deleteCollidingIPV6Addresses(ip[0],ip[1],(short)ip[2]);                                                                                                                                                            
						if (updateCount != 1) {
							logcat.warn("deleteCollidingIPV6AddressesAndGetCollisions:: could not delete" +
									" for ipv6p1 " + ip[0] + 
									" ipv6p2 "+ip[1]+
									" prefix "+(short)ip[2]);
						}
					} else {
						Iterator<long[]> iter = ipList.iterator();
						while(iter.hasNext()) {
							long[] ip = iter.next();
							con.addBatchDeleteCollidingIPV6Addresses(ip[0],ip[1],(short)ip[2]);
						}
						
					int[] updateCounts = con.executeDeleteCollidingIPV6AddressesBatch(); 
					// An empty count array after a non-empty batch means nothing was reported for
					// any row, so it gets its own warning.
					if (updateCounts.length ==0){
						logcat.warn("deleteCollidingIPV6AddressesAndGetCollisions:: could not delete the rows  "+
									ipList.size());
					}
					for (int i=0; i < updateCounts.length; ++i) {
						// The warning logs the total number of batched deletes, not which entry
						// failed, because the failing index is not mapped back to ipList here.
						if (updateCounts[i] != 1 && updateCounts[i] != Statement.SUCCESS_NO_INFO) {
							logcat.warn("deleteCollidingIPV6AddressesAndGetCollisions:: could not delete the rows  "+
									ipList.size());
						}
					}
						
		
					}
					int nameIndexListSize = nameIndexList.size();
					for (int i = 0; i < nameIndexListSize; ++i) {
						con.updateLastUpdateTimestamp((Long)nameIndexList.get(i), System.currentTimeMillis());
					}
				
					return (SubscriberData[]) subsList.toArray(new SubscriberData[subsList.size()]);       
				}
			}
		
		} finally {
			safeClose(rs, null, null);
			safeClose(rs1, null, null);
		}
		return null;                 
     
    }
    
    private void insertCommunities(SmDbConnection con,
                                   long[] communities,
                                   long[] vpnIds,
                                   long nameIndex,
                                   String subName) throws SQLException {
        // insert all communities
        if (communities != null && communities.length > 0) {
            // vpnIds must be index-aligned with communities and at least as long. Each community
            // is checked against its expected update count, labelled "community-vpnId" in the log.
            if (communities.length == 1) {
                // do single insert
                int updateCount = 0;

                updateCount = con.insertCommunity(communities[0], vpnIds[0], nameIndex);
                
                checkUpdateCount(updateCount, "insert", "communities", subName,
                                 communities[0] + "-" + vpnIds[0] + "");
                
            } else {
                // do batch
                for (int i =0; i < communities.length ; ++i) {
                    con.addBatchInsertCommunity(communities[i], vpnIds[i], nameIndex);
                }
                
                int[] updateCounts = con.executeInsertCommunityBatch();

                // Batch counts are matched to communities by index, in the order they were added.
                for (int i =0; i < updateCounts.length ; ++i) {
                    checkUpdateCount(updateCounts[i], "insert", "communities", subName,
                                     communities[i] + "-" + vpnIds[i] + "");
                }
                
            }
            
        }

    }
    
}
