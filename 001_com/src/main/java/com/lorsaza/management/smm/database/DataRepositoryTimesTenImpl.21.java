package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.common.BooleanContainer;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {

    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);

    protected SmDbConnectionPool           conPool;

    static int maxTunableNameLength   = 200;
    static int maxPropertyNameLength   = 200;
    static int maxNumberOfTunables    = 40;

    static boolean addOnPackageEnabled = false;

    static class NameAndDomainIndexHolder
    {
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
     * Updates or creates a subscriber and returns the records to push. Returns null when nothing
     * changed, and also when creation finds the subscriber already exists.
     */
    public SubscriberData [] internalUpdateAndReturnIfChanged(SmDbConnection con, String domain, String name, SubscriberMappingsData mappings, boolean additiveMappings, String[] tunableNames, int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues, String[] attributesNames, String[] attributesValues)
        throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException,  SQLException
    {

        DBUtilities.checkMappings(mappings);
        DBUtilities.checkTunables(tunableNames, tunableValues, overrideTunables, maxTunableNameLength);
        DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);

        NameAndDomainIndexHolder holder = null;
        SubscriberData delta = null;
        boolean hasMappings = false;
        boolean tunablesChanged = false;
        boolean getState = true;
        boolean hasDomainChanged = false;
        boolean vsaAttributesChanged = false;
        boolean addOnChanged = false;
        SubscriberData roamingSub = new SubscriberData();
        SubscriberData ipV6RoamingSub = null;

        holder = getNameAndDomainIndexHolder(con, name, domain, false);

        SubscriberData addedVpns = new SubscriberData();

        if (holder != null) {

            delta = new SubscriberData();
            delta.name = name;

            hasDomainChanged = handleUpdateDomainLogic(con, delta, holder, domain, name, roamingSub);

            // Domain roaming means the subscriber's current ranges are read before they are
            // replaced. They are then reported as removed mappings under roamingSub.
            if (hasDomainChanged && roamingSub.domain != null) {
                internalGetAllIPRanges(con, roamingSub, holder.nameIndex);
                internalGetAllTunneledIPRanges(con, roamingSub, holder.nameIndex);

                // Roaming is refused when the subscriber has tunneled IPs and the mappings are
                // additive.
                if (roamingSub.getTunneledIPs() != null && additiveMappings) {
                    logcat.debug("Domain roaming is not allowed for subscribers with private IPs");
                    throw new IllegalArgumentException("Domain roaming is not allowed "+
                                                       "for subscribers with tunneled IPs");
                }
                // The old ranges move to removedMappings so the roaming record describes what
                // leaves the previous domain.
                roamingSub.removedMappings = roamingSub.getMappings();
                roamingSub.mappings = null;

                ipV6RoamingSub = new SubscriberData();
                internalGetAllIPV6Ranges(con, ipV6RoamingSub, holder.nameIndex);
                // IPv6 ranges get their own roaming record only when there are any. Otherwise
                // ipV6RoamingSub stays null, and the return paths below test for that.
                if (ipV6RoamingSub.mappings.hasIpMappings())
                {
                    ipV6RoamingSub.name         = roamingSub.name;
                    ipV6RoamingSub.domain       = roamingSub.domain;
                    ipV6RoamingSub.removedMappings  = ipV6RoamingSub.getMappings();
                    ipV6RoamingSub.mappings      = null;
                }
                else
                    ipV6RoamingSub = null;
            }

            // Vpn handling
            mappings.vpnIds = handleSubscriberVpns(con,
                                                   delta.domain,
                                                   mappings.vpns,
                                                   addedVpns,
                                                   holder,
                                                   name,
                                                   true);

            mappings.communityVpnIds = handleSubscriberVpns(con,
                                                   domain,
                                                   mappings.communityVpns,
                                                   null,
                                                   holder,
                                                   name,
                                                   false);

            // Communities handling
            SubscriberData addedCommunitiesSub = handleUpdateCommunitiesLogic(con,
                                                                           delta,
                                                                           holder,
                                                                           name,
                                                                           mappings.communities,
                                                                           mappings.communityVpnIds,
                                                                           mappings.communityVpns,
                                                                           additiveMappings);


            //Handle implicit logout of tunneled ip roamers
            if (addedCommunitiesSub != null && addedCommunitiesSub.mappings.communities != null)
            {
                // Tunneled ranges released by added communities are merged into the request
                // arrays. The tunneled handling below then processes them together with the ranges
                // the caller supplied.
                TunneledIpRangesHolder addedTunneledIpRanges = handleCommunitiesImplicitLogout(con,
                                                             addedCommunitiesSub.getCommunities(),
                                                             addedCommunitiesSub.getCommunityVpnsIds(),
                                                             addedCommunitiesSub.getCommunityVpnNames(),
                                                             delta,
                                                             holder.nameIndex,
                                                             name);
                mappings.tunneledIps           = ArrayUtilities.mergeArrays(mappings.tunneledIps,           addedTunneledIpRanges.ips);
                mappings.tunneledSignificantBits = ArrayUtilities.mergeArrays(mappings.tunneledSignificantBits, addedTunneledIpRanges.sigbits);
                mappings.vpnIds              = ArrayUtilities.mergeArrays(mappings.vpnIds, addedTunneledIpRanges.vpnIds);
                mappings.vpns                = ArrayUtilities.mergeArrays(mappings.vpns,   addedTunneledIpRanges.vpnNames);

            }

            // ip range handling
            BooleanContainer isIpExist = new BooleanContainer(false);

            SubscriberData addedRangesSub = handleUpdateIPRangesLogic(con,
                                              delta,
                                              holder,
                                              name,
                                              mappings.ips,
                                              mappings.significantBits,
                                              mappings.leases,
                                              additiveMappings,
                                              isIpExist);

            // Any non-null result from the range logic marks the subscriber as having mappings,
            // even when it adds no IPs.
            hasMappings = addedRangesSub != null ? true : hasMappings;

            if (addedRangesSub != null && addedRangesSub.mappings.ips != null)
            {
                // Colliding ranges are deleted before the insert, so each IP range belongs to only
                // one subscriber after the update.
                deleteCollidingIPRanges(con,
                                        addedRangesSub.getIPs(),
                                        addedRangesSub.getSignificantBits());

                insertIPRanges(con,
                               addedRangesSub.getIPs(),
                               addedRangesSub.getSignificantBits(),
                               addedRangesSub.getLeases(),
                               holder.nameIndex, name);
            }

            // tunneled ip range handling
            BooleanContainer isTunneledIpExist = new BooleanContainer(false);

            SubscriberData addedTunnRangesSub = handleUpdateTunneledIPRangesLogic(con,
                                                         delta,
                                                         holder,
                                                         name,
                                                         mappings.tunneledIps,
                                                         mappings.tunneledSignificantBits,
                                                         mappings.vpnIds,
                                                         mappings.communitiesOfTunneledIps,
                                                         additiveMappings,
                                                         mappings.vpns,
                                                         isTunneledIpExist);

            // Validity is checked only after both isIpExist and isTunneledIpExist have been filled
            // in by the two handlers above.
            checkMappingsValidity(name, isTunneledIpExist, isIpExist, mappings, additiveMappings);

            hasMappings     = addedTunnRangesSub != null ? true : hasMappings;

            if (addedTunnRangesSub != null && addedTunnRangesSub.mappings.tunneledIps != null)
            {
                // Tunneled collisions are matched by IP, significant bits and VPN, then the ranges
                // are inserted under this subscriber.
                deleteCollidingTunneledIPRanges(con,
                                                addedTunnRangesSub.getTunneledIPs(),
                                                addedTunnRangesSub.getTunneledSignificantBits(),
                                                addedTunnRangesSub.getTunneledVpns());

                insertTunneledIPRanges(con,
                                       addedTunnRangesSub.getTunneledIPs(),
                                       addedTunnRangesSub.getTunneledSignificantBits(),
                                       addedTunnRangesSub.getTunneledVpns(),
                                       addedTunnRangesSub.getCommunitiesOfTunneledIps(),
                                       holder.nameIndex, name);
            }
            // tunables handling

            tunablesChanged = handleUpdateTunablesLogic(con,
                                                         delta,
                                                         holder,
                                                         name,
                                                         tunableNames,
                                                         tunableValues,
                                                         overrideTunables);

            if (addOnPackageEnabled && attributesNames != null)
            {
                int index = -1;
                // addOnPackage is recognised only when it is the only attribute or the last one.
                // An entry with that name anywhere else is treated as an ordinary attribute.
                if ((attributesNames.length == 1) &&
                    "addOnPackage".equalsIgnoreCase(attributesNames[0]))
                {
                    index = 0;
                }
                else if ("addOnPackage".equalsIgnoreCase(attributesNames[attributesNames.length-1]))
                {
                    index = attributesNames.length-1;
                }

                if (index >= 0)
                {
                    addOnChanged = handleUpdateAddOnPackages(con,
                            delta,
                            holder,
                            name,
                            attributesValues[index], true);

                    // A changed add-on package counts as a tunables change, so that
                    // deltaForPushExists sees it and the delta is pushed.
                    if( (!tunablesChanged) && addOnChanged )
                        tunablesChanged = true;

                    // The add-on entry is removed from the attribute arrays so the attribute
                    // handling below does not store it a second time. A single entry leaves both
                    // arrays null, which skips that handling entirely.
                    if (attributesNames.length == 1)
                    {
                        attributesNames = null;
                        attributesValues = null;
                    }
                    else
                    {
                        attributesNames = ArrayUtilities.removeLastElementFromArray(attributesNames);
                        attributesValues = ArrayUtilities.removeLastElementFromArray(attributesValues);
                    }
                }
            }

            // When the request did not touch add-ons, the stored package is loaded so the pushed
            // delta still carries it.
            if (addOnPackageEnabled && delta.addOnPackages == null)
            {
                String addOnPackage = getAddOnPackages(con, holder.nameIndex);
                if (addOnPackage != null)
                    delta.addOnPackages = addOnPackage;
            }

            // properties  handling
            handleUpdatePropertiesLogic(con,
                                        holder,
                                        name,
                                        propertyNames,
                                        propertyValues);

            // attributes handling
            if( SmmConfig.getExtendedVSASupport() && attributesNames != null)
            {
                vsaAttributesChanged = handleUpdateVSAAttributesLogic(con,
                                                       delta,
                                                       holder,
                                                       name,
                                                       attributesNames,
                                                       attributesValues);
                // After a VSA change, the ranges and tunables are reloaded into the delta unless
                // the tunables changed and ranges were added, in which case the delta is assumed
                // to hold them already.
                if (vsaAttributesChanged && (!tunablesChanged || addedRangesSub == null))
                {
                    // reload ip ranges, tunneled ip ranges and tunables into the delta
                    internalGetAllIPRanges(con, delta, holder.nameIndex);
                    internalGetAllTunneledIPRangesWithVpnNames(con, delta, holder.nameIndex);
                    internalGetAllTunables(con, delta, holder.nameIndex);
                }
            }
            else
            {
                handleUpdateAttributesLogic(con,
                        holder,
                        name,
                        attributesNames,
                        attributesValues);
            }
       }
       else
       {
           try {
                // Creating a new subscriber: if the subscriber already exists at this point, the
                // error is logged and null is returned with nothing written.
                holder = getNameAndDomainIndexHolder(con, name, domain, true, true);
           }
           catch (SubscriberAlreadyExistsException saee) {
               logcat.error("could not create holder", saee);
               return null;
           }


           mappings.vpnIds = handleSubscriberVpns(con,
                                                 domain,
                                                 mappings.vpns,
                                                 addedVpns,
                                                 holder,
                                                 name,
                                                 true);

           mappings.communityVpnIds = handleSubscriberVpns(con,
                                                 domain,
                                                 mappings.communityVpns,
                                                 null,
                                                 holder,
                                                 name,
                                                 false);

           // For a new subscriber the delta is the whole requested state, since nothing was stored
           // before.
           delta = new SubscriberData(domain,
                                      name,
                                      mappings,
                                      tunableNames,
                                      tunableValues,
                                      propertyNames,
                                      propertyValues,
                                      null);

           if (addOnPackageEnabled && attributesNames != null)
           {
               int index = -1;
               if ((attributesNames.length == 1) &&
                   "addOnPackage".equalsIgnoreCase(attributesNames[0]))
               {
                   index = 0;
               }
               else if ("addOnPackage".equalsIgnoreCase(attributesNames[attributesNames.length-1]))
               {
                   index = attributesNames.length-1;
               }

               if (index >= 0)
               {
                   // A null add-on value inserts no row but is still copied into the delta.
                   if (attributesValues[index] != null)
                   {
                       insertAddOnPackages(con,
                                attributesValues[index],
                                holder.nameIndex, name);
                   }

                   // for delta
                   delta.addOnPackages = attributesValues[index];

                   if (attributesNames.length == 1)
                   {
                       attributesNames = null;
                       attributesValues = null;
                   }
                   else
                   {
                       attributesNames = ArrayUtilities.removeLastElementFromArray(attributesNames);
                       attributesValues = ArrayUtilities.removeLastElementFromArray(attributesValues);
                   }
               }
           }

           if( SmmConfig.getExtendedVSASupport() && attributesNames != null)
           {
               delta.attributeNames = attributesNames;
               delta.attributeValues = attributesValues;
               vsaAttributesChanged = true;
           }

           // The mappings are cloned before they are passed in, so setSubscriberImpl works on its
           // own copy of the arrays.
           setSubscriberImpl(con,
                             holder,
                             name,
                             (SubscriberMappingsData) mappings.clone(),
                             delta,
                             tunableNames,
                             tunableValues,
                             propertyNames,
                             propertyValues,
                             null,
                             0L,
                             null,
                             attributesNames,
                             attributesValues);

            // A new subscriber counts as having changed tunables only when some were supplied.
            tunablesChanged = ((tunableNames != null) && (tunableNames.length > 0));

            hasMappings = mappings.hasMappings();
            getState = false;
        }

        // Collects the VPNs that handleSubscriberVpns recorded as added for the first (private)
        // VPN call.
        delta.addedVpns = addedVpns.addedVpns;

        // A tunables-only change with no IPv4 or tunneled mappings still needs a push when the
        // subscriber has IPv6 ranges, so those are checked here.
        if( tunablesChanged && !hasMappings )
        {
            SubscriberData checkIPv6Mappings = new SubscriberData();
            internalGetAllIPV6Ranges(con, checkIPv6Mappings, holder.nameIndex);
            hasMappings = (checkIPv6Mappings.getIPs() != null) ? true : false;
        }

        if(deltaForPushExists(delta,
                              hasMappings,
                              tunablesChanged,
                              hasDomainChanged,
                              vsaAttributesChanged))
        {
            SubscriberData ipV6Delta = null;
            // On roaming, the delta is refilled with the complete stored state so the new domain
            // receives everything.
            if (hasDomainChanged)
            {
                internalGetAllIPRanges(con, delta, holder.nameIndex);
                internalGetAllTunneledIPRangesWithVpnNames(con, delta, holder.nameIndex);
                internalGetAllTunables(con, delta, holder.nameIndex);

                if( ipV6RoamingSub != null )
                {
                    // The IPv6 delta reuses the ranges removed from the old domain as its mappings
                    // and copies the tunables, attributes and add-on package from the main delta.
                    ipV6Delta = new SubscriberData();
                    ipV6Delta.domain = delta.domain;
                    ipV6Delta.name   = ipV6RoamingSub.name;
                    ipV6Delta.mappings = ipV6RoamingSub.removedMappings;

                    ipV6Delta.tunableNames = delta.tunableNames;
                    ipV6Delta.tunableValues = delta.tunableValues;
                    ipV6Delta.attributeNames = delta.attributeNames;
                    ipV6Delta.attributeValues = delta.attributeValues;
                    if(addOnPackageEnabled)
                        ipV6Delta.addOnPackages = delta.addOnPackages;
                }
            }

            // Return order: the new-domain deltas come before the old-domain roaming records, with
            // the IPv6 pair first when it exists.
            if (hasDomainChanged && roamingSub.domain != null)
            {
                if (ipV6Delta == null)
                    return new SubscriberData[] { delta, roamingSub };
                else
                    return new SubscriberData[] { ipV6Delta, ipV6RoamingSub, delta, roamingSub };
            }
            else
            {
                return new SubscriberData[] { delta };
            }
        }

        // When there is nothing to push, only a roaming record can still be returned. Otherwise
        // the result is null.
        delta = null;

        //roaming
        if (roamingSub != null && roamingSub.domain != null)
        {
            if (ipV6RoamingSub == null)
                return new SubscriberData[] { roamingSub };
            else
                return new SubscriberData[] { roamingSub, ipV6RoamingSub };
        }
        else
            return null;
    }

    /**
     * Writes the requested VSA attributes for the subscriber and rebuilds
     * delta.attributeNames/Values as the resulting full set. Returns true only when a row was
     * inserted or updated.
     */
    private boolean handleUpdateVSAAttributesLogic(SmDbConnection con,
            SubscriberData delta,
            NameAndDomainIndexHolder holder,
            String name,
            String[] attributeNames,
            String[] attributesValues) throws SQLException{

        // Loads the stored attributes first, because added, updated and unmodified entries are all
        // decided against them.
        SubscriberData vsaAttributeSub = new SubscriberData();
        internalGetAllAttributes(con, vsaAttributeSub, holder.nameIndex);

        if (attributeNames != null && attributeNames.length > 0)
        {

            boolean changed = false;
            short[] attributeIndices = getAttributeIndices(con, attributeNames, true);
            short[] existingIndices = getAttributeIndices(con,vsaAttributeSub.attributeNames, false);
            
            // These working arrays have a fixed size of maxNumberOfTunables (40) and are never
            // grown, so each of the added, updated and unmodified groups can hold at most 40
            // attributes.
            short[] addedAttributeIndicesArray = new short[maxNumberOfTunables];
            String[] addedAttributeValuesArray = new String[maxNumberOfTunables];
            int addedAttributesIndex = 0;

            short[] updatedAttributeIndicesArray = new short[maxNumberOfTunables];
            String[] updatedAttributeValuesArray = new String[maxNumberOfTunables];

            int updatedAttributesIndex = 0;
            short[] unmodifiedAttributeIndicesArray = new short[maxNumberOfTunables];
            String[] unmodifiedAttributeValuesArray = new String[maxNumberOfTunables];

            int unmodifiedAttributesIndex = 0;

            for (int i = 0; i < attributeIndices.length; i++) 
            {
            	int index = ArrayUtilities.findInArray(attributeIndices[i], existingIndices);
                if (index >= 0)
                {
                    // Every requested attribute value must be non-null, because equals is called
                    // on it. Looking up the stored value by index assumes existingIndices and
                    // vsaAttributeSub.attributeValues are in the same order.
                    if (!attributesValues[i].equals(vsaAttributeSub.attributeValues[index]))
                    {
                        updatedAttributeIndicesArray[updatedAttributesIndex] = attributeIndices[i];
                        updatedAttributeValuesArray[updatedAttributesIndex] = attributesValues[i];
                        updatedAttributesIndex++;
                    }
                }
                else {
                    addedAttributeIndicesArray[addedAttributesIndex] = attributeIndices[i];
                    addedAttributeValuesArray[addedAttributesIndex] = attributesValues[i];
                    addedAttributesIndex++;
                }
            }
            
            if (existingIndices != null)
            {
                for(int i = 0; i < existingIndices.length; i++)
                {
                    int index = ArrayUtilities.findInArray(existingIndices[i], attributeIndices);
                    // An existing attribute is kept as unmodified when the request does not name
                    // it (index < 0) or names it with the same value. Only attributes whose value
                    // changed are left out here, because they are already in the updated group.
                    if (index < 0 || attributesValues[index].equals(vsaAttributeSub.attributeValues[i]))
                    {
                        unmodifiedAttributeIndicesArray[unmodifiedAttributesIndex] = existingIndices[i];
                        unmodifiedAttributeValuesArray[unmodifiedAttributesIndex] = vsaAttributeSub.attributeValues[i];
                        unmodifiedAttributesIndex++;
                    }
                }
            }
            
            if (addedAttributesIndex > 0) {
                changed = true;
                insertAttributes(con, addedAttributeIndicesArray, addedAttributeValuesArray, addedAttributesIndex, holder.nameIndex, name);
            }
            
            if (updatedAttributesIndex > 0) {                
                int updateCount;
                if (updatedAttributesIndex == 1) {
					// A single update skips batching. Both paths check every update count through
					// checkUpdateCount.
					updateCount = con.updateAttribute(updatedAttributeIndicesArray[0], holder.nameIndex, updatedAttributeValuesArray[0]);
                    changed = true;
					checkUpdateCount(updateCount, "update", "attribute", updatedAttributeIndicesArray[0] + "", updatedAttributeValuesArray[0]);
				}
                else {
                    for(int i = 0; i < updatedAttributesIndex; i++)
                    {
                        con.addBatchUpdateAttribute(updatedAttributeIndicesArray[i],
                                                        holder.nameIndex,
                                                        updatedAttributeValuesArray[i]);
                    }
					
                    int[] updateCounts = con.executeUpdateAttributeBatch();
                    changed = true;
                    for (int i = 0; i < updateCounts.length; i++)
                    {
                        checkUpdateCount(updateCounts[i], "update", "attribute", updatedAttributeIndicesArray[i]+"", updatedAttributeValuesArray[i]);
					}
                }
                
                // changed is already set in both branches above, so this line adds nothing.
                changed = true;
            }           

            // The delta carries the subscriber's full attribute set, not only the changes. For
            // example, with stored {a=1, b=2} and a request of {b=3, c=4}, a is unmodified, b=3 is
            // updated and c=4 is added, so the arrays have length 3.
            delta.attributeNames = 
                new String[unmodifiedAttributesIndex + updatedAttributesIndex + addedAttributesIndex];
            delta.attributeValues = 
                new String[unmodifiedAttributesIndex + updatedAttributesIndex + addedAttributesIndex];

            int index = 0;
            // The order is fixed: unmodified attributes first, then updated ones, then added ones.
            for (int i = 0; i < unmodifiedAttributesIndex; i++) {
                delta.attributeNames[index] = getAttributeName(unmodifiedAttributeIndicesArray[i]);
                delta.attributeValues[index++] = unmodifiedAttributeValuesArray[i];
            }
            for (int i = 0; i < updatedAttributesIndex; i++) {
                delta.attributeNames[index] = getAttributeName(updatedAttributeIndicesArray[i]);
                delta.attributeValues[index++] = updatedAttributeValuesArray[i];
            }
            for (int i = 0; i < addedAttributesIndex; i++) 
            {
                delta.attributeNames[index] = getAttributeName(addedAttributeIndicesArray[i]);
                delta.attributeValues[index++] = addedAttributeValuesArray[i];

            }
            
            return changed;
        }
        else
        {
           // When no attribute names are passed, nothing is written. The delta only receives
           // whatever tunables internalGetAllAttributes put into vsaAttributeSub, and false is
           // returned.
           delta.tunableNames = vsaAttributeSub.tunableNames;
           delta.tunableValues = vsaAttributeSub.tunableValues;
           return false;
        }
        
    }

    public VpnData[] updateVpnAndReturnIfChanged(String domain, String name, VpnMappingsData mappings) throws VpnMappingException {
        SmDbConnection con = conPool.get();

        try
        {
            VpnData [] res = internalUpdateVpnAndReturnIfChanged(con, domain,name, mappings);
            // Commits only after the whole update succeeded.
            con.commit();
            return res;
        }
        catch(SQLException ex) 
        {
            reportSQLException(ex, true, true);
        } 
        finally 
        {
            safeClose(null, null, con);
        }

        // Reached after an SQLException is reported, when reportSQLException does not throw.
        return null;
    }

    /**
     * Updates or creates a VPN. A null name skips tunnel IDs and only runs the BGP label logic
     * with a placeholder holder.
     */
    public VpnData[] internalUpdateVpnAndReturnIfChanged(SmDbConnection con, String domain, String name, VpnMappingsData mappings) throws VpnMappingException, SQLException {

        VpnData delta = new VpnData();

        NameAndDomainIndexHolder holder = null;

        boolean newVpn = false;

        if (name != null) {
            delta.name = name;
            delta.domain = domain;

            holder = getVpnNameAndDomainIndexHolder(con, name, domain, true);
            // A VPN that was just created must come with a domain.
            newVpn = holder.wasCreated;
            if (newVpn) {
                if (domain == null) {
                    throw new IllegalArgumentException("VPN " + name + " must be set to a domain");
                }
            }
            else {
                // With no domain given, an existing VPN keeps its stored domain. A different
                // domain is rejected, because VPNs cannot move between domains.
                if (domain == null) delta.domain = getDomainName(holder.domainIndex);
                else {
                    short domainIndex = getDomainIndex(con, domain, true);
                    if (domainIndex != holder.domainIndex) {
                        throw new IllegalArgumentException("Moving VPN " + name + " from domain '" +
                                getDomainName(holder.domainIndex) + "' to domain '" + domain + " is not allowed");
                    }
                }
            }
        } else {
            // The -1 indexes mark that there is no VPN row for the handlers below.
            holder = new NameAndDomainIndexHolder(-1, (short)-1);
        }

        if (name != null) {
            // Tunnel IDs handling
            VpnData addedTunnelIDsVpn = handleUpdateTunnelIDsLogic(con,
                    delta,
                    holder,
                    name,
                    mappings.tunnelIDs,
                    true);

            if (addedTunnelIDsVpn != null && addedTunnelIDsVpn.mappings.tunnelIDs != null)
            {
                // Colliding tunnel IDs are removed before the insert, so each ID maps to only one
                // VPN.
                deleteCollidingTunnelIDs(con, addedTunnelIDsVpn.getTunnelIDs());
                insertTunnelIDs(con, addedTunnelIDsVpn.getTunnelIDs(), holder.nameIndex, name);
            }
        }

        VpnData [] otherVpnsDelta = handleUpdateBgpLabelsLogic(con, delta, holder, name, mappings);

        // The delta matters to the SCE only if it adds or removes SCE mappings, or if the VPN is
        // new.
        boolean isDeltaRelevant = delta.mappings.hasMappingsForSCE() || delta.removedMappings.hasMappingsForSCE() || newVpn;

        if (otherVpnsDelta != null && otherVpnsDelta.length > 0) {
            if (isDeltaRelevant) {
                // Deltas for other VPNs come first, with this VPN's delta appended last.
                VpnData[] merge = new VpnData[otherVpnsDelta.length + 1];
                System.arraycopy(otherVpnsDelta, 0, merge, 0, otherVpnsDelta.length);
                merge[otherVpnsDelta.length] = delta;

                return merge;
            }

            return otherVpnsDelta;
        }

        if (isDeltaRelevant) {
            return new VpnData[] {delta};
        }

        return null;
    }
}
