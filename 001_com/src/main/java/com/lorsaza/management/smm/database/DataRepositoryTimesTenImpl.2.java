package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.NotASubscriberDomainException;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberDomainMappingException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
    
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
    protected SmDbConnectionPool conPool;
    private LockedObjects locker;
    
    static boolean useSELists = true;
    static boolean supportIPRanges = false;
    
    /**
     * Larger values mean fewer commits but longer transactions in removeAllMappings.
     */
    static int operationBulkSize = 10000;  // amount of records processed within a single SQL operation - used for operations where potentially lots of records are affected - e.g. when deleting all entries from a table.
    
  
    static class NameAndDomainIndexHolder {
        long nameIndex;
        short domainIndex;
        
        /**
         * Always false as built here.
         */
        boolean wasCreated;
        
        NameAndDomainIndexHolder(long _nameIndex, short _domainIndex) {
            nameIndex = _nameIndex;
            domainIndex = _domainIndex;
            wasCreated = false;
        }
    }

    
    public boolean vpnExists(String vpnName){
		try {
			NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(vpnName,null,false);
			if(holder != null) 
				return true;
			
		} catch (SQLException e) {
			reportSQLException(e);
			return false; 
	    } 
		return false;
    }

    /**
     * SubscriberAlreadyExistsException from the lookup is counted as existing. An SQLException is
     * reported and counted as not existing.
     */
    public boolean exists(String subscriberName) {
        try {
            NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(subscriberName,null,false,false);
            return holder != null;
        } catch (SubscriberAlreadyExistsException e) {
            return true;
        } catch (SQLException e) {
            reportSQLException(e);
            return false;
        }
    }
    
    private boolean exists(String subscriberName, SmDbConnection con) {
        try {
            NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(con,subscriberName,null,false);
            return holder != null;
        } catch (SQLException e) {
            reportSQLException(e);
            return false;
        }
    }
    
    /**
     * Every lookup or domain mismatch maps to false. Only an exact name and domain match is true.
     */
    public boolean exists(String domain, String subscriberName) {
        try {
            NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName, domain);
            return holder != null; // redundant, but maybe good enough for now
        } catch (SubscriberDoesNotExistException sdne) {
            return false;
        } catch (DomainNotFoundException dnfe) {
            return false;
        } catch (SubscriberDomainMappingException sdme) {
            return false;
        } catch (NotASubscriberDomainException nsde) {
            return false;
        }
    }
    
    /**
     * Returns null instead of throwing when the lookup reports SubscriberAlreadyExistsException or
     * an SQLException. Callers that dereference the holder must handle a null return.
     */
    public NameAndDomainIndexHolder checkExistsAndReturnHolder(String name) throws SubscriberDoesNotExistException {
        try {
            NameAndDomainIndexHolder holder = getNameAndDomainIndexHolder(name,null,false,false);
            if (holder == null) {
                throw new SubscriberDoesNotExistException("Subscriber '" + name + "' does not exist in the subscriber database");
            } else {
                return holder;
            }
        } catch (SubscriberAlreadyExistsException e) {
            return null;
        } catch (SQLException e) {
            reportSQLException(e);
            return null;
        }
    }
    
    private final long checkExistsAndReturnIndex(String name) throws SubscriberDoesNotExistException {
        NameAndDomainIndexHolder holder=checkExistsAndReturnHolder(name);
        if (holder == null) {
            throw new SubscriberDoesNotExistException("Subscriber '" + name + "' does not exist in the subscriber database");
        } else {
            return holder.nameIndex;
        }
    }
    
    /**
     * Resolves the subscriber and returns it only when its stored domain index equals the index of
     * the requested domain. A mismatch on the "subscribers" domain throws
     * NotASubscriberDomainException. Any other mismatch throws SubscriberDomainMappingException,
     * and an unknown name throws SubscriberDoesNotExistException. A null domain with an existing
     * subscriber fails at domain.equals.
     */
    private final NameAndDomainIndexHolder checkExistsAndReturnHolder(String name, String domain) throws SubscriberDoesNotExistException, DomainNotFoundException, NotASubscriberDomainException,
            SubscriberDomainMappingException {
        NameAndDomainIndexHolder holder=checkExistsAndReturnHolder(name);
        String existdomain=null;
        if ( holder != null) {
            existdomain = getDomainName(holder.domainIndex);
            try {
                short domainIndex = getDomainIndex(domain);
                if (domainIndex == holder.domainIndex) { // The desired domain is already set in the sub-record
                    return holder;
                }                
            } catch (SQLException e) {
				reportSQLException(e,true,true);
			}
				
        }
        
        // This point is reached only when the indices differ or the domain lookup failed. If the
        // names still match, the subscriber-not-found exception is thrown even though the
        // subscriber exists.
        if ( ( holder !=null ) && !domain.equals(existdomain)) {
            if ("subscribers".equals(domain)) {
                StringBuilder strBuild = new StringBuilder();
                strBuild.append("Subscriber ");
                strBuild.append(name);
                strBuild.append(" has domain ");
                strBuild.append(existdomain);
                strBuild.append(" and Subscriber ");
                strBuild.append(name);
                strBuild.append(" not belongs to ");
                strBuild.append(domain);
                strBuild.append(" domain");
                throw new NotASubscriberDomainException(strBuild.toString(), domain);
            } else {            
                StringBuilder strBuild = new StringBuilder();
                strBuild.append("Subscriber ");
                strBuild.append(name);
                strBuild.append(" has domain ");
                strBuild.append(existdomain);
                strBuild.append(" and can't be logged out from ");
                strBuild.append(domain);
                throw new SubscriberDomainMappingException(strBuild.toString(), domain);
            }
        } else {
            throw new SubscriberDoesNotExistException("Subscriber '" + name + "' does not exist in the subscriber database in domain '");
        }
    }

	private DataRepository.SubscriberData internalGetSubscriberImpl(SmDbConnection con, String name, NameAndDomainIndexHolder holder) throws SQLException {
        SubscriberData sub = new DataRepository.SubscriberData();
        
        sub.name = name;
        sub.domain = getDomainName(holder.domainIndex);
        
            // The IPv4 read must run before the IPv6 read, because the IPv6 read replaces the
            // mapping arrays that are saved here.
            internalGetAllIPRanges(con, sub, holder.nameIndex);
            long tempIps[] = null; // used to store the IPV4 records for later merging.
            int[] significantBits = null;
            long[] leases = null;
            short[] ipv6Prefix = null;
            long[] ipsP2V4 = null;
            if (sub.mappings.ips != null) {
                tempIps = ArrayUtilities.cloneArray(sub.mappings.ips); 
                leases = ArrayUtilities.cloneArray(sub.mappings.leases);
                significantBits = ArrayUtilities.cloneArray(sub.mappings.significantBits);
                
                // an IPv4 entry doesn't inherently have a prefix address. however, we have to return the same number of items for the related mappings in order to further process them.
                    ipv6Prefix = new short[sub.mappings.ips.length];
                    Arrays.fill(ipv6Prefix, (short) -1);
                    
                    ipsP2V4 = new long[sub.mappings.ips.length];
                    Arrays.fill(ipsP2V4, 0);
                }
            
            //fetch all IPv6 entries and merge the IPv4 and IPv6 records.
            internalGetAllIPV6Ranges(con, sub, holder.nameIndex);
            // The IPv4 lists were copied into the temporaries before internalGetAllIPV6Ranges ran,
            // and the IPv6 read then overwrote sub.mappings. The two are merged here with IPv6
            // entries first and IPv4 after. Parallel arrays must keep equal lengths, so IPv6
            // entries get significant bits 0, and IPv4 entries get prefix -1 and ipsP2 0. For
            // example, 2 IPv6 plus 3 IPv4 entries give arrays of length 5 where index 0-1 is IPv6.
            if (sub.mappings.prefix != null) {
                if (tempIps != null) {
                // size is the IPv6 entry count and must be taken before ips is replaced by the
                // merged array.
                int size = sub.mappings.ips.length;
                sub.mappings.ips = ArrayUtilities.mergeArrays(sub.mappings.ips,tempIps);
                sub.mappings.ipsP2 = ArrayUtilities.mergeArrays(sub.mappings.ipsP2, ipsP2V4);
                    
                    // adjust the significant bits values correspondingly
                int[] sigBits = new int[size];
                Arrays.fill(sigBits, 0);
                sub.mappings.significantBits = ArrayUtilities.mergeArrays(sigBits, significantBits); 
                sub.mappings.prefix = (short[]) ArrayUtilities.mergeArrays(sub.mappings.prefix, ipv6Prefix);
                sub.mappings.leases = ArrayUtilities.mergeArrays(sub.mappings.leases, leases);    
                }
            } else {
                sub.mappings.prefix = ipv6Prefix;
                }

            
            internalGetAllTunneledIPRangesWithVpnNames(con, sub, holder.nameIndex);
            internalGetAllCommunitiesWithVpnNames(con, sub, holder.nameIndex);

        internalGetAllTunables(con, sub, holder.nameIndex);
        internalGetAllProperties(con, sub, holder.nameIndex);
        internalGetAllAttributes(con, sub, holder.nameIndex);
        sub.setAddOnPackages(getAddOnPackages(con, holder.nameIndex));
        
        if (useSELists) {
            internalGetSEList(con, sub, holder.nameIndex);
        }
        
        return sub;
    }
    /**
     * Returns [IPv4 view, IPv6 view] of one subscriber. A slot is null when that view has no
     * mappings, and the whole result is null on SQL failure. The IPv6 view shares, not copies, the
     * tunables, attributes, properties, SE list and add-on package arrays of the IPv4 view. The
     * IPv4 view is read first, because the IPv6 view borrows those arrays from it.
     */
    private DataRepository.SubscriberData[] internalGetDualSubscriber(String name,NameAndDomainIndexHolder holder) {
        SmDbConnection con = conPool.get();
        try {
       
        	DataRepository.SubscriberData[] dualSubs = new SubscriberData[2];
            DataRepository.SubscriberData ipv6Sub = new DataRepository.SubscriberData(); //ipv6 IE case
            DataRepository.SubscriberData ipv4Sub = new DataRepository.SubscriberData(); //ipv4 IE case
            
            ipv4Sub.name = name;
            ipv6Sub.name = name;
            
            ipv6Sub.domain = ipv4Sub.domain = getDomainName(holder.domainIndex);
            
                internalGetAllIPRanges(con, ipv4Sub, holder.nameIndex);
	            internalGetAllTunneledIPRangesWithVpnNames(con, ipv4Sub, holder.nameIndex);
	            internalGetAllCommunitiesWithVpnNames(con, ipv4Sub, holder.nameIndex);
            
            internalGetAllTunables(con, ipv4Sub, holder.nameIndex);
            internalGetAllProperties(con, ipv4Sub, holder.nameIndex);
            internalGetAllAttributes(con, ipv4Sub, holder.nameIndex);
            ipv4Sub.setAddOnPackages(getAddOnPackages(con, holder.nameIndex));
            
            if (useSELists) {
                internalGetSEList(con, ipv4Sub, holder.nameIndex);
            }
            
            internalGetAllIPV6Ranges(con, ipv6Sub, holder.nameIndex);
            
            if(!ipv6Sub.getMappings().hasIpMappings()) {
                ipv6Sub=null;
            } else {
            	ipv6Sub.tunableNames 		= 	ipv4Sub.tunableNames;
    			ipv6Sub.tunableValues 		= 	ipv4Sub.tunableValues;
    			
    			ipv6Sub.attributeNames 		= 	ipv4Sub.attributeNames;
    			ipv6Sub.attributeValues 	= 	ipv4Sub.attributeValues;
    			
    			ipv6Sub.propertyNames 		= 	ipv4Sub.propertyNames;
    			ipv6Sub.propertyValues 		= 	ipv4Sub.propertyValues;
    			
    			ipv6Sub.selist				=	ipv4Sub.selist;
                ipv6Sub.setAddOnPackages(ipv4Sub.getAddOnPackages());
            }
            
            // The check here is hasMappings rather than hasIpMappings. The IPv4 view carries
            // tunneled and community mappings too.
            if(!ipv4Sub.getMappings().hasMappings()) ipv4Sub = null;

            dualSubs[0]= ipv4Sub;
            dualSubs[1]= ipv6Sub;
            
            return dualSubs;
        } catch (SQLException ex) {
            reportSQLException(ex,true,true);
            return null;

        } finally {
            safeClose(null, null, con);
        }
    }
    

	private DataRepository.SubscriberData internalGetSubscriber(String name, NameAndDomainIndexHolder holder) {
        SmDbConnection con = conPool.get();
        try {
            SubscriberData sub = internalGetSubscriberImpl(con, name, holder);
            con.commit();
            return sub;
        } catch (SQLException ex) {
            reportSQLException(ex,true,true);
            return null;

        } finally {
            safeClose(null, null, con);
        }
    }    
    
	public String[] getQmSceBucketSceList(String subscriberName) throws SubscriberDoesNotExistException {

		ArrayList<String> list = new ArrayList<String>();

		SmDbConnection con = null;
		ResultSet rs = null;

		try {

			con = conPool.get();
			rs = con.getQmSceBucketSceListState(subscriberName);

			// A zero value in column 1 is skipped. Any other int is rendered as a dotted address.
			// SQL errors are reported and give a possibly partial list rather than an exception.
			while (rs.next()) {
            	if( rs.getInt(1) != 0 ) {
            		list.add( IPUtilities.ipLongToString(rs.getInt(1)).toString() );
            	}
            }

			rs.close();

		} catch (SQLException ex) {
			reportSQLException(ex,true,true);
		} finally {
			safeClose(rs, null, con);
		}

		return ( (String[])list.toArray(new String[list.size()]));
	}

    /**
     * All per-name reads and removals take the name lock first and release it in finally. A
     * SubscriberDoesNotExistException still unlocks.
     */
    public DataRepository.SubscriberData[] getDualSubscriber(String name) throws SubscriberDoesNotExistException {
        lock(name);
        try{
            NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
            return internalGetDualSubscriber( name, holder);
        } finally{
            locker.unlock(name);
        }
    }

    public String[] getSubscriberSEs(String name) throws SubscriberDoesNotExistException {
        lock(name);
        SmDbConnection con = null;
        try {
            long nameIndex = checkExistsAndReturnIndex(name);
            con = conPool.get();
            SubscriberData sub = new DataRepository.SubscriberData();
            internalGetSEList(con, sub, nameIndex);
            return sub.selist;
        }
        catch (SQLException ex) {
            reportSQLException(ex);
            return null;
        }
        finally {
            safeClose(null, null, con);
            locker.unlock(name);
        }
    }      

    public DataRepository.VpnData getVpn(String name) throws VpnDoesNotExistException {
	    SmDbConnection con = conPool.get();
	    try {
            NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(con, name, null, false);
            if (holder == null)
                throw new VpnDoesNotExistException("VPN " + name + " does not exist");
            DataRepository.VpnData vpn = internalGetVpn(con, name, holder);
            // The read is committed to end the transaction before the connection goes back to the
            // pool.
            con.commit(); // part of the generic pattern, cf. for example internalGetSubscriber
            return vpn;
        } catch (SQLException e) {
	        reportSQLException(e);
	        return null;
        } finally {
	        safeClose(null, null, con);
	    } 
	}
	
    private DataRepository.VpnData internalGetVpn(SmDbConnection con, String name, NameAndDomainIndexHolder holder) throws SQLException {
        DataRepository.VpnData vpn = new DataRepository.VpnData();
        vpn.name = name;
        vpn.domain = getDomainName(holder.domainIndex);
        internalGetAllTunnelIDs(con, vpn, holder.nameIndex);
        internalGetAllBgpLabels(con, vpn, holder.nameIndex);
	
        return vpn;
	}

	/**
	 * Tunneled IPs, tunneled ranges, communities, tunnel IDs and BGP labels are deleted before the
	 * VPN row itself. Everything is committed together.
	 */
	public void removeVpn(String name) throws VpnDoesNotExistException {
	    SmDbConnection con = conPool.get();
	    try {
	        NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(con, name, null, false);
	        if (holder == null)
	            throw new VpnDoesNotExistException("VPN " + name + " does not exist");
            con.deleteAllTunneledIPOfVpnStatement(holder.nameIndex);
	        con.deleteAllTunneledIPRangesOfVpnStatement(holder.nameIndex);
	        con.deleteAllCommunitiesOfVpnStatement(holder.nameIndex);
	        con.deleteAllTunnelIDs(holder.nameIndex);
            con.deleteBgpLabelsByName(holder.nameIndex);
	        int updateCount = con.deleteVpn(holder.nameIndex);
	        checkUpdateCount(updateCount, "delete", "vpn", name, holder.nameIndex+"");
	        con.commit();
	    } catch (SQLException e) {
	        reportSQLException(e);
	    } finally {
	        safeClose(null, null, con);
	    } 
	}

    public DataRepository.SubscriberData getSubscriber(String name) throws SubscriberDoesNotExistException {
        lock(name);
        try{
            NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
            return internalGetSubscriber( name, holder);
        }finally{
            locker.unlock(name);
        }
    }
    
    public Object[] getZoneSubscriber(String name) throws SubscriberDoesNotExistException {
        return getElementByName(name);
    }
    
    public DataRepository.SubscriberData getSubscriber(String domain, String name) throws DomainNotFoundException, SubscriberDoesNotExistException, NotASubscriberDomainException,
            SubscriberDomainMappingException {
        lock(name);
        try {
            NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name,domain);
            return internalGetSubscriber( name, holder);
        } finally {
            locker.unlock(name);
        }
    }

    
	/**
	 * Removes the subscriber only when it has no IPv4, IPv6 or tunneled mappings and its last
	 * update is at least timeout milliseconds old. For example, with timeout 60000 a record
	 * updated 30 seconds ago is kept. A missing or null timestamp also keeps it. The lock on the
	 * name is held across the check and the delete, so no concurrent mapping change can slip in
	 * between.
	 */
	public boolean removeInactiveSubscriber(String name, long timeout) throws SubscriberDoesNotExistException {
		lock(name);
		SmDbConnection con = null;
		ResultSet rs = null;
		try {
            NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
		    con = conPool.get();
            DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
            
            internalGetAllIPRanges(con, sub, holder.nameIndex);
            internalGetAllIPV6Ranges(con, sub, holder.nameIndex);
            internalGetAllTunneledIPRanges(con, sub, holder.nameIndex);
		    
            // a subscriber that still has mappings is not inactive
            if (sub.getMappings().hasMappings())
				return false;
			
			rs = con.getLastUpdateTimestamp(holder.nameIndex);

            if (!rs.next()) {
				if (logcat.isDebugEnabled())
					logcat.debug("removeInactiveSubscriber: did not get anything for the last update of " + name);
                return false;
            }
			
            Timestamp ts = rs.getTimestamp(1);
			if (ts == null || ts.getTime() > System.currentTimeMillis() - timeout)
				return false;
            internalRemoveSubscriber(name, holder.nameIndex, con);
            con.commit();
			return true;
		}
		catch (SQLException ex) {
			reportSQLException(ex,true,true);
			return false;
		}
		finally {
			safeClose(rs, null, con);
			locker.unlock(name);
		}
	}
	
	public void removeSubscriber(String name) throws SubscriberDoesNotExistException {
        lock(name);
        SmDbConnection con = null;
        try {
            NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(name);
            con = conPool.get();
            internalRemoveSubscriber(name, holder.nameIndex, con);
            con.commit();
        } catch (SQLException ex) {
            reportSQLException(ex,true,true);
        } finally {
            safeClose(null, null, con);
            locker.unlock(name);
        }
    }
    
    /**
     * Dependent rows are deleted before the subs row. checkUpdateCount then validates that exactly
     * the subscriber row went away. Which address tables are cleared follows supportIPRanges, but
     * IPv6 addresses are always deleted.
     */
    private void internalRemoveSubscriber(String name, long nameIndex, SmDbConnection con) throws SQLException {
        con.deleteAllSEs(nameIndex);
        if (supportIPRanges) {
            con.deleteAllTunneledIPRanges(nameIndex);  
        	con.deleteAllIPRanges(nameIndex); 
            con.deleteAllIPV6Addresses(nameIndex); // ipv6 ranges are not supported 
        } else {
            con.deleteAllIPAddresses(nameIndex);  
            con.deleteAllIPV6Addresses(nameIndex); // ipv6 ranges are not supported 
            con.deleteAllTunneledIPAddresses(nameIndex);
        }
        con.deleteAllCommunitiesOfSubscriberStatement(nameIndex);
        con.deleteAllProperties(nameIndex);
        con.deleteAllTunables(nameIndex);
		deleteSubscriberQuotaData(con,nameIndex);			
		con.deleteAllAttributes(nameIndex);
        con.deleteAddOnPackages(nameIndex);
        int updateCount = con.deleteSubscriber(nameIndex);
        checkUpdateCount(updateCount, "delete", "subscriber", name, nameIndex+"");
    }
	
    /**
     * Type 1 clears MPLS labels and type 0 the VLAN table. Any other type is only logged.
     */
    public void removeAllVpnMappings(short vpnMappingType) {
        SmDbConnection con = conPool.get();
        try {
            if (vpnMappingType == 1) {
                deleteAllMplsVpnLabels(con);
            }else if(vpnMappingType == 0 ){
            	deleteAllEntries(con,"lorsaza.VPN_MAPPINGS_VLAN");
            }else {
                if (logcat.isDebugEnabled())
                    logcat.debug( "unknown mapping type - " + vpnMappingType);
            }
        } catch (SQLException except) {
            reportSQLException(except);
        } finally {
            safeClose(null, null, con);
        }
    }

    public void removeAllMappings(short mappingType) {
        String[] tableNames = null;
        String[] lastUpdateSql = null;
        PreparedStatement lastUpdateStmt = null;
        Statement stmt = null;
        
        // Type 0 picks the range tables or the single-address tables, matching supportIPRanges, so
        // the delete hits the same tables that internalRemoveSubscriber uses in that mode. Types 3
        // and 2 clear the IPv6 and community tables. Any other value returns before a connection
        // is taken.
        if (mappingType == 0) {
            if (supportIPRanges) {
                tableNames = new String[2];
                tableNames[0] = "lorsaza.mappings_ip_ranges"; // we don't use the 'single ip' tables in range mode.
                tableNames[1] = "lorsaza.mappings_tunneled_ip_ranges";
            }
            else {
                tableNames = new String[2];
                tableNames[0] = "lorsaza.mappings_ip";
                tableNames[1] = "lorsaza.mappings_tunneled_ip";
            }
        } else if (mappingType == 3) {
            tableNames = new String[1];
            tableNames[0] = "lorsaza.mappings_ipv6";
        } else if (mappingType == 2) {
            tableNames = new String[1];
            tableNames[0] = "lorsaza.mappings_community";
        } else {
            logcat.debug("unknown mapping type");
            return;
        }
        
        // mark the affected subscribers as updated in bulks before their mappings are deleted
        lastUpdateSql = new String[tableNames.length];
        for (int i=0; i < tableNames.length; i++)  {
          // The correlated EXISTS limits the stamp to subscribers that still own a row in this
          // table. UPDATE FIRST and DELETE FIRST take their row counts from operationBulkSize,
          // concatenated straight into the SQL text.
          lastUpdateSql[i] =
                "UPDATE FIRST " + operationBulkSize + " lorsaza.subs A SET A.last_update=(?) " + 
                "WHERE EXISTS (" +
                    "SELECT A.last_update FROM " + tableNames[i] + " B " +
                    "WHERE A.name_index = B.name_index" +
                ")";
        }
        if (logcat.isDebugEnabled())
            logcat.debug(lastUpdateSql);
        
        SmDbConnection con = conPool.get();
        try {
            for (int i=0; i < lastUpdateSql.length; i++) {
                int updateCount;
                stmt = con.createStatement();
                lastUpdateStmt = con.prepareStatement(lastUpdateSql[i]);
                lastUpdateStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                do {
                    // Each pass stamps last_update on at most operationBulkSize subscribers that
                    // still have rows in this table, and then deletes at most operationBulkSize
                    // rows from it. The loop stops when no subscriber was stamped, so an empty
                    // table costs one UPDATE and one commit. The DELETE count then drives the
                    // loop. For example, 25000 rows with a bulk size of 10000 take three deleting
                    // passes and a final pass that stamps nothing.
                    updateCount = lastUpdateStmt.executeUpdate();
                    if (updateCount > 0) {
                        updateCount = stmt.executeUpdate("DELETE FIRST " + operationBulkSize + " FROM " + tableNames[i]);
                        reportSQLWarning(stmt.getWarnings());
                    }
                    // Committing after every bulk keeps each transaction bounded by
                    // operationBulkSize rows instead of holding the whole table's delete in one
                    // transaction.
                    con.commit();
                } while (updateCount > 0);
            }
        } catch (SQLException except) {
            reportSQLException(except);
        } finally {
            safeClose(null, lastUpdateStmt, null);
            safeClose(null, stmt, con);
        }
    }
    
    /**
     * Returns false only when the subscriber does not exist. SQL failures inside removeSubscriber
     * are reported there, and the result is still true.
     */
    public boolean forceRemoveSubscriber(String name) {
        try {
            removeSubscriber(name);
            return true;
        }
        catch (SubscriberDoesNotExistException sdne) {
            return false;
        }
    }

    /**
     * Values are positionally aligned with attributesNames. A negative index, or no matching row,
     * leaves null in that slot. Only the first row is used when several match, and the extras are
     * logged.
     */
    private String[] getAttributesImpl(SmDbConnection con, String name, long nameIndex, String[] attributesNames, short[] attributesIndices) throws SQLException {
        ResultSet rs = null;
        
        try {
            String[] attributesValues = new String[attributesNames.length];
                
        	
            for (int i=0; i < attributesIndices.length; i++) {
                // does the attribute actually represent a mapping (given a number > -1?)
                if (attributesIndices[i] >= 0) {
                    rs = con.getAttribute(nameIndex, attributesIndices[i]);
                    if (rs.next()) {
                        attributesValues[i] = rs.getString(1);
                        if (rs.next())
                            logcat.warn("more than a single result for attribute " + attributesNames[i] + " and subscriber " + name);  
                    }
                }
            }
            return attributesValues;
        } finally {
            safeClose(rs, null, null);
        }
    }
 
	/**
	 * Same contract as getAttributesImpl, with each value boxed as a Long.
	 */
	private Long[] getPropertiesImpl(SmDbConnection con, String name, long nameIndex, String[] propertyNames, short[] propertyIndices) throws SQLException { // properties are Longs
		ResultSet rs = null;
        
        try {
        	Long[] propertyValues = new Long[propertyNames.length];
        	
        	for (int i=0; i < propertyIndices.length; i++) {
        		// does the property actually represent a mapping (given a number > -1?)
        		if (propertyIndices[i] >= 0) {
        			rs = con.getProperty(nameIndex, propertyIndices[i]);
        			if (rs.next()) {
        				propertyValues[i] = new Long(rs.getLong(1));
        				if (rs.next())
        					logcat.warn("more than a single result for property " + propertyNames[i] + " and subscriber " + name);  
        			}
        		}
        	}
        	return propertyValues;
        } finally {
        	safeClose(rs, null, null);
        }
	}
	
}
