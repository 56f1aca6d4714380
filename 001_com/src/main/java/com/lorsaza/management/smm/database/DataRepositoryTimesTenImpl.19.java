package com.lorsaza.management.smm.database;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.SubscriberAlreadyExistsException;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.VpnDoesNotExistException;
import com.lorsaza.management.smm.VpnMappingException;
import com.lorsaza.management.smm.VpnMappings;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.framework.DataRepositoryInterface;
import com.lanravo.common.BooleanContainer;
import java.sql.SQLException;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DataRepositoryTimesTenImpl implements DataRepository, DataRepositoryInterface {
    private static Logger logcat = Logger.getLogger(DataRepositoryTimesTenImpl.class);
    protected SmDbConnectionPool conPool;
    private LockedObjects locker;
    private int maxRangeSizeInSignificantBits = 32;
    static boolean useSELists = true;
    static boolean supportIPRanges = false;
    static int maxTunableNameLength = 200;
    static int maxPropertyNameLength = 200;
    static int maxNumberOfAttributes = 10;
    static boolean addOnPackageEnabled = false;

    /**
     * Help class to hold the name/domain index and whether the object was created
     * if needed.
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
    
    private String[] setAttributesImpl(SmDbConnection con, String name, long nameIndex,
                                            String[] attributeNames, String[] attributeValues) throws SQLException {
        short[] attributeIndices = getAttributeIndices(con, attributeNames, true);
        String[] previousValues = getAttributesImpl(con, name, nameIndex,
                attributeNames, attributeIndices);

        // Both work lists are sized by maxNumberOfAttributes, so the caller must pass no more
        // attribute names than that, or filling them runs past the end.
        int[] insertAttributes = new int[maxNumberOfAttributes];
        int[] updateAttributes = new int[maxNumberOfAttributes];
        int insertAttrCount = 0;
        int updateAttrCount = 0;

        // A null previous value means the subscriber has no row for this attribute yet, so it
        // needs an insert. An equal value needs no write at all, and only a differing one is
        // updated.
        for (int i=0; i<previousValues.length; i++) {
            if (previousValues[i] == null) {
                insertAttributes[insertAttrCount] = i;
                insertAttrCount++;
            } else if (!previousValues[i].equals(attributeValues[i])) {
                updateAttributes[updateAttrCount] = i;
                updateAttrCount++;
            }
        }

        if (insertAttrCount > 0 || updateAttrCount > 0) {
            if (insertAttrCount > 0) {
                // A single change is written with a plain statement, and two or more go through a
                // batch.
                if (insertAttrCount == 1) {
                    int index = insertAttributes[0];
                    int updateCount = con.insertAttribute(attributeIndices[index], nameIndex,
                                                attributeValues[index]);
                    checkUpdateCount(updateCount, "insert", "attribute", attributeNames[index],
                            attributeValues[index]+"");
                } else {
                    for (int i = 0; i<insertAttrCount; i++) {
                        int index = insertAttributes[i];
                        con.addBatchInsertAttribute(attributeIndices[index], nameIndex,
                                                attributeValues[index]);
                    }
                    int[] updateCounts = con.executeInsertAttributeBatch();
                    // The batch counts come back in the order the rows were added, so
                    // updateCounts[i] belongs to insertAttributes[i].
                    for (int i = 0; i<updateCounts.length; i++) {
                        checkUpdateCount(updateCounts[i], "insert", "attribute", attributeNames[insertAttributes[i]],
                                attributeValues[insertAttributes[i]]+"");
                    }
                }            
            }

            if (updateAttrCount > 0) {
                if (updateAttrCount == 1) {
                    int index = updateAttributes[0];
                    int updateCount = con.updateAttribute(attributeIndices[index], nameIndex,
                            attributeValues[index]);
                    checkUpdateCount(updateCount, "update", "attribute", attributeNames[index],
                            attributeValues[index]+"");
                } else {
                    for (int i = 0; i<updateAttrCount; i++) {
                        int index = updateAttributes[i];
                        con.addBatchUpdateAttribute(attributeIndices[index], nameIndex,
                                                attributeValues[index]);
                    }
                    int[] updateCounts = con.executeUpdateAttributeBatch();
                    // Same ordering rule as the insert batch: updateCounts[i] belongs to
                    // updateAttributes[i].
                    for (int i = 0; i<updateCounts.length; i++) {
                        checkUpdateCount(updateCounts[i], "update", "attribute", attributeNames[updateAttributes[i]],
                                attributeValues[updateAttributes[i]]+"");
                    }
                }
            }
        }
        // Returns the values as they were before this call, with null for each attribute that was
        // just inserted.
        return previousValues;
    }
    
    /**
     * Updates the subscriber mappings and returns the collisions with other subscribers (if any).
     */
    public SubscriberData[] updateAndReturnCongestions(String domain, String name, long ips[],
                                                       int significantBits[], long leases[],
                                                       boolean additiveMappings, String[] tunableNames,
                                                       int[] tunableValues, boolean[] overrideTunables,
                                                       String[] propertyNames, long[] propertyValues,
                                                       String[] attributesNames, String[] attributesValues)
            throws SubscriberMappingException {
        SmDbConnection con = null;
        // The per-name lock is held for the whole update and released in finally, after the
        // connection has gone back.
        lock(name);
        try {
            // Input is checked before a pooled connection is taken, so rejected input never holds
            // a connection.
            DBUtilities.checkIpRanges(ips, significantBits, leases, maxRangeSizeInSignificantBits, null);
            DBUtilities.checkTunables(tunableNames, tunableValues, overrideTunables, maxTunableNameLength);
            DBUtilities.checkProperties(propertyNames, propertyValues, maxPropertyNameLength);
            con = conPool.get();
            NameAndDomainIndexHolder holder = null;
            SubscriberData delta = null;
            SubscriberData[] congestions= null;
            boolean hasMappings = false;
            boolean tunablesChanged = false;
            boolean hasDomainChanged = false;
            boolean vsaAttributesChanged = false;
            boolean addOnChanged = false;
            // The false flag means look up only. Null means the subscriber is not stored yet, and
            // the else branch creates it.
            holder = getNameAndDomainIndexHolder(con, name, domain, false);
            if (holder != null) {
                delta = new SubscriberData();
                delta.name = name;
                SubscriberData roamingSub = new SubscriberData();
                hasDomainChanged = handleUpdateDomainLogic(con, delta, holder, domain, name, roamingSub);
                SubscriberData addedRangesSub = handleUpdateIPRangesLogic(con, delta, holder, name, ips, significantBits, leases, additiveMappings, new BooleanContainer(false));
                boolean hasIPRanges = addedRangesSub != null;
                SubscriberData[] collidingIPRanges = null;
                if (addedRangesSub != null && addedRangesSub.mappings.ips != null) {
                    // Other subscribers' mappings that collide with the added ranges are deleted
                    // before the new ranges are inserted, so a range ends up with one owner. The
                    // removed owners are returned as congestions.
                    collidingIPRanges = deleteCollidingIPMappingsAndGetCollisions(con, addedRangesSub.getIPs(),
                                                                                  addedRangesSub.getSignificantBits());
                    insertIPRanges(con, addedRangesSub.getIPs(), addedRangesSub.getSignificantBits(),
                                   addedRangesSub.getLeases(), holder.nameIndex, name);
                }
                tunablesChanged = handleUpdateTunablesLogic(con, delta, holder, name, tunableNames, tunableValues, overrideTunables);
                if (addOnPackageEnabled && attributesNames != null) {
                    int index = -1;
                    // The addOnPackage attribute is recognised only as the sole name or the last
                    // name. It is handled separately and then stripped, so it is not stored again
                    // as an ordinary attribute below.
                    if (attributesNames.length == 1 && "addOnPackage".equalsIgnoreCase(attributesNames[0])) {
                        index = 0;
                    } else if ("addOnPackage".equalsIgnoreCase(attributesNames[attributesNames.length - 1])) {
                        index = attributesNames.length - 1;
                    }

                    if (index >= 0) {
                        addOnChanged = handleUpdateAddOnPackages(con, delta, holder, name, attributesValues[index], true);
                        // An add-on package change is reported like a tunable change.
                        if (!tunablesChanged && addOnChanged) {
                            tunablesChanged = true;
                        }
                        if (attributesNames.length == 1) {
                            attributesNames = null;
                            attributesValues = null;
                        } else {
                            attributesNames = ArrayUtilities.removeLastElementFromArray(attributesNames);
                            attributesValues = ArrayUtilities.removeLastElementFromArray(attributesValues);
                        }
                    }
                }
                // When no add-on package was given, the stored one is copied into the delta, so
                // the delta still carries it.
                if (addOnPackageEnabled && delta.addOnPackages == null) {
                    String addOnPackage = getAddOnPackages(con, holder.nameIndex);
                    if (addOnPackage != null) {
                        delta.addOnPackages = addOnPackage;
                    }
                }
                handleUpdatePropertiesLogic(con, holder, name, propertyNames, propertyValues);
                if (useSELists) {
                    internalGetSEList(con, delta, holder.nameIndex);
                }
                // Collisions with the roaming subscriber from the domain change are merged with
                // the IP collisions and thinned by the SE lists.
                congestions = mergeCollisionsAndDilluteBySELists(name, con, collidingIPRanges, roamingSub);
                hasMappings = hasIPRanges;
            } else {
                try {
                    // The last two flags ask for the subscriber to be created. If it already
                    // exists at this point, the call logs the error and returns null without
                    // writing anything.
                    holder = getNameAndDomainIndexHolder(con, name, domain, true, true);
                } catch (SubscriberAlreadyExistsException saee) {
                    logcat.error("could not create holder", saee);
                    return null;
                }
                String addOnPackageValue = null;
                if (addOnPackageEnabled && attributesNames != null) {
                    int index = -1;
                    if (attributesNames.length == 1 && "addOnPackage".equalsIgnoreCase(attributesNames[0])) {
                        index = 0;
                    } else if ("addOnPackage".equalsIgnoreCase(attributesNames[attributesNames.length - 1])) {
                        index = attributesNames.length - 1;
                    }
                    if (index >= 0) {
                        // A null add-on value is not inserted but is still recorded in the delta.
                        if (attributesValues[index] != null) {
                            insertAddOnPackages(con, attributesValues[index], holder.nameIndex, name);
                        }
                        addOnPackageValue = attributesValues[index];
                        if (attributesNames.length == 1) {
                            attributesNames = null;
                            attributesValues = null;
                        } else {
                            attributesNames = ArrayUtilities.removeLastElementFromArray(attributesNames);
                            attributesValues = ArrayUtilities.removeLastElementFromArray(attributesValues);
                        }
                    }
                }
                congestions = setAndReturnCongestionsImpl(con, holder, name, ips, significantBits,
                                                          leases, tunableNames, tunableValues,
                                                          propertyNames, propertyValues, null, 0L, null);
                delta = new SubscriberData(domain, name, ips, significantBits, leases, null, null,
                                           null, null, null, tunableNames, tunableValues,
                                           propertyNames, propertyValues, null, 0L, null);
                delta.addOnPackages = addOnPackageValue;
                // For a new subscriber, any given tunable counts as a change.
                tunablesChanged = (tunableNames != null && tunableNames.length > 0);
                hasMappings = (ips != null && ips.length > 0);
            }
            // With extended VSA support, attribute changes are tracked in the delta. Otherwise the
            // attributes are only written.
            if (SmmConfig.getExtendedVSASupport() && attributesNames != null) {
                vsaAttributesChanged = handleUpdateVSAAttributesLogic(con, delta, holder, name, attributesNames, attributesValues);
            } else {
                handleUpdateAttributesLogic(con, holder, name, attributesNames, attributesValues);
            }
            // Everything above is committed together. The IPv6 lookup below only reads.
            con.commit();
            // A tunable change only matters when the subscriber has some mapping. hasMappings
            // reflects only the IPs passed in, so stored IPv6 ranges are checked as well.
            if (tunablesChanged && !hasMappings) {
                SubscriberData checkIPv6Mappings = new SubscriberData();
                internalGetAllIPV6Ranges(con, checkIPv6Mappings, holder.nameIndex);
                hasMappings = checkIPv6Mappings.getIPs() != null;
            }
            if (deltaForPullExists(delta, hasMappings, tunablesChanged, hasDomainChanged, vsaAttributesChanged)) {
                // IP mappings are cleared from the returned delta before it is merged with the
                // congestions.
                delta.mappings.ips = null;
                delta.mappings.significantBits = null;
                return mergeDeltaWithCongestions(delta, congestions);
            } else {
                return congestions;
            }
        } catch (SQLException ex) {
            // On a database error the error is reported and null is returned. Nothing is
            // committed.
            reportSQLException(ex, true, true);
            return null;
        } finally {
            // Runs on every path, including the early return for an existing subscriber.
            safeClose(null, null, con);
            locker.unlock(name);
        }
    }

    /**
     * True when mappings were added or removed, when tunables changed while the subscriber has
     * mappings, when the domain changed, or when VSA attributes changed.
     */
    private final boolean deltaForPushExists(SubscriberData delta, boolean hasMappings,
                            boolean tunablesChanged, boolean hasDomainChanged, boolean vsaAttributesChanged) {
        return delta.mappings.hasMappings() ||
               delta.removedMappings.hasMappings() ||
               (hasMappings && tunablesChanged) ||
               hasDomainChanged ||
               vsaAttributesChanged;
    }

    /**
     * Updates the subscriber, turning each tunnel ID into a VPN name with an empty tunneled mapping.
     */
    public SubscriberData[] updateAndReturnIfChanged(String domain, String name, long ips[],
                                                     int sigbits[], int tunnelIDs[], long leases[],
                                                     boolean additiveMappings, String[] tunableNames,
                                                     int[] tunableValues, boolean[] overrideTunables,
                                                     String[] propertyNames, long[] propertyValues)
        throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
        String[] vpns = null;
        long[] tunnIps = null;
        int[] tunnSigbits = null;

        // Each tunnel ID becomes a VPN whose name is its decimal text, with tunneled IP 0. For
        // example, tunnel ID 17 becomes VPN "17" with IP 0. Sigbits are given only when IP ranges
        // are supported, and are 0.
        if ((tunnelIDs != null) && (tunnelIDs.length > 0)) {
            vpns = new String[tunnelIDs.length];
            tunnIps = new long[tunnelIDs.length];
            if (supportIPRanges) {
                tunnSigbits = new int[tunnelIDs.length];
            }
            // The static flag is copied once, so the loop uses the same value that sized
            // tunnSigbits.
            boolean lclSupportIPRanges = supportIPRanges;
            int tunnelIDsLength = tunnelIDs.length;
            for (int i = 0; i < tunnelIDsLength; i++) {
                tunnIps[i] = 0L;
                if (lclSupportIPRanges) {
                    tunnSigbits[i] = 0;
                }
                vpns[i] = tunnelIDs[i] + "";
            }
        }
        return updateAndReturnIfChanged(domain, name,
                                        new SubscriberMappingsData(ips, sigbits, leases, tunnIps, tunnSigbits, vpns, null, null),
                                        additiveMappings, tunableNames, tunableValues, overrideTunables,
                                        propertyNames, propertyValues);
    }
    
    /**
     * Returns the name indices of the given VPNs, or null if no VPN names are given.
     */
    private long[] getVpnIndices(SmDbConnection con, String domain, String[] vpnNames)  throws SQLException, VpnDoesNotExistException {
        // Null and empty are treated alike, and neither touches the database.
        if ((vpnNames == null) || (vpnNames.length == 0)) {
            return null;
        }
        long[] vpnIds = new long[vpnNames.length];
        NameAndDomainIndexHolder h = null;
        for (int i = 0; i < vpnNames.length; i++) {
            // Every name must already exist, and the first missing one ends the call with
            // VpnDoesNotExistException.
            h = getVpnNameAndDomainIndexHolder(con, vpnNames[i], domain, false);
            if (h == null) {
                logcat.debug("VPN " + vpnNames[i] + " does not exist");
                throw new VpnDoesNotExistException("VPN " + vpnNames[i] + " does not exist");
            }
            vpnIds[i] = h.nameIndex;
        }
        return vpnIds;
    }
    
    /**
     * Returns the name indices of the subscriber's VPNs. Missing VPNs with numeric names are
     * created when shouldAddVpn is set and are reported in returnData.addedVpns.
     */    
    private long[] handleSubscriberVpns(SmDbConnection con, String domain, String[] vpnNames,
    										SubscriberData returnData, NameAndDomainIndexHolder subHolder,
    										String subName, boolean shouldAddVpn)
                throws SQLException, VpnMappingException, VpnDoesNotExistException {
        if ((vpnNames == null) || (vpnNames.length == 0)) {
            return null;
        }
        LinkedList addedVpns = new LinkedList();
        long[] vpnIds = new long[vpnNames.length];
        VpnMappings vm = null;
        boolean isDebugEnabled = logcat.isDebugEnabled();
        for (int i = 0; i < vpnNames.length; i++) {
            NameAndDomainIndexHolder h = getVpnNameAndDomainIndexHolder(con, vpnNames[i], domain, false);
            if (h != null) {
            	// An existing VPN must be in the requested domain. With no domain given, the
            	// subscriber itself must have one, since domainIndex -1 marks a domain-less
            	// subscriber.
            	if (domain != null) {
                    int domainIndex = getDomainIndex(con, domain, false);
                    String vpnDomain = getDomainName(h.domainIndex);
	                if (h.domainIndex != domainIndex) {
	                	throw new IllegalArgumentException("Domain " + domain + " is different from the VPN domain " + vpnDomain);
	                }
                } else {
                	if (subHolder.domainIndex == -1) {
                        throw new IllegalArgumentException("Tunneled mappings or communities cannot be assigned to domain-less subscribers");
                    }
                }
            	vpnIds[i] = h.nameIndex;
                continue;
            } else if (!shouldAddVpn) {
                throw new VpnDoesNotExistException("VPN " + vpnNames[i] + " does not exist");
            }
            try {
                // Only names that parse as an int can be created automatically, as a VPN mapping
                // that VLAN. Any other name gives VpnDoesNotExistException.
                int vlan = Integer.parseInt(vpnNames[i]);
                // -1 holds the slot until the new VPN's index is read back.
                vpnIds[i] = -1L;
                if (isDebugEnabled) {
                    logcat.debug("adding VPN " + vpnNames[i] + " automatically with domain " + domain);
                }
                vm = new VpnMappings(new String[] {vlan + ""}, VpnMappings.ALL_VLAN_MAPPINGS);
                // The VPN must be created as exactly one record, or the call fails.
                VpnData[] vpnData = internalUpdateVpnAndReturnIfChanged(con, domain, vpnNames[i], new VpnMappingsData(vm));
                if ((vpnData == null) || (vpnData.length != 1)) {
                	if (isDebugEnabled) {
    		            logcat.debug("Failed to add VPN");
                	}
                    throw new IllegalArgumentException("Failed to add VPN " + vpnNames[i] + " to the DB");
                }
                // The new VPN is read back to get the name index the insert assigned.
                h = getVpnNameAndDomainIndexHolder(con, vpnNames[i], domain, false);
                vpnIds[i] = h.nameIndex;
                addedVpns.add(vpnData[0]);
            } catch (NumberFormatException nfe) {
            	if (isDebugEnabled) {
            		logcat.debug("Could not automatically create VPN", nfe);
            	}
                throw new VpnDoesNotExistException("VPN " + vpnNames[i] + " does not exist");
            }
        }
        // addedVpns is filled only when returnData is given, and is empty when nothing was
        // created.
        if (returnData != null) {
            returnData.addedVpns = new VpnData[addedVpns.size()];
            int addedVpnsSize = addedVpns.size();
            for (int i = 0; i < addedVpnsSize; i++) {
                returnData.addedVpns[i] = (VpnData) addedVpns.get(i);
            }
        }
        return vpnIds;
    }
    
    
    public SubscriberData[] updateAndReturnIfChanged(String domain, String name,
    									SubscriberMappingsData mappings, boolean additiveMappings,
    									String[] tunableNames, int[] tunableValues, boolean[] overrideTunables,
                                        String[] propertyNames, long[] propertyValues)
    				throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
		return updateAndReturnIfChanged(domain, name, mappings, additiveMappings, tunableNames,
                tunableValues, overrideTunables, propertyNames, propertyValues, null, null);
    }
    
    public SubscriberData[] updateAndReturnIfChanged(String domain, String name,
                    SubscriberMappingsData mappings, boolean additiveMappings,
                    String[] tunableNames, int[] tunableValues, boolean[] overrideTunables,
                    String[] propertyNames, long[] propertyValues, String[] attrNames, String[] attrValues)
            		throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException {
        // The lock is taken before a connection. The commit runs only if the whole update
        // succeeded, and both lock and connection are released in finally.
        lock(name);
        SmDbConnection con = null;
        try {
            con = conPool.get();
            // The attribute overload without attributes forwards null names and values here.
            SubscriberData[] res = internalUpdateAndReturnIfChanged(con, domain, name, mappings,
                                                                    additiveMappings, tunableNames,
                                                                    tunableValues, overrideTunables,
                                                                    propertyNames, propertyValues,
                                                                    attrNames, attrValues);
            con.commit();
            return res;
        } catch (SQLException ex) {
            reportSQLException(ex, true, true);
            return null;
        } finally {
            safeClose(null, null, con);
            locker.unlock(name);
        }
    }
    
    public SubscriberData[] internalUpdateAndReturnIfChanged(SmDbConnection con, String domain, String name,
            SubscriberMappingsData mappings, boolean additiveMappings, String[] tunableNames,
            int[] tunableValues, boolean[] overrideTunables, String[] propertyNames, long[] propertyValues)
            	throws SubscriberMappingException, VpnMappingException, VpnDoesNotExistException, SQLException {
        return internalUpdateAndReturnIfChanged(con, domain, name, mappings, additiveMappings, tunableNames,
                tunableValues, overrideTunables, propertyNames, propertyValues, null, null);
    }
}
