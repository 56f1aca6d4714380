package com.lanravo.vlink;

/**
 * Client access to the VLM (SMM:name=VLinkMngr).
 */
public interface VLinkApi
{
	/**
	 * The index of each named vlink, -1 for a name that is unknown or null.
	 */
	public int[] getVlinkIDs(String[] vlinkNames) throws Exception;

	/**
	 * The name of the channel with the given index and direction (0 up, 1 down) behind the giaddr.
	 */
	public String getChannelName(int channelIndex, short direction, String giaddr) throws Exception;
}
