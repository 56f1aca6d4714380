/*
 * Exception for failures of the install algorithm inside the Install Manager server, carrying a
 * message and a type string; the three public constants are fixed texts that callers can pass in.
 */
package com.lorsaza.management.umserver.upgrade;

import com.lorsaza.management.framework.upgrade.InstallInfrastructureException;

/** Denotes problem with install algorithm inside the Install Manager server. */
public class InstallManagerInfrastructureException extends InstallInfrastructureException
{
    private static final long serialVersionUID = -7994820141729798031L;
    
    public static final String ILLEGAL_DEVICE_TYPE = "Unexpected device type";

    public static final String UNEXPECTED_VALIDATOR_CLASS_TYPE = "File system problem";

    public static final String DEVICES_NOT_COVERED = "Devices not covered by package";
    
    /**
     * Both arguments go to the superclass unchanged, and nothing here checks them.
     */
    public InstallManagerInfrastructureException(String message, String type)
    { super(message, type); }
}
