/*
 * Pairs one request's NAS-side packet id with its RADIUS-side id, together with the user name, an
 * aging counter and a retransmission counter. retransmissionCnt starts at 1; incRetransmitCnt adds
 * one unless the count is already at or below 0, and canFree subtracts one and returns true once
 * the count reaches 0. For example, 1 becomes 2 after a retransmit, the first canFree leaves 1 and
 * returns false, and the second leaves 0 and returns true, after which incRetransmitCnt refuses.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

/**
 * RADIUS session data including identifier-related info, source-related info, and aging info
 *
 */

public class SessionData
{
	static public final int INVALID_PACKET_ID=-1;

	public NAS nas=null;
	public int nasPacketId=INVALID_PACKET_ID;

	public NAS radius=null;
	public int radiusPacketId=INVALID_PACKET_ID;

	public String userName;

	public String radiusToAssign=null;

	int retransmissionCnt=1;

	/**
	 * Compared against the caller's threshold by passedAgingThreshold; resetAging sets it back to
	 * 0.
	 */
	long agingCnt=0;


	public SessionData (NAS argNas, int argNasPacketId)
	{
		nas=argNas;
		nasPacketId=argNasPacketId;
	}

	@Override
	public String toString ()
	{
		return new String (userName+": nas="+(nas==null?"no NAS":nas.NASIdentifier)
			+"-"+nasPacketId+", radius="+(radius==null?"no RADIUS":radius.NASIdentifier)
			+"-"+radiusPacketId+", aging="+agingCnt);
	}

	public void resetAging ()
	{
		agingCnt=0;
	}

	public void incAging (long delta)
	{
		agingCnt+=delta;
	}

	public boolean passedAgingThreshold (long threshold)
	{
		return (agingCnt >= threshold);
	}

	public void resetRetransmitCnt ()
	{
		retransmissionCnt=1;
	}

	public boolean incRetransmitCnt ()
	{
		if (wasFreed())
		{
			return false;
		}

		updateRetxCnt (1);

		return true;
	}

	public boolean passedRetransmitCnt (int threshold)
	{
		return (retransmissionCnt >= threshold);
	}

	public boolean canFree ()
	{
		updateRetxCnt (-1);

		if (retransmissionCnt >= 1)
		{
			return false;
		}

		return true;
	}

	public boolean wasFreed ()
	{
		return retransmissionCnt <= 0;
	}
	
	/**
	 * Only this update is synchronized; the reads in wasFreed and passedRetransmitCnt do not take
	 * the lock.
	 */
	private synchronized void updateRetxCnt(int val){
		retransmissionCnt+=val;
	}

}
