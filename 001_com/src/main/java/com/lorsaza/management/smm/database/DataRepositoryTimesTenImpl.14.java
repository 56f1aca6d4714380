package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.NotASubscriberDomainException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberDomainMappingException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface
{
    //message log
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    protected SmDbConnectionPool conPool;
    private LockedObjects locker;

    /**
     * This flag is read by every ...AndGetSEList call to decide whether the SE list is filled in.
     */
    static boolean useSELists = true;
    /**
     * When false, every IP range must be a single address, and lookups and deletes are done per
     * address.
     */
    static boolean supportIPRanges = false;

    /**
     * Carries the result of an existence check: the subscriber's name index and domain index.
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
    };

    /**
     * This finds the subscriber owning the first given mapping, checks that it belongs to domain,
     * then deletes the given mappings under that subscriber's name lock.
     */
    private DataRepository.SubscriberData deleteMappingsByMappings(final DataRepository.SubscriberMappingsData mappings, 
    		final boolean getSEList,
    		final String domain) throws DomainNotFoundException, SubscriberMappingException, SubscriberDoesNotExistException, VpnDoesNotExistException, SubscriberDomainMappingException, NotASubscriberDomainException
    {
        SmDbConnection con = null;
        ResultSet rs = null;
        String name = null;
        
        try {
            con = conPool.get();
            // validates that the domain exists
            getDomainIndex(domain);

            boolean found = false;

            if (mappings.ips != null && mappings.ips.length > 0)
            {
                found = true;
                IpRange range = IpRange.createFromSignificantBits(mappings.ips[0], (byte) mappings.significantBits[0]);
                // With range support, the whole range from min to max is matched. Without it, the
                // range must reduce to a single address or the check throws.
                if (supportIPRanges)
                    rs = con.getNameAndDomainByIPRange(range.getMinIpAddr(), range.getMaxIpAddr());
                else
                {
                    DBUtilities.checkIPRangeToBeAnIPAddress(range);
                    rs = con.getNameAndDomainByIPAddress(range.getIpAddr());
                }
            }

            if(mappings.tunneledIps != null && mappings.tunneledIps.length > 0)
            {
                found = true;

                // VPN names are resolved to indices before the lookup, and the result is stored
                // back into mappings for the later delete step.
                mappings.vpnIds = getVpnIndices(con, null, mappings.vpns);

                IpRange range = IpRange.createFromSignificantBits(mappings.tunneledIps[0], (byte)mappings.tunneledSignificantBits[0]);
                if (supportIPRanges) {
                if(mappings.communitiesOfTunneledIps[0] != -1)
                    rs = con.getNameAndDomainByTunneledIPRangeOfCommunity(range.getMinIpAddr(), range.getMaxIpAddr(), mappings.vpnIds[0]);
                else
                    rs = con.getNameAndDomainByTunneledIPRange(range.getMinIpAddr(), range.getMaxIpAddr(), mappings.vpnIds[0]);
                }
                else
                {
                	// Without IP-range support, a tunneled IP tied to a community cannot be looked
                	// up, so it is reported as a missing subscriber.
                	if (mappings.communitiesOfTunneledIps[0] != -1)
                	{
                		throw new SubscriberDoesNotExistException("Could not find subscriber that matches the provided mappings");
                	}
                    DBUtilities.checkTunneledIPRangeToBeAnIPAddress(range);
                    rs = con.getNameAndDomainByTunneledIPAddress(range.getIpAddr(), mappings.vpnIds[0]);

                }

            }

            if (mappings.communities != null && mappings.communities.length > 0)
            {
                found = true;

                // The community VPN indices are also stored in mappings for the delete step.
                mappings.communityVpnIds = getVpnIndices(con, null, mappings.communityVpns);
                rs = con.getNameAndDomainByCommunity(mappings.communities[0], mappings.communityVpnIds[0]);

            }

            // At least one of ips, tunneledIps or communities must be non-empty. Otherwise there
            // is no result set to read.
            if (found == false)
            {
                throw new SubscriberMappingException("Either ips or tunnel IDs or communities must be specified");
            }


            // Note: All the cases above result in a single ResultSet. Thus handling is the same.
            String existdomain = null;
            long nameIndex = -1;
            // Each lookup branch reassigns rs. When several mapping kinds are given, only the last
            // one set (community, then tunneled IP, then IP) is read here.
            if(rs.next())
            {
                nameIndex = rs.getLong(1);
                name = rs.getString(2);
                short domainIndex1 = rs.getShort(3);
                // A negative domain index is not resolved, so existdomain stays null and no
                // domain-mismatch check is made.
                if (domainIndex1 >= 0){
                	existdomain = getDomainName(domainIndex1);
                	if (!domain.equals(existdomain)){
                		// Asking for the "subscribers" domain when the subscriber belongs to
                		// another domain raises NotASubscriberDomainException. Any other mismatch
                		// raises SubscriberDomainMappingException.
                		if("subscribers".equals(domain)) {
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
                			// Cleared so the finally block does not unlock a name that was never
                			// locked.
                			name = null;
                			throw new NotASubscriberDomainException(strBuild.toString(), domain);
                		}
                		
                    	StringBuilder strBuild = new StringBuilder();
                        strBuild.append("Subscriber ");
                        strBuild.append(name);
                        strBuild.append(" has domain ");
                        strBuild.append(existdomain);
                        strBuild.append(" and can't be logged out from ");
                        strBuild.append(domain);
                		// Cleared so the finally block does not unlock a name that was never
                		// locked.
                		name=null;
                    	throw new SubscriberDomainMappingException(strBuild.toString(), domain);
                	}
                }
            }
            else
            {
                throw new SubscriberDoesNotExistException("Could not find subscriber that matches the provided mappings");
            }

            // Only the first row is used. A second matching row is logged and otherwise ignored.
            if (rs.next())
            {
                logcat.warn("deleteMappingsByMappings:: 2 results in the set");
            }

            DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
            sub.name = name;
            sub.domain = existdomain;
            // The name lock is taken only after the lookup has produced a name. The finally block
            // unlocks whenever name is non-null, so name is reset to null before the
            // domain-mismatch throws, where no lock is held.
            lock(name);
            internalDeleteMappingsByNameAndMappings(con, sub, nameIndex, name, mappings);
	        if (getSEList) {
	            internalGetSEList(con, sub, nameIndex);
	        }
            // The delete and the SE-list read are committed together. On SQLException nothing is
            // committed here, and the method returns null after reporting.
            con.commit();
            return sub;

        } catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        } finally {
            // The connection and result set are released before the name lock, on every exit path.
            safeClose(rs, null, con);
            if(name != null)
            	locker.unlock(name);

        }
    }

    /**
     * This is the IPv6 form of deleteMappingsByMappings. Only the first address, with its second
     * half and prefix, is used for the lookup.
     */
    private DataRepository.SubscriberData deleteIPV6MappingsByMappings(final DataRepository.SubscriberMappingsData mappings, 
    		final boolean getSEList,
    		final String domain) throws SubscriberMappingException, SubscriberDoesNotExistException, SubscriberDomainMappingException, NotASubscriberDomainException, DomainNotFoundException
    {
        SmDbConnection con = null;
        ResultSet rs = null;
        String name = null;
        
        try {
            con = conPool.get();
            // validates that the domain exists
            getDomainIndex(domain);

            boolean found = false;

            if (mappings.ips != null && mappings.ips.length > 0)
            {
                found = true;
                // The address is split across ips and ipsP2, with prefix giving its length.
                rs = con.getNameAndDomainByIPV6Address(mappings.ips[0], mappings.ipsP2[0], mappings.prefix[0]);
            }


            if (found == false)
            {
                throw new SubscriberMappingException("IPV6 Address must be specified");
            }


            String existdomain = null;
            long nameIndex = -1;
            if(rs.next())
            {
                nameIndex = rs.getLong(1);
                name = rs.getString(2);
                short domainIndex1 = rs.getShort(3);
                if (domainIndex1 >= 0){
                	existdomain = getDomainName(domainIndex1);
                	if (!domain.equals(existdomain)){
                		if("subscribers".equals(domain)) {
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
                			// Cleared so the finally block does not unlock a name that was never
                			// locked.
                			name = null;
                			throw new NotASubscriberDomainException(strBuild.toString(), domain);
                		}
                		
                    	StringBuilder strBuild = new StringBuilder();
                        strBuild.append("Subscriber ");
                        strBuild.append(name);
                        strBuild.append(" has domain ");
                        strBuild.append(existdomain);
                        strBuild.append(" and can't be logged out from ");
                        strBuild.append(domain);
                		// Cleared so the finally block does not unlock a name that was never
                		// locked.
                		name=null;
                    	throw new SubscriberDomainMappingException(strBuild.toString(), domain);
                	}
                }
            }
            else
            {
                throw new SubscriberDoesNotExistException("Could not find subscriber that matches the provided mappings");
            }

            if (rs.next())
            {
                logcat.warn("deleteMappingsByMappings:: 2 results in the set");
            }

            DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
            sub.name = name;
            sub.domain = existdomain;
            lock(name);
            internalDeleteIPV6MappingsByNameAndMappings(con, sub, nameIndex, name, mappings);
	        if (getSEList) {
	            internalGetSEList(con, sub, nameIndex);
	        }
            con.commit();
            return sub;

        } catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        } finally {
            safeClose(rs, null, con);
            if(name != null)
            	locker.unlock(name);

        }
    }

    public DataRepository.SubscriberData deleteMappingsIfExpired(String domain, String subscriberName, long[] ips, int[] numsOfSignificantBits, long leaseThreshold) throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, NotASubscriberDomainException, SubscriberDomainMappingException
    {
        // Both a name and an IP array are required. An empty array passes this check but deletes
        // nothing.
        if(subscriberName == null || ips == null)
        {
            throw new IllegalArgumentException("Mappings and name must be specified");
        }

        return deleteMappingsIfExpiredByName(domain, subscriberName, ips, numsOfSignificantBits, leaseThreshold, false);
    }

    public DataRepository.SubscriberData deleteMappingsIfExpiredIPV6(String domain, String subscriberName, long[] ips, long[] ipsP2, short[] prefix, long leaseThreshold) throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, NotASubscriberDomainException, SubscriberDomainMappingException
    {
        if(subscriberName == null || ips == null)
        {
            throw new IllegalArgumentException("IP Mappings and name must be specified");
        }

        return deleteMappingsIfExpiredByNameIPV6(domain, subscriberName, ips, ipsP2, leaseThreshold, false, prefix);
    }

    /**
     * The lock is held from the existence check through commit, so the subscriber cannot change
     * between the check and the delete. With a null domain, the subscriber's own domain is
     * reported, or null if its index is negative.
     */
    private DataRepository.SubscriberData deleteMappingsIfExpiredByName(String domain, String subscriberName, long[] ips, int[] numsOfSignificantBits, long leaseThreshold, boolean getSEList)
            throws DomainNotFoundException, SubscriberDoesNotExistException, NotASubscriberDomainException, SubscriberDomainMappingException {
        lock(subscriberName);
        SmDbConnection con = null;
        try {
            long nameIndex = -1;
            if(domain != null) {
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName, domain);
                nameIndex = holder.nameIndex;
            } else {
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
                nameIndex = holder.nameIndex;
                short domainIndex1 = holder.domainIndex; 
                if (domainIndex1 >= 0){
                	domain = getDomainName(domainIndex1);
	            }
            }
            DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
            sub.name = subscriberName;
            sub.domain = domain;
            

            con = conPool.get();
            internalDeleteIPRangesIfExpiredByNameAndRanges(con, sub, nameIndex, ips, numsOfSignificantBits, leaseThreshold);
            if (getSEList) {
                internalGetSEList(con, sub, nameIndex);
            }
            con.commit();
            return sub;


        } catch (SQLException ex) {
            reportSQLException(ex);
            return null;
        } finally {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }

    /**
     * This is the IPv6 form of deleteMappingsIfExpiredByName, with the same locking and domain
     * rules.
     */
    private DataRepository.SubscriberData deleteMappingsIfExpiredByNameIPV6(String domain, String subscriberName, long[] ips, long[] ipsP2, long leaseThreshold, boolean getSEList, short[] prefix)
            throws DomainNotFoundException, SubscriberDoesNotExistException, NotASubscriberDomainException, SubscriberDomainMappingException {
        lock(subscriberName);
        SmDbConnection con = null;
        try {
            long nameIndex = -1;
            if(domain != null) {
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName, domain);
                nameIndex = holder.nameIndex;
            } else {
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
                nameIndex = holder.nameIndex;
                short domainIndex1 = holder.domainIndex; 
                if (domainIndex1 >= 0){
                	domain = getDomainName(domainIndex1);
	            }
            }
            DataRepository.SubscriberData sub = new DataRepository.SubscriberData();
            sub.name = subscriberName;
            sub.domain = domain;
            

            con = conPool.get();
            internalDeleteIPV6RangesIfExpiredByNameAndRanges(con, sub, nameIndex, ips, ipsP2, prefix, leaseThreshold);
            if (getSEList) {
                internalGetSEList(con, sub, nameIndex);
            }
            con.commit();
            return sub;


        } catch (SQLException ex) {
            reportSQLException(ex);
            return null;
        } finally {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }

    /**
     * Deletes only those of the given IPs whose lease is older than leaseThreshold, and records in
     * sub which ones were actually removed.
     */
    private void internalDeleteIPRangesIfExpiredByNameAndRanges(final SmDbConnection con, final DataRepository.SubscriberData sub,
                                                            final long nameIndex, final long[] ips, final int[] numsOfSignificantBits, final long leaseThreshold)
            throws SQLException {
        if(ips != null && ips.length > 0)
        {
            // A single mapping is deleted with one statement, and several are sent as one batch.
            // Either way, removedMappings lists only the entries the database reported as deleted.
            if(ips.length == 1)
            {
                IpRange range = IpRange.createFromSignificantBits(ips[0], (byte) numsOfSignificantBits[0]);
                int updateCount = 0;
                if (supportIPRanges)
                    updateCount = con.deleteIPRangeIfExpired(range.getIpAddr(), range.getMaxIpAddr(), nameIndex, leaseThreshold);
                else
                {
                    DBUtilities.checkIPRangeToBeAnIPAddress(range);
                    updateCount = con.deleteIPAddressIfExpired(range.getIpAddr(), nameIndex, leaseThreshold);
                }
                // A count of 1 means the single row was deleted; -2 is the JDBC value
                // Statement.SUCCESS_NO_INFO, meaning the statement ran but the driver gave no row
                // count, so it is also treated as removed. Any other value, such as 0 when the
                // lease has not yet expired, leaves removedMappings untouched.
                if (updateCount == 1 || updateCount == -2) // successful
                {
                    sub.removedMappings.ips = ips;
                    sub.removedMappings.significantBits = numsOfSignificantBits;
                }
            }
            else
            {
                IpRange[] ranges = new IpRange[ips.length];
                for(int i = 0; i < ips.length; ++i)
                {
                    ranges[i] = IpRange.createFromSignificantBits(ips[i], (byte) numsOfSignificantBits[0]);

                    if (supportIPRanges)
                        con.addBatchDeleteIPRangeIfExpired(ranges[i].getMinIpAddr(), ranges[i].getMaxIpAddr(), nameIndex, leaseThreshold);
                    else
                    {
                        DBUtilities.checkIPRangeToBeAnIPAddress(ranges[i]);
                        con.addBatchDeleteIPAddressIfExpired(ranges[i].getIpAddr(), nameIndex, leaseThreshold);
                    }
                }
                // The batch executed must be the same kind that the loop above filled, so it is
                // chosen by the same supportIPRanges flag.
                int[] updateCounts = supportIPRanges ? con.executeDeleteIPRangeBatch() : con.executeDeleteIPAddressBatch();

                for(int i = 0; i < updateCounts.length; ++i)
                {
                    // Batch counts come back in the order the entries were added, so
                    // updateCounts[i] matches ips[i]. Only entries reporting 1 or -2 are appended
                    // to removedMappings. For example, counts {1, 0, -2} report ips[0] and ips[2]
                    // as removed.
                    if(updateCounts[i] == 1 || updateCounts[i] == -2) // successful
                    {
                        sub.removedMappings.ips = ArrayUtilities.appendToArray(ips[i], sub.removedMappings.ips);
                        sub.removedMappings.significantBits = ArrayUtilities.appendToArray(numsOfSignificantBits[i], sub.removedMappings.significantBits);
                    }
                }
            }
            // The last-update timestamp is written whenever ips is non-empty, even if nothing had
            // expired and no row was deleted.
            con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
        }
    }

    /**
     * Deletes only those of the given IPv6 entries whose lease is older than leaseThreshold. ips,
     * ipsP2 and prefix are read index by index, so they must be the same length.
     */
    private void internalDeleteIPV6RangesIfExpiredByNameAndRanges(final SmDbConnection con, final DataRepository.SubscriberData sub,
                                                            final long nameIndex, final long[] ips, final long[] ipsP2, final short[] prefix, final long leaseThreshold)
            throws SQLException {
        if(ips != null && ips.length > 0)
        {
            if(ips.length == 1)
            {
                IpRange range = new IpRange(ips[0], ipsP2[0], prefix[0]);
                int updateCount = 0;
                updateCount = con.deleteIPV6AddressIfExpired(range.getIpAddr(), range.getIpAddrP2(), nameIndex, leaseThreshold, range.getIPV6Prefix());

                if (updateCount == 1 || updateCount == -2) // successful
                {
                    sub.removedMappings.ips = ips;
                    sub.removedMappings.ipsP2 = ipsP2;
                    sub.removedMappings.prefix = prefix;
                }
            }
            else
            {
                IpRange[] ranges = new IpRange[ips.length];
                for(int i = 0; i < ips.length; ++i)
                {
                    ranges[i] = new IpRange(ips[i], ipsP2[i], prefix[i]);

                    con.addBatchDeleteIPV6AddressIfExpired(ranges[i].getIpAddr(), ranges[i].getIpAddrP2(), nameIndex, leaseThreshold, ranges[i].getIPV6Prefix());
                }
                int[] updateCounts = con.executeDeleteIPV6AddressIfExpiredBatch();

                for(int i = 0; i < updateCounts.length; ++i)
                {
                    if(updateCounts[i] == 1 || updateCounts[i] == -2) // successful
                    {
                        sub.removedMappings.ips = ArrayUtilities.appendToArray(ips[i], sub.removedMappings.ips);
                        sub.removedMappings.ipsP2 = ArrayUtilities.appendToArray(ipsP2[i], sub.removedMappings.ipsP2);
                        sub.removedMappings.prefix = ArrayUtilities.appendToArray(prefix[i], sub.removedMappings.prefix);
                    }
                }
            }
            // The timestamp is set in the same transaction as the deletes, so the caller's commit
            // applies both together.
            con.updateLastUpdateTimestamp(nameIndex, System.currentTimeMillis());
        }
    }

    public DataRepository.SubscriberData deleteMappings(final String domain, String subscriberName, long[] ips, int[] numsOfSignificantBits)
       throws SubscriberDoesNotExistException, DomainNotFoundException, SubscriberMappingException, VpnDoesNotExistException, SubscriberDomainMappingException, NotASubscriberDomainException
    {
        String[] vpns = null;
        long[] tunnIps = null;
        int[] tunnSigbits = null;

        return deleteMappings(domain, subscriberName, ips, numsOfSignificantBits, tunnIps, tunnSigbits, vpns, null, null);
    }
    
    public DataRepository.SubscriberData deleteMappings(final String domain, String subscriberName, final long[] ips, final int[] numsOfSignificantBits,
                                         final long[] tunnIps, final int[] tunnNumsOfSignificantBits, final String[] vpns, final long[] communities, final String[] commVpns)
                         throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException, SubscriberDomainMappingException, NotASubscriberDomainException
     {
        return deleteMappings(domain, subscriberName,
				new DataRepository.SubscriberMappingsData(ips, numsOfSignificantBits, null, tunnIps,
						tunnNumsOfSignificantBits, vpns, communities, commVpns));
     }
    
    public DataRepository.SubscriberData deleteMappings(final String domain, String subscriberName, final DataRepository.SubscriberMappingsData mappings)
    		throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException,
   VpnDoesNotExistException, SubscriberDomainMappingException, NotASubscriberDomainException
    {
        // A given name takes priority over mappings. Mappings are used only when the name is null.
        if (subscriberName != null) {
            return deleteMappingsByName(domain, subscriberName, mappings, false);
        } else if (mappings.hasMappings()) {
            return deleteMappingsByMappings(mappings, false, domain);
        } else {
            throw new IllegalArgumentException("Either mappings or name must be specified");
        }

    }
    public DataRepository.SubscriberData deleteIPV6Mappings(final String domain, String subscriberName, final DataRepository.SubscriberMappingsData mappings)
    		throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException,
   SubscriberDomainMappingException, NotASubscriberDomainException
    {
        // A given name takes priority. Otherwise at least one IPv6 mapping is required.
        if (subscriberName != null) {
            return deleteIPV6MappingsByName(domain, subscriberName, mappings, false);
        } else if (mappings.hasIpMappings()) {
            return deleteIPV6MappingsByMappings(mappings, false, domain);
        } else {
            throw new IllegalArgumentException("Either mappings or name must be specified");
        }

    }

    public DataRepository.SubscriberData deleteMappingsAndGetSEList(final String domain, String subscriberName, long[] ips, int[] numsOfSignificantBits)
            throws SubscriberDoesNotExistException, DomainNotFoundException, SubscriberMappingException, VpnDoesNotExistException, SubscriberDomainMappingException, NotASubscriberDomainException
    {
        String[] vpns = null;
        long[] tunnIps = null;
        int[] tunnSigbits = null;

        return deleteMappingsAndGetSEList(domain, subscriberName, ips, numsOfSignificantBits, tunnIps, tunnSigbits, vpns, null, null);
    }

    public DataRepository.SubscriberData deleteMappingsAndGetSEList(final String domain, String subscriberName, final long[] ips, final int[] sigbits,
                                                         final long[] tunnIps, final int[] tunSigbits, final String[] vpns, final long[] community, final String[] commVpns)
               throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException, SubscriberDomainMappingException, NotASubscriberDomainException
    {
        return deleteMappingsAndGetSEList(domain, subscriberName, new DataRepository.SubscriberMappingsData(ips, sigbits, null, tunnIps, tunSigbits, vpns, community, commVpns));
    }


    public DataRepository.SubscriberData deleteMappingsAndGetSEList(final String domain, String name, final DataRepository.SubscriberMappingsData mappings) throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException, SubscriberDomainMappingException, NotASubscriberDomainException
    {
        if (name != null) {
            // Whether the SE list is fetched depends on the static useSELists flag, not on the
            // caller.
            return deleteMappingsByName(domain, name, mappings, useSELists);
        } else if (mappings.isIP()) {
            return deleteMappingsByMappings(mappings, useSELists, domain);
        } else {
            throw new IllegalArgumentException("Either mappings or name must be specified");
        }
    }

    public DataRepository.SubscriberData deleteIPV6MappingsAndGetSEList(final String domain, String name, final DataRepository.SubscriberMappingsData mappings) throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, VpnDoesNotExistException, SubscriberDomainMappingException, NotASubscriberDomainException
    {
        if (name != null) {
            return deleteIPV6MappingsByName(domain, name, mappings, useSELists);
        } else if (mappings.isIP()) {
            return deleteIPV6MappingsByMappings(mappings, useSELists, domain);
        } else {
            throw new IllegalArgumentException("Either mappings or name must be specified");
        }
    }

    public DataRepository.SubscriberData deleteMappingsIfExpiredAndGetSEList(final String domain, String name, final long[] ips,
    		final int[] numsOfSignificantBits, final long leaseThreshold) throws DomainNotFoundException, SubscriberDoesNotExistException, SubscriberMappingException, NotASubscriberDomainException, SubscriberDomainMappingException
    {
        if(name == null || ips == null)
        {
            throw new IllegalArgumentException("Mappings and name must be specified");
        }
        return deleteMappingsIfExpiredByName(domain, name, ips, numsOfSignificantBits, leaseThreshold, useSELists);
    }

}
