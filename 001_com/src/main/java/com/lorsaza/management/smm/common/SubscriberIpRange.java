/*
 * IpRange subtype whose constructors pass a copied range, a byte range, or a mask turned into a
 * range by maskToRange on to the IpRange constructor.
 */
package com.lorsaza.management.smm.common;

import com.lorsaza.management.common.IpRange;

public class SubscriberIpRange extends IpRange
{
    static final long serialVersionUID = 1L;

    //************************* CONSTRUCTORS **********************************//
    public SubscriberIpRange(IpRange r)
    {
        this( r.getMinIpAddr(), r.getIpRange());
    }
    
    public SubscriberIpRange( long baseIpAddress, byte ipRange)
    {
        super( baseIpAddress, ipRange);
    }
    
    public SubscriberIpRange( long baseIpAddress, long ipMask)
    {
        super( baseIpAddress, maskToRange( ipMask));
    }
    
    @Override
    public Object clone()
    {
        // Builds a new SubscriberIpRange from the address and range, so the copy keeps this
        // subtype.
        return new SubscriberIpRange( ipAddress, getIpRange());
    }
    
    String showDebug()
    {
        return toString();
    }
}
