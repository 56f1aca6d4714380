package com.lorsaza.management.umserver.upgrade;

import com.lorsaza.management.framework.upgrade.InstallConstantsUtil;

/** Utility class for InstallManager mbean. */
public class InstallManagerConstantsUtil extends InstallConstantsUtil implements InstallManagerConstants
{
    /** Creates an entry to register device results under. */
    public static final String prepareDeviceEntry(String deviceName)
    { return ELEMENT_NAME_PREFIX + deviceName; }

    /** Returns true if given String denotes a device result entry. */
    public static final boolean isDeviceEntry(String entry)
    { return entry.startsWith(ELEMENT_NAME_PREFIX); }

}
