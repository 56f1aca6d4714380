/*
 * Keeps seven named counters for one SCE, covering received, dropped, bad, invalid, failed,
 * processed and profile-reset redirect RDRs. The constructor builds every counter name from a
 * shared prefix that includes the SCE IP. Each inc method bumps exactly one counter, and
 * countDropped is the only reader. In this document, RedirectRdrProcessor calls incFailed,
 * incInvalid, incProcessed and incProfileReset from its processing thread. close releases all
 * seven counters, so it belongs after the last increment.
 */
package com.lanravo.redirection;

import com.lorsaza.management.framework.agent.StatsVar;

import org.apache.log4j.Logger;

/**
 * This class manages statistics for Redirect RDR handling.
 */
public class RedirectRdrStats
{

    /**
     * Used only to build the counter names and the debug log lines. It is package-visible, unlike
     * the counters.
     */
    String _sceIP = null;

    /**
     * The spelling is kept as it stands because it is part of every published counter name.
     */
    public static final String REDIRECT_RDR_STATS_PERFIX = "RedirectRdr";

    public static final String REDIRECT_RECEIVED_RDR_STATS_VAR = "totalReceived";

    public static final String REDIRECT_DROPPED_RDR_STATS_VAR = "totalDropped";

    public static final String REDIRECT_BAD_RDR_STATS_VAR = "totalBad";

    public static final String REDIRECT_INVALID_RDR_STATS_VAR = "totalInvalid";

    public static final String REDIRECT_FAILED_RDR_STATS_VAR = "totalFailed";

    public static final String REDIRECT_PROCESSED_RDR_STATS_VAR = "totalProcessed";

    public static final String REDIRECT_RESET_PROFILE_RDR_VAR = "totalProfileResetRdr";

    private StatsVar receivedRdrs;

    private StatsVar droppedRdrs;

    private StatsVar badRdrs;

    private StatsVar invalidRdrs;

    private StatsVar failedRdrs;

    private StatsVar processedRdrs;

    private StatsVar profileResetRdrs;

    private static Logger _logcat = Logger.getLogger(RedirectRdrStats.class);

    /**
     * Creates a new RDR stats block.
     * 
     * @param sceIP
     *            IP of an SCE.
     */
    public RedirectRdrStats(String sceIP)
    {
        _sceIP = sceIP;

        // create stats
        String prefix = REDIRECT_RDR_STATS_PERFIX + ".[" + _sceIP + "].";
        // Each name is the prefix plus a suffix constant; for SCE IP X, this gives
        // "RedirectRdr.[X].totalReceived".
        receivedRdrs = new StatsVar(prefix + REDIRECT_RECEIVED_RDR_STATS_VAR);
        droppedRdrs = new StatsVar(prefix + REDIRECT_DROPPED_RDR_STATS_VAR);
        badRdrs = new StatsVar(prefix + REDIRECT_BAD_RDR_STATS_VAR);
        invalidRdrs = new StatsVar(prefix + REDIRECT_INVALID_RDR_STATS_VAR);
        failedRdrs = new StatsVar(prefix + REDIRECT_FAILED_RDR_STATS_VAR);
        processedRdrs = new StatsVar(prefix + REDIRECT_PROCESSED_RDR_STATS_VAR);
        profileResetRdrs = new StatsVar(prefix + REDIRECT_RESET_PROFILE_RDR_VAR);

        if (_logcat.isDebugEnabled())
        {
            _logcat.debug("Redirect RDR stats created for client: " + _sceIP);
        }
    }

    public void incReceived()
    {
        receivedRdrs.increaseCount();
    }

    public void incDropped()
    {
        droppedRdrs.increaseCount();
    }

    public void incBad()
    {
        badRdrs.increaseCount();
    }

    public void incInvalid()
    {
        invalidRdrs.increaseCount();
    }

    /**
     * RedirectRdrProcessor calls this when a queue take yields null or when handling a record
     * throws.
     */
    public void incFailed()
    {
        failedRdrs.increaseCount();
    }

    /**
     * Counted for every redirect-tagged RDR that reaches the processor's switch without throwing.
     * That includes ones also counted as invalid (null subscriber) or as profile reset, so the
     * counters overlap.
     */
    public void incProcessed()
    {
        processedRdrs.increaseCount();
    }

    public long countDropped()
    {
        return droppedRdrs.getCounter();
    }

    /**
     * Bumped in addition to incProcessed for the same RDR.
     */
    public void incProfileReset()
    {
        profileResetRdrs.increaseCount();
    }

    /**
     * Closes stats for Redirect RDR handling.
     */
    public void close()
    {
        // Closes all seven counters, in the same order they were created.
        receivedRdrs.close();
        droppedRdrs.close();
        badRdrs.close();
        invalidRdrs.close();
        failedRdrs.close();
        processedRdrs.close();
        profileResetRdrs.close();

        if (_logcat.isDebugEnabled())
        {
            _logcat.debug("Redirect RDR stats closed for client: " + _sceIP);
        }
    }
}
