package com.lorsaza.management.clu.util;

/**
 * Indicates that the CLU command cannot be executed
 * because it does not apply to this device type.
 */
public class InvliadDeviceTypeException extends Exception {

    /**
     * Fixed so that serialized instances stay compatible when the class is recompiled.
     */
    private static final long serialVersionUID = 7552750346717803634L;

    /**
     * Creates a InvliadDeviceTypeException with a empty MSG
     */
    public InvliadDeviceTypeException() {
	super();
    } // ctor

    /**
     * Creates a InvliadDeviceTypeException with specified MSG
     * @param msg the msg
     */
    public InvliadDeviceTypeException(String msg) {
	super(msg);
    } // ctor

} // InvliadDeviceTypeException
