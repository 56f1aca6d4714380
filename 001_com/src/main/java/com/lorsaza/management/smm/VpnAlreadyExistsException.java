package com.lorsaza.management.smm;

/**
 * Thrown to indicate that an attempt was made to create or add a VPN
 * which already exists with the Service Management Module.
 *
 */
public class VpnAlreadyExistsException extends Exception{

    /**
     * Fixed id so serialized instances stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = 5099478556892508282L;

    /**
     * Constructs a VpnAlreadyExistsException with the specified
     * detail message.
     * @param msg the detail message.
     */
    public VpnAlreadyExistsException(String msg) {
        // The message is the only detail kept; no cause is attached.
        super(msg);
    }
}
