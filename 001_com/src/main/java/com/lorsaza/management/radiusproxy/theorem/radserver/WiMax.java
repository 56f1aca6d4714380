/*
 * Holds integer constants for WiMax attributes that the dictionary does not define: one vendor
 * identifier and the attribute type numbers used under it. The class has no methods or state, so
 * callers read the static finals directly.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
 * This is a helper class for constants related
 * to the WiMax Attributes that are not defined in
 * the dictionary.
 */

public class WiMax {
    /**
     * Vendor identifier; the attribute numbers below are meant to be read together with it rather
     * than as standard dictionary types.
     */
    public static final int VENDORID = 24757;

    public static final int GMT_Timezone_Offset = 3;
    public static final int AAA_Session_ID = 4;
    public static final int Session_Continue = 21;
    public static final int Beginning_of_Session = 22;
    public static final int Hotline_Indicator = 24;
    public static final int Control_Packets_In = 31;
    public static final int Control_Octets_In = 32;
    public static final int Control_Packets_Out = 33;
    public static final int Control_Octets_Out = 34;
    public static final int Active_Time = 39;
    public static final int NAP_ID = 45;
    public static final int BS_ID = 46;
    public static final int Acct_Input_Packets_Gigawords = 48;
    public static final int Acct_Output_Packets_Gigawords = 49;
    public static final int Hotline_Profile_ID = 53;
    public static final int NSP_ID = 57;
    public static final int Service_Profile_Id = 218;
}
