package com.lorsaza.management.smm;

import com.lorsaza.management.common.BgpLabel;
import com.lorsaza.management.common.Vlan;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of mapping definitions for a VPN.  This includes the vlan id, and/or
 * the bgp label.
 */
public class VpnMappings {

    /**
     * The Vlan mapping type.
     */
    public static final short TYPE_VLAN = 0;

    /**
     * The bgp-label mapping type.
     */
    public static final short TYPE_BGP_LABEL = 1;

    /**
     * Array of string labels that correspond to TYPE_* static variables of this
     * class.
     */
    public static final String[] TYPE_LABELS = {"VLAN", "MPLS/VPN"}; 

    /**
     * An array that can be used to create mappings with all the mappings
     * being for a Vlan mapping type.
     */
    public static final short[] ALL_VLAN_MAPPINGS = {TYPE_VLAN};

    /**
     * An array that can be used to create mappings with all the mappings
     * being for a bgp label mapping type.
     */
    public static final short[] ALL_BGP_LABLES = {TYPE_BGP_LABEL};

    private Vlan[] vlans = null;
    protected int[] tunnelIDs = null;
    protected BgpLabel[] bgpLabels = null;

    /**
     * Returns true if there are no mappings represented by this object.
     * @return true or false
     */
    public boolean isEmpty() {
        // Only vlans and bgpLabels are checked. tunnelIDs is derived from vlans, so it is not
        // tested separately.
        return (vlans == null && bgpLabels == null);
    }

    /**
     * Gets a collection of Vlans contained within these mapping definitions.
     * @return Vlan [] array of Vlans contained within these mapping definitions,
     * or null if no vlans exist.
     */
    public Vlan [] getVlans() {
        return vlans;
    }

    /**
     * Gets an array of tunnel ids - vlan ids, mpls..
     * @return array of tunnel ids, or null if none exist.
     */
    public int[] getTunnelIDs () {
        return tunnelIDs;
    }
    
    /** 
     * Gets the BgpLabels of the currently represented set of
     * mappings.
     * @return BgpLabel [] array of BgpLabels.
     */
    public BgpLabel[] getBgpLabels() {
        return bgpLabels;
    }

    /**
     * Creates a VpnMappings instance with no vlan or BgpLabels.
     */
    public VpnMappings () {
    }

    /**
     * Creates a VpnMappings instance that is populated based on
     * the Strings and types.
     * @param mappings Array of Strings, which represent the value of the
     * mappings.
     * @param mappingTypes Array of mapping types.  If this is an array of one
     * element, then this mapping type is used for the entire set of mapping
     * values.  If there are more than one; then the number of mapping
     * types is expected to match the number of mappings values.
     * @throws VpnMappingException if a mappingType value is invalid, if
     * the number of mapping types and mapping values do not match, or if
     * the resulting set of mappings is not allowed.
     * @throws NumberFormatException if a mapping value can not be converted
     * to the appropriate type based on the mapping type.
     */
    public VpnMappings (String[] mappings, short[] mappingTypes) throws VpnMappingException {

        // A null mappings array gives empty mappings, and mappingTypes is not read at all. A
        // non-null mappings with a null mappingTypes throws NullPointerException at the next
        // check.
        if (mappings == null) {
            return;
        }

        // Example: three mappings with types {TYPE_VLAN} all use VLAN, and three mappings with
        // three types pair up one to one, but three mappings with two types are rejected.
        if (mappingTypes.length != 1 &&
                mappingTypes.length != mappings.length) {
            throw new VpnMappingException ("Got " + mappings.length +
                    " mappings and " + mappingTypes.length + " mapping types.  " +
                    "Number of mapping types must be the same as number of " +
                    "mappings, or 1.");
        }

        List vlansList = new ArrayList(mappings.length);
        List bgpList = new ArrayList(mappings.length);

        int typeIndex = 0;
        for (int mappingIndex = 0; mappingIndex < mappings.length; mappingIndex++) {
        	
        	// A blank entry is rejected before parsing, so it is reported as a mapping error and
        	// not a NumberFormatException. A null entry still throws NullPointerException here.
        	if (mappings[mappingIndex].trim().length() == 0) {
        		throw new VpnMappingException ("Got empty mapping for vpn.");
        	}
        	
            // With a single type, typeIndex stays at 0 so every mapping reuses mappingTypes[0];
            // otherwise typeIndex advances in step with mappingIndex.
            switch (mappingTypes[typeIndex]) {
                case VpnMappings.TYPE_VLAN:
                    // Non-numeric text throws NumberFormatException, which is not caught here. The
                    // explicit range check lets an out-of-range value fail with
                    // VpnMappingException before the Vlan constructor is reached.
                    int vlan = Integer.parseInt(mappings[mappingIndex]);
                    if (vlan < 0 || vlan > 4095) {
                        throw new VpnMappingException ("Illegal VLAN value " + vlan);
                    }
                    vlansList.add (new Vlan(vlan));
                    break;
                case VpnMappings.TYPE_BGP_LABEL:
                    bgpList.add (new BgpLabel(mappings[mappingIndex]));
                    break;
                default:
                    throw new VpnMappingException ("Mapping type " + mappingTypes[typeIndex] + " is not supported");
            }
            if (mappingTypes.length != 1) {
                typeIndex++;
            }
        }

        // The arrays stay null, never empty, when no entry of that kind is given, which keeps
        // isEmpty and the checks below working.
        if (vlansList.size() > 0) {
            this.vlans = new Vlan[vlansList.size()];
            vlansList.toArray (this.vlans);
        }
        if (bgpList.size() > 0) {
            this.bgpLabels = new BgpLabel[bgpList.size()];
            bgpList.toArray (this.bgpLabels);
        }

        // set the tunnelIDs from the vlans
        this.translateMappings();

        // sanity checks follow:
        
        if (this.getTunnelIDs() != null && this.getBgpLabels() != null) {
            throw new VpnMappingException("Different mapping types are not allowed together");
        }

        if (this.getTunnelIDs() != null && this.getTunnelIDs().length > 1) {
            throw new VpnMappingException("Multiple VLANs are not allowed for a VPN");
        }
    }

    /**
     * Checks if there are any conflicts between the vpn name and the vlan id (if name
     * is same as a vlan id)
     * @param vpnName the vpn name - to be checked
     * @throws VpnMappingException if vpnName is the same as a vlan id and some 
     *          other mapping is being specified as well
     */
    public void checkVpnConflicts (String vpnName) throws VpnMappingException {

        if (vpnName == null) {
            return;
        } else {
            int vlanValue;
            try {
                // Only names that parse as an integer from 0 to 4095 are reserved. Any other name,
                // such as "abc" or "5000", passes without a check.
                vlanValue = Integer.parseInt(vpnName);

                if (vlanValue < 0 || vlanValue > 4095)
                    return;

                // A VLAN-like name such as "10" may not carry labels, and if it has a single VLAN,
                // that VLAN must be 10.
                if (this.bgpLabels != null) {
                    throw new VpnMappingException ("VPN name " + vpnName + " is reserved for"
                                                 + " VLAN-ID " + vpnName);
                }

                // If tunnelIDs is null, or holds more than one entry, this check is skipped.
                if (this.tunnelIDs != null && tunnelIDs.length == 1
                        && this.tunnelIDs[0] != vlanValue) {
                    throw new VpnMappingException ("VPN name " + vpnName + " is reserved for"
                                                  + " VLAN-ID " + vpnName);
                }

            } catch (NumberFormatException ex) {
                ; // vpnName isn't an int
            }
        }
    }

    /**
     * Creates a VpnMappings instance populated with the specified Vlans.
     * @param vlans array of Vlans, or null, to create an empty set.
     */
    VpnMappings (Vlan[] vlans) {
        this.vlans = vlans;
        this.translateMappings ();
    }

    /**
     * Creates a VpnMappings instance populated with the specified BgpLabels.
     * @param bgpLabels array of BgpLabels, or null, to create an empty set.
     */
    public VpnMappings (BgpLabel[] bgpLabels) {
        this.bgpLabels = bgpLabels;
        this.translateMappings ();
    }

    /**
     * Creates a VpnMappings instance populated with the specified Vlans and
     * BgpLabels.
     * @param vlans array of Vlans, or null, to create an empty set.
     * @param bgpLabels array of BgpLabels, or null, to create an empty set.
     */
    public VpnMappings (Vlan[] vlans, BgpLabel[] bgpLabels) {
        this.vlans = vlans;
        this.bgpLabels = bgpLabels;
        this.translateMappings ();
    }

    /**
     * Creates a VpnMappings instance populated with the specified Vlans and
     * BgpLabels.
     * @param tunnelIDs array of int holding the tunnelIDs (vlan/mpls)
     * @param bgpLabels array of BgpLabels, or null, to create an empty set.
     */
    public VpnMappings (int[] tunnelIDs, BgpLabel[] bgpLabels) {
        // Unlike the other constructors, this one stores the given tunnelIDs array directly and
        // does not call translateMappings. A value outside the Vlan range fails while the Vlan
        // objects are built.
        if (tunnelIDs != null) {
            vlans = new Vlan[tunnelIDs.length];
            for (int i=0; i<tunnelIDs.length; i++) {
                vlans[i] = new Vlan (tunnelIDs[i]);
            }
        }
        this.tunnelIDs = tunnelIDs;
        this.bgpLabels = bgpLabels;
    }

    /**
     * Package level constructor
     */
    VpnMappings (int[] tunnelIDs) {
        if (tunnelIDs != null) {
            vlans = new Vlan[tunnelIDs.length];
            for (int i=0; i<tunnelIDs.length; i++) {
                vlans[i] = new Vlan (tunnelIDs[i]);
            }
        }
        this.tunnelIDs = tunnelIDs;
        this.bgpLabels = null;
    }
    /**
     * Returns a String representation of this set of VPN mappings.
     * @return String
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        if (vlans != null) {
            sb.append("Vlans: (");
            for (int i = 0; i < vlans.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(vlans[i].toString());
            }
            sb.append(") ");
        }

        if (bgpLabels != null) {
            sb.append("BgpLabels: (");
            for (int i = 0; i < bgpLabels.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(bgpLabels[i].toString());
            }
            sb.append(") ");
        }

        return sb.toString();
    }

    /**
     * Returns an object array with string array representation for the mappings and
     * type mappings (short) for the mapping types.
     * @param vlans int array representing the vlans
     * @param bgpLabels BgpLabel array representing the bgp labels
     * @return object array containing string array representation of the
     *   mappings and type array for the mappings
     */
    public static Object[] getVpnMappingsAsStringArray(int[] vlans, BgpLabel[] bgpLabels) {

        if(bgpLabels == null)
            bgpLabels = new BgpLabel[0];
        if(vlans == null)
            vlans = new int[0];

        // number of mappings is the sum of number of vlans plus
        // number of bgp labels
        String[] mappings = new String[bgpLabels.length
                + vlans.length];

        short[] mappingTypes = new short[bgpLabels.length + vlans.length];
        int mappingsIndex = 0;

        for (int i=0; i<bgpLabels.length; i++) {
            mappings[mappingsIndex] = bgpLabels[i].toString();
            mappingTypes[mappingsIndex] = VpnMappings.TYPE_BGP_LABEL;
            mappingsIndex++;
        }

        for (int i=0; i<vlans.length; i++) {
            mappings[mappingsIndex] = String.valueOf(vlans[i]);
            mappingTypes[mappingsIndex] = VpnMappings.TYPE_VLAN;
            mappingsIndex++;
        }
 
        return new Object[] {mappings, mappingTypes};

    }

    /**
     * Translates the vlans into tunnelIDs
     */
    void translateMappings() {

        if (this.vlans != null) {
            this.tunnelIDs = new int[this.vlans.length];
            for (int i = 0; i < this.tunnelIDs.length; i++) {
                this.tunnelIDs[i] = this.vlans[i].getVlan();
            }
        }
    }
}
