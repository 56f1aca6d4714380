/*
 * Keeps one subscriber's state: name, IPv4 and IPv6 address ranges, VPN, keyed external
 * properties, login attribute data and lease time. An aging counter tracks staleness. incAging
 * adds to it, passedAgingThreshold compares it, and the address, VPN and property setters reset it
 * to zero, so a record updated recently stays below a given threshold. The equalsIp methods let
 * callers match a subscriber by address within a VPN, where a null VPN matches only another null.
 */
package com.lorsaza.management.radiusproxy.database;

import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.smm.SubscriberAttributesLoginData;

import java.io.Serializable;
import java.util.HashMap;

public class SubscriberRecord implements Serializable {
    
    /****************************************************************************
     * Members
     ***************************************************************************/
    static final long serialVersionUID = 1L;
    
    protected String name=null;
    protected IpRange[] ipAddrs=null;
    protected IpRange[] ipv6Addrs=null;
    protected String vpn=null;
    /**
     * Raw map from each property key to its ExternalData value, and a second value stored under
     * the same key replaces the first.
     */
    protected HashMap properies=new HashMap();
    /**
     * Zeroed by resetAging and by the address, VPN and property setters, and raised only by
     * incAging.
     */
    protected long agingCnt=0;
    protected SubscriberAttributesLoginData attributesData;
    protected int leaseTime = -1;
    /**
     * Set on its own and left unchanged when IPv6 ranges are stored.
     */
    private boolean ipv6Subs = false;
    /****************************************************************************
     * Methods
     ***************************************************************************/
    public SubscriberRecord(String subscriberName) {
        setName(subscriberName);
    }

    /**
     * sets exactly 1 ip to the subscriber
     * @param range
     */
    public void setIp(IpRange range)
    {
        resetAging();
        // Replaces the whole list with a one-element array, so any other ranges are dropped.
        ipAddrs = new IpRange[] {range};    
    }

    /**
     * sets exactly 1 ip to the subscriber
     * @param range
     */
    public void setIpv6(IpRange range)
    {
        resetAging();
        ipv6Addrs = new IpRange[] {range};
    }


    public void setIps(IpRange[] ranges)
    {
        resetAging();
        // Stores the caller's array itself, so later changes to that array show through getIp and
        // getIps.
        ipAddrs = ranges;
    }
    
    public void setIpv6s(IpRange[] ranges)
    {
        resetAging();
        ipv6Addrs = ranges;
    }
    
    public void setVpn(String _vpn)
    {
        resetAging();
        vpn=_vpn;
    }

    public String getVpn() {
        return vpn;
    }


    public void setProperty(ExternalData val)
    {
        resetAging();
        properies.put(val.getPropertyKey(),val);
    }

    public boolean removeProperty(String key)
    {
        // Returns true only if the key was present, and unlike setProperty it leaves the aging
        // counter as it is.
        return (properies.remove(key) != null);
    }

    public String getName() {
        return name;
    }

    public void setName(String subscriberName)
    {
        if(subscriberName == null)
            name=null;
        else
            name=new String(subscriberName);
    }

    public IpRange getIp() {
        // A null array and an empty one both yield null, so callers cannot tell the two apart.
        if (ipAddrs == null || ipAddrs.length == 0)
            return null;

        return ipAddrs[0];
    }
    
    public IpRange getIpv6() {
        if (ipv6Addrs == null || ipv6Addrs.length == 0)
            return null;

        return ipv6Addrs[0];
    }

    public IpRange[] getIps() {
        if (ipAddrs == null || ipAddrs.length == 0)
            return null;

        // Returns the stored array itself, not a copy.
        return ipAddrs;
    }
    
    public IpRange[] getIpv6s() {
        if (ipv6Addrs == null || ipv6Addrs.length == 0)
            return null;

        return ipv6Addrs;
    }
    
     public HashMap getProperties()
    {
        return properies;
    }

    public void resetAging()
    {
        agingCnt=0;
    }

    public boolean passedAgingThreshold(long threshold)
    {
        // Example: after two calls to incAging(5) the counter is 10, so passedAgingThreshold(10)
        // returns true and passedAgingThreshold(11) returns false.
        return agingCnt >= threshold;
    }

    public long incAging(long delta)
    {
        agingCnt+=delta;
        return agingCnt;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public String debugToString()
    {
        // Only the first IPv4 range appears, and IPv6 ranges are left out.
        return new String(  name+
                            (ipAddrs!= null ? ": IP="+ipAddrs[0] : "no-IP")+
                            ", properties="+properies+
                            ",aging="+agingCnt);
    }

    public boolean equalsIp(long ip,String _vpn)
    {
        if(ipAddrs != null)
        {
            for (int i=0; i<ipAddrs.length; i++)
            {
                // Only single-host entries with 32 significant bits can match the raw address, so
                // a /24 range that contains ip does not match.
                if((ipAddrs[i].getIpAddr() == ip) && (ipAddrs[i].getNumOfSignificantBits() == 32) && equalsVpn(_vpn))
                    return true;
            }
        }
        return false;
    }

    public boolean equalsIp(IpRange ip,String _vpn)
    {
        if(ipAddrs != null)
        {
            for (int i=0; i<ipAddrs.length; i++)
            {
                // Null entries are skipped, and a match needs both IpRange.equals and an equal
                // VPN.
                if(ipAddrs[i] != null && ipAddrs[i].equals(ip) && equalsVpn(_vpn))
                    return true;
            }
        }
        return false;
    }

    private boolean equalsVpn(String _vpn)
    {
        // A null VPN matches only a null argument; otherwise String.equals decides.
        if(vpn == null)
            return (_vpn == null);
        else
            return vpn.equals(_vpn);
    }

    public SubscriberAttributesLoginData getAttributesData() {
        return attributesData;
    }

    public void setAttributesData(SubscriberAttributesLoginData attributesData) {
        this.attributesData = attributesData;
    }

    public int getLeaseTime() {
        return leaseTime;
    }

    public void setLeaseTime(int leaseTime) {
        this.leaseTime = leaseTime;
    }

    public boolean isIpv6Subs() {
        return ipv6Subs;
    }

    public void setIpv6Subs(boolean containIPv6) {
        this.ipv6Subs = containIPv6;
    }
    
    

    
    
}
