package com.lanravo.vlink.device;

import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;

/**
 * The VLM's view of the subscriber database for its devices.
 */
public class DeviceRepositoryData
{
	/**
	 * Holds only nested types and is never created.
	 */
	private DeviceRepositoryData()
	{
	}

	/**
	 * Subscribers of the devices of an SCE, as held by the subscriber database.
	 */
	public static class SceRepositoryData
	{
		private final DataRepository dataRepository;

		public SceRepositoryData()
		{
			// Uses the repository that DBFactory gives. The other constructor takes one directly.
			this(DBFactory.getDataRepository());
		}

		public SceRepositoryData(DataRepository dataRepository)
		{
			this.dataRepository = dataRepository;
		}

		/**
		 * The subscribers behind the given giaddr, by the vlink tunables of both directions
		 * (upVlinkId, downVlinkId).
		 */
		public String[] getSubsRelatedToDevice(long giaddr, String[] directions, boolean isIntroducedSubscribers)
		{
			// Passes the call straight to the repository; it adds no filtering of its own.
			return dataRepository.getSubsRelatedToDevice(giaddr, directions, isIntroducedSubscribers);
		}
	}
}
