/*
 * Applies redirect indications from an SCE to the subscriber data repository. For a profile
 * indication, it locks the subscriber through a static locker shared by all instances. It then
 * checks that the subscriber exists and reads the current redirection state, or creates a fresh
 * one. It writes both profile parts and finally unlocks. A reset indication takes no subscriber
 * lock: it asks the repository to reset the given profile bits across subscribers and logs which
 * profiles were affected. Operation results from the SCE API are ignored.
 */
package com.lanravo.redirection;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DBSqlException;
import com.lorsaza.management.smm.database.DataRepository;
import com.lanravo.api.sce.OperationArguments;
import com.lanravo.api.sce.OperationResultHandler;
import com.lanravo.api.sce.RedirectListenerEx;
import com.lanravo.api.sce.SCESubscriberApi;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class RedirectionListener implements RedirectListenerEx, OperationResultHandler
{
    private static final int SECOND_TO_MSEC = 1000;

    public static final long LOCK_TIMEOUT = 10000;

    /**
     * The locker is static, so indications for the same subscriber arriving through different
     * listener instances are serialized.
     */
    public static LockedObjects locker = new LockedObjects();

    private static final String SUB_LOCK_ERROR_MSG = "Could not acquire subscriber level locking for subscriber ";

    private SCESubscriberApi api;

    private RedirectionMBean redirectionMbean;

    private DataRepository subscriberDb;

    private long sceIP;

    private RedirectionConfiguration config;

    private MBeanServer mBeanServer = null;

    private static Logger logcat = Logger.getLogger(RedirectionListener.class);

    public RedirectionListener(RedirectionMBean redirectionMbean, SCESubscriberApi sceApi, String ip, RedirectionConfiguration redirectConfig,
            MBeanServer mbs)
    {

        this.api = sceApi;
        this.redirectionMbean = redirectionMbean;
        this.subscriberDb = DBFactory.getDataRepository();

        // The SCE address is kept as a numeric long, not as the dotted string.
        this.sceIP = IPUtilities.parseDottedIpToLong(ip);

        config = redirectConfig;

        mBeanServer = mbs;

    }

    /* 
     *  Operation results are ignored.
     */
    public void handleOperationResult(Object[] result, OperationArguments handback)
    {

    }

    /**
     * This method handles the profile redirection indication.
     * 
     */
    public void handleRedirectProfileIndication(String subscriberID, long start, long end)
    {
        // If the lock cannot be taken within LOCK_TIMEOUT, the indication is dropped with only a
        // warning. Returning before the try keeps the finally block from unlocking a lock that was
        // never held.
        if (!locker.lock(subscriberID, LOCK_TIMEOUT))
        {
            logcat.warn("Could not acquire subscriber level locking for subscriber " + subscriberID);
            return;
        }

        try
        {
            boolean isDebugEnabled = logcat.isDebugEnabled();

            // An unknown subscriber returns from inside the try, so the finally block still
            // releases the lock.
            if (!subscriberDb.exists(subscriberID))
            {
                if (isDebugEnabled)
                    logcat.debug(ArrayUtilities.appendToString(new String[]
                    { "Got RedirectionRDR indication for subscriber ", subscriberID, " which does not exist" }));
                return;
            }

            // Get the current redirection state of the subscriber.
            RedirectionState redirectState = subscriberDb.getSubsProfileRedirectionInfo(subscriberID);
            // A null state means the subscriber has no redirection info yet, so a new
            // RedirectionState built from 0 is used as the base.
            if (redirectState == null)
            {
                if (isDebugEnabled)
                    logcat.debug(ArrayUtilities.appendToString(new String[]
                    { "first time redirection indication(rdr) has came for " + subscriberID + ". Create redirection info." }));

                redirectState = new RedirectionState((short) 0);
            }
            // Both 64-bit profile parts are written together with the state, while the subscriber
            // lock is still held.
            subscriberDb.setSubscriberProfileRedirection(subscriberID, start, end, redirectState);

        }
        catch (SubscriberDoesNotExistException e)
        {
            // Both exceptions are logged and swallowed, so RedirectRdrProcessor sees a normal
            // return and still counts the RDR as processed.
            logcat.warn("Got profile redirection notification for a non-existent subscriber", e);
            return;
        }
        catch (DBSqlException e)
        {
            logcat.error("Cannot get state of the subscriber" + subscriberID, e);
            return;
        }
        finally
        {
            // Runs on every path after a successful lock, including the early return and both
            // catches.
            locker.unlock(subscriberID);
        }

    }

    /**
     * This method receives the redirection Rdr and reset's the Profile Id's.
     * 
     */
    public void handleRedirectResetProfileIndication(long profile_part1, long profile_part2)
    {

        try
        {
            // The count is the number of subscribers the repository reports as reset. Zero selects
            // the "no subscribers redirected" log line below.
            int numOfSubscribersResetted = subscriberDb.resetRedirectionProfileId(profile_part1, profile_part2);
            if (logcat.isDebugEnabled())
            {
                logcat.debug("The Profiles to be restted sent as part of emd of day/week/moth indication in binary format is:"
                        + redirectionMbean.addLeadingZeros(Long.toBinaryString(profile_part1), 64)
                        + redirectionMbean.addLeadingZeros(Long.toBinaryString(profile_part2), 64));

            }
            // The complement marks the bits that are zero in the received parts. For example, if
            // profile_part1 is ~1L, then ~profile_part1 is 1 and Long.toBinaryString gives "1".
            // That string is padded to width 64, and the two halves are joined before
            // indexOfSetProfiles reads them.
            String profileIds = redirectionMbean.indexOfSetProfiles(redirectionMbean.addLeadingZeros(Long.toBinaryString((~profile_part1)),
                    64)
                    + redirectionMbean.addLeadingZeros(Long.toBinaryString((~profile_part2)), 64));
            logcat.info("Profile Reset Indication sent as a part of end of day/week/month is processed suceesfully");
            // profileIds is computed on both branches but is logged only when at least one
            // subscriber was reset.
            if (numOfSubscribersResetted == 0)
                logcat.info("There are no subscribers redirected so no profiles are resseted");
            else
                logcat.info("Profile's Resetted as a part of end of day/week/month Indication are:" + profileIds);

        }
        catch (DBSqlException e)
        {
            // Repository failures end here with an error log and are not rethrown to the caller.
            logcat.error("Unable to reset profiles:" + e);
        }

    }

}
