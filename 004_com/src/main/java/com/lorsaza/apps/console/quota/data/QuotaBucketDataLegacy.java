/*
 * Adds a bucket type, either volume in L3 kilobytes or number of sessions, to the base bucket for
 * the periodical and SCE subscriber API kinds. copyInternalData is widened to public and also
 * copies the type, so subclass copyData calls pick the type up through super.
 */
package com.lorsaza.apps.console.quota.data;

public abstract class QuotaBucketDataLegacy extends QuotaBucketData
{
	
	/**
	 * Each constant carries an id that getType matches when streams are read, while writers store
	 * ordinal(). The ids 0 and 1 equal the ordinals, which keeps the round trip working.
	 */
	public static enum BucketType
	{
		Volume_L3_KBytes (0),
		Number_Of_Sessions (1);
		
		private int myId;
		
		private BucketType (int id)
		{
			myId = id;
		}
		
		public static String[] types ()
		{
			BucketType[] buckets = BucketType.values();
			String[] toRet = new String[buckets.length];			
			for (int i = 0; i < toRet.length; i++)
				toRet[i] = buckets[i].toString();			
			return toRet;
		}

		/**
		 * Returns the position in declaration order, or 0 when the bucket is not found, including
		 * null, so an unknown value gives the same index as Volume_L3_KBytes.
		 */
		public static int getIndex (BucketType bucket)
		{
			BucketType[] buckets = BucketType.values();
			for (int i = 0; i < buckets.length; i++)
				if (buckets[i] == bucket)
					return i;
			return 0;
		}
		
		/**
		 * Unlike getIndex, an unmatched id throws IllegalArgumentException here.
		 */
		protected static BucketType getType (int id) 
		{
			for (BucketType a : BucketType.values ())
				if (a.myId == id)
					return a;
			throw new IllegalArgumentException ("Illegal id:" + id);
		}
		
		public String toString ()
		{
			switch (this)
			{
				case Volume_L3_KBytes:
					return "Volume (L3 KBytes)";
				case Number_Of_Sessions:
					return "Number of Sessions";
				default:
					return "Unknown";
			}
		}

	};
	
	protected BucketType myBucketType = BucketType.Volume_L3_KBytes;
	
	
	
	public QuotaBucketDataLegacy (int id, String name)
	{
		super (id, name);
	}
	
	public QuotaBucketDataLegacy (int id, String name, BucketType bucketType)
	{
		super (id, name);
		setBucketType (bucketType);
	}
	
	public BucketType getBucketType ()
	{
		return myBucketType;
	}

	public void setBucketType (BucketType bucketType)
	{
		myBucketType = bucketType;
	}
	
	public boolean isSessionType ()
	{
		if (getBucketType () == BucketType.Number_Of_Sessions)
			return true;
		return false;
	}

	public boolean isL3BytesType ()
	{
		if (getBucketType () == BucketType.Volume_L3_KBytes)
			return true;
		return false;
	}

	
	public void copyInternalData (QuotaBucketData temp)
	{
		super.copyInternalData (temp);
		myBucketType = ((QuotaBucketDataLegacy) temp).myBucketType;
	}

}
