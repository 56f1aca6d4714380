package com.lanravo.vlink.sce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SCEs the VLM holds, by name. A single instance serves the VLM, the LEGs and the data
 * repository.
 */
public class SceContainer
{
	private static final SceContainer INSTANCE = new SceContainer();

	/**
	 * Insertion order is kept, so getAllSces lists SCEs in the order they were added.
	 */
	private final Map<String, SceObject> sces = new LinkedHashMap<String, SceObject>();

	private SceContainer()
	{
	}

	public static SceContainer getInstance()
	{
		return INSTANCE;
	}

	public synchronized SceObject getSceObject(String sceName)
	{
		return sces.get(sceName);
	}

	/**
	 * The SCE of that name, added with the given vlink index range if it was not held.
	 */
	public synchronized SceObject addSce(String sceName, int minValidVlinkIndex, int maxValidVlinkIndex)
	{
		// An SCE already held is returned as is and the range passed is ignored;
		// setValidVlinkIndexRange changes it.
		SceObject sce = sces.get(sceName);
		if (sce == null)
		{
			sce = new SceObject(sceName, minValidVlinkIndex, maxValidVlinkIndex);
			sces.put(sceName, sce);
		}
		return sce;
	}

	public synchronized SceObject removeSce(String sceName)
	{
		return sces.remove(sceName);
	}

	public synchronized void clear()
	{
		sces.clear();
	}

	public synchronized SceObject[] getAllSces()
	{
		// Returns a copy, so callers may go through it while others add or remove.
		return sces.values().toArray(new SceObject[sces.size()]);
	}
}
