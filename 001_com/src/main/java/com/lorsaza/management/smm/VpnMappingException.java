package com.lorsaza.management.smm;

/**
 * Thrown to indicate that a VPN was populated with an invalid set of
 * VLANs and/or BgpLabels.
 */
public class VpnMappingException extends Exception {

    private static final long serialVersionUID = -7139187891523374349L;

    /**
     * Constructs a VpnMappingException with the specified detail message.
     * @param msg the detail message.
     */
    public VpnMappingException(String msg) {
        // The message is the only detail kept; no cause is attached.
        super(msg);
    }
}
