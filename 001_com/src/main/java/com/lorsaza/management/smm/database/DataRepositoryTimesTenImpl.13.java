package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IPV6Utilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.DomainNotFoundException;
import com.lorsaza.management.smm.NotASubscriberDomainException;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberDomainMappingException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface 
{
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    protected SmDbConnectionPool conPool;
    private LockedObjects locker;

    /**
     * This flag is shared by all instances and chooses how IPv4 and tunneled mappings are deleted.
     */
    static boolean supportIPRanges = false;

    /** Helper class used internally to get users nameIndex together with it's
     *  domain Index.
     */
    static class NameAndDomainIndexHolder 
    {
        long nameIndex;
        short domainIndex;
        
        /** True when the user's record was created by the lookup.
         */
        boolean wasCreated;
    
        /**
         * wasCreated starts false. Only a lookup that creates the record should set it.
         */
        NameAndDomainIndexHolder(long _nameIndex, short _domainIndex) 
        {
            nameIndex = _nameIndex;
            domainIndex = _domainIndex;
            wasCreated = false;
        }
    }
    
    private void internalDeleteAllIPAddressesAndFillDetails(SmDbConnection con,
            DataRepository.SubscriberData sub, long nameIndex)
            throws SQLException 
    {   
        ResultSet rs = null;
        try 
        {
            // Row ids and values are kept in two parallel lists. Index i in ipsList belongs to the
            // row at index i in rowsList.
            LinkedList rowsList = new LinkedList();
            LinkedList ipsList = new LinkedList();
            
            rs = con.getAllIPAddressesForDelete(nameIndex);
            while (rs.next()) 
            {
                byte[] rowid = rs.getBytes(1);
                long ip = rs.getLong(2);
                rowsList.add(rowid);
                ipsList.add(new Long(ip));
            }

            // When the subscriber has no address rows, removedMappings is left untouched and the
            // last-update timestamp is not changed.
            if (rowsList.size() > 0) 
            {
                sub.removedMappings.ips = ArrayUtilities
                        .convertLongListToLongArray(ipsList);
                // Every row in this table is a single IPv4 address, so each removed mapping is
                // reported as a full 32-bit mask. For example, three removed addresses give
                // significantBits {32, 32, 32}.
                sub.removedMappings.significantBits = new int[sub.removedMappings.ips.length];
                Arrays.fill(sub.removedMappings.significantBits, 32);

                Iterator iter = rowsList.iterator();
                while (iter.hasNext()) 
                {
                    con.addBatchDeleteIPAddressesByRow((byte[]) iter.next());
                }           
                int[] updateCounts = con.executeDeleteIPAddressesByRowBatch();  
                
                // Each batch count lines up with ips[i] because rows were added to the batch in
                // the order they were read. SUCCESS_NO_INFO means the driver ran the delete
                // without reporting a count, so it counts as success. Any other count is only
                // logged; the transaction goes on and the address stays in removedMappings.
                for (int i = 0; i < updateCounts.length; i++) {
                    if  (  
                            (updateCounts[i] != 1) &&
                            (updateCounts[i] != Statement.SUCCESS_NO_INFO)
                        )
                            {
                            String ip = IPUtilities.ipLongToString(sub.removedMappings.ips[i]);
                            logcat.warn("internalDeleteAllIPAddressesAndFillDetails:: selected ip-addresses '" + ip + "' were not found for removal");
                        }

                    }
                // The timestamp is written only when at least one row was queued for deletion,
                // even if some of those deletes reported a count other than 1.
                con.updateLastUpdateTimestamp(nameIndex, System
                        .currentTimeMillis());
            }
        } finally {
            safeClose(rs, null, null);
        }
    }

    private void internalDeleteAllIPV6AddressesAndFillDetails(SmDbConnection con,
                                                              DataRepository.SubscriberData sub, long nameIndex)
            throws SQLException
    {
        ResultSet rs = null;
        try
        {
            LinkedList rowsList = new LinkedList();
            LinkedList ipsList = new LinkedList();
            LinkedList ips2List = new LinkedList();
            LinkedList prefixList = new LinkedList();
            
            rs = con.getAllIPV6AddressesForDelete(nameIndex);
            while (rs.next())
            {
                byte[] rowid = rs.getBytes(1);
                long ip = rs.getLong(2);
                long ip2 = rs.getLong(3);
                short prefix = rs.getShort(4);

                rowsList.add(rowid);
                ipsList.add(new Long(ip));
                ips2List.add(new Long(ip2));
                prefixList.add(new Short(prefix));
            }
            
            // The IPv6 report fills ips, ipsP2 and prefix in the same row order, so index i in
            // each array describes the same removed entry.
            if (rowsList.size() > 0)
            {
                sub.removedMappings.ips = ArrayUtilities
                        .convertLongListToLongArray(ipsList);
                sub.removedMappings.ipsP2 = ArrayUtilities
                        .convertLongListToLongArray(ips2List);
                sub.removedMappings.prefix = ArrayUtilities
                        .convertShortListToShortArray(prefixList);
                
                Iterator iter = rowsList.iterator();
                
                while (iter.hasNext())
                {
                    con.addBatchDeleteIPV6AddressesByRow((byte[]) iter.next());
                }         

                int[] updateCounts = con.executeDeleteIPV6AddressesByRowBatch();  
                
                for (int i = 0; i < updateCounts.length; i++)
                {
                    if  (  
                            (updateCounts[i] != 1) && 
                            (updateCounts[i] != Statement.SUCCESS_NO_INFO)
                        )
                        {
                            // Only the first 64-bit column is shown in the warning. It goes
                            // through its decimal string into BigInteger, so a negative long gives
                            // a negative BigInteger.
                            StringBuilder ip = new StringBuilder(IPV6Utilities.getIPv6AsString(new BigInteger(sub.removedMappings.ips[i]+"")));
                            ip.append("/").append(sub.removedMappings.prefix[i]);
                            logcat.warn("internalDeleteAllIPV6AddressesAndFillDetails:: selected ip-addresses '" + ip + "' were not found for removal");
                        }

                    }

                // The timestamp is updated only when at least one IPv6 row was found.
                con.updateLastUpdateTimestamp(nameIndex,System.currentTimeMillis());
            }
        } 
        finally 
        {
            safeClose(rs, null, null);
        }
    }

    
    private void internalDeleteAllTunnelIDsAndFillDetails(SmDbConnection con,
            DataRepository.VpnData vpn, long nameIndex) throws SQLException 
    {
        ResultSet rs = null;
        try 
        {
            LinkedList rowsList = new LinkedList();
            LinkedList tunnelsList = new LinkedList();
            
            rs = con.getAllTunnelIDsForDelete(nameIndex);
            while (rs.next()) {
                byte[] rowid = rs.getBytes(1);
                int tunnelID = rs.getInt(2);
                rowsList.add(rowid);
                tunnelsList.add(new Integer(tunnelID));
            }

            if (rowsList.size() > 0) {
                vpn.removedMappings.tunnelIDs = ArrayUtilities
                        .convertIntegerListToIntArray(tunnelsList);

                Iterator iter = rowsList.iterator();
                while (iter.hasNext()) 
                {
                    con.addBatchDeleteTunnelIDByRow((byte[]) iter.next());
                }
                
                int[] updateCounts = con.executeDeleteTunnelIDByRowBatch();
                
                for (int i = 0; i < updateCounts.length; i++) {
                    if (updateCounts[i] != 1 && updateCounts[i] != Statement.SUCCESS_NO_INFO) 
                    {
                        logcat
                                .warn("internalDeleteAllTunnelIDsAndFillDetails:: selected tunnel-id '"+ vpn.removedMappings.tunnelIDs[i]+ "' were not found for removal");
                    }
                }
            }
        } 
        finally 
        {
            safeClose(rs, null, null);
        }
    }

    private void internalDeleteBgpLabelsByStaticData(SmDbConnection con,
            DataRepository.VpnData vpn, long nameIndex, BgpLabel bgpLabelToRemove) throws SQLException 
    {
        LinkedList rowIds = new LinkedList();
        // rowIds is filled in step with the returned list, so rowIds.get(i) is the row id of
        // existingBgpLabels.get(i). A null result means there is nothing to delete.
        ArrayList existingBgpLabels = internalGetBgpLabelsForVpn(con, nameIndex, rowIds);

        if (existingBgpLabels == null) {
            return;
        }

        LinkedList bgpLabelsToRemoveFromSCE = new LinkedList();

        int existingBgpLabelsSize = existingBgpLabels.size();
        BgpLabel curBgpLabel = null;

        for (int i = 0; i < existingBgpLabelsSize; i++) 
        {
            curBgpLabel = (BgpLabel) existingBgpLabels.get(i);

            // A null bgpLabelToRemove deletes every BGP label row of this VPN. Otherwise a row
            // matches on PE address and VPN id only; the BGP range is not compared.
            if ((bgpLabelToRemove == null)
                    || ((curBgpLabel.getPEIp() == bgpLabelToRemove.getPEIp()) && (curBgpLabel
                            .getVpnId() == bgpLabelToRemove.getVpnId()))) {
                con.addBatchDeleteBgpLabelByRow((byte[]) rowIds.get(i));

                // Rows with a null label are deleted from the database but never reported as
                // removed.
                if (curBgpLabel.getLabel() != null) {
                    bgpLabelsToRemoveFromSCE.add(curBgpLabel);
                }
            }
        }
        
        // The batch runs before the ownership check below, so that check sees the table without
        // the deleted rows.
        con.executeDeleteBgpLabelByRowBatch();

        int bgpLabelsToRemoveFromSCESize = bgpLabelsToRemoveFromSCE.size();
        Integer existingVpnForPEAndLabel = null;

        for (int i = 0; i < bgpLabelsToRemoveFromSCESize; i++) {
            curBgpLabel = (BgpLabel) bgpLabelsToRemoveFromSCE.get(i);

            existingVpnForPEAndLabel = internalGetVpnForPEAndLabel(con, curBgpLabel
                    .getPEIp(), curBgpLabel.getLabel(), null);

            // A deleted label is reported only when no row for that PE and label remains, or the
            // remaining one belongs to a different VPN. If this VPN still holds the same PE and
            // label through another row, it is not reported.
            if ((existingVpnForPEAndLabel == null)
                    || (existingVpnForPEAndLabel.intValue() != nameIndex)) {
                vpn.removedMappings.addBgpLabel(curBgpLabel);
            }
        }
    }

    private void internalDeleteBgpLabelsByDynamicData(SmDbConnection con,
            DataRepository.VpnData sub, long nameIndex, String name,
            BgpLabel bgpLabelToRemove) throws SQLException 
    {
        LinkedList rowIds = new LinkedList();

        ArrayList existingBgpLabels = internalGetBgpLabelsForVpn(con, nameIndex, rowIds);

        if (existingBgpLabels == null) 
        {
            return;
        }

        int existingBgpLabelsSize = existingBgpLabels.size();
        Integer existingVpnForPEAndLabel = null;
        BgpLabel curBgpLabel = null;

        for (int index = 0; index < existingBgpLabelsSize; index++) {
            curBgpLabel = (BgpLabel) existingBgpLabels.get(index);

            // Unlike the static variant, a match here also needs the same BGP range and a non-null
            // label. bgpLabelToRemove must not be null.
            if ((bgpLabelToRemove.getPEIp() == curBgpLabel.getPEIp())
                    && (bgpLabelToRemove.getVpnId() == curBgpLabel.getVpnId())
                    && (bgpLabelToRemove.getBgpIpRange().equals(curBgpLabel
                            .getBgpIpRange())) && (curBgpLabel.getLabel() != null)) {
                con.deleteBgpLabelByRow((byte[]) rowIds.get(index));
                existingVpnForPEAndLabel = internalGetVpnForPEAndLabel(con,
                        curBgpLabel.getPEIp(), curBgpLabel.getLabel(), null);

                if ((existingVpnForPEAndLabel == null)
                        || (existingVpnForPEAndLabel.intValue() != nameIndex)) {
                    sub.removedMappings.addBgpLabel(curBgpLabel);
                }
                // Only the first matching row is deleted. Any further rows that would match are
                // left in place.
                return;
            }
        }
    }

    private void internalDeleteAllTunnedledIpMappingsAndFillDetails(SmDbConnection con, DataRepository.SubscriberData sub,
                                                                    long nameIndex) throws SQLException
    {
        // supportIPRanges is static, so it chooses range tables or single-address tables for every
        // instance at once.
        if (supportIPRanges)
            internalDeleteAllTunneledIPRangesAndFillDetails(con, sub, nameIndex);
        else
            internalDeleteAllTunneledIPAddressesAndFillDetails(con, sub,
                nameIndex);
    }

    private void internalDeleteAllIpMappingsAndFillDetails(SmDbConnection con,
            DataRepository.SubscriberData sub, long nameIndex)
            throws SQLException 
    {
        if (supportIPRanges)
            internalDeleteAllIPRangesAndFillDetails(con, sub, nameIndex);
        else
            internalDeleteAllIPAddressesAndFillDetails(con, sub, nameIndex);
    }

    private void internalDeleteAllIPV6MappingsAndFillDetails(SmDbConnection con,
                                                             DataRepository.SubscriberData sub,
                                                             long nameIndex)
            throws SQLException
    {
        // IPv6 mappings are always removed as individual entries, whatever supportIPRanges is set
        // to.
        internalDeleteAllIPV6AddressesAndFillDetails(con, sub, nameIndex);
    }

    /*
     * When a Session Controller needs to report a mapping that was deleted from
     * the VPN Manager, not by one of its GDO calls, it needs to specify that
     * mapping, but it doesn't have a DataRepository.VpnMappingsData object.
     * Moreover, it doesn't know the name of the VPN that it wants to delete the
     * BGP label of.
     * 
     * The following method receives the coordinates of the BGP, and from these
     * coordinates locates the suitable BGP Label and deletes it within a
     * database transaction.
     */
    public DataRepository.VpnData deleteVpnMappingsByBgp(long lowBgpIp,
            long highBgpIp, long RD) 
    {
        SmDbConnection con = null;
        ResultSet rs = null;

        try 
        {
            con = conPool.get();
            BgpLabel bgpLabel = null;
            String vpnName = null;
            String domain = null;
            
            // columns read: peIp, vpnId, label, vpnNameIndex
            rs = con.getBgpLabelByBgpRangeAndRd(lowBgpIp, highBgpIp, RD);

            // No row for this range and RD returns null without committing, and nothing is
            // deleted.
            if (!rs.next()) 
            {
                return null;
            }

            if (rs.wasNull()) 
            {
                logcat.debug("getBgpLabelByBgpRangeAndRD returned NULL label");
                return null;
            }

            long peIpAddr = rs.getLong(1);
            long vpnId = rs.getLong(2);
            int label = rs.getInt(3);
            bgpLabel = new BgpLabel(vpnId, peIpAddr, label, lowBgpIp,
                    highBgpIp, RD);
            long nameIndex = rs.getLong(4);

            // The first result set is closed before the variable is reused. Otherwise only the
            // second one would be closed in finally.
            rs.close();

            rs = con.getVpnNameAndDomainByIndex(nameIndex);
            if (rs.next()) 
            {
                vpnName = rs.getString(1);
                short domainIndex = rs.getShort(2);
                domain = getDomainName(domainIndex);
            }
            else
            {
                // If the name index has no VPN row, vpnName and domain stay null and are still
                // passed on to the delete.
                logcat.debug("getVpnNameAndDomainByIndex returned no results");
            }

            // The single label built from the query is the only mapping passed in, so only that
            // label's VPN entries are targeted.
            VpnData vpnData = internalDeleteVpnMappingsByName(con, domain, vpnName,new VpnMappingsData(new BgpLabel[] { bgpLabel }));
            // The commit comes after all deletes, so the lookup and the deletes form one
            // transaction on this connection.
            con.commit();
            return vpnData;
        } 
        catch (SQLException ex) 
        {
            reportSQLException(ex, true, true); // just report and re-throw the
                                                // exception
            // never really got here
            return null;
        } 
        finally 
        {
            safeClose(rs, null, con);
        }
    }


    /**
     * Returns null if the VPN is not found or lives in another domain. All deletes are committed
     * together.
     */
    public DataRepository.VpnData deleteVpnMappingsByName(String domain,
        String vpnName, DataRepository.VpnMappingsData mappings) 
    {
        SmDbConnection con = null;
        try 
        {
            con = conPool.get();

            // The internal delete does not commit; the commit below covers all of its changes.
            DataRepository.VpnData vpnData = internalDeleteVpnMappingsByName(con, domain, vpnName, mappings);
            con.commit();
            return vpnData;
        } catch (SQLException ex) {
            reportSQLException(ex, true, true); // just report and re-throw the
                                                // exception
            // never really got here
            return null;
        } finally {
            safeClose(null, null, con);
        }
    }


    private DataRepository.VpnData internalDeleteVpnMappingsByName(SmDbConnection con, String domain,
                                                                   String vpnName, DataRepository.VpnMappingsData mappings) throws SQLException
    {
        /*
         * Checks that the vpn physically exists. An exception is not thrown if
         * it doesn't; the error is logged and null is returned.
         */

        // Look up the vpn holder without creating it
        NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(con, vpnName, domain, false);

        // A missing VPN is logged and gives null. No exception is thrown, so callers must handle a
        // null result.
        if (holder == null) 
        {
            logcat.error("cannot retrieve VPN holder for" + vpnName);
            return null;
        }

        // The domain is looked up without being created, so an unknown domain cannot match
        // holder.domainIndex.
        short domainIndex = getDomainIndex(con, domain, false);
        if (domainIndex != holder.domainIndex) 
        {
            logcat.error("Mappings of VPN " + vpnName + " cannot be deleted from domain " + domain
                    + " because the VPN resides in another domain ("+ getDomainName(holder.domainIndex) + ')');
            return null;
        }

        long nameIndex = holder.nameIndex;

        VpnData vpnData = new VpnData();
        vpnData.name = vpnName;
        vpnData.domain = domain;

        // An empty mappings object means removing all tunnel ids and all BGP labels of the VPN.
        if (!mappings.hasMappings()) 
        {
            internalDeleteAllTunnelIDsAndFillDetails(con, vpnData, nameIndex);

            // Passing a null BGP label attrib indicate to remove all the
            // mappings.
            internalDeleteBgpLabelsByStaticData(con, vpnData, nameIndex, null);
        } 
        else 
        {
            // Only the listed tunnel ids and BGP labels are removed; other mappings of the VPN
            // stay.
            internalDeleteTunnelIDsByNameAndTunnelID(con, vpnData, nameIndex, mappings.tunnelIDs);
            internalDeleteBgpLabelsByNameAndLabel(con, vpnData, nameIndex, vpnName, mappings.getBgpLabels());
        }

        return vpnData;
    }

    private DataRepository.SubscriberData deleteIPV6MappingsByName(String domain, String subscriberName,
                                                                   SubscriberMappingsData mappings, boolean getSEList) throws DomainNotFoundException,
                                                                                                                                   SubscriberDoesNotExistException, SubscriberDomainMappingException,
                                                                                                                                   NotASubscriberDomainException
    {
        // The lock is taken before the existence checks, so checks and deletes for one subscriber
        // name are serialized. The finally block releases it on every exit from the try.
        lock(subscriberName);

        SmDbConnection con = null;
        try 
        {
            long nameIndex = -1;

            if (domain != null) 
            {
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName, domain);
                nameIndex = holder.nameIndex;
            }
            else
            {
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
                nameIndex = holder.nameIndex;
                // The domain consistency check runs only when the stored subscriber has a domain
                // index of 0 or more.
                if (holder.domainIndex >= 0)
                {
                    String existdomain = getDomainName(holder.domainIndex);
                    if ((domain.equals(existdomain) == false)) {
                        // The "subscribers" domain gets its own exception type. Any other mismatch
                        // is reported as a domain mapping error.
                        if ("subscribers".equals(domain))
                        {
                            StringBuilder strBuild = new StringBuilder();
                            strBuild.append("Subscriber ");
                            strBuild.append(subscriberName);
                            strBuild.append(" has domain ");
                            strBuild.append(existdomain);
                            strBuild.append(" and Subscriber ");
                            strBuild.append(subscriberName);
                            strBuild.append(" not belongs to ");
                            strBuild.append(domain);
                            strBuild.append(" domain");
                            subscriberName = null;

                            throw new NotASubscriberDomainException(
                                strBuild.toString(), domain
                            );
                        }
                        else {
                            StringBuilder strBuild = new StringBuilder();
                            strBuild.append("Subscriber ");
                            strBuild.append(subscriberName);
                            strBuild.append(" has domain ");
                            strBuild.append(existdomain);
                            strBuild.append(" and can't be logged out from ");
                            strBuild.append(domain);
                            subscriberName = null;

                            throw new SubscriberDomainMappingException(
                                strBuild.toString(),
                                domain
                            );
                        }
                    }
                }
            }

            // Prepare DataReposity.SubscriberData to return to caller
            SubscriberData sub = new SubscriberData();
            sub.name = subscriberName;
            sub.domain = domain;

            // The pooled connection is taken only after validation, so a missing subscriber or
            // domain mismatch never holds a connection.
            con = conPool.get();

            // Null or empty mappings remove every IPv6 entry of the subscriber.
            if ((mappings != null) && mappings.hasIpMappings()) 
            {
                internalDeleteMappingsByNameAndIPV6Mappings(con, sub, nameIndex, subscriberName, mappings);
            } 
            else 
            {
                internalDeleteAllIPV6MappingsAndFillDetails(con, sub, nameIndex);
            }

            // The SE list is read on the same connection after the deletes, before the commit.
            if (getSEList) 
            {
                internalGetSEList(con, sub, nameIndex);
            }

            // The deletes and the SE list read are committed together. An SQLException goes to
            // reportSQLException before any commit.
            con.commit();
            return sub;
        } 
        catch (SQLException ex) 
        {
            reportSQLException(ex, true, true); // just report and re-throw the
                                                // exception
            // never really got to this point
            return null;
        } 
        finally 
        {
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }
    }

    private DataRepository.SubscriberData deleteMappingsByName(String domain, String subscriberName, SubscriberMappingsData mappings, boolean getSEList) throws DomainNotFoundException, 
                                                                                                                                                                                 SubscriberDoesNotExistException, 
                                                                                                                                                                                 VpnDoesNotExistException,
                                                                                                                                                                                 SubscriberDomainMappingException,
                                                                                                                                                                                 NotASubscriberDomainException
    {
        // The lock is taken outside the try, so the unlock in finally runs only after the lock was
        // acquired.
        lock(subscriberName);

        SmDbConnection con = null;
        try 
        {
            long nameIndex = -1;

            if (domain != null) 
            {
                NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName, domain);
                nameIndex = holder.nameIndex;
            }
                else
                {
                    NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
                    nameIndex = holder.nameIndex;
                    if (holder.domainIndex >= 0)
                        {
                            String existdomain = getDomainName(holder.domainIndex);
                            if ((domain.equals(existdomain) == false)) {
                                if ("subscribers".equals(domain))
                                {
                                    StringBuilder strBuild = new StringBuilder();
                                    strBuild.append("Subscriber ");
                                    strBuild.append(subscriberName);
                                    strBuild.append(" has domain ");
                                    strBuild.append(existdomain);
                                    strBuild.append(" and Subscriber ");
                                    strBuild.append(subscriberName);
                                    strBuild.append(" not belongs to ");
                                    strBuild.append(domain);
                                    strBuild.append(" domain");
                                    subscriberName = null;

                                    throw new NotASubscriberDomainException(
                                        strBuild.toString(), domain
                                    );
                                }
                                else {
                                    StringBuilder strBuild = new StringBuilder();
                                    strBuild.append("Subscriber ");
                                    strBuild.append(subscriberName);
                                    strBuild.append(" has domain ");
                                    strBuild.append(existdomain);
                                    strBuild.append(" and can't be logged out from ");
                                    strBuild.append(domain);
                                    subscriberName = null;
                                    
                                    throw new SubscriberDomainMappingException(
                                        strBuild.toString(),
                                        domain
                                    );
                            }
                        }
                    }
                }

            // Prepare DataReposity.SubscriberData to return to caller
            SubscriberData sub = new SubscriberData();
            sub.name = subscriberName;
            sub.domain = domain;

            con = conPool.get();

            // Logout only the mappings requested in the 'mappings' argument
            if (mappings.hasIpMappings() || mappings.hasTunneledIpMappings()
                    || mappings.hasCommunities()) 
            {
                // Get the indexes of all required VPNs and communities vpns
                mappings.vpnIds = getVpnIndices(con, domain, mappings.vpns);
                // VPN and community VPN names must be turned into indices first, because the
                // selective delete works on these ids.
                mappings.communityVpnIds = getVpnIndices(con, domain,mappings.communityVpns);
                internalDeleteMappingsByNameAndMappings(con, sub, nameIndex, subscriberName, mappings);
            }
            else {
                // Clear all
                internalDeleteAllIpMappingsAndFillDetails(con, sub, nameIndex);
                // The clear-all path also removes IPv6 entries, which the selective path above
                // does not handle.
                internalDeleteAllIPV6MappingsAndFillDetails(con, sub, nameIndex);
                internalDeleteAllTunnedledIpMappingsAndFillDetails(con, sub,nameIndex);
                internalDeleteAllCommunitiesAndFillDetails(con, sub, nameIndex);
            }

            if (getSEList) 
            {
                internalGetSEList(con, sub, nameIndex);
            }

            // Every delete in either branch is committed at once, so a failure part way through
            // leaves nothing committed by this call.
            con.commit();
            return sub;
        } 
        catch (SQLException ex) 
        {
            reportSQLException(ex, true, true); // just report and re-throw the
                                                // exception
            // never really got to this point
            return null;
        } 
        finally 
        {
            safeClose(null, null, con);
            
            locker.unlock(subscriberName);
        }
    }
}
