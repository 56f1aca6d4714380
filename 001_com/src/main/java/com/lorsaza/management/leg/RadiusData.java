package com.lorsaza.management.leg;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IpAddress;

import java.util.ArrayList;

/**
 * <p>
 * Java class repesenting Radius data received from RDR client
 * </p>
 */

public class RadiusData {
    /**
     * These values are the RADIUS packet codes; code holds one of them and the gap before 11 is
     * intentional.
     */
    public static final int ACCESS_REQUEST = 1;
    public static final int ACCESS_ACCEPT = 2;
    public static final int ACCESS_REJECT = 3;
    public static final int ACCOUNTING_REQUEST = 4;
    public static final int ACCOUNTING_RESPONSE = 5;
    public static final int ACCESS_CHALLENGE = 11;

    /**
     * <p>
     * Contains IP address of the Radius server (if available).
     * If not available, zero (0) is assigned
     * </p>
     * */
    public long RadiusServerIP = 0;

    /**
     * <p>
     * Contains the port of the Radius server (if available).
     * If not available, zero (0) is assigned
     * </p>
     * */
    public int RadiusServerPort = 0;

    /**
     * <p>       
     * Contains NAS IP address in the Radius record (if available).
     * If not available, zero (0)  is assigned
     * </p>
     * */
    public long NasIP = 0;

    /**
     * <p>       
     * Contains NAS port in the Radius record (if available).
     * If not available, zero (0) is assigned
     * </p>
     * */
    public int NasPort = 0;

    /**
     * <p>       
     * Contains whether Radius record is initiated by Radius server or
     * Radius users
     * </p>
     * */
    public int initiatingSide = 0;

    /**
     * <p>       
     * Contains radius code, i.e. ACCESS_REQUEST, ACCESS_ACCEPT, etc
     * </p>
     * */
    public int code = 0;
    
    public int identifier = 0;

    /**
     * <p>       
     * Contains array of radius attributes, each represented by 
     * RadiusData.RadiusAttribute
     * </p>
     * 
     * @see RadiusData.RadiusAttribute
     * */
    public ArrayList attributes = new ArrayList();

    /** 
     * <p>       
     * Contains contains radius attribute type and value.
     * </p>
     * */
    public static class RadiusAttribute {
        /** Radius attribute for user name */
        public static final int USER_NAME = 1;

        /** Radius attribute for NAS IP address. */
        public static final int NAS_IP_ADDRESS = 4;

        /** Radius attribute for framed IP address. */
        public static final int FRAMED_IP_ADDRESS = 8;

        /** Radius attribute for framed IP network mask. */
        public static final int FRAMED_IP_NETMASK = 9;

        /** Framed Routing attribute, used in Radius packets. */
        public static final int FRAMED_ROUTE = 22;

        /** Radius attribute for a vendor specific attribute. */
        public static final int VENDOR_SPECIFIC = 26;

        /** Radius attribute for NAS identifier. */
        public static final int NAS_IDENTIFIER = 32;

        /** Radius attribute for accounting status type. */
        public static final int ACCT_STATUS_TYPE = 40;
        
        /** Radius attribute for IPv6 prefix */
        public static final int FRAMED_IPV6_PREFIX = 97;
        
        /** Radius attribute for IPv6 ROUTE */
        public static final int FRAMED_IPV6_ROUTE = 99;

        /** Defines a null value for vendor Id and subtype */
        public static final int NOT_SET = -1;

        /** Attribute type of this radius record */
        public int type = 0;

        /** Vendor Id of this attribute */
        public long vendorId = -1;

        /** Subtype id of this attribute */
        public int subType = -1;

        /** data of this attribute */
        public byte[] data = null;
        
        /**
         * <p>
         *  Returns the radius attribute in a string 
         *  representatiion.
         * </p>
         * 
         * @return a string representation this radius attribute.
         *         If data is null, then "NONE" is returned
         */
        public String toString() {
            StringBuffer result = new StringBuffer();
            result.append(type);
            // Only VENDOR_SPECIFIC attributes print their vendor and subtype, for example
            // "26:9:1"; other types print the type alone.
            result.append(type == VENDOR_SPECIFIC ? ":" + vendorId + ":" + subType : "");
            result.append(", Data: ");
            if (data != null) {
                result.append( 
                        ArrayUtilities .stringArrayToString( 
                                ArrayUtilities .byteArrayToStringArray( data )
                                , null ));
            }
            else {
                result.append( "NONE" );
            }
            
            return result.toString();
           
        }
    };
    
    /**
     * <p>
     * Creates an empty RadiusAttribute
     * </p>
     * @return a new RadiusAttribute
     * */
    public static RadiusAttribute createAttribute() {
        return new RadiusAttribute();
    }
    
    /**
     * Returns a string representation of this class
     * 
     * @return a string representation of this class
     * */
    public String toString() {
        String lineSeparator = System.getProperty( "line.separator" );
        
        StringBuffer res = new StringBuffer();
        
        res.append( "RadiusServerIP: ");
        // The long is cast to int before formatting, so only its low 32 bits are printed.
        res.append( IpAddress.toString( (int )this.RadiusServerIP ) + lineSeparator );
        
        res.append( "RadiusServerPort: ");
        // The port goes through the same IP formatter as the addresses, so it prints in dotted
        // form rather than as a plain number.
        res.append( IpAddress.toString( this.RadiusServerPort ) + lineSeparator );
        
        res.append( "NasIP: ");
        res.append( IpAddress.toString( (int )this.NasIP ) + lineSeparator );
        
        res.append( "initiatingSide:");
        res.append( this.initiatingSide + lineSeparator );
        
        res.append( "attributes:" );
        // A null list and an empty list both print " none".
        if ( this.attributes != null && this.attributes.size() > 0 ) {
            // Copying into a typed array throws ArrayStoreException if the list holds anything
            // other than RadiusAttribute.
            RadiusData.RadiusAttribute[] lclAttributes = 
                ( RadiusData.RadiusAttribute[] )this.attributes.toArray( 
                        new RadiusData.RadiusAttribute[this.attributes.size()] );
            for ( int i = 0 ; i < lclAttributes.length ; i++ ) {
                res.append( lineSeparator + '\t' );
                res.append( lclAttributes[i].toString() );
                
            }
        }
        else {
            res.append( " none" );
        }
        
        
        return res.toString();
    }
    
    /**
     * Finds pointer to the attribute with given type, vendorId and subtype. 
     * If not exists, null is returned.
     * 
     * @param type is attribute type to find
     * 
     * @param vendorId is vendor Id of the desired attribute
     * 
     * @param subType is vendor subtype of the desired attribute
     * 
     * @return null if attribute does not exists
     * */
    public RadiusData.RadiusAttribute findAttributeByType( int type, long vendorId, int subType ) {
        // The first match in list order is returned, so among duplicates the earliest added
        // attribute wins.
        for ( int i = 0 ; i < this.attributes.size() ; i++ ) {
            RadiusData.RadiusAttribute curAttr = 
                ( RadiusData.RadiusAttribute )this.attributes.get( i );
            
            // All three values must match exactly; a standard attribute is found only when
            // vendorId and subType are both NOT_SET.
            if ( curAttr.type == type && curAttr.vendorId == vendorId && 
                    curAttr.subType == subType ) {
                return curAttr;
            }
        }
        
        return null;
    }
    
    
    /**
     * <p>
     * Finds pointer to the attribute with given type, whose
     * vendorId and subtype have a value of -1.
     * If not exists, null is returned.
     * </p>
     * 
     * @param type is attribute type to find
     * 
     * @return null if attribute does not exists, else pointer to the attribute is returned
     * 
     * @see RadiusData.RadiusAttribute
     * */
    public RadiusData.RadiusAttribute findAttributeByType( int type ) {
        // This finds only attributes whose vendorId and subType are still -1, the defaults, so a
        // vendor-specific attribute of the same type is never returned.
        return this.findAttributeByType( type, RadiusData.RadiusAttribute.NOT_SET, 
                RadiusData.RadiusAttribute.NOT_SET );
    }
    
    /**
     * Finds all pointers to the attributes with given type, vendorId and subtype. 
     * If none exists, null is returned.
     * 
     * @param type is attribute type to find
     * 
     * @param vendorId is vendor Id of the desired attribute
     * 
     * @param subType is vendor subtype of the desired attribute
     * 
     * @return null if attribute does not exists
     * 
     * @see RadiusData.RadiusAttribute
     * */
    public RadiusData.RadiusAttribute[] findAttributesByType( int type, long vendorId, int subType ) {
        ArrayList list = new ArrayList();
        
        for ( int i = 0 ; i < this.attributes.size() ; i++ ) {
            RadiusData.RadiusAttribute curAttr = 
                ( RadiusData.RadiusAttribute )this.attributes.get( i );
            
            if ( curAttr.type == type && curAttr.vendorId == vendorId && 
                    curAttr.subType == subType ) {
                list.add( curAttr );
            }
        }
        // An empty result is returned as null rather than as a zero-length array, so callers must
        // check for null.
        if ( list.size() == 0 ) {
            return null;
        }
        
        return ( RadiusData.RadiusAttribute[] )list.toArray( 
                new RadiusData.RadiusAttribute[list.size()] );
    }
    
    /**
     * <p>
     * Finds all pointers to the attributes with given type. 
     * If none exists, null is returned.
     * In this case vendorId and subtype are not set.
     * </p>
     * 
     * @param type is attribute type to find
     * 
     * @return null if attribute does not exists
     * 
     * @see RadiusData.RadiusAttribute
     * */
    public RadiusData.RadiusAttribute[] findAttributesByType( int type ) {
        return this.findAttributesByType( type, RadiusData.RadiusAttribute.NOT_SET, 
                RadiusData.RadiusAttribute.NOT_SET );
    }
}
