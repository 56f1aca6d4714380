package com.lorsaza.management.umserver.upgrade;

import com.lorsaza.management.framework.upgrade.InstallConstants;

/** Constants used by InstallManager mbean. */
public interface InstallManagerConstants extends InstallConstants
{
    /** Prefix of a device result map entry. */
    String ELEMENT_NAME_PREFIX = "ele_";
    
    /**
     * Keys whose names suggest a validator outcome flag and its accompanying message text; no code
     * here reads or writes them.
     */
    String VALIDATOR_SUCCESS = "validator_flag";
    String VALIDATOR_MESSAGE = "validator_message";
}
