package com.lorsaza.management.smm;

/**
 * Thrown to indicate that an attempt was made to retrieve or remove a VPN
 * which does not exist with the Service Management Module.
 *
 */
public class VpnDoesNotExistException extends Exception {

    /**
     * Fixed id so serialized instances stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = -2155636685142271931L;

    /**
     * Constructs a VpnDoesNotExistException, with the specified
     * detail message.
     * @param msg the detail message.
     */
    public VpnDoesNotExistException(String msg) {
        // The message is the only detail kept; no cause is attached.
        super(msg);
    }
}
