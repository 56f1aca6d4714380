package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Community;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import java.sql.SQLException;
import java.util.LinkedList;

/**
 * Repository logic that turns a requested subscriber or VPN mapping into the rows still to insert,
 * deleting or updating existing rows where the update mode requires it. Each handler returns null
 * when nothing needs inserting.
 */
public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

    /**
     * Carries the name and domain indexes between steps. wasCreated always starts false here and
     * is set by callers.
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
    } // NameAndDomainIndexHolder

    /**
     * One tunneled IP range tagged with its VPN id and name, plus an optional community.
     */
    static class TunneledIpRangeHolder {
        protected IpRange range;
        protected long vpnId;
        protected String vpnName;
        protected long community;

        TunneledIpRangeHolder(IpRange r, long index, String name) {
            // -1 marks "no community" when the three-argument constructor is used.
            community = -1;
            range = r;
            vpnId = index;
            vpnName = name;
        }

        TunneledIpRangeHolder(IpRange r, long index, String name, long comm) {
            this(r, index, name);
            community = comm;
        }

        /**
         * Formatted as range@vpnName, as used in messages built from this holder.
         */
        public String toString() {
            return range.toString() + '@' + vpnName;
        }
    } // TunneledIpRangeHolder

    static class CommunityHolder {
        protected long community;
        protected long vpnId;
        protected String vpnName;

        CommunityHolder(long c, long index, String name) {
            community = c;
            vpnId = index;
            vpnName = name;
        }
    } // CommunityHolder

    /**
     * Splits CommunityHolder objects into parallel arrays, where index i of each array describes
     * the same community.
     */
    static class CommunitiesHolder {
        long[] communities;
        long[] vpnIds;
        String[] vpnNames;

        CommunitiesHolder(CommunityHolder[] comms) {
            // For null or empty input all three arrays stay null rather than empty, so callers
            // must only build this from a non-empty list.
            if (comms != null && comms.length > 0) {
                communities = new long[comms.length];
                vpnIds = new long[comms.length];
                vpnNames = new String[comms.length];
                for (int i = 0; i < comms.length; i++) {
                    communities[i] = comms[i].community;
                    vpnIds[i] = comms[i].vpnId;
                    vpnNames[i] = comms[i].vpnName;
                }
            }
        }
    } // CommunitiesHolder

    // updating a table using additive updates
    // for existing rows mappings are never deleted
    private SubscriberData handleAdditiveUpdateTunneledIPRangesLogic(SmDbConnection con, SubscriberData delta, SubscriberData currentRangesSub, NameAndDomainIndexHolder holder, String name, long[] tunnIps, int[] tunnSigbits, long[] vpnIds, long[] communitiesOfTunneledIps, String[] vpnNames) throws SubscriberMappingException {
        // Null means there are no new tunneled ranges to insert. Callers must treat null as
        // "nothing to do", not as a failure.
        SubscriberData returnValue = null;

        if (tunnIps == null || tunnIps.length == 0) {
            return returnValue;
        }

        // Entries are matched by IP, VPN id and significant bits together. The same IP in another
        // VPN, or with a different mask, counts as a new range.
        if (currentRangesSub.mappings.hasTunneledIpMappings()) { // only for this user updating otherwise we'll do a simple insert
            LinkedList addedRangesList = new LinkedList();
            TunneledIpRangeHolder h = null;
            IpRange addedRange = null;
            for (int i = 0; i < tunnIps.length; i++) {
                // The input arrays are read by the same index i, so tunnSigbits, vpnIds, vpnNames
                // and communitiesOfTunneledIps must be at least as long as tunnIps.
                int index = findTunneledIpRange(tunnIps[i], currentRangesSub.mappings.tunneledIps, vpnIds[i], currentRangesSub.mappings.vpnIds, tunnSigbits[i], currentRangesSub.mappings.tunneledSignificantBits);
                if (index < 0) {
                    // adding this range
                    addedRange = IpRange.createFromSignificantBits(tunnIps[i], (byte)tunnSigbits[i]);
                    h = new TunneledIpRangeHolder(addedRange, vpnIds[i], vpnNames[i], communitiesOfTunneledIps[i]);
                    addedRangesList.add(h);
                }
            }

            if (addedRangesList.size() > 0) {
                TunneledIpRangeHolder[] ranges = (TunneledIpRangeHolder[])addedRangesList.toArray(new TunneledIpRangeHolder[addedRangesList.size()]);

                TunneledIpRangesHolder tiph = new TunneledIpRangesHolder(ranges);

                // Runs before delta is touched, so if it throws, delta keeps its earlier contents.
                validateTunneledIpRangesInTheSameVpn(currentRangesSub, ranges);

                returnValue = new SubscriberData();

                // delta and returnValue share the same arrays, so changing one also changes the
                // other.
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
            }
        }
        else {
            // simply an insert
            returnValue = new SubscriberData();

            returnValue.mappings.tunneledIps = tunnIps;
            returnValue.mappings.tunneledSignificantBits = tunnSigbits;
            // Unlike delta, the result carries no VPN names on this path.
            returnValue.mappings.vpnIds = vpnIds;
            returnValue.mappings.communitiesOfTunneledIps = communitiesOfTunneledIps;

            delta.mappings.tunneledIps = tunnIps;
            delta.mappings.tunneledSignificantBits = tunnSigbits;
            delta.mappings.vpnIds = vpnIds;
            delta.mappings.vpns = vpnNames;
            delta.mappings.communitiesOfTunneledIps = communitiesOfTunneledIps;
        }

        return returnValue;
    } // handleAdditiveUpdateTunneledIPRangesLogic

    /**
     * Validates that the given communities belong to the same VPN as the current communities
     * of the subscriber being updated
     */
    private void validateCommunitiesAtTheSameVpn(SubscriberData currentCommunities, CommunityHolder[] comms) throws SubscriberMappingException {
        // Nothing to check if either side is empty. The first subscriber communities set the VPN
        // that later ones must match.
        if (currentCommunities.getCommunities() == null || currentCommunities.getCommunities().length <= 0 || comms == null || comms.length <= 0) {
            return;
        }
        long[] currVpnIds = currentCommunities.getCommunityVpnsIds();

        int currLength = currentCommunities.getCommunities().length;
        int newLength = comms.length;

        Community c = null;

        // Every existing community is compared with every new one, so any mismatch throws. In
        // practice all existing communities are assumed to share one VPN.
        for (int i = 0; i < currLength; i++) {
            for (int j = 0; j < newLength; j++) {
                if (currVpnIds[i] != comms[j].vpnId) {
                    // Built only to format the community for the error text.
                    c = new Community(comms[j].community, comms[j].vpnName);
                    throw new SubscriberMappingException("Community " + c.getCommunityAsString() + " cannot belong to a VPN different from the VPN of the existing subscriber communities");
                }
            }
        }

    } // validateCommunitiesAtTheSameVpn

    /**
     * Additive mode never deletes existing communities. The dummy holder and the con argument are
     * not used here.
     */
    private SubscriberData handleAdditiveUpdateCommunitiesLogic(SmDbConnection con, SubscriberData currentCommunities, NameAndDomainIndexHolder dummy, String name, long[] communities, long[] vpnIds, String[] vpnNames) throws SubscriberMappingException {

        SubscriberData returnValue = null;

        if (communities == null || communities.length == 0) {
            return returnValue;
        }

        if (currentCommunities.mappings.hasCommunities()) { // only for this user updating otherwise we'll do a simple insert
            LinkedList addedCommmunitiesList = new LinkedList();
            CommunityHolder h = null;

            boolean found;
            for (int i = 0; i < communities.length; i++) {
                found = false;

                for (int arrInd = 0; arrInd < currentCommunities.mappings.communityVpnIds.length; arrInd++) {
                    // A community matches only if both its value and its VPN id are equal. The
                    // same value under another VPN is treated as a new entry.
                    if (vpnIds[i] == currentCommunities.mappings.communityVpnIds[arrInd] && communities[i] == currentCommunities.mappings.communities[arrInd]) {
                        found = true;
                        break;
                    } // if found
                } // for arrInd

                if (found == false) {
                    // adding this community and we did not find it so we should add it to the database
                    h = new CommunityHolder(communities[i], vpnIds[i], vpnNames[i]);
                    addedCommmunitiesList.add(h);
                } // if not found
            } // for i

            if (addedCommmunitiesList.size() > 0) {
                CommunityHolder[] comms = (CommunityHolder[])addedCommmunitiesList.toArray(new CommunityHolder[addedCommmunitiesList.size()]);

                CommunitiesHolder ch = new CommunitiesHolder(comms);

                // validate that the added communities belong to the same VPN as the existing communities
                validateCommunitiesAtTheSameVpn(currentCommunities, comms);

                returnValue = new SubscriberData();

                returnValue.mappings.communities = ch.communities;
                returnValue.mappings.communityVpnIds = ch.vpnIds;
                returnValue.mappings.communityVpns = ch.vpnNames;
            }
        }
        else {
            // simply an insert
            returnValue = new SubscriberData();

            returnValue.mappings.communities = communities;
            returnValue.mappings.communityVpnIds = vpnIds;
            returnValue.mappings.communityVpns = vpnNames;
        }

        return returnValue;
    } // handleAdditiveUpdateCommunitiesLogic

    /**
     * Replace semantics: the input becomes the full set, so current communities missing from it
     * are deleted and new ones are returned for insert.
     */
    private SubscriberData handleNonAdditiveUpdateCommunitiesLogic(SmDbConnection con, SubscriberData delta, SubscriberData currentCommunities, NameAndDomainIndexHolder dummy, String name, long[] communities, long[] vpns, String[] vpnNames)
        throws SQLException {
        SubscriberData returnValue = null;
        // An empty or null request clears every current community and returns null.
        if (communities == null || communities.length == 0) {
            // anything current? If so we simply delete it
            if (currentCommunities.mappings.communities != null && currentCommunities.mappings.communities.length != 0) {
                deleteCommunitiesAndFillDetails(con, delta, currentCommunities.mappings.communities, currentCommunities.mappings.communityVpnIds, currentCommunities.mappings.communityVpns);
            }
            return returnValue;
        }

        if (currentCommunities.mappings.communities != null && currentCommunities.mappings.communities.length > 0) { // only for this user updating otherwise we'll do a simple insert
            LinkedList addedCommunitiesList = new LinkedList();
            LinkedList removedCommunitiesList = new LinkedList();
            CommunityHolder h = null;
            int index;

            // first we find out removed communities ..
            // then we find our added communities

            for (int i = 0; i < currentCommunities.mappings.communities.length; i++) {
                index = findCommunityInArrays(currentCommunities.mappings.communities[i], communities,
                                              currentCommunities.mappings.communityVpnIds[i], vpns);

                if (index < 0) { // community not in the new communities ... will have to remove it
                    h = new CommunityHolder(currentCommunities.mappings.communities[i],
                                            currentCommunities.mappings.communityVpnIds[i],
                                            currentCommunities.mappings.communityVpns[i]);
                    removedCommunitiesList.add(h);
                }
            } // for i

            // The added-community loop goes by vpns.length but indexes communities and vpnNames,
            // so all three arrays must have the same length.
            if (vpns != null && vpns.length > 0) { // we do have community mappings
                for (int i = 0; i < vpns.length; i++) {
                    index = findCommunityInArrays(communities[i], currentCommunities.mappings.communities,
                                                  vpns[i], currentCommunities.mappings.communityVpnIds);

                    if (index < 0) { // new community that has to be added
                        h = new CommunityHolder(communities[i], vpns[i], vpnNames[i]);
                        addedCommunitiesList.add(h);
                    } // if not found
                } // for i
            }

            if (removedCommunitiesList.size() > 0) {
                CommunityHolder[] comms = (CommunityHolder[])removedCommunitiesList.toArray(new CommunityHolder[removedCommunitiesList.size()]);

                CommunitiesHolder ch = new CommunitiesHolder(comms);

                // Deletions go to the database right away and are recorded into delta. Additions
                // are only returned for the caller to insert.
                deleteCommunitiesAndFillDetails(con, delta, ch.communities, ch.vpnIds, ch.vpnNames);
            }

            if (addedCommunitiesList.size() > 0) {
                CommunityHolder[] comms = (CommunityHolder[])addedCommunitiesList.toArray(new CommunityHolder[addedCommunitiesList.size()]);

                CommunitiesHolder ch = new CommunitiesHolder(comms);

                returnValue = new SubscriberData();

                returnValue.mappings.communities = ch.communities;
                returnValue.mappings.communityVpnIds = ch.vpnIds;
                returnValue.mappings.communityVpns = ch.vpnNames;
            }
        }
        else {
            // simply an insert
            returnValue = new SubscriberData();

            returnValue.mappings.communities = communities;
            returnValue.mappings.communityVpnIds = vpns;
            returnValue.mappings.communityVpns = vpnNames;
        }

        return returnValue;
    } // handleNonAdditiveUpdateCommunitiesLogic

    /**
     * Additive update for IPv4 ranges. New ranges are returned for insert, and lease-only changes
     * are written directly.
     */
    private SubscriberData handleAdditiveUpdateIPRangesLogic(SmDbConnection con, SubscriberData delta, SubscriberData currentRangesSub, NameAndDomainIndexHolder holder, String name, long[] ips, int[] numsOfSignificantBits, long[] leases) throws SQLException {
        SubscriberData returnValue = null;

        if (ips == null || ips.length == 0) {
            return returnValue;
        }

        if (currentRangesSub.mappings.hasMappings()) { // only for this user updating otherwise we'll do a simple insert
            LinkedList addedRangesList = new LinkedList();
            LinkedList updatedRangesList = new LinkedList();
            IpRangeAndExpirationTime[] ranges;
            IpRange updatedRange = null;
            IpRange addedRange = null;
            long lease;
            int ipIndex;
            for (int i = 0; i < ips.length; i++) {
                // A range is found by its IP alone. Only the first match is compared, so a second
                // current row with the same IP and a different mask is never matched.
                ipIndex = ArrayUtilities.findInArray(ips[i], currentRangesSub.mappings.ips);

                // The same IP with a different mask is treated as a new range, and the old one is
                // kept because additive mode never deletes.
                if (ipIndex < 0 || numsOfSignificantBits[i] != currentRangesSub.mappings.significantBits[ipIndex]) {
                    // adding this range
                    lease = (leases[i] == 0 ? -1 : leases[i]);
                    addedRange = IpRange.createFromSignificantBits(ips[i], (byte)numsOfSignificantBits[i]);
                    addedRangesList.add(new IpRangeAndExpirationTime(addedRange, lease));
                }
                else {
                    // it may have been a lease update
                    if (leases[i] != currentRangesSub.mappings.leases[ipIndex]) { // lease update
                        updatedRange = IpRange.createFromSignificantBits(currentRangesSub.mappings.ips[ipIndex], (byte)currentRangesSub.mappings.significantBits[ipIndex]);
                        updatedRangesList.add(new IpRangeAndExpirationTime(updatedRange, leases[i]));
                    }
                }
            }

            if (updatedRangesList.size() > 0) {
                ranges = (IpRangeAndExpirationTime[])updatedRangesList.toArray(new IpRangeAndExpirationTime[updatedRangesList.size()]);

                // Lease updates are applied before anything is inserted. false is passed through
                // to internalUpdateIPRangeLeases unchanged.
                internalUpdateIPRangeLeases(con, ranges, false);
            }

            if (addedRangesList.size() > 0) {
                ranges = (IpRangeAndExpirationTime[])addedRangesList.toArray(new IpRangeAndExpirationTime[addedRangesList.size()]);

                IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                returnValue = new SubscriberData();

                delta.mappings.ips = iralh.ips;
                returnValue.mappings.ips = iralh.ips;
                delta.mappings.significantBits = iralh.sigbits;
                returnValue.mappings.significantBits = iralh.sigbits;
                // Leases go only to the result, not into delta. delta holds just the IPs and
                // masks.
                returnValue.mappings.leases = iralh.leases;
            }
        }
        else {
            // simply an insert
            returnValue = new SubscriberData();

            returnValue.mappings.ips = ips;
            returnValue.mappings.significantBits = numsOfSignificantBits;
            returnValue.mappings.leases = leases;

            delta.mappings.ips = ips;
            delta.mappings.significantBits = numsOfSignificantBits;
        }

        return returnValue;
    } // handleAdditiveUpdateIPRangesLogic

    /**
     * IPv6 version of the IPv4 logic above. Each address is split across ips and ipsP2, and prefix
     * takes the place of the significant-bit count.
     */
    private SubscriberData handleAdditiveUpdateIPV6RangesLogic(SmDbConnection con, SubscriberData delta,
                                                               SubscriberData currentRangesSub,
                                                               NameAndDomainIndexHolder holder,
                                                               String name, long[] ips,
                                                               long[] ipsP2, short[] prefix, long[] leases)
        throws SQLException {
        SubscriberData returnValue = null;

        if (ips == null || ips.length == 0) {
            return returnValue;
        }

        if (currentRangesSub.mappings.hasMappings()) { // only for this user updating otherwise we'll do a simple insert
            LinkedList addedRangesList = new LinkedList();
            LinkedList updatedRangesList = new LinkedList();
            IpRangeAndExpirationTime[] ranges;
            IpRange updatedRange = null;
            IpRange addedRange = null;
            long lease;
            int ipIndex;
            for (int i = 0; i < ips.length; i++) {
                // Both address halves must match, then the prefix is compared the same way the
                // IPv4 mask is.
                ipIndex = ArrayUtilities.findInArray(ips[i], ipsP2[i],
                                                     currentRangesSub.mappings.ips,
                                                     currentRangesSub.mappings.ipsP2);
                if (ipIndex < 0 || prefix[i] != currentRangesSub.mappings.prefix[ipIndex]) {
                    // adding this range
                    lease = (leases[i] == 0 ? -1 : leases[i]);
                    addedRange = new IpRange(ips[i], ipsP2[i], prefix[i]);
                    addedRangesList.add(new IpRangeAndExpirationTime(addedRange, lease));
                }
                else {
                    // it may have been a lease update
                    if (leases[i] != currentRangesSub.mappings.leases[ipIndex]) { // lease update
                        updatedRange = new IpRange(currentRangesSub.mappings.ips[ipIndex],
                                                   currentRangesSub.mappings.ipsP2[ipIndex],
                                                   currentRangesSub.mappings.prefix[ipIndex]);
                        updatedRangesList.add(new IpRangeAndExpirationTime(updatedRange, leases[i]));
                    }
                }
            }

            if (updatedRangesList.size() > 0) {
                ranges = (IpRangeAndExpirationTime[])updatedRangesList.toArray(new IpRangeAndExpirationTime[updatedRangesList.size()]);

                internalUpdateIPV6RangeLeases(con, ranges, false);
            }

            if (addedRangesList.size() > 0) {
                ranges = (IpRangeAndExpirationTime[])addedRangesList.toArray(new IpRangeAndExpirationTime[addedRangesList.size()]);

                IpRangeAndLeaseHolder iralh = new IpRangeAndLeaseHolder(ranges);

                returnValue = new SubscriberData();

                delta.mappings.ips = iralh.ips;
                delta.mappings.ipsP2 = iralh.ipsP2;
                returnValue.mappings.ips = iralh.ips;
                returnValue.mappings.ipsP2 = iralh.ipsP2;
                delta.mappings.prefix = iralh.prefix;
                returnValue.mappings.prefix = iralh.prefix;
                returnValue.mappings.leases = iralh.leases;
            }
        }
        else {
            // simply an insert
            returnValue = new SubscriberData();

            returnValue.mappings.ips = ips;
            returnValue.mappings.ipsP2 = ipsP2;
            returnValue.mappings.prefix = prefix;
            returnValue.mappings.leases = leases;

            delta.mappings.ips = ips;
            delta.mappings.ipsP2 = ipsP2;
            delta.mappings.prefix = prefix;
        }

        return returnValue;
    } // handleAdditiveUpdateIPV6RangesLogic

    /**
     * Replace semantics for a VPN's tunnel IDs. An empty request deletes all of them by name
     * index.
     */
    private VpnData handleNonAdditiveUpdateTunnelIDsLogic(SmDbConnection con, VpnData delta, VpnData currentTunnelsVpn, NameAndDomainIndexHolder holder, String name, int[] tunnelIDs) throws SQLException {
        VpnData returnValue = null;

        if (tunnelIDs == null || tunnelIDs.length == 0) {
            if (currentTunnelsVpn.mappings.tunnelIDs != null && currentTunnelsVpn.mappings.tunnelIDs.length != 0) {
                internalDeleteAllTunnelIDsAndFillDetails(con, delta, holder.nameIndex);
            }
            return returnValue;
        }

        if (currentTunnelsVpn.mappings.tunnelIDs != null && currentTunnelsVpn.mappings.tunnelIDs.length > 0) { // only for this user updating otherwise we'll do a simple insert
            LinkedList addedTunnelIDsList = new LinkedList();
            LinkedList removedTunnelIDsList = new LinkedList();
            int tunnelIndex;
            for (int i = 0; i < currentTunnelsVpn.mappings.tunnelIDs.length; i++) {
                // Linear searches in both directions make this quadratic in the number of IDs.
                tunnelIndex = ArrayUtilities.findInArray(currentTunnelsVpn.mappings.tunnelIDs[i], tunnelIDs);

                if (tunnelIndex < 0) { // tunnel ID not in the new tunnel IDs ... will have to remove it
                    removedTunnelIDsList.add(new Integer(currentTunnelsVpn.mappings.tunnelIDs[i]));
                }
            } // for i

            for (int i = 0; i < tunnelIDs.length; i++) {
                tunnelIndex = ArrayUtilities.findInArray(tunnelIDs[i], currentTunnelsVpn.mappings.tunnelIDs);

                if (tunnelIndex < 0) { // new tunnel ID that has to be added
                    addedTunnelIDsList.add(new Integer(tunnelIDs[i]));
                } // if not found
            } // for i

            if (removedTunnelIDsList.size() > 0) {
                int[] removedTunnelIDs = ArrayUtilities.convertIntegerListToIntArray(removedTunnelIDsList);

                // Removed IDs are deleted right away. Added ones are only returned for the caller
                // to insert.
                internalDeleteTunnelIDsByNameAndTunnelID(con, delta, holder.nameIndex, removedTunnelIDs);
            }

            if (addedTunnelIDsList.size() > 0) {
                int[] addedTunnelIDs = ArrayUtilities.convertIntegerListToIntArray(addedTunnelIDsList);

                returnValue = new VpnData();

                delta.mappings.tunnelIDs = addedTunnelIDs;
                returnValue.mappings.tunnelIDs = addedTunnelIDs;
            }
        }
        else {
            // simply an insert
            returnValue = new VpnData();
            delta.mappings.tunnelIDs = tunnelIDs;
            returnValue.mappings.tunnelIDs = tunnelIDs;
        }

        return returnValue;
    } // handleNonAdditiveUpdateTunnelIDsLogic

    /**
     * A VPN that already has tunnel IDs can only be resent with IDs it already holds. Any new ID
     * is rejected, and no change is made.
     */
    private VpnData handleAdditiveUpdateTunnelIDsLogic(SmDbConnection con, VpnData delta, VpnData currentTunnelsVpn, NameAndDomainIndexHolder holder, String name, int[] tunnelIDs) throws VpnMappingException {
        VpnData returnValue = null;

        if(tunnelIDs == null || tunnelIDs.length == 0) {
            return returnValue;
        }

        if (currentTunnelsVpn.mappings.tunnelIDs != null && currentTunnelsVpn.mappings.tunnelIDs.length > 0) { // only for this user updating otherwise we'll do a simple insert
            LinkedList addedTunnelIDsList = new LinkedList();

            for (int i = 0; i < tunnelIDs.length; i++) {
                int tunnelIndex = ArrayUtilities.findInArray(tunnelIDs[i], currentTunnelsVpn.mappings.tunnelIDs);

                if (tunnelIndex < 0) { // new tunnel ID that has to be added
                    addedTunnelIDsList.add(new Integer(tunnelIDs[i]));
                } // if not found
            } // for i

            if(addedTunnelIDsList.size() > 0) {
                // Thrown before delta is changed. A request that repeats only existing IDs returns
                // null without error.
                throw new VpnMappingException("The VPN " + name + " has a VLAN-Id assigned to it. Adding additional VLAN-Ids is not allowed.");
            }
        }
        else {
            // simply an insert
            returnValue = new VpnData();
            delta.mappings.tunnelIDs = tunnelIDs;
            returnValue.mappings.tunnelIDs = tunnelIDs;
        }

        return returnValue;
    } // handleAdditiveUpdateTunnelIDsLogic

} // DataRepositoryTimesTenImpl
