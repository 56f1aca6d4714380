package com.lorsaza.management.radiusproxy.theorem.radserver;

import com.lorsaza.management.radiusproxy.AgingListener;

/**
 * class that manages session data by providing access to SessionData objects and by freeing them 
 * 
 *
 */
public class SessionDataManager implements AgingListener {

	private long numberOfSessions=0;
	private long numberOfOpenSessions=0;
	private long maxNumberOfConcurrentSessions = 0;
	private RADIUSStats stats;

	public void setStats(RADIUSStats stats)
	{
		this.stats=stats;
	}
	
	
	/**
	 * Keeps a total count, the open count and the peak of open sessions. The open count is clamped
	 * at 0 because aging and freeing can each decrement for the same session.
	 */
	private synchronized  void updateSessionNumber(boolean increment){
		if (increment){
			numberOfOpenSessions++;
			numberOfSessions++;
			if(numberOfOpenSessions > maxNumberOfConcurrentSessions ) {
				maxNumberOfConcurrentSessions = numberOfOpenSessions;
			}
		} else {
			numberOfOpenSessions--;
			if(numberOfOpenSessions < 0)
			{
				numberOfOpenSessions = 0;
			}
		}
	}
	
	/**
	 * Index 0 holds the total, 1 the open sessions, 2 the peak. Read without the lock, so the
	 * three values may be from different moments.
	 */
	public long[] getStatistics() {
		long[] statistics = new long[3];
		statistics[0] = numberOfSessions;
		statistics[1] = numberOfOpenSessions;
		statistics[2] = maxNumberOfConcurrentSessions;
		return statistics;
	}
	
	/**
	 * Finding a session from its NAS side counts as activity and resets its aging.
	 */
	protected SessionData getSessionDataByNAS (NAS nas, int nasPacketId)
	{
		SessionData data=nas.getSessionData (nasPacketId);
		if (data!=null)
		{
			data.resetAging ();
		}
		return data;
	}

	public SessionData getSessionDataByRadius (NAS radius, int radiusPacketId)
	{
		return radius.getSessionData (radiusPacketId);
	}

	/**
	 * Overwrites any session already stored under this NAS packet ID.
	 */
	protected SessionData createSessionDataByNAS (NAS nas, int nasPacketId)
	{
		SessionData data=new SessionData (nas,nasPacketId);
		nas.setSessionData (nasPacketId,data);

		data.resetAging ();

		updateSessionNumber(true);

		return data;
	}

	/**
	 * returns new session data if none exists for the NAS packet ID OR if the existing session data
	 * has already been freed. In all other cases, the existing session data is returned
	 * 
	 * @param nas NAS
	 * @param nasPacketId NAS packet ID
	 * @return session data
	 */
	public SessionData getOrCreateSessionData (NAS nas, int nasPacketId)
	{
		SessionData data=getSessionDataByNAS (nas,nasPacketId);

		// A session that was already freed gets replaced, so retransmits of a finished request
		// start afresh.
		if (data==null || !data.incRetransmitCnt ())
		{
			data=createSessionDataByNAS (nas,nasPacketId);
		}

		return data;
	}

	/**
	 * maps RADIUS server identified by its identifier to a RADIUS packet ID stored in SessionData object.
	 * If assignment is necessary or RADIUS server changed, new packet ID is set
	 * 
	 * @param data SessionData object
	 * @param radius RADIUS server
	 * @return RADIUS packet ID
	 */
	public int getRadiusPacketId (SessionData data, NAS radius)
	{
		// On a change of server, the old server's ID slot is freed first, so it is not held by a
		// session that no longer uses it.
		if (data.radius==null || !data.radius.NASIdentifier.equals (radius.NASIdentifier))
		{
			if (data.radius!=null && data.radiusPacketId!=SessionData.INVALID_PACKET_ID)
			{
				data.radius.freeSessionData (data.radiusPacketId);
			}

			data.radius=radius;
			data.radiusPacketId=SessionData.INVALID_PACKET_ID;

			data.resetRetransmitCnt ();
		}

		if (data.radiusPacketId==SessionData.INVALID_PACKET_ID)
		{
			// A new server-side ID starts a new retransmission count at 1.
			data.resetRetransmitCnt ();

			int id=radius.assignPacketId (data);
			data.radiusPacketId=id;

			radius.setSessionData (id,data);

			return id;
		}
		else
		{
			return data.radiusPacketId;
		}
	}

	public void freeSessionData (SessionData data)
	{
		// only free if this actually contains session data, otherwise nothing to do
		if (data==null)
		{
			return;
		}

		// Frees only when the last holder releases it. Each earlier retransmission needs its own
		// free call.
		if (data.canFree ())
		{
			if (data.nas!=null && data.nasPacketId!=SessionData.INVALID_PACKET_ID)
			{
				data.nas.freeSessionData (data.nasPacketId);
			}

			if (data.radius!=null && data.radiusPacketId!=SessionData.INVALID_PACKET_ID)
			{
				data.radius.freeSessionData (data.radiusPacketId);
			}
			
			updateSessionNumber(false);
		}
	}

	/**
	 * Aging frees both sides whatever the retransmission count is. A session present on both sides
	 * is counted as one aged session.
	 */
	public void onAgingEvent (Object obj, Object additionalData)
	{
		SessionData data=(SessionData)obj;

		boolean counted=false;

		if (data.nas!=null && data.nasPacketId!=SessionData.INVALID_PACKET_ID)
		{
			data.nas.freeSessionData (data.nasPacketId);
			stats.totalAgedSessions.increaseCount();
			counted=true;
		}

		if (data.radius!=null && data.radiusPacketId!=SessionData.INVALID_PACKET_ID)
		{
			data.radius.freeSessionData (data.radiusPacketId);
			if (!counted)
				stats.totalAgedSessions.increaseCount();
		}
		
		updateSessionNumber(false);
	}

}
