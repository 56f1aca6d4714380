package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Subscriber mapping store over an SmDbConnectionPool. Per-subscriber work is serialized through
 * the LockedObjects locker; each locked section must unlock in a finally block, or later callers
 * for the same name will block.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
    protected SmDbConnectionPool conPool;

    private LockedObjects locker;

    /**
     * Chooses which tunneled-mapping query is read: with ranges the VPN name and id sit in columns
     * 3 and 4, with single addresses in columns 2 and 3.
     */
    static boolean supportIPRanges = false;

    /**
     * One tunneled range bound to a VPN. The community stays -1 unless the four-argument
     * constructor is used, which only happens for ranges being added.
     */
    static class TunneledIpRangeHolder {
        protected IpRange range;
        protected long vpnId;
        protected String vpnName;
        protected long community =-1L;
        TunneledIpRangeHolder(IpRange r, long index, String name) {
            range = r;
            vpnId = index;
            vpnName = name;

        }
        TunneledIpRangeHolder(IpRange r, long index, String name, long comm) {
            this(r, index, name);
            community =comm;
        }

        public String toString() {
            return range.toString()+'@'+vpnName;
        }
    }

    /**
     * Database indexes of a subscriber or VPN name and its domain; a domain index of -1 means no
     * domain.
     */
    static class NameAndDomainIndexHolder {
        NameAndDomainIndexHolder(long _nameIndex, short _domainIndex) {
            nameIndex = _nameIndex;
            domainIndex = _domainIndex;
            wasCreated = false;
         }
        long nameIndex;
        short domainIndex;
        boolean wasCreated;
    }

    /**
     * Sets or clears the domain under the subscriber lock. Passing null clears the domain and also
     * deletes all SEs of the subscriber in the same transaction.
     */
    public void setSubscriberDomain(String domain, String subscriberName) throws SubscriberDoesNotExistException {

        lock(subscriberName);

        SmDbConnection con = null;
        try {
            NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
            // A non-null domain is looked up with the create flag set, so an unknown domain gets
            // an index here before any update runs.
            short newIndex = domain != null ? getDomainIndex(domain, true) : -1 ;
            // Nothing is written and no connection is taken when the domain is unchanged; the
            // finally block still releases the lock.
            if (holder.domainIndex == newIndex) return;
            con = conPool.get();
            int updateCount = con.updateSubscriberDomain(holder.nameIndex, newIndex);
            checkUpdateCount(updateCount, "update", "domain", subscriberName, domain);
            // The cached holder is changed only after the update count is checked, so it keeps its
            // old index if that check throws.
            holder.domainIndex = newIndex;
            if ( domain == null ) {
                con.deleteAllSEs(holder.nameIndex);
            }
            con.commit();
        }
        catch (java.sql.SQLException e) {
            reportSQLException(e);
        }
        finally {
            // Runs on every path, including the early return, so the connection is closed and the
            // lock is released.
            safeClose(null, null, con);
            locker.unlock(subscriberName);
        }

    }

    public String getSubscriberDomain(String subscriberName) throws SubscriberDoesNotExistException {
        NameAndDomainIndexHolder holder = checkExistsAndReturnHolder(subscriberName);
        String domain = getDomainName(holder.domainIndex);
        return domain;
    }

    /**
     * Looked up with the create flag off, so an unknown VPN returns a null holder and throws
     * instead of creating one.
     */
    public String getVpnDomain(String vpnName) throws com.lorsaza.management.smm.VpnDoesNotExistException {
        try {
            NameAndDomainIndexHolder holder = getVpnNameAndDomainIndexHolder(vpnName, null, false);
            if (holder == null) {
                throw new com.lorsaza.management.smm.VpnDoesNotExistException("VPN "+vpnName+ " does not exist");
            }
            String domain = getDomainName(holder.domainIndex);
            return domain;
        }
        catch (java.sql.SQLException e) {
            reportSQLException(e);
        }
        // Reached only when reportSQLException returns without throwing.
        return null;
    }


    /*
     * Common logic for add/delete of single IP mapping
     * Requires subscriber to exist.
     * Returns true if domain has changed, the subscriber to be deleted is stored in "roamingSub"
     */
    private boolean handleUpdateDomainLogic(SmDbConnection con, DataRepository.SubscriberData delta, NameAndDomainIndexHolder holder, String domain, String name, DataRepository.SubscriberData roamingSub) throws java.sql.SQLException {
        // A null domain leaves the stored domain untouched and only reports the current domain, if
        // there is one, in the delta.
        if ( domain == null ) {
            if ( holder.domainIndex >= 0) {
                delta.domain = getDomainName(holder.domainIndex);
            }
            return false;
        }
        boolean hasDomainChanged=false;
        short domainIndex = getDomainIndex(con, domain, true);
        // The -1 check keeps "no domain" from matching; even a -1 index coming back from the
        // lookup counts as a change.
        if (holder.domainIndex != -1 && holder.domainIndex == domainIndex) {
            delta.domain = domain;
        } else {
            hasDomainChanged=true;
            // roamingSub receives the name and the previous domain (null if there was none) so the
            // caller can remove the old domain entry.
            roamingSub.name = name;
            if (holder.domainIndex != -1) {
                roamingSub.domain = getDomainName(holder.domainIndex);
            } else {
                roamingSub.domain =null;
            }
            int updateCount = con.updateSubscriberDomain(holder.nameIndex, domainIndex);
            checkUpdateCount(updateCount, "update", "domain", name, domain);
            holder.domainIndex = domainIndex;
            delta.domain = domain;
        }
        return hasDomainChanged;
    }

    /**
     * Return index of existing mapping
     *
     * @return the index of the matching range, or -1 if none matches
     */
    private int findTunneledIpRange(long ipVal, long[] ips, long vpnVal, long vpns[], int sigBitVal, int[] sigBits) {

        // Any null, empty or unequal-length array means no match, so a malformed list makes every
        // entry look unmatched.
        if ( ips==null || ips.length == 0 || vpns == null ||  vpns.length == 0 || sigBits == null ||  sigBits.length == 0 ) return -1;
        if ( ips.length != vpns.length || ips.length != sigBits.length ) return -1;

        for (int i=0; i<ips.length; ++i) {
            // A match needs all three values equal: address, VPN id and significant bits. The same
            // address under a different VPN or mask is a different range.
            if (ips[i] == ipVal && vpnVal == vpns[i] && sigBitVal == sigBits[i]) return i;
        }
        return -1;
    }

    /**
     * Helper function to handle update logic for communities: compare existing subscriber tunneled ranges with new ranges
     *
     * @param community - the key
     * @param communities - registered communities
     * @return the index of community in communities array
     */
    private int findCommunityInArrays(long community, long communities[], long vpnVal, long vpns[]) {

        // Returns -1 for null, empty or unequal-length arrays, the same as when the community is
        // not found.
        if ( communities==null || communities.length == 0 || vpns == null ||  vpns.length == 0 ) return -1;
        if ( communities.length != vpns.length ) return -1;

        for (int i=0; i<communities.length; ++i) {
            if (communities[i] == community && vpnVal == vpns[i]) return i;
        }
        return -1;
    }
    /*
    * Helper function to handle update logic for non-additive tunneled ranges: compare existing subscriber tunneled ranges with new ranges
    */
    private DataRepository.SubscriberData handleNonAdditiveUpdateTunneledIPRangesLogic(SmDbConnection con, DataRepository.SubscriberData delta,
                    DataRepository.SubscriberData currentRangesSub, NameAndDomainIndexHolder holder, String name, long tunnIps[], int tunnSigbits[],
                    long vpns[], long communitiesOfTunneledIps[], String vpnNames[]) throws java.sql.SQLException {

        ResultSet rs = null;

        // An empty new list means "remove all": existing tunneled mappings are deleted, and when
        // there are none nothing is written. Either way null is returned because nothing is added.
        if ( tunnIps == null || tunnIps.length == 0 ) {
            if ( currentRangesSub.mappings.tunneledIps == null || currentRangesSub.mappings.tunneledIps.length == 0 ) return null;
            internalDeleteAllTunnedledIpMappingsAndFillDetails(con, delta, holder.nameIndex);
            return null;
        }

        //find all VPN names of the subscriber, keyed by VPN id
        HashMap allSubVpns = new HashMap();

        if (supportIPRanges) {
            rs = con.getAllTunneledIPRangesWithVpnNames(holder.nameIndex);
            while(rs.next()) {
                long vpnId = rs.getLong(4);
                String vpnName = rs.getString(3);
                allSubVpns.put(new Long(vpnId), vpnName);
            }
        } else {
            rs = con.getAllTunneledIPAddressesWithVpnNames(holder.nameIndex);
            while(rs.next()) {
                long vpnId = rs.getLong(3);
                String vpnName = rs.getString(2);
                allSubVpns.put(new Long(vpnId), vpnName);
            }
        }
        // With no current tunneled mappings the whole new list is the addition and is returned
        // without any deletes. vpnNames is put only into the delta, not into the return value.
        if ( currentRangesSub.mappings.tunneledIps == null || currentRangesSub.mappings.tunneledIps.length <=0 ) {
            DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
            delta.mappings.tunneledIps = tunnIps;
            returnValue.mappings.tunneledIps = tunnIps;
            delta.mappings.tunneledSignificantBits = tunnSigbits;
            returnValue.mappings.tunneledSignificantBits = tunnSigbits;
            delta.mappings.vpnIds = vpns;
            returnValue.mappings.vpnIds = vpns;
            delta.mappings.vpns = vpnNames;
            delta.mappings.communitiesOfTunneledIps = communitiesOfTunneledIps;
            returnValue.mappings.communitiesOfTunneledIps = communitiesOfTunneledIps;

            return returnValue;
        }
        LinkedList addedTunneledRangesList = new LinkedList();
        LinkedList removedTunneledRangesList = new LinkedList();
        //compare the current map and the new map
        TunneledIpRangeHolder h = null;
        // Pass 1: a current range with no exact match in the new list is deleted.
        for (int i=0; i<currentRangesSub.mappings.tunneledIps.length; ++i) {
            int index = findTunneledIpRange(currentRangesSub.mappings.tunneledIps[i], tunnIps, currentRangesSub.mappings.vpnIds[i], vpns, currentRangesSub.mappings.tunneledSignificantBits[i], tunnSigbits);
            if (index < 0) {
                IpRange removedRange = IpRange.createFromSignificantBits(currentRangesSub.mappings.tunneledIps[i], (byte)currentRangesSub.mappings.tunneledSignificantBits[i]);
                String vpnName = (String)allSubVpns.get(new Long(currentRangesSub.mappings.vpnIds[i]));
                // A removed range whose VPN name cannot be found is logged and skipped, so it
                // stays in the database.
                if (vpnName == null) {
                    logcat.warn("Could not retreive VPN name for "+ currentRangesSub.mappings.vpnIds[i] +" for subscriber "+name);
                } else {
                    h = new TunneledIpRangeHolder(removedRange, currentRangesSub.mappings.vpnIds[i], vpnName);
                    removedTunneledRangesList.add(h);
                }
            }
        }
        // Pass 2 walks vpns, so tunnIps, tunnSigbits, vpnNames and communitiesOfTunneledIps must
        // be at least as long as vpns.
        if (vpns != null && vpns.length > 0) {
            for (int i=0; i<vpns.length; ++i) {
                int index = findTunneledIpRange(tunnIps[i], currentRangesSub.mappings.tunneledIps, vpns[i], currentRangesSub.mappings.vpnIds, tunnSigbits[i], currentRangesSub.mappings.tunneledSignificantBits);
                if (index < 0) {
                    IpRange addedRange = IpRange.createFromSignificantBits(tunnIps[i], (byte)tunnSigbits[i]);
                    h = new TunneledIpRangeHolder(addedRange, vpns[i], vpnNames[i],communitiesOfTunneledIps[i]);
                    addedTunneledRangesList.add(h);
                }
           }
        }

        // Deletes run before the additions are computed and returned; the caller writes the
        // additions.
        if (  removedTunneledRangesList.size() > 0 ) {
            //delete the ranges that are no longer mapped
            TunneledIpRangeHolder ranges[] = (TunneledIpRangeHolder[])removedTunneledRangesList.toArray(new TunneledIpRangeHolder[removedTunneledRangesList.size()]);
            TunneledIpRangesHolder tiph = new TunneledIpRangesHolder(ranges);
            internalDeleteTunneledIPRangesByNameAndRanges(con, delta, holder.nameIndex, tiph.ips, tiph.sigbits, tiph.vpnIds, tiph.vpnNames);
        }
        // Only new ranges end up in the delta and the return value; ranges that match stay
        // untouched.
        if (  addedTunneledRangesList.size() > 0 ) {
            //calculate added list
            TunneledIpRangeHolder ranges[] = (TunneledIpRangeHolder[])addedTunneledRangesList.toArray(new TunneledIpRangeHolder[addedTunneledRangesList.size()]);
            TunneledIpRangesHolder tiph = new TunneledIpRangesHolder(ranges);
            DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
            delta.mappings.tunneledIps = tiph.ips;
            returnValue.mappings.tunneledIps = tiph.ips;
            delta.mappings.tunneledSignificantBits = tiph.sigbits;
            returnValue.mappings.tunneledSignificantBits = tiph.sigbits;
            delta.mappings.vpnIds = tiph.vpnIds;
            returnValue.mappings.vpnIds = tiph.vpnIds;
            delta.mappings.vpns = tiph.vpnNames;
            returnValue.mappings.vpns = tiph.vpnNames;
            delta.mappings.communitiesOfTunneledIps = tiph.communities;
            returnValue.mappings.communitiesOfTunneledIps = tiph.communities;
            return returnValue;
        }
        return null;
    }
    private DataRepository.SubscriberData handleNonAdditiveUpdateIPRangesLogic(SmDbConnection con, DataRepository.SubscriberData delta,
      DataRepository.SubscriberData currentRangesSub, NameAndDomainIndexHolder holder, String name, long ips[], int numsOfSignificantBits[], long leases[]) throws java.sql.SQLException {

        // An empty list removes all IPv4 mappings; null means nothing needs to be added.
        if ( ips == null || ips.length == 0 ) {
            if ( currentRangesSub.mappings.ips == null || currentRangesSub.mappings.ips.length == 0 ) return null;
            internalDeleteAllIpMappingsAndFillDetails(con, delta, holder.nameIndex);
            return null;
        }
        //make sure we have addresses to compare with
        if ( currentRangesSub.mappings.ips == null || currentRangesSub.mappings.ips.length <=0 ) {
            DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
            returnValue.mappings.ips = ips;
            delta.mappings.ips = ips;
            delta.mappings.significantBits = numsOfSignificantBits;
            returnValue.mappings.significantBits = numsOfSignificantBits;
            returnValue.mappings.leases = leases;
            return returnValue;
        }
        //logic:
        //1. Iterate on the current list
        //      find item in the new list. if doesn't exist, remove range
        //2. Iterate on the new list
        //      find item in the current list, if exists - update lease time,
        //      if doesnt exist - add range
        LinkedList addedRangesList = new LinkedList();
        LinkedList removedRangesList = new LinkedList();
        LinkedList updatedRangesList = new LinkedList();

        //compare the current map and the new map
        for (int i=0; i<currentRangesSub.mappings.ips.length; ++i) {
            // Matching is by address. If the mask differs, the pair is handled as a remove of the
            // old range plus an add of the new one, not as a lease update.
            int ipIndex = ArrayUtilities.findInArray(currentRangesSub.mappings.ips[i], ips);
            if ((ipIndex < 0) || (currentRangesSub.mappings.significantBits[i] != numsOfSignificantBits[ipIndex])) {
                IpRange removedRange = IpRange.createFromSignificantBits(currentRangesSub.mappings.ips[i], (byte)currentRangesSub.mappings.significantBits[i]);
                removedRangesList.add(removedRange);
            } else {
                // Same address and mask with a different lease is only a lease update, not a
                // remove and re-add.
                if ( leases[ipIndex] != currentRangesSub.mappings.leases[i] ) {
                    updatedRangesList.add(new IpRangeAndExpirationTime(IpRange.createFromSignificantBits(currentRangesSub.mappings.ips[i], (byte)currentRangesSub.mappings.significantBits[i]),leases[ipIndex]));
                }
            }
        }
        // The lookup assumes addresses are unique in each list; a duplicate address only ever
        // matches its first occurrence.
        for (int i=0; i<ips.length; ++i) {
            int ipIndex = ArrayUtilities.findInArray(ips[i], currentRangesSub.mappings.ips);
            if (ipIndex < 0 || (numsOfSignificantBits[i] != currentRangesSub.mappings.significantBits[ipIndex])) {
                addedRangesList.add(new IpRangeAndExpirationTime(IpRange.createFromSignificantBits(ips[i], (byte)numsOfSignificantBits[i]), leases[i]));
            }
        }
        if (  removedRangesList.size() > 0 ) {
            //calculate removed list
            IpRange ranges[] = (IpRange[])removedRangesList.toArray(new IpRange[removedRangesList.size()]);
            IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);
            internalDeleteIPRangesByNameAndRanges(con, delta, holder.nameIndex, iralh.ips, iralh.sigbits);
        }

        // Lease updates are applied after deletes and before the additions are returned.
        if ( updatedRangesList.size() > 0 ) {
            IpRangeAndExpirationTime ranges[] = (IpRangeAndExpirationTime[])updatedRangesList.toArray(new IpRangeAndExpirationTime[updatedRangesList.size()]);
            internalUpdateIPRangeLeases(con, ranges, false);
        }
        if (  addedRangesList.size() > 0 ) {
            //calculate added list
            IpRangeAndExpirationTime ranges[] = (IpRangeAndExpirationTime[])addedRangesList.toArray(new IpRangeAndExpirationTime[addedRangesList.size()]);
            IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);
            DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
            delta.mappings.ips = iralh.ips;
            returnValue.mappings.ips = iralh.ips;
            delta.mappings.significantBits = iralh.sigbits;
            returnValue.mappings.significantBits = iralh.sigbits;
            returnValue.mappings.leases = iralh.leases;
            return returnValue;
        }
        return null;
    }

    /**
     * IPv6 works like the IPv4 method, except that an address is the pair (ips, ipsP2) and it is
     * compared with its prefix instead of significant bits.
     */
    private DataRepository.SubscriberData handleNonAdditiveUpdateIPV6RangesLogic(SmDbConnection con, DataRepository.SubscriberData delta,
            DataRepository.SubscriberData currentRangesSub, NameAndDomainIndexHolder holder, String name, long ips[], long ipsP2[], short prefix[], long leases[]) throws java.sql.SQLException {

        // The emptiness checks look only at ips; ipsP2 and prefix are taken to be the same length.
        if ( ips == null || ips.length == 0 ) {
            if ( currentRangesSub.mappings.ips == null || currentRangesSub.mappings.ips.length == 0 ) return null;
            internalDeleteAllIPV6MappingsAndFillDetails(con, delta, holder.nameIndex);
            return null;
        }
        //make sure we have addresses to compare with
        if ( currentRangesSub.mappings.ips == null || currentRangesSub.mappings.ips.length <=0 ) {
            DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
            returnValue.mappings.ips = ips;
            returnValue.mappings.ipsP2 = ipsP2;
            delta.mappings.ips = ips;
            delta.mappings.ipsP2 = ipsP2;
            delta.mappings.prefix = prefix;
            returnValue.mappings.prefix = prefix;
            returnValue.mappings.leases = leases;
            return returnValue;
        }
        //logic:
        //1. Iterate on the current list
        //      find item in the new list. if doesn't exist, remove range
        //2. Iterate on the new list
        //      find item in the current list, if exists - update lease time,
        //      if doesnt exist - add range
        LinkedList addedRangesList = new LinkedList();
        LinkedList removedRangesList = new LinkedList();
        LinkedList updatedRangesList = new LinkedList();

        //compare the current map and the new map
        for (int i=0; i<currentRangesSub.mappings.ips.length; ++i) {
            // Both 64-bit halves must match before the prefix and lease are compared.
            int ipIndex = ArrayUtilities.findInArray(currentRangesSub.mappings.ips[i], currentRangesSub.mappings.ipsP2[i], ips, ipsP2);
            if ((ipIndex < 0) || (currentRangesSub.mappings.prefix[i] != prefix[ipIndex])) {
                IpRange removedRange = new IpRange(currentRangesSub.mappings.ips[i], currentRangesSub.mappings.ipsP2[i], currentRangesSub.mappings.prefix[i]);
                removedRangesList.add(removedRange);
            } else {
                if ( leases[ipIndex] != currentRangesSub.mappings.leases[i] ) {
                    updatedRangesList.add(new IpRangeAndExpirationTime(new IpRange(currentRangesSub.mappings.ips[i], currentRangesSub.mappings.ipsP2[i], currentRangesSub.mappings.prefix[i]),leases[ipIndex]));
                }
            }
        }
        for (int i=0; i<ips.length; ++i) {
            int ipIndex = ArrayUtilities.findInArray(ips[i], ipsP2[i], currentRangesSub.mappings.ips, currentRangesSub.mappings.ipsP2);
            if (ipIndex < 0 || (prefix[i] != currentRangesSub.mappings.prefix[ipIndex])) {
                addedRangesList.add(new IpRangeAndExpirationTime(new IpRange(ips[i], ipsP2[i], prefix[i]), leases[i]));
            }
        }
        if (  removedRangesList.size() > 0 ) {
            //calculate removed list
            IpRange ranges[] = (IpRange[])removedRangesList.toArray(new IpRange[removedRangesList.size()]);
            IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);
            internalDeleteIPV6RangesByNameAndRanges(con, delta, holder.nameIndex, iralh.ips, iralh.ipsP2, iralh.prefix);
        }
        if ( updatedRangesList.size() > 0 ) {
            IpRangeAndExpirationTime ranges[] = (IpRangeAndExpirationTime[])updatedRangesList.toArray(new IpRangeAndExpirationTime[updatedRangesList.size()]);
            internalUpdateIPV6RangeLeases(con, ranges, false);
        }
        if (  addedRangesList.size() > 0 ) {
            //calculate added list
            IpRangeAndExpirationTime ranges[] = (IpRangeAndExpirationTime[])addedRangesList.toArray(new IpRangeAndExpirationTime[addedRangesList.size()]);
            IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);
            DataRepository.SubscriberData returnValue = new DataRepository.SubscriberData();
            delta.mappings.ips = iralh.ips;
            delta.mappings.ipsP2 = iralh.ipsP2;
            returnValue.mappings.ips = iralh.ips;
            returnValue.mappings.ipsP2 = iralh.ipsP2;
            delta.mappings.prefix = iralh.prefix;
            returnValue.mappings.prefix = iralh.prefix;
            returnValue.mappings.leases = iralh.leases;
            return returnValue;
        }
        return null;
    }

    /**
     * When the subscriber already has tunneled mappings, each added range must use the VPN of
     * every existing one. A mismatch is allowed only when both the existing and the added range
     * have 0 significant bits.
     */
    private void validateTunneledIpRangesInTheSameVpn(DataRepository.SubscriberData currentRangesSub, TunneledIpRangeHolder addedRanges[])  throws SubscriberMappingException {
        if ( currentRangesSub.getMappings().hasTunneledIpMappings() ) {
            if  ( addedRanges != null )  {
                if ( addedRanges.length > 0 ) {
                    int currLength = currentRangesSub.getTunneledIPs().length;
                    int newLength = addedRanges.length;
                    int currTunnSigBits[] = currentRangesSub.getTunneledSignificantBits();
                    long currVpnIds[] = currentRangesSub.getTunneledVpns();
                    for (int i=0; i<currLength; i++) {
                        for (int j=0; j<newLength; ++j) {
                             // Example: an existing /32 in VPN 1 plus an added /24 in VPN 2
                             // throws; an existing /0 in VPN 1 plus an added /0 in VPN 2 passes.
                             if ( ( currVpnIds[i] != addedRanges[j].vpnId) && ( (addedRanges[j].range.getNumOfSignificantBits() != 0) || (currTunnSigBits[i] != 0) )) {
                                 throw new SubscriberMappingException(addedRanges[j].toString()+" cannot belong to a VPN different from the VPN of existing subscriber mapping(s)");
                             }
                        }
                    }
                }
            }
        }
    }

}
