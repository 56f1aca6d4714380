package com.cisco.scasbb.agents.mbean.sce;

/**
 * Layout of the quota RDRs (state restore, status, below threshold, depleted) that the SCE sends:
 * a quota-status RDR reports up to 16 buckets, each as four fields (bucket id, two more fields,
 * balance) from field 6 on; the first balance is at field 9, the last at field 69.
 */
public final class QuotaRdrConstants
{
	/**
	 * String ids of the buckets; an RDR names bucket n (1-based) by BUCKET_IDS[n - 1].
	 */
	public static final String[] BUCKET_IDS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
			"13", "14", "15", "16" };

	/**
	 * The field of each bucket's balance in a quota-status RDR; its id is three fields before.
	 */
	public static final int[] STATUS_BUCKET_BALANCE_POSITIONS = { 9, 13, 17, 21, 25, 29, 33, 37, 41, 45, 49, 53,
			57, 61, 65, 69 };

	/**
	 * Only constants. The two arrays run in parallel: index i is bucket BUCKET_IDS[i] with its
	 * balance at field STATUS_BUCKET_BALANCE_POSITIONS[i], e.g. i = 2 is bucket "3" at field 17.
	 */
	private QuotaRdrConstants()
	{
	}
}
