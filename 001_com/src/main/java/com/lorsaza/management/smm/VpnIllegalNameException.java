package com.lorsaza.management.smm;

/**
 * Thrown to indicate that VPN name is invalid
 *
 */
public class VpnIllegalNameException extends IllegalArgumentException {

    /**
     * A fixed id of -1 is used for serialization instead of a computed one.
     */
    private static final long serialVersionUID = -1;

    public String toString() {
        return super.toString();
    }

    /**
     * Only this package can create the exception, so callers outside it only ever catch it.
     */
    VpnIllegalNameException(String msg) {
        super(msg);
    }
}
