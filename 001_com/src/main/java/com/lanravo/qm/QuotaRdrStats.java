package com.lanravo.qm;

import com.lorsaza.management.framework.agent.StatsVar;

import org.apache.log4j.Logger;

/**
 * QuotaRdrStats hold. live statistics information about received RDR's. 
 * RdrStats is used for storing statistics counters as StatsVar objects. 
 */

public class QuotaRdrStats {

	/** Ip of SCE side of the PRP session. */
	String _sceIP = null;

	/** prefix for stats variables. */
	public static final String QUOTA_RDR_STATS_PERFIX = "QuotaRdr";
	/** name for stats variable. */
	public static final String QUOTA_RECEIVED_RDR_STATS_VAR = "totalReceived";
	/** name for stats variable. */
	public static final String QUOTA_DROPPED_RDR_STATS_VAR = "totalDropped";
	/** name for stats variable. */
	public static final String QUOTA_BAD_RDR_STATS_VAR = "totalBad";
	/** name for stats variable. */
	public static final String QUOTA_INVALID_RDR_STATS_VAR = "totalInvalid";
	/** name for stats variable. */
	public static final String QUOTA_FAILED_RDR_STATS_VAR = "totalFailed";
	/** name for stats variable. */
	public static final String QUOTA_PROCESSED_RDR_STATS_VAR = "totalProcessed";

	/** received RDR counter. */
	private StatsVar receivedRdrs;

	/** dropped RDR counter. */
	private StatsVar droppedRdrs;

	/** bad RDR counter. */
	private StatsVar badRdrs;
	
	/** invalid RDR counter. */
	private StatsVar invalidRdrs;

	/** failed RDR counter. */
	private StatsVar failedRdrs;

	/** processed RDR counter. */
	private StatsVar processedRdrs;

	private static Logger _logcat = Logger.getLogger(QuotaRdrStats.class);

	/**
	 * constructor with SCE ip parameter.
	 * Constructs the QuotaRdrStats.
	 * 
	 * @param sceIP
	 *            the sce ip
	 */
	public QuotaRdrStats(String sceIP) {
		// One instance is meant per SCE, since the address becomes part of every counter name
		// created below.
		_sceIP = sceIP;
	    
        String prefix = QUOTA_RDR_STATS_PERFIX  + ".[" + _sceIP + "].";

	    receivedRdrs = new StatsVar(prefix+QUOTA_RECEIVED_RDR_STATS_VAR);
		droppedRdrs = new StatsVar(prefix+QUOTA_DROPPED_RDR_STATS_VAR);
		badRdrs = new StatsVar(prefix+QUOTA_BAD_RDR_STATS_VAR);
		invalidRdrs = new StatsVar(prefix+QUOTA_INVALID_RDR_STATS_VAR);
		failedRdrs = new StatsVar(prefix+QUOTA_FAILED_RDR_STATS_VAR);
		processedRdrs = new StatsVar(prefix+QUOTA_PROCESSED_RDR_STATS_VAR);

		if (_logcat.isDebugEnabled())
			_logcat.debug("Quota RDR stats created for client: " + _sceIP);

	}

	/** increment statistics value by one.*/
	public void incReceived() {
		receivedRdrs.increaseCount();
	}

	/** increment statistics value by one.*/
	public void incDropped() {
		droppedRdrs.increaseCount();
	}

	/** increment statistics value by one.*/
	public void incBad() {
		badRdrs.increaseCount();
	}

	/** increment statistics value by one.*/
	public void incInvalid() {
		invalidRdrs.increaseCount();
	}
	
	/** increment statistics value by one.*/
	public void incFailed() {
		failedRdrs.increaseCount();
	}

	/** increment statistics value by one.*/
	public void incProcessed() {
		processedRdrs.increaseCount();
	}

	/** return a counter value.*/
	public long countDropped() {
		// Only the dropped counter is exposed for reading. The others are written through the inc
		// methods and are not read in this class.
		return droppedRdrs.getCounter();
	}

	/** close all statistics objects. */
	public void close() {
		// All six counters are closed together. The increment methods are not meant to be called
		// after close().
		receivedRdrs.close();
		droppedRdrs.close();
		badRdrs.close();
		invalidRdrs.close();
		failedRdrs.close();
		processedRdrs.close();

    	if (_logcat.isDebugEnabled())
			_logcat.debug("Quota RDR stats closed for client: "+_sceIP);
	}

}
