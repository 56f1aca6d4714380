package com.lorsaza.management.common;

import java.io.Serializable;

public class TunneledIpRange implements Cloneable, Serializable {

   private static final long serialVersionUID = 8364995477025118895L;
	
	IpRange  ipRange;
	String vpnName;
	Community community = null;
	
	public final static char VPN_SEPARATOR = '@';
	
	public TunneledIpRange() {
	}
	
	public TunneledIpRange(IpRange range, String vpn) {
		ipRange = range;
		vpnName = vpn;
	}
	/**
	 * community must be non-null, and its VPN name becomes this range's VPN name.
	 */
	public TunneledIpRange(IpRange range, Community community) {
		this.ipRange = range;
		this.community = community;
		this.vpnName = community.getVpn();
	}


	public TunneledIpRange(String vpn) {
		this(IPUtilities.parseToRange("0.0.0.0/0"), vpn);
	}

	public TunneledIpRange(int vlan) {
		this(IPUtilities.parseToRange("0.0.0.0/0"), vlan+"");
	}

	public String getVpn() {
		return vpnName;
	}

	public IpRange getIpRange() {
		return ipRange;
	}
	
	public Community getCommunity() {
		return community;
	}

	public String toString() {
		// Uses the same '@' character as VPN_SEPARATOR.
		return ipRange.toString() + '@' + vpnName;
	}

  public String toStringWithCommunity() {
    if (community == null) {
      return toString();
    }
    else {
      // The community value is printed in lowercase hex without a prefix.
      return toString() + ':' + Long.toHexString(community.getCommunity());
    }
  }
	
	/**
	 * Community is compared only when this side has one, so a.equals(b) and b.equals(a) can
	 * differ; hashCode uses only the VPN name so that it stays consistent with this.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof TunneledIpRange)) {
			return false;
		}
		TunneledIpRange other = (TunneledIpRange)obj;

		if (community != null) {
			return ipRange.equals(other.getIpRange()) && vpnName.equals(other.getVpn()) && community.equals(other.getCommunity());
		}
		return ipRange.equals(other.getIpRange()) && vpnName.equals(other.getVpn());
	}

	public int hashCode() {
		// A null VPN name hashes to 0.
		return vpnName == null ? 0 : vpnName.hashCode();
	}

}
