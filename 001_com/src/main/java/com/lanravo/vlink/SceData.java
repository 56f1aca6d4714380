package com.lanravo.vlink;

import java.io.Serializable;

/**
 * An SCE known to the VLM, as read from the device SCE table: its index, name and the highest
 * vlink index it accepts.
 */
public class SceData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * All fields are final, so a changed table row needs a new instance.
	 */
	private final int sceIndex;
	private final String sceName;
	private final int maxVlinkIndex;

	public SceData(int sceIndex, String sceName, int maxVlinkIndex)
	{
		this.sceIndex = sceIndex;
		this.sceName = sceName;
		this.maxVlinkIndex = maxVlinkIndex;
	}

	public int getSceIndex()
	{
		return sceIndex;
	}

	public String getSceName()
	{
		return sceName;
	}

	public int getMaxVlinkIndex()
	{
		return maxVlinkIndex;
	}

	public String toString()
	{
		// For example "sce1(3, max vlink 1023)".
		return sceName + "(" + sceIndex + ", max vlink " + maxVlinkIndex + ")";
	}
}
