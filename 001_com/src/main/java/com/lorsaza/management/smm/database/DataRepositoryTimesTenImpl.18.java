package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.common.BooleanContainer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
    static boolean useSELists = true;
    static int maxNumberOfTunables = 40;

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

    /**
     * Applies the BGP label mappings of an MPLS vpn and returns deltas for other vpns that lost
     * labels. Returns null for a non MPLS vpn or a bypassed vpn hitting an existing range;
     * otherwise a possibly empty array.
     */
    private VpnData[] handleUpdateBgpLabelsLogic(SmDbConnection con, VpnData delta,
            NameAndDomainIndexHolder holder, String name, VpnMappingsData mappings)
            throws SQLException {
        if (!mappings.isMplsVpn())
            return null;

        ArrayList removedLabels = new ArrayList();
        ArrayList removedPEs = new ArrayList();
        HashMap/*<String,VpnData>*/ otherVpnsDelta = new HashMap();
        BgpLabel bgpLabelToAdd = null;
        LinkedList existingRowIdsForPEAndLabel = null;
        Integer existingVpn = null;
        int mappingsSize = mappings.getBgpLabels().size();
        for (int index = 0; index < mappingsSize; index++) {
            bgpLabelToAdd = (BgpLabel) mappings.getBgpLabels().get(index);
            Integer existingVpnForPEAndLabel = null;
            if (bgpLabelToAdd.getLabel() != null) {
                existingRowIdsForPEAndLabel = new LinkedList();
                existingVpnForPEAndLabel = internalGetVpnForPEAndLabel(con,
                        bgpLabelToAdd.getPEIp(), bgpLabelToAdd.getLabel(),
                        existingRowIdsForPEAndLabel);
                // A label already held by a different vpn for this PE is taken from it: every
                // matching row is batched for deletion before this vpn's mappings are applied, so
                // a PE and label pair ends up with at most one owner.
                if (existingVpnForPEAndLabel != null && existingVpnForPEAndLabel != holder.nameIndex) {
                    int existingRowIdsForPEAndLabelSize = existingRowIdsForPEAndLabel.size();
                    for(int i=0; i<existingRowIdsForPEAndLabelSize; i++)
                        con.addBatchDeleteBgpLabelByRow((byte[])(byte[])existingRowIdsForPEAndLabel.get(i));
                    con.executeDeleteBgpLabelByRowBatch();
                }
            }
            existingVpn = getVpnByBgpRange(con, bgpLabelToAdd.getPEIp(), bgpLabelToAdd
                            .getVpnId(), 0, 0);
            // A null name marks a bypassed vpn; if its PE and vpn id range is already taken,
            // nothing further is processed and null is returned.
            if(existingVpn != null && name == null) 
            {
                logcat.error("existingVpn != null for bypassed vpn");
                return null;
            }
            if (existingVpn != null) {
                // A PE and vpn id pair owned by a different vpn is a conflict and aborts the whole
                // update with IllegalArgumentException.
                if (existingVpn.intValue() != holder.nameIndex) {
                    String errorMessage = "Trying to update vpn "
                        + name
                        + " with mappings that are already used by another vpn ("
                        + BgpLabel.vpnIdToString(bgpLabelToAdd.getVpnId()) + '@'
                        + IPUtilities.ipLongToString(bgpLabelToAdd.getPEIp()) + ')';
                    logcat.error(errorMessage);
                    throw new IllegalArgumentException(errorMessage);
                } else if (bgpLabelToAdd.getLabel() != null) {
                    boolean labelWasAdded = updateLabelForVpn(con, name, holder.nameIndex,
                            bgpLabelToAdd, removedLabels, removedPEs);
                    // The label is reported as added only if it was written and this vpn did not
                    // already own the same PE and label before the call, so an unchanged label
                    // produces no delta entry.
                    boolean labelAlreadyExists = existingVpnForPEAndLabel != null
                        && holder.nameIndex == existingVpnForPEAndLabel.intValue();
                    if (labelWasAdded && !labelAlreadyExists)
                        delta.mappings.addBgpLabel(bgpLabelToAdd);
                }
            } else if (bgpLabelToAdd.getLabel() == null) {
                insertBgpLabel(con, bgpLabelToAdd, holder.nameIndex, name);
            } else {
                if (name != null) {
                    String errorMessage = new StringBuffer(
                            "trying to update label ").append(bgpLabelToAdd.getLabel()).append(
                            " with PE=").append(
                            IPUtilities.ipLongToString(bgpLabelToAdd.getPEIp())).append(
                            ", RD = ").append(BgpLabel.vpnIdToString(bgpLabelToAdd.getVpnId()))
                            .append(" that do not exist").toString();
                    logcat.error(errorMessage);
                    throw new IllegalArgumentException(errorMessage);
                } else if (existingVpnForPEAndLabel != null) {
                    ResultSet rs = con.getVpnNameAndDomainByIndex(existingVpnForPEAndLabel.intValue());
                    while (rs.next()) {
                        String anotherVpn = rs.getString(1);
                        VpnData anotherVpnDelta = (VpnData)otherVpnsDelta.get(anotherVpn);
                        boolean isExist = anotherVpnDelta != null;
                        if (!isExist) {
                            anotherVpnDelta = new VpnData();
                            anotherVpnDelta.name = anotherVpn;
                            anotherVpnDelta.domain = getDomainName(rs.getShort(2));
                            anotherVpnDelta.mappings = new VpnMappingsData();
                        }
                        anotherVpnDelta.removedMappings.addBgpLabel(bgpLabelToAdd);
                        if (!isExist)
                            otherVpnsDelta.put(anotherVpn, anotherVpnDelta);
                    }
                }
            }
        }//for (int index = 0; index < mappingsSize; index++)

        // removedLabels and removedPEs are filled in parallel by updateLabelForVpn; entry i of one
        // pairs with entry i of the other.
        int removedLabelsSize = removedLabels.size();
        Integer removedLabel = null;
        Integer existingVpnForPEAndLabel = null;
        BgpLabel bgpLabelToRemove = null;
        for (int index = 0; index < removedLabelsSize; index++) {
            removedLabel = (Integer) removedLabels.get(index);
            long removedPE = ((Long) removedPEs.get(index)).longValue();
            existingVpnForPEAndLabel = internalGetVpnForPEAndLabel(con, removedPE,
                    removedLabel, null);
            // A label replaced during the loop is reported as removed only if this vpn no longer
            // owns that PE and label after all updates.
            boolean labelExists = existingVpnForPEAndLabel != null
                    && holder.nameIndex == existingVpnForPEAndLabel.intValue();
            if (!labelExists) {
                // Only the PE and label identify the removed mapping; the other fields are zero.
                bgpLabelToRemove = new BgpLabel(0, removedPE, removedLabel, 0, 0, 0);
                delta.removedMappings.addBgpLabel(bgpLabelToRemove);
            }
        }

        return (VpnData[])(VpnData[])otherVpnsDelta.values().toArray(new VpnData[otherVpnsDelta.size()]);
    }//handleUpdateBgpLabelsLogic


    private SubscriberData handleUpdateTunneledIPRangesLogic(SmDbConnection con,
            SubscriberData delta, NameAndDomainIndexHolder holder, String name,
            long[] ips, int[] numsOfSignificantBits, long[] vpns, long[] communities,
            boolean additiveMappings, String[] vpnNames, BooleanContainer isTunneledIpExist)
            throws SQLException, SubscriberMappingException 
    {        SubscriberData currentRangesSub = new SubscriberData();
        // The current ranges are read before the update so the caller learns whether the
        // subscriber had tunneled ranges at all.
        internalGetAllTunneledIPRanges(con, currentRangesSub, holder.nameIndex);
        isTunneledIpExist.setValue(currentRangesSub.mappings.tunneledIps != null
                && currentRangesSub.mappings.tunneledIps.length > 0);
        SubscriberData returnValue = null;
        if (additiveMappings)
            returnValue = handleAdditiveUpdateTunneledIPRangesLogic(con, delta, currentRangesSub,
                    holder, name, ips, numsOfSignificantBits, vpns, communities, vpnNames);
        else
            returnValue = handleNonAdditiveUpdateTunneledIPRangesLogic(con, delta, currentRangesSub,
                    holder, name, ips, numsOfSignificantBits, vpns, communities, vpnNames);
        // A null result while ranges existed becomes an empty SubscriberData, so the caller can
        // tell a subscriber that had mappings from one that never had any.
        if (returnValue == null && currentRangesSub.mappings.tunneledIps != null
                && currentRangesSub.mappings.tunneledIps.length > 0)
            return new SubscriberData();
        else
            return returnValue;
    }//handleUpdateTunneledIPRangesLogic

    private SubscriberData handleUpdateIPRangesLogic(SmDbConnection con,
            SubscriberData delta, NameAndDomainIndexHolder holder, String name,
            long[] ips, int[] numsOfSignificantBits, long[] leases, boolean additiveMappings,
            BooleanContainer isIpExist) throws SQLException {
        SubscriberData currentRangesSub = new SubscriberData();
        internalGetAllIPRanges(con, currentRangesSub, holder.nameIndex);
        isIpExist.setValue(currentRangesSub.mappings.ips != null && currentRangesSub.mappings.ips.length > 0);
        // Missing leases get one value per ip: 0 for additive updates, -1 for non additive ones.
        if(leases == null && ips != null) {
            leases = new long[ips.length];
            if(additiveMappings)
                Arrays.fill(leases, 0);
            else
                Arrays.fill(leases, -1);
        }
        SubscriberData returnValue = null;
        if (additiveMappings)
            returnValue = handleAdditiveUpdateIPRangesLogic(con, delta, currentRangesSub, holder,
                    name, ips, numsOfSignificantBits, leases);
        else
            returnValue = handleNonAdditiveUpdateIPRangesLogic(con, delta, currentRangesSub, holder,
                    name, ips, numsOfSignificantBits, leases);
        // A null result while ranges existed becomes an empty SubscriberData, keeping that case
        // apart from a subscriber with no ranges.
        if(returnValue == null && currentRangesSub.mappings.ips != null && currentRangesSub.mappings.ips.length > 0)
            return new SubscriberData();
        else
            return returnValue;
    }//handleUpdateIPRangesLogic
    
    private SubscriberData handleUpdateIPV6RangesLogic(SmDbConnection con,
            SubscriberData delta, NameAndDomainIndexHolder holder, String name,
            long[] ips, long[] ipsP2, short[] prefix, long[] leases, boolean additiveMappings,
            BooleanContainer isIpExist) throws SQLException {
        SubscriberData currentRangesSub = new SubscriberData();
        internalGetAllIPV6Ranges(con, currentRangesSub, holder.nameIndex);
        isIpExist.setValue(currentRangesSub.mappings.ips != null && currentRangesSub.mappings.ips.length > 0);
        // Missing leases are filled per ip: 0 when additive, -1 when not.
        if(leases == null && ips != null) {
            leases = new long[ips.length];
            if(additiveMappings)
                Arrays.fill(leases, 0);
            else
                Arrays.fill(leases, -1);
        }
        SubscriberData returnValue = null;
        if (additiveMappings)
            returnValue = handleAdditiveUpdateIPV6RangesLogic(con, delta, currentRangesSub, holder,
                    name, ips, ipsP2, prefix, leases);
        else
            returnValue = handleNonAdditiveUpdateIPV6RangesLogic(con, delta, currentRangesSub, holder,
                    name, ips, ipsP2, prefix, leases);
        // A null result while IPv6 ranges existed becomes an empty SubscriberData.
        if(returnValue == null && currentRangesSub.mappings.ips != null && currentRangesSub.mappings.ips.length > 0)
            return new SubscriberData();
        else
            return returnValue;
    }//handleUpdateIPV6RangesLogic


    private SubscriberData handleUpdateCommunitiesLogic(SmDbConnection con,
            SubscriberData delta, NameAndDomainIndexHolder holder, String name,
            long[] communities, long[] vpns, String[] vpnNames, boolean additiveMappings)
            throws SQLException, SubscriberMappingException {
        SubscriberData currentCommunities = new SubscriberData();
        internalGetAllCommunitiesWithVpnNames(con, currentCommunities, holder.nameIndex);
        SubscriberData returnValue = null;
        if (additiveMappings)
            returnValue = handleAdditiveUpdateCommunitiesLogic(con, currentCommunities, holder,
                    name, communities, vpns, vpnNames);
        else
            returnValue = handleNonAdditiveUpdateCommunitiesLogic(con, delta, currentCommunities,
                    holder, name, communities, vpns, vpnNames);
        
        return returnValue;
    }//updateCommunitiesLogic

    private VpnData handleUpdateTunnelIDsLogic(SmDbConnection con, VpnData delta,
            NameAndDomainIndexHolder holder, String name, int[] tunnelIDs, boolean additiveMappings)
            throws SQLException, VpnMappingException {
        VpnData currentTunnelsVpn = new VpnData();
        internalGetAllTunnelIDs(con, currentTunnelsVpn, holder.nameIndex);
        VpnData returnValue = null;
        if (additiveMappings)
            returnValue = handleAdditiveUpdateTunnelIDsLogic(con, delta, currentTunnelsVpn,
                    holder, name, tunnelIDs);
        else
            returnValue = handleNonAdditiveUpdateTunnelIDsLogic(con, delta, currentTunnelsVpn,
                    holder, name, tunnelIDs);
        
        return returnValue;
    }//updateTunnelIDsLogic
    
    private boolean handleUpdateTunablesLogic(SmDbConnection con, SubscriberData delta,
            NameAndDomainIndexHolder holder, String name, String[] tunableNames,
            int[] tunableValues, boolean[] overrideTunables) throws SQLException {
        SubscriberData tunablesSub = new SubscriberData();
        internalGetAllTunables(con, tunablesSub, holder.nameIndex);

        // A null or empty tunable list changes nothing and reports the stored tunables back.
        if (tunableNames != null && tunableNames.length > 0) {
            // Convert tunable names into their ids
            boolean changed = false;
            short[] tunableIndices = getTunableIndices(con, tunableNames, true);
            short[] existingIndices = getTunableIndices(con, tunablesSub.tunableNames, false);
            // The added, updated and unmodified buffers are fixed at maxNumberOfTunables (40)
            // entries each; more than 40 tunables in one category overflows the array with an
            // ArrayIndexOutOfBoundsException.
            short[] addedTunableIndicesArray = new short[maxNumberOfTunables];
            int[] addedTunableValuesArray = new int[maxNumberOfTunables];
            int addedTunablesIndex = 0;
            short[] updatedTunableIndicesArray = new short[maxNumberOfTunables];
            int[] updatedTunableValuesArray = new int[maxNumberOfTunables];
            int updatedTunablesIndex = 0;
            short[] unmodifiedTunableIndicesArray = new short[maxNumberOfTunables];
            int[] unmodifiedTunableValuesArray = new int[maxNumberOfTunables];
            int unmodifiedTunablesIndex = 0;
            int index = -1;

            // Calculate the added and updated into separate arrays of tunableIndices
            for (int i = 0; i < tunableIndices.length; i++) {
                index = ArrayUtilities.findInArray(tunableIndices[i], existingIndices);
                if (index >= 0) {
                    if(tunableValues[i] != tunablesSub.tunableValues[index]) {
                        // A changed value is kept at its stored value only when overrideTunables
                        // is given and false for this entry; a null overrideTunables means every
                        // changed value is written.
                        if ((overrideTunables != null) && !overrideTunables[i]) {
                            unmodifiedTunableIndicesArray[unmodifiedTunablesIndex] = existingIndices[index];
                            unmodifiedTunableValuesArray[unmodifiedTunablesIndex] = tunablesSub.tunableValues[index];
                            unmodifiedTunablesIndex++;
                        } else {
                            updatedTunableIndicesArray[updatedTunablesIndex] = tunableIndices[i];
                            updatedTunableValuesArray[updatedTunablesIndex] = tunableValues[i];
                            updatedTunablesIndex++;
                        }
                    }
                } else {
                    addedTunableIndicesArray[addedTunablesIndex] = tunableIndices[i];
                    addedTunableValuesArray[addedTunablesIndex] = tunableValues[i];
                    addedTunablesIndex++;
                }
            }

            // Collect the existing tunables that are not requested or keep their value
            for (int i = 0; existingIndices != null && (i < existingIndices.length); i++) {
                index = ArrayUtilities.findInArray(existingIndices[i], tunableIndices);
                // An existing tunable is kept when it is not in the request or its requested value
                // equals the stored one; changed values were routed to the updated or unmodified
                // lists in the loop above, so each index ends up in exactly one list.
                if (index < 0 || tunablesSub.tunableValues[i]==tunableValues[index]) {
                    unmodifiedTunableIndicesArray[unmodifiedTunablesIndex] = existingIndices[i];
                    unmodifiedTunableValuesArray[unmodifiedTunablesIndex] = tunablesSub.tunableValues[i];
                    unmodifiedTunablesIndex++;
                }
            }

            if (addedTunablesIndex > 0) {
                changed = true;
                insertTunables(con, addedTunableIndicesArray, addedTunableValuesArray, addedTunablesIndex,
                        holder.nameIndex, name);
            }

            if (updatedTunablesIndex > 0) {
                changed = true;
                updateTunables(con, updatedTunableIndicesArray, updatedTunableValuesArray, updatedTunablesIndex,
                        holder.nameIndex, name);
            }

            // The returned list holds the full resulting tunable set, in the order unmodified,
            // updated, added, not just the changes; for example 3 untouched, 1 changed and 2 new
            // tunables give 6 entries.
            delta.tunableNames = new String[unmodifiedTunablesIndex + updatedTunablesIndex + addedTunablesIndex];
            delta.tunableValues = new int[unmodifiedTunablesIndex + updatedTunablesIndex + addedTunablesIndex];

            index = 0;
            for (int i = 0; i < unmodifiedTunablesIndex; i++) {
                delta.tunableNames[index] = getTunableName(unmodifiedTunableIndicesArray[i]);
                delta.tunableValues[index] = unmodifiedTunableValuesArray[i];
                index++;
            }
            for (int i = 0; i < updatedTunablesIndex; i++) {
                delta.tunableNames[index] = getTunableName(updatedTunableIndicesArray[i]);
                delta.tunableValues[index] = updatedTunableValuesArray[i];
                index++;
            }
            for (int i = 0; i < addedTunablesIndex; i++) {
                delta.tunableNames[index] = getTunableName(addedTunableIndicesArray[i]);
                delta.tunableValues[index] = addedTunableValuesArray[i];
                index++;
            }
            // Returns true only when rows were inserted or updated; the rebuilt list in delta is
            // set either way.
            return changed;
        } else {
            // no tunables given: report the existing ones
            delta.tunableNames = tunablesSub.tunableNames;
            delta.tunableValues = tunablesSub.tunableValues;
            return false;
        }
    }//updateTunablesLogic
    
    private boolean handleUpdateAddOnPackages(SmDbConnection con, SubscriberData delta,
            NameAndDomainIndexHolder holder, String name, String addOnPackage, boolean overrideTunables)
            throws SQLException {
        String dbAddOnPackage = getAddOnPackages(con, holder.nameIndex);

        // A stored package that differs only by case counts as unchanged and is not rewritten.
        if(dbAddOnPackage != null) {
            if(addOnPackage != null && addOnPackage.length() > 0) {
                boolean changed = false;
                if(!addOnPackage.equalsIgnoreCase(dbAddOnPackage))
                    changed = true;
                if(changed)
                    updateAddOnPackages(con, addOnPackage, holder.nameIndex, name);
                delta.addOnPackages = addOnPackage;
                return changed;
            } else {// delete add on packages
                deleteAddOnPackages(con, holder.nameIndex);
                delta.addOnPackages = addOnPackage;
                return true;
            }
        } else {
            // With nothing stored, a non null package is inserted; the result is true even when
            // addOnPackage is null.
            if(addOnPackage != null)
                insertAddOnPackages(con, addOnPackage, holder.nameIndex, name);
            delta.addOnPackages = addOnPackage;
            return true;
        }
    }//handleUpdateAddOnPackages


    private void handleUpdatePropertiesLogic(SmDbConnection con, NameAndDomainIndexHolder holder, String name,
            String[] propertyNames, long[] propertyValues)
            throws SQLException {

        // Properties are written only when at least one name is given.
        if (propertyNames == null || propertyNames.length == 0)
            return;

        setPropertiesImpl(con, name, holder.nameIndex, propertyNames, propertyValues);
    }//updatePropertiesLogic


    private SubscriberData[] mergeIPV6DeltaWithCongestions(SubscriberData delta,
            SubscriberData[] congestions) {
        if (congestions == null || congestions.length == 0) {
            return new SubscriberData[] {delta};
        }
        // When the first congestion is this subscriber itself, its removed ranges are merged into
        // that entry and it takes the delta's tunables; otherwise the delta is placed first.
        if (congestions[0].name.equals(delta.name)) {
            // merge with only one congestion
            congestions[0].tunableNames = delta.tunableNames;
            congestions[0].tunableValues = delta.tunableValues;
            congestions[0].removedMappings.ips = ArrayUtilities.concatArrays(
                    congestions[0].removedMappings.ips, delta.removedMappings.ips);
            congestions[0].removedMappings.ipsP2 = ArrayUtilities.concatArrays(
                    congestions[0].removedMappings.ipsP2, delta.removedMappings.ipsP2);
            congestions[0].removedMappings.prefix = ArrayUtilities.concatArrays(
                    congestions[0].removedMappings.prefix, delta.removedMappings.prefix);
            return congestions;
        } else {
            SubscriberData[] result = new SubscriberData[congestions.length + 1];
            result[0] = delta;
            System.arraycopy(congestions, 0, result, 1, congestions.length);
            return result;
        }
    }

    private SubscriberData[] mergeDeltaWithCongestions(SubscriberData delta,
            SubscriberData[] congestions) {
        if (congestions == null || congestions.length == 0) {
            return new SubscriberData[] {delta};
        }
        // When the first congestion is this subscriber itself, its removed ranges and significant
        // bits are merged into that entry; otherwise the delta is placed first, before the other
        // congestions.
        if (congestions[0].name.equals(delta.name)) {
            // merge with only one congestion
            congestions[0].tunableNames = delta.tunableNames;
            congestions[0].tunableValues = delta.tunableValues;
            congestions[0].removedMappings.ips = ArrayUtilities.concatArrays(
                    congestions[0].removedMappings.ips, delta.removedMappings.ips);
            congestions[0].removedMappings.significantBits = ArrayUtilities.concatArrays(
                    congestions[0].removedMappings.significantBits, delta.removedMappings.significantBits);
            return congestions;
        } else 
        {
            SubscriberData[] result = new SubscriberData[congestions.length + 1];
            result[0] = delta;
            System.arraycopy(congestions, 0, result, 1, congestions.length);
            return result;
        }
    }

    /**
    *
    * checks if delta for being sent to DC currently exists
    */

    private final boolean deltaForPullExists(SubscriberData delta, boolean hasMappings,
            boolean tunablesChanged, boolean hasDomainChanged, boolean vsaAttributesChanged) {
        // A delta is sent only when something changed: tunables on a mapped subscriber, removed
        // mappings, or VSA attributes. When SE lists are in use, an SE list is also required, and
        // nothing is sent after a domain change.
        return    ((hasMappings && tunablesChanged) || (delta.getRemovedMappings().hasMappings())  || vsaAttributesChanged) && 
            ((useSELists && (delta.selist != null)) ||!useSELists) && !hasDomainChanged; // and that domain has not changed
    }

    /**
     * @see com.lorsaza.management.smm.database.DataRepository#updateAndReturnCongestions
     * (java.lang.String, java.lang.String, long[], int[], long[], boolean, java.lang.String[],
     *      int[], boolean[], java.lang.String[], long[])
     */
    public SubscriberData[] updateAndReturnCongestions(String domain, String name, long[] ips,
            int[] significantBits, long[] leases, boolean additiveMappings, String[] tunableNames,
            int[] tunableValues, boolean[] overrideTunables, String[] propertyNames,
            long[] propertyValues)
            throws SubscriberMappingException {
        // Delegates with no attribute names or values.
        return updateAndReturnCongestions(domain, name, ips, significantBits, leases,
                additiveMappings, tunableNames, tunableValues, overrideTunables, propertyNames,
                propertyValues, null, null);

    }

    private void handleUpdateAttributesLogic(SmDbConnection con, NameAndDomainIndexHolder holder, String name,
            String[] attributesNames, String[] attributesValues)
            throws SQLException {

        // Attributes are written only when names are given and the values array is non empty.
        if (attributesNames == null || attributesValues.length == 0)
            return;
    
        setAttributesImpl(con, name, holder.nameIndex, attributesNames, attributesValues);
    }//updateAttributesLogic

}//DataRepositoryTimesTenImpl
