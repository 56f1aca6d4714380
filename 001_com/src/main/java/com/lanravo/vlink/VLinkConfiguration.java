package com.lanravo.vlink;

/**
 * Settings of the VLM.
 */
public class VLinkConfiguration
{
	/**
	 * Which subscribers the SNMP bandwidth-group query covers: none, those with a partial vlink
	 * association, those with a full association (narrowed by SNMP_BG_SUBS_MODE), all.
	 */
	public static final String[] SNMP_BG_QUERY_MODE = { "none", "partial", "full", "all" };

	/**
	 * The subscribers of a full-association query: all, DOCSIS 2 ones, DOCSIS 3 ones.
	 */
	public static final String[] SNMP_BG_SUBS_MODE = { "all", "docsis2", "docsis3" };

	/** The vlink index range an SCE gets when it first appears. */
	public static final int DEFAULT_MIN_VALID_VLINK_INDEX = 1;
	/**
	 * The defaults span the indexes 1 to 1023.
	 */
	public static final int DEFAULT_MAX_VALID_VLINK_INDEX = 1023;

	/**
	 * Holds constants only.
	 */
	private VLinkConfiguration()
	{
	}
}
