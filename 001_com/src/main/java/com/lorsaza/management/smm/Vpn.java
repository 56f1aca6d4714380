package com.lorsaza.management.smm;

/**
 * Represents a VPN.
 */
public class Vpn {

    private String vpnName;
    private VpnMappings mappings;
    private String domain;

    /**
     * Constructs a new Vpn instance from the specified name, domain, and mappings instance.
     * @param _vpnName String name of the Vpn
     * @param _mappings mappings of the Vpn.
     * @param _domain domain of the Vpn
     */
    public Vpn(String _vpnName, VpnMappings _mappings, String _domain) {
        // The references are stored as given; nothing is checked, so the name, mappings and domain
        // may all be null.
        vpnName = _vpnName;
        mappings = _mappings;
        domain = _domain;
    }

    public String getDomain() { return domain; }

    public VpnMappings getMappings() {return mappings; }

    public String getVpnName() { return vpnName; }
}
