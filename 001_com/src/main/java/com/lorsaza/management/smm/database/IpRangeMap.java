package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.smm.SubscriberName;

import java.io.PrintStream;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class IpRangeMap {

	/**
	 * Subscriber value stored at a leaf of the range tree; equality compares only the name bytes,
	 * so two entries with different expiration times are still equal.
	 */
	public class SubscriberData {
		protected byte[] name;
		
		protected long expirationTime;

		public SubscriberData(SubscriberName name, long expirationTime) {
			this.name = name.getBytes();
			this.expirationTime = expirationTime;
		}

		@Override
		public boolean equals(Object data) {
			if (data instanceof SubscriberData) {
				return Arrays.equals(name, ((SubscriberData) data).name);
			}
			return false;
		}

		public SubscriberName getSubscriberName() {
			return new SubscriberName(name);
		}

		/**
		 * @return Returns the name.
		 */
		public byte[] getName() {
			return name;
		}

		/**
		 * @param newName
		 *            The name to set.
		 */
		public void setName(byte[] newName) {
			name = newName;
		}

		/**
		 * @return Returns the expirationTime.
		 */
		public long getExpirationTime() {
			return expirationTime;
		}

		/**
		 * @param expTime
		 *            The expirationTime to set; 0 leaves the current value.
		 */
		public void setExpirationTime(long expTime) {
			if (expTime != 0) this.expirationTime = expTime;
		}

		@Override
		public String toString() {
			return getSubscriberName().toString();
		}
	}

	/**
	 * @param subscriberData
	 * @param theIpRange
	 * @return The overlapping SubscriberIpRange objects in the input were they removed, or null if there were no overlapps;
	 */
	public SubscriberIpRange[] put(SubscriberData subscriberData, IpRange theIpRange) {

		return put(subscriberData, new IpRangeAndExpirationTime(theIpRange));
	}
	/**
	 * @param s
	 * @param r
	 * @return The overlapping SubscriberIpRange objects in the input were they removed, or null if there were no overlapps;
	 *         an overlap with exactly the same SubscriberData is not considered.
	 */
	public synchronized SubscriberIpRange[] put(SubscriberData s, IpRangeAndExpirationTime r) {
		// One-element array used as an out parameter, set when the same subscriber already owns
		// exactly this range.
		boolean alreadyFound[] = new boolean[1];
		SubscriberIpRange[] removed = removeConflicts(r.getIpRange(), s, alreadyFound);
		
		// An exact match has only had its expiration time and name refreshed, so nothing is
		// inserted and size stays the same.
		if(alreadyFound[0]) {
			return null;
		}
		
		// At this point we know there is no exact match.

		// now insert
		trav.reset();

		// Walks the significant bits from the most significant down; for example a /24 range takes
		// 24 steps, and at step i the mask is 0x80000000 shifted right by i.
		long ip = r.getIpRange().getIpAddr();
		long m = 0x80000000L;
		int numOfBitsInMask = r.getIpRange().getNumOfSignificantBits();
		for(int i = 0 ; i < numOfBitsInMask ; i++)
		{
			int bit = (int)((ip & m) >> (31 - i));
			trav.traverse(bit);
			m = m >> 1;
		}
		// After the conflicts are removed the target slot must be empty; anything else means the
		// tree is inconsistent.
		if (!trav.isOnEmpty()) throw new RuntimeException("n is not empty at end of put traversal");

		trav.setSubscriber(s);
		size++;

		return removed;
	}

	public synchronized SubscriberIpRange[] removeConflicts(IpRange r) {
		return removeConflicts(r, null, null);
	}

	public synchronized SubscriberIpRange[] removeConflicts(IpRangeAndExpirationTime r) {
		return removeConflicts(r.getIpRange(), null, null);
	}

	/**
	 * @param r
	 * @return The overlapping SubscriberIpRange objects removed, or null if there were no overlapps
	 */
	private SubscriberIpRange[] removeConflicts(IpRange r, SubscriberData data, boolean[] exactMatch) {
		if(exactMatch!=null && exactMatch.length > 0) {
			exactMatch[0] = false;
		}

		trav.reset();

		long ip = r.getIpAddr();
		long m = 0x80000000L;
		int numOfBitsInMask = r.getNumOfSignificantBits();
		for(int i = 0 ; i < numOfBitsInMask ; i++)
		{
			// A leaf above r's depth is a wider range that contains r, so the subscribers there
			// are the only overlap.
			if(trav.isOnSubscriber())
			{
				// this is the case where another range is bigger than r,
				// so all the overlappers are the subscribers under that leaf.
				SubscriberIpRange[] ret = trav.removeSubscribers();
				size -= ret.length;
				return ret;
			}
			if(trav.isOnEmpty())
			{
				// r was traversed only up to a certain depth, and that
				// part of the tree is empty, so there are no overlaps.
				return null;
			}
			int b = (int)((ip & m) >> (31 - i));
			m = m >> 1;
			trav.traverse(b);
		}
		// When the same subscriber already holds exactly this range, its data is refreshed and
		// reported as an exact match, not as a conflict.
		if(trav.isOnSubscriber() && data!=null)
		{
			SubscriberData existingData = trav.getSubscriber();
			if(data.equals(existingData))
			{
				if(exactMatch!=null && exactMatch.length > 0) {
					exactMatch[0] = true;
				}
				existingData.setExpirationTime(data.getExpirationTime());
				existingData.setName(data.getName());
				return null;
			}
		}
		if(!trav.isOnEmpty())
		{
			SubscriberIpRange[] ret = trav.removeSubscribers();
			size -= ret.length;
			return ret;
		}
		return null;
	}

	public SubscriberName getSubscriberName(IpRangeAndExpirationTime r, boolean exactMatchOnly) {
		return getSubscriberName(r.getIpRange(), exactMatchOnly);
	}

	/**
	 * @param r
	 * @param exactMatchOnly
	 * @return the name of the Iprange in the map that contains IpRange r if one exists, otherwise null
	 */
	public synchronized SubscriberName getSubscriberName(IpRange r, boolean exactMatchOnly)
	{
		SubscriberData data = getSubscriberData(r, exactMatchOnly);
		if (data != null) return data.getSubscriberName();
		return null;
	}
	/**
	 * @param r
	 * @param exactMatchOnly
	 * @return the data of the Iprange in the map that contains IpRange r if one exists, otherwise null
	 */
	public synchronized SubscriberData getSubscriberData(IpRange r, boolean exactMatchOnly) {

		trav.reset();

		long ip = r.getIpAddr();
		long m = 0x80000000L;
		int numOfBitsInMask = r.getNumOfSignificantBits();
		for(int i = 0 ; i < numOfBitsInMask ; i++)
		{
			// Going down stops at the first leaf or empty slot; a leaf above the full depth is a
			// wider containing range, which is returned only when exactMatchOnly is false.
			if(!trav.isOnNode())
			{
				if(trav.isOnSubscriber() && !exactMatchOnly) return trav.getSubscriber();
				return null;
			}
			int b = (int)((ip & m) >> (31 - i));
			m = m >> 1;
			trav.traverse(b);
		}

		if(trav.isOnSubscriber()) return trav.getSubscriber();

		return null;
	}

	public synchronized int size() {
		return size;
	}

	void debugPrintMap()
	{
		debugPrintMap(System.out);
	}

	void debugPrintMap(PrintStream out)
	{
		trav.reset();
		trav.debugPrintMap(out);
	}

	public SubscriberIpRange[] getSubscribersInRange(IpRangeAndExpirationTime r) {
		return getSubscribersInRange(r.getIpRange());
	}

	/**
	 * @param r The subnet to check for
	 * @return The SubscriberIpRange objects in the subnet, or an empty array if there are none
	 */
	public synchronized SubscriberIpRange[] getSubscribersInRange(IpRange r) {

		trav.reset();

		long ip = r.getIpAddr();
		long m = 0x80000000L;
		int numOfBitsInMask = r.getNumOfSignificantBits();
		for(int i = 0 ; i < numOfBitsInMask ; i++)
		{
			if(!trav.isOnNode())
			{
				if(trav.isOnSubscriber())
				{// this is the case where the queried range R is a subset of the found range
					// so I create a single SubscriberIpRange from the entire R using the found
					// node's subscriber's name
					return new SubscriberIpRange[]{ new SubscriberIpRange( trav.getSubscriber().getSubscriberName(), IpRange.createFromSignificantBits(ip, (byte)numOfBitsInMask) ) };
				}
				else
					return new SubscriberIpRange[0];
			}
			int b = (int)((ip & m) >> (31 - i));
			m = m >> 1;
			trav.traverse(b);
		}
		if(!trav.isOnEmpty()) // collect all the subscribers under the reached position
		{
			return trav.getSubscribers();
		}
		else
		{
			return new SubscriberIpRange[0];
		}
	}


	synchronized int countSubscribers() {
		trav.reset();
		return trav.countSubscribers();
	}
	synchronized int countNodes() {
		trav.reset();
		return trav.countNodes();
	}

	/**
	 * Count of stored ranges, kept in step with removeSubscribers and put so that size() needs no
	 * tree walk.
	 */
	private int size = 0;
	/**
	 * One shared traverser holds the walk position, which is why every method that walks the tree
	 * is synchronized.
	 */
	private Traverser trav = new Traverser(this);

	Object root;
	private static Logger logcat = Logger.getLogger(IpRangeMap.class);
	public SubscriberData createSubscriberData(SubscriberName name, long expirationTime) {
		return new SubscriberData(name, expirationTime);
	}
}
