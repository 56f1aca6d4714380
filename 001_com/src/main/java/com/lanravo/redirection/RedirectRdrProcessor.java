package com.lanravo.redirection;

import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.lanravo.api.sce.RedirectListenerEx;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.log4j.Logger;

/**
 * This class is used to process the redirect RDR and takes the appropriate
 * action. Basically, it updates a particular subscriber if the corresponding
 * profile is set/reset.
 */
public class RedirectRdrProcessor implements Runnable
{
    /**
     * Holds RDRs waiting for the processing thread; capacity is fixed at construction and the
     * queue is fair, so blocked producers are served in arrival order.
     */
    ArrayBlockingQueue<EncodedRDR> _rdrQueue;

    private RedirectListenerEx _redirectListener;// RedirectionListener

    private String _sceIP;

    /**
     * Volatile so a stop request from another thread is seen by the loop in run() without extra
     * locking.
     */
    private volatile boolean _stopProcessing;

    private int _rdrInternalQueueSize = 500000;
    
	private int _queueThreshold =9000;

    private RedirectRdrStats _rdrStats;

    private static Logger _logcat = Logger.getLogger(RedirectRdrProcessor.class);

    // RDR constants: redirect RDR tag and the tag mask
    static final int REDIRECT_RDR = 97;

    /**
     * Only the low 8 bits of the tag are compared, so any tag whose low byte equals REDIRECT_RDR
     * is treated as a redirect RDR.
     */
    static final long BLOCK_RDR_MASK = 0x00FF;

    /**
     * Creates a new redirect RDR processor.
     * 
     * @param sceIP
     *            SCE IP.
     * @param redirectConnectionAndListener
     *            Redirect connection and listener.
     * @param rdrInternalQueueSize
     *            SCE RDR processing (internal) queue size.
     * @param threshold
     *            Queue threshold.
     * @param stats
     *            SCE RDR statistics area.
     */
    RedirectRdrProcessor(String sceIP, Object[] redirectConnectionAndListener, int rdrInternalQueueSize, int threshold,
            RedirectRdrStats stats)
    {

        _sceIP = sceIP;

        // Only element 1 of the array is used here; with a null array the listener stays null and
        // handling a valid redirect RDR later fails inside the catch in handleRdr.
        if (redirectConnectionAndListener != null)
        {
            _redirectListener = (RedirectListenerEx) redirectConnectionAndListener[1];
        }

        this._rdrInternalQueueSize = rdrInternalQueueSize;
		this._queueThreshold=threshold;
        _rdrStats = stats;

        // Built from the argument, so the queue capacity always matches the configured internal
        // size; a non-positive size makes the constructor throw.
        _rdrQueue = new ArrayBlockingQueue<EncodedRDR>(rdrInternalQueueSize, true);
    }

    /**
     * Processing main loop.
     */
    public void run()
    {

        // The flag is checked only between RDRs; take() blocks, so a stop takes effect once the
        // next RDR arrives or the thread is interrupted.
        while (!_stopProcessing)
        {
            try
            {
                // take() never returns null, so the failed counter below is reached only through
                // the catch blocks.
                EncodedRDR rdr = _rdrQueue.take();

                if (rdr != null)
                {
                    handleRdr(rdr);
                }
                else
                {
                    _rdrStats.incFailed();
                }
            }
            catch (InterruptedException ex)
            {
                // An interrupt is logged and the loop continues; it ends the thread only if
                // stopProcessing() was called first.
                if (_logcat.isDebugEnabled())
                {
                    _logcat.debug("Redirect Processor thread is interrupted");
                }
            }
            catch (Exception ex)
            {
                // Any other exception drops this RDR and keeps the thread alive for the next one.
                if (_logcat.isDebugEnabled())
                {
                    _logcat
                            .debug("Not processing the redirect/block RDR to create redirect messages since exception is occured..");
                }
                _rdrStats.incFailed();
            }
        }
        _logcat.info(" SCE :: " + _sceIP + " redirect RDR processing is stopped.");
    }

    /**
     * Stops redirect RDR processing.
     */
    public void stopProcessing()
    {
        this._stopProcessing = true;
    }

    /*
     * Method to trigger actual processing on the message
     */
    private void handleRdr(EncodedRDR rdr)
    {
        // Field layout used below: 0 is the subscriber, 2 and 3 hold the first profile part, 4 and
        // 5 the second.
        Object[] report = rdr.getFieldArray();

        // verbose only
        if (_logcat.isDebugEnabled() && report != null && report.length != 0)
        {
            ArrayList<Object> debugString = new ArrayList<Object>();
            int size = report.length;
            for (int i = 0; i < size; i++)
                debugString.add(report[i]);
            _logcat.debug(debugString);
        }

        // redirect-rdr processing
        int redirectRdrType = (int) (rdr.getTag() & BLOCK_RDR_MASK);

        // Non-redirect tags are counted as invalid, never as failed.
        if (redirectRdrType != REDIRECT_RDR)
        {
            _logcat.warn("Dropping non redirect/block  RDR");

            _rdrStats.incInvalid();
            return;
        }

        try
        {
            String subscriber = getSubscriberId(report);

            // each 64-bit profile part is sent as two 32-bit fields
            long start = ((long) report[2] << 32) | (long) report[3];
            // The fields are cast to long, so each must already be a Long; another type throws
            // ClassCastException and the RDR is counted as failed. Example: high 0x1 and low 0x2
            // give 0x0000000100000002.
            long end = ((long) report[4] << 32) | (long) report[5];
            // Only REDIRECT_RDR can get here because of the check above, so the default branch is
            // never taken.
            switch (redirectRdrType)
            {
            case REDIRECT_RDR:

                if (subscriber == null)
                {
                    _logcat.warn("Got redirection RDR with empty Subscriber name.");
                    _rdrStats.incInvalid();
                }
                else if ("NULL".equalsIgnoreCase(subscriber))
                {
                    // subscriber "NULL" marks a profile reset indication
                    handleRedirectionResetProfileIndication(start, end);
                    _rdrStats.incProfileReset();
                }
                else
                {
                    handleRedirectionProfileIndication(subscriber, start, end);
                }
                // Also counted when the subscriber is null, so the invalid and processed counters
                // can both grow for the same RDR.
                _rdrStats.incProcessed();
                break;
            default:
                if (_logcat.isDebugEnabled())
                    _logcat.warn("redirect/block RDR Tag not supported " + rdr.getTag());
                _rdrStats.incInvalid();
                break;
            }
        }
        catch (Exception e)
        {
            // The root cause is logged and the RDR is counted as failed, not rethrown, so the run
            // loop keeps going.
            _logcat.error(Exceptions.getRoot(e), Exceptions.getRoot(e));
            _logcat.error("Failed to process redirect/block RDR... ");
            _rdrStats.incFailed();
        }
    }

    /**
     * Handle Redirection Profile Reset.This has to be handled separately
     * because it does not have subscriber in it.
     * 
     * @param start
     *            first profile part
     * @param end
     *            second profile part
     */

    private void handleRedirectionResetProfileIndication(long start, long end)
    {
        // Reset notices carry no subscriber, so they go to the listener without the per-subscriber
        // lock that set notices take.
        _redirectListener.handleRedirectResetProfileIndication(start, end);
    }

    /**
     * Handle Redirection Profile Set or Profile Block profiles.
     * 
     * @param subscriberID
     *            Subscriber ID
     * @param start
     *            first profile part
     * @param end
     *            second profile part
     */

    private void handleRedirectionProfileIndication(String subscriberID, long start, long end)
    {
        _redirectListener.handleRedirectProfileIndication(subscriberID, start, end);
    }

    /**
     * Get subscriber ID.
     * 
     * @param report
     *            Report
     * @return Subscriber ID.
     */
    private String getSubscriberId(Object[] report)
    {

        // Throws ClassCastException if field 0 is not a String, which is then counted as a failed
        // RDR.
        return (String) report[0];
    }
}
