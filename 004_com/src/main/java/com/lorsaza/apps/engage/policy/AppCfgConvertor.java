package com.lorsaza.apps.engage.policy;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.Zone;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.management.PredefinedListenerData;
import com.lorsaza.apps.engage.management.PrimitiveList;
import com.lorsaza.apps.engage.management.RedirectSetParametersModel;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptionDescriptor;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingPerPackage;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsAction;
import com.lorsaza.apps.engage.policy.antispam.AntiSpamSettingsDetection;
import com.lorsaza.apps.engage.policy.antispam.CommonAntiSpamSettings;
import com.lorsaza.apps.engage.policy.convertors.AnomalyAttackDetectorConvetor;
import com.lorsaza.apps.engage.policy.convertors.TosMarkingSettingsConvertor;
import com.lorsaza.apps.engage.policy.urlpattern.PrefixSuffixEntry;
import com.lorsaza.apps.engage.policy.urlpattern.PrefixSuffixLUT;
import com.lorsaza.apps.engage.policy.urlpattern.UrlPattern;
import com.lorsaza.apps.engage.policy.vas.VasConfig;
import com.lorsaza.apps.engage.policy.vas.VasConfigConverter;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.appconf.ApplicationTuneable;
import com.lorsaza.apps.framework.appconf.LookupTableTuneable;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Category;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Convertor that generates the new version of the configuration out of the
 * policy. since the policy is not that is needed into the new ApplicationLogic
 * this class deal with MANY details.
 */
public class AppCfgConvertor
{
    /**
     * Logger shared by all instances; the apply methods check isDebugEnabled first so that debug
     * strings are only built when they will be logged.
     */
    private static Category logcat = Category.getInstance(AppCfgConvertor.class);
    private static final String SCE8000 = "SCE8000";

    /**
     * The dismissal matrix has 128 rows, one per distinct dismissal URL, and 4 words of 32 bits
     * per row, so notification indices 0..127 fit; a larger index or URL count overflows the
     * array.
     */
    private static final int DISMISSAL_LUT_DIM_0 = 128;
    private static final int DISMISSAL_LUT_DIM_1 = 4;
    private static final int DEFAULT_ZONE_COUNTER_ID = 1;
    /**
     * The white-list matrix has 1024 rows, one per distinct white-list URL, and the same 4 words
     * of 32 bits per row as the dismissal matrix.
     */
    private static final int WHITELIST_LUT_DIM_0 = 1024;
    private static final int WHITELIST_LUT_DIM_1 = 4;
    private static final int CONSTANT_INT_32 = 32;
    /**
     * Turns a signed int word into its unsigned 32-bit value as a long, so a word with bit 31 set
     * (-2147483648) is written as 2147483648.
     */
    private static final long CONSTANT_MASK_FFFFFFFFL = 0xFFFFFFFFL;

    /**
     * The constructor
     */
    AppCfgConvertor()
    {
        /*
         * empty
         */
    }


    /**
     * The public method that invoke the convertion process.
     * @param appCfg the target application configuration
     * @param batch the target batch
     * @param policy the source policy
     * @param sePlatformData the SePlatformData descrivbing this specific SE
     * @param sessionObject an access to the platform session object
     * @throws ApplyException in case of apply error
     */
    public void convert(final ApplicationGroupConfiguration appCfg, final Batch batch, final Policy policy, final SePlatformData sePlatformData, final SessionObject sessionObject)
            throws ApplyException
    {
        // The steps run in a fixed order, and each one writes its own tunables into appCfg or
        // batch. The anomaly and TOS steps come last and write only to the batch.
        applyPackagesAndRules(appCfg, policy);
        applyServices(appCfg, policy, sePlatformData);
        applyCurrentMonth(appCfg, sePlatformData);
        applyNotificationParameters(appCfg, policy);
        applyListenerData(appCfg, policy);
        applyRedirectParameters(appCfg, policy, sePlatformData);
        configureVasForApply(appCfg, batch, policy, sessionObject);
        configureTrafficMirroringForApply(appCfg, batch, policy, sessionObject);
        applySystemSettings(appCfg, policy, sePlatformData, batch);
        try
        {
            AnomalyAttackDetectorConvetor anomalyConvertor = new AnomalyAttackDetectorConvetor(policy.getDetectorRepository(), policy.getAttackDetectorEnabled(),
                    policy.isEnableAllAttackFilters());
            anomalyConvertor.convert(sePlatformData, batch);
        }
        catch (WrapperException e)
        {
            logcat.error("Failed to apply anomaly detectors", e);
            // A failure from the anomaly detector conversion is logged and rethrown as
            // ApplyException, so it stops the rest of convert; the TOS marking steps after it are
            // not run.
            throw new ApplyException(e);
        }

        TosMarkingSettingsConvertor tosMarkingConverter = new TosMarkingSettingsConvertor(policy);
        tosMarkingConverter.applyTosMarkingEnablement(sePlatformData, batch);
        tosMarkingConverter.applyTosMarkingTable(batch);
    }

    /**
     * Runs only when VAS mode is enabled. It reads the platform type from the SE only for the
     * debug log; the VAS conversion itself does not use that value.
     */
    private void configureVasForApply(final ApplicationGroupConfiguration appCfg, final Batch batch, final Policy policy, final SessionObject sessionObject) throws ApplyException
    {
        final boolean isDebugEnabled = logcat.isDebugEnabled();

        final VasConfig vasConfig = policy.getPolicySettings().getVasConfig();
        try
        {
            if (vasConfig.isVasModeEnabled())
            {
                final SEApi sceApi = SEApiFactory.createSEApi(sessionObject);
                final Object platformObj = sceApi.getPlatform();
                final Arguments ar = new Arguments((Object[]) platformObj);
                final String platformType = ar.getAsString("platform");

                if (isDebugEnabled)
                {
                    logcat.debug(new StringBuilder("configureVasForApply platform type is ").append(platformType).toString());
                }
                final VasConfigConverter vasConfigConverter = new VasConfigConverter(vasConfig);
                vasConfigConverter.convert(appCfg, batch, sessionObject);
            }
        }
        catch (WrapperException e)
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(e.toString());
        }
    }

    /**
     * The VAS and mirroring converters cover opposite cases: this method acts only when VAS mode
     * is off, while configureVasForApply acts only when it is on, so exactly one of the two
     * converts runs.
     */
    private void configureTrafficMirroringForApply(final ApplicationGroupConfiguration appCfg, final Batch batch, final Policy policy, final SessionObject sessionObject)
            throws ApplyException
    {
        final boolean isMirrorUsed;
        isMirrorUsed = policy.isMirroringAttached();
        final VasConfig vasConfig = policy.getPolicySettings().getVasConfig();
        // if not in VAS mode so we should be in home mode - with powerVision or
        // with mirroring
        // If we are in VAS mode then the configuration of the mirror was done
        // when VAS was enabled
        if (!vasConfig.isVasModeEnabled())
        {

            final VasConfigConverter vasConfigConverter = new VasConfigConverter(vasConfig);
            try
            {
                vasConfigConverter.mirroringConvert(appCfg, batch, sessionObject, isMirrorUsed);
            }
            catch (ApplyException e)
            {
                logcat.error(e.getMessage(), e);
                throw new ApplyException(e.toString());
            }
        }
    }


    /**
     * set the GT_GLB_currentMonth tunable based on the information in the
     * SePlatformData
     * @param appCfg the ApplicationConfiguration
     * @param sePlatformData the SePlatformData that holds the current date on
     *            the box
     */
    private void applyCurrentMonth(final ApplicationGroupConfiguration appCfg, final SePlatformData sePlatformData)
    {
        final Calendar calendar = sePlatformData.getCalendar();
        // Calendar.MONTH is zero-based, so March reads as 2 and month++ below stores 3; the
        // tunable always gets a value in 1..12.
        int month = calendar.get(Calendar.MONTH);
        final int year = calendar.get(Calendar.YEAR);
        // This moves the calendar returned by getCalendar to day 1 of the previous month. The
        // tunable is built from the month value read before this call, so the move does not change
        // what is stored.
        calendar.set(year, month - 1, 1, 0, 0, 0);
        month++;
        appCfg.getTuneable("GT_GLB_currentMonth").setNewValue(Long.valueOf(month));
    }

    /**
     * apply all the predefined notificatiosn listener data
     * @param appCfg the ApplicationConfiguration
     * @param policy the policy
     */
    private void applyListenerData(final ApplicationGroupConfiguration appCfg, final Policy policy)
    {
        final PrimitiveList listenersDataList = policy.getListenersDataList();
        final Iterator iter = listenersDataList.iterator();
        while (iter.hasNext())
        {
            final PredefinedListenerData listenerData = (PredefinedListenerData) iter.next();
            // Only redirectable listeners get their redirect string array written; the others are
            // skipped.
            if (listenerData.isRedirectable())
            {
                applyRedirUrls(appCfg, listenerData);
            }
        }
    }

    /**
     * this method propagete the conditioanl and periodical redirection
     * configuration. also take care of the LUTs.
     * 
     * @param appCfg the ApplicationConfiguration
     * @param policy the policy
     */
    private void applyNotificationParameters(final ApplicationGroupConfiguration appCfg, final Policy policy)
    {
        final SubscriberRedirectionArray subNotifications = policy.getSubscriberRedirectionArray();
        // White-list and dismissal LUTs are rebuilt from scratch on each call, because their key
        // counters and matrices are local to each method.
        applyConditionalRedirectTunables(appCfg, subNotifications);
        applyWhiteListLUT(appCfg, subNotifications);
        applyDismissalMethodLUT(appCfg, policy, subNotifications);
    }

    /**
     * this method is updating the tunable map for the dismissal lookup tables
     * @param appCfg the ApplicationConfiguration
     * @param policy the policy
     * @param subNotifications the NotificationParameters
     */
    private void applyDismissalMethodLUT(final ApplicationGroupConfiguration appCfg, final Policy policy, final SubscriberRedirectionArray subNotifications)
    {
        // Each notification gets a single dismissal URL. With activation frequency 1 it is the
        // configured dismissal URL. With frequency 2 it is the notification's own HTTP Browsing
        // redirect URL followed by '*'. Any other frequency skips the notification.
        final boolean isDebugEnabled = logcat.isDebugEnabled();
        final ListIterator listIterator = subNotifications.listIterator();
        int urlKey = 0;
        String urlmethodString = null;
        // Each distinct URL gets keys in first-seen order, starting at 0. The key is both the LUT
        // value and the row in the bit matrix, so notifications sharing a URL share a row.
        final HashMap<String, Integer> urlMap = new HashMap<String, Integer>();
        final int[][] dismissalMappingArray = new int[DISMISSAL_LUT_DIM_0][DISMISSAL_LUT_DIM_1];
        final LookupTableTuneable dismissalTunableLUT = (LookupTableTuneable) appCfg.getTuneable("GT_NotificationDismissalLUT");
        try
        {
            SubscriberRedirection notification = null;
            while (listIterator.hasNext())
            {
                notification = (SubscriberRedirection) listIterator.next();
                final int notifIndex = notification.getIndex();
                urlmethodString = null;
                if (notification.getActivationFrequency() == 1)
                {
                    UrlPattern urlMethodEntry2 = notification.getDismissalUrl();
                    urlmethodString = modifyUrl(urlMethodEntry2.toString());
                }
                else if (notification.getActivationFrequency() == 2)
                {
                    final URL urlMethodEntry = new URL(policy.getProtocolRedirectString("HTTP Browsing", notification.getRedirectSetIndex()));
                    UrlPattern url2 = UrlPattern.getUrlPattern(urlMethodEntry);
                    // The appended '*' makes the pattern match everything under the redirect URL,
                    // not just that exact address.
                    urlmethodString = new StringBuilder(url2.toString()).append('*').toString();
                    urlmethodString = modifyUrl(urlmethodString);
                }
                else
                {
                    continue;
                }
                if (isDebugEnabled)
                {
                    logcat.debug(new StringBuilder("the entry for notification ").append(notifIndex).append(" is ").append(urlmethodString).toString());
                }
                final int arrayFirstIndex;

                if (!urlMap.containsKey(urlmethodString))
                {
                    if (isDebugEnabled)
                    {
                        logcat.debug(new StringBuilder("the URL ").append(urlmethodString).append(" does not exist yet - so add it with a key ").append(urlKey).toString());
                    }
                    urlMap.put(urlmethodString, urlKey);
                    if (isDebugEnabled)
                    {
                        logcat.debug(new StringBuilder("update the LUT with URL ").append(urlmethodString).append(" with key  ").append(urlKey).toString());
                    }
                    dismissalTunableLUT.addNewMapping(urlmethodString, urlKey);
                    arrayFirstIndex = urlKey;
                    if (isDebugEnabled)
                    {
                        logcat.debug(new StringBuilder("after update of the LUT with URL ").append(urlmethodString).append(" use as first index  ").append(arrayFirstIndex).toString());
                    }
                    urlKey++;
                }
                else
                {
                    arrayFirstIndex = urlMap.get(urlmethodString).intValue();
                    if (isDebugEnabled)
                    {
                        logcat.debug(new StringBuilder("no need to update the LUT with URL ").append(urlmethodString).append(" use as first index  ").append(arrayFirstIndex).toString());
                    }
                }

                // Each notification index is one bit: word index / 32, bit index % 32. For
                // example, index 37 goes to word 1, bit 5, value 32.
                final int secondArrayIndex = notifIndex / CONSTANT_INT_32;
                if (isDebugEnabled)
                {
                    logcat.debug(new StringBuilder(" use as second index  ").append(secondArrayIndex).toString());
                }
                final int arrayValue = 1 << notifIndex % CONSTANT_INT_32;
                // Each notification visits this line once, with one URL, so each bit is added at
                // most once per row and the sum equals a bitwise OR as long as notification
                // indices are distinct.
                dismissalMappingArray[arrayFirstIndex][secondArrayIndex] += arrayValue;
                if (isDebugEnabled)
                {
                    logcat.debug(new StringBuilder("GT_NotificationDismissal[").append(arrayFirstIndex).append("][").append(secondArrayIndex).append("] =")
                            .append(dismissalMappingArray[arrayFirstIndex][secondArrayIndex]).toString());
                }
                // The whole word is rewritten after every bit, so the tunable always holds the
                // accumulated word for that cell.
                setTunTwoDimArrayValue(appCfg, "GT_NotificationDismissal", arrayFirstIndex, secondArrayIndex, CONSTANT_MASK_FFFFFFFFL & dismissalMappingArray[arrayFirstIndex][secondArrayIndex]);
            }
        }
        catch (MalformedURLException e)
        {
            logcat.error(e, e);
            throw new RuntimeException(e);
        }
        catch (ItemNotFoundException e)
        {
            logcat.error(e, e);
            throw new RuntimeException(e);
        }

    }// applyDismissalMethodLUT

    /**
     * this method is updating the tunable map for the whitelist lookup tables
     * @param appCfg the ApplicationConfiguration
     * @param subNotifications the NotificationParameters
     */
    private void applyWhiteListLUT(final ApplicationGroupConfiguration appCfg, final SubscriberRedirectionArray subNotifications)
    {
        final boolean isDebugEnabled = logcat.isDebugEnabled();
        final ListIterator listIterator = subNotifications.listIterator();
        int whiteListUrlKey = 0;
        final HashMap<String, Integer> urlMap = new HashMap<String, Integer>();
        final int[][] whitelistMappingArray = new int[WHITELIST_LUT_DIM_0][WHITELIST_LUT_DIM_1];
        final LookupTableTuneable whiteListTunableLUT = (LookupTableTuneable) appCfg.getTuneable("GT_NotificationWhiteListLUT");
        SubscriberRedirection notification = null;
        while (listIterator.hasNext())
        {
            notification = (SubscriberRedirection) listIterator.next();

            final int notifIndex = notification.getIndex();
            // A notification may contribute many white-list URLs, and each URL sets that
            // notification's bit in its own row.
            final PrefixSuffixLUT whiteListLUT = notification.createWhiteListLUT(true);
            final Iterator iterator = whiteListLUT.iterator();
            String url;
            while (iterator.hasNext())
            {

                final PrefixSuffixEntry urlEntry = (PrefixSuffixEntry) iterator.next();
                url = urlEntry.getKey().toString();
                // The URL is normalised before it is looked up in urlMap. Two entries that become
                // equal after modifyUrl therefore share one key and one row.
                url = modifyUrl(url);
                if (isDebugEnabled)
                {
                    // The debug line logs the raw key, but the LUT and the matrix use the
                    // normalised url.
                    logcat.debug(new StringBuilder("the entry for notification ").append(notifIndex).append(" is ").append(urlEntry.getKey().toString()).toString());
                }

                final int arrayFirstIndex;
                if (!urlMap.containsKey(url))
                {
                    if (isDebugEnabled)
                    {
                        logcat.debug(new StringBuilder("the URL ").append(url).append(" does not exist yet - so add it with a key ").append(whiteListUrlKey).toString());
                    }
                    urlMap.put(url, whiteListUrlKey);
                    if (isDebugEnabled)
                    {
                        logcat.debug(new StringBuilder("update the LUT with URL ").append(url).append(" with key  ").append(whiteListUrlKey).toString());
                    }
                    whiteListTunableLUT.addNewMapping(url, whiteListUrlKey);
                    arrayFirstIndex = whiteListUrlKey;
                    if (isDebugEnabled)
                    {
                        logcat.debug(new StringBuilder("after update of the LUT with URL ").append(url).append(" use as first index  ").append(arrayFirstIndex).toString());
                    }
                    whiteListUrlKey++;
                }
                else
                {
                    arrayFirstIndex = urlMap.get(url).intValue();
                    if (isDebugEnabled)
                    {
                        logcat.debug(new StringBuilder("no need to update the LUT with URL ").append(url).append(" use as first index  ").append(arrayFirstIndex).toString());
                    }
                }

                final int secondArrayIndex = notifIndex / CONSTANT_INT_32;
                if (isDebugEnabled)
                {
                    logcat.debug(new StringBuilder(" use as second index  ").append(secondArrayIndex).toString());
                }
                final int arrayValue = 1 << notifIndex % CONSTANT_INT_32;
                // OR keeps the bit idempotent, so a notification listing the same normalised URL
                // twice still sets its bit only once.
                whitelistMappingArray[arrayFirstIndex][secondArrayIndex] |= arrayValue;

                if (isDebugEnabled)
                {
                    logcat.debug(new StringBuilder("GT_NotificationWhiteList[").append(arrayFirstIndex).append("][").append(secondArrayIndex).append("] =")
                            .append(whitelistMappingArray[arrayFirstIndex][secondArrayIndex]).toString());
                }
                setTunTwoDimArrayValue(appCfg, "GT_NotificationWhiteList", arrayFirstIndex, secondArrayIndex, CONSTANT_MASK_FFFFFFFFL & whitelistMappingArray[arrayFirstIndex][secondArrayIndex]);
            }
        }

    }// applyWhiteListLUT

    /**
     * Escapes the colons in the part after the first colon: a plain colon
     * becomes "\:", an already escaped one is kept, and a trailing backslash
     * is dropped.
     * @param url the url pattern string
     * @return the modified url string
     */
    private String modifyUrl(final String url)
    {
        final int indexOfSeperationColon;
        // 58 is the character code of ':'. Everything up to and including the first colon is kept
        // as is. If the string has no colon, indexOf gives -1, host is empty and the whole string
        // is treated as the path.
        indexOfSeperationColon = url.indexOf(58);
        final String host = url.substring(0, indexOfSeperationColon + 1);
        final String path = url.substring(indexOfSeperationColon + 1, url.length());
        // String.split drops trailing empty pieces, so a trailing colon in the path produces no
        // output piece. For example, "h:a:b" becomes "h:a\:b", and "h:a\:b" is left unchanged.
        final String[] pathArray = path.split(":");
        final StringBuffer pathResult = new StringBuffer("");
        for (int i = 0; i < pathArray.length; i++)
        {
            if (i != pathArray.length - 1)
            {
                if (pathArray[i].endsWith("\\"))
                {
                    pathResult.append(new StringBuilder(pathArray[i]).append(':').toString());
                }
                else
                {
                    pathResult.append(new StringBuilder(pathArray[i]).append("\\:").toString());
                }
            }
            else
            {
                // The final piece loses a single trailing backslash. For example, "h:x\" becomes
                // "h:x".
                if (pathArray[i].endsWith("\\"))
                {
                    pathResult.append(pathArray[i].substring(0, pathArray[i].length() - 1));
                }
                else
                {
                    pathResult.append(pathArray[i]);
                }
            }
        }
        return new StringBuilder(host).append(pathResult.toString()).toString();
    }// modifyUrl

    /**
     * this method is taking the conditional redirect tunables and applys it to
     * the AppConfig
     * @param appCfg the ApplicationConfiguration
     * @param subNotifications the source array of notifications parameters
     */
    private void applyConditionalRedirectTunables(final ApplicationGroupConfiguration appCfg, final SubscriberRedirectionArray subNotifications)
    {

        final ListIterator listIterator = subNotifications.listIterator();
        SubscriberRedirection notification = null;

        while (listIterator.hasNext())
        {
            notification = (SubscriberRedirection) listIterator.next();
            int[] tuneableIndex;

            // All per-notification tunables are one-dimensional arrays indexed by the
            // notification's own index.
            tuneableIndex = new int[]
                { notification.getIndex() };
            ApplicationTuneable setRedirectSetIndex = appCfg.getTuneable("GT_SubsNotificationRedirectSet");
            int redirectSetIndex = notification.getRedirectSetIndex();
            setRedirectSetIndex.setNewValue(Integer.valueOf(redirectSetIndex), tuneableIndex);

            ApplicationTuneable setNotificationFlowType = appCfg.getTuneable("GT_SubsNotificationFlowType");
            int flowType = notification.getActivationTrigger();
            setNotificationFlowType.setNewValue(Integer.valueOf(flowType), tuneableIndex);

            ApplicationTuneable setNotificationHowToActivateMethod = appCfg.getTuneable("GT_SubsNotificationDismissMethod");
            int howToActivateMethod = notification.getActivationFrequency();
            setNotificationHowToActivateMethod.setNewValue(Integer.valueOf(howToActivateMethod), tuneableIndex);

            ApplicationTuneable setNotificationPeriodicValue = appCfg.getTuneable("GT_SubsNotificationConditionalParameter");
            int periodicValue = notification.getPeriodicallyValue();
            // For dismiss method 5, the periodic value is multiplied by 1024 before it is stored.
            // For example, 3 becomes 3072; every other method stores it unchanged.
            if (howToActivateMethod == 5)
            {
                periodicValue *= 1024;
            }
            setNotificationPeriodicValue.setNewValue(Integer.valueOf(periodicValue), tuneableIndex);

        }

    }

	/**
	 * Apply redirect parameters at index using tunables
	 * 
	 * @param appCfg
	 *            The ApplicationGroupConfiguration
	 * @param policy
	 *            The policy
	 * @param sePlatformData
	 *            The SePalteformData that is relevant for the platform that the
	 *            policy is applied for
	 */
    private void applyRedirectParameters(final ApplicationGroupConfiguration appCfg, final Policy policy, final SePlatformData sePlatformData)
    {
        final ProtocolRedirectIndexNameArray protocolRedirectIndexNameArray = policy.getProtocolRedirectIndexNameArray();
        String setNames[] = protocolRedirectIndexNameArray.getRedirectIndexNames();
        RedirectSetParametersModel protocolRedirectParams = null;
        // Slots with a null name are undefined redirect sets and are skipped, so their tunable
        // entries keep whatever value they already had.
        for (int index = 0; index < setNames.length; index++)
        {
            // check if set is defined
            if (setNames[index] != null)
            {
                protocolRedirectParams = policy.getProtocolRedirectParams(index);
                applyRedirectParams(appCfg, protocolRedirectParams, index, sePlatformData);
            }
        }
    }

    /**
     * this method is going over all the services and calculating what will be
     * the GT_REP_minMillisBetweenTrs per service.
     * @param appCfg the ApplicationConfiguration
     * @param policy the policy
     * @param sePlatformData the SePlatformData for the platform that the policy
     *            is applied to
     */
    private void applyMinMillisBetweenTrs(final ApplicationGroupConfiguration appCfg, final Policy policy, final SePlatformData sePlatformData)
    {
        // The weight sum is at least 1 (see getSumOfRelativeWeights), and a zero sample rate or
        // zero total rate yields 0, so no division by zero happens here.
        final int sumOfRelativeWeights = getSumOfRelativeWeights(policy.getServiceList());
        final Iterator iter = policy.getServiceList().iterator();
        Service service = null;
        while (iter.hasNext())
        {
            service = (Service) iter.next();
            final double minMilliSecForService = computeMinMilliSecForService(sumOfRelativeWeights, service.getSampleRate(),
                    policy.getPolicySettings().getTransactionRDRTotalRate(), sePlatformData.getNumOfTrafficProcessors());
            // The value is rounded to the nearest millisecond. For example, 199.6 is stored as
            // 200.
            appCfg.getTuneable("GT_REP_minMillisBetweenTrs").setNewValue(Long.valueOf(Math.round(minMilliSecForService)), new int[]
                { service.getNumericId() });
        }
    }

    /**
     * Using this method we take the last counter that is used by the relevant
     * SCM and apply it to the appropriate tunable.
     * @param appCfg the ApplicationConfiguration
     * @param policy the policy
     */
    private void applyLastCounter(final ApplicationGroupConfiguration appCfg, final Policy policy)
    {
        // Only exclusive counters take part; if no service has one in a scope, that scope's
        // maximum stays 0.
        int maxGlobalCounter = 0;
        int maxSubsCounter = 0;
        final Iterator srvIter = policy.getServiceList().iterator();
        Service srv = null;
        while (srvIter.hasNext())
        {
            srv = (Service) srvIter.next();
            if (srv.isCounterExclusive(AccountingScope.GLOBAL))
            {
                maxGlobalCounter = Math.max(maxGlobalCounter, srv.getCounterIndex(AccountingScope.GLOBAL));
            }

            if (srv.isCounterExclusive(AccountingScope.SUBSCRIBER))
            {
                maxSubsCounter = Math.max(maxSubsCounter, srv.getCounterIndex(AccountingScope.SUBSCRIBER));
            }
        }

        appCfg.getTuneable("GT_REP_maxGlobalCounterIndex").setNewValue(Long.valueOf(maxGlobalCounter));
        appCfg.getTuneable("GT_REP_maxSubscriberCounterIndex").setNewValue(Long.valueOf(maxSubsCounter));
    }

    /**
     * Apply a given name and status array, that has to do with counters to
     * tunables so they will be used on the box.
     * @param appCfg - The ApplicationConfiguration
     * @param nameTunableArray - The name of the name tunalbe
     * @param statusTunableArray the name of the status tunable
     * @param nameValues the values as they appears in the policy
     */
    private void applyNameAndStatusArray(final ApplicationGroupConfiguration appCfg, final String nameTunableArray, final String statusTunableArray, final String[] nameValues)
    {
        int nameIdx = 0;
        for (nameIdx = 0; nameIdx < nameValues.length; nameIdx++)
        {
            if (nameValues[nameIdx] == null)
            {
                setTunArrayValue(appCfg, nameTunableArray, nameIdx, "");
                setTunArrayValue(appCfg, statusTunableArray, nameIdx, Boolean.FALSE);
            }
            else
            {
                setTunArrayValue(appCfg, nameTunableArray, nameIdx, nameValues[nameIdx]);
                setTunArrayValue(appCfg, statusTunableArray, nameIdx, Boolean.TRUE);
            }
        }
    }

    /**
     * Apply the package to the relevant tunable
     * @param appCfg the ApplicationConfiguration
     * @param policy the policy
     */
    private void applyPackageCounterMap(final ApplicationGroupConfiguration appCfg, final Policy policy)
    {
        // Starts at -1, so -1 is stored when no counted package exists. Packages for unknown
        // subscribers still get their mapping but do not raise the maximum.
        int maxCounterIdx = -1;
        final Iterator svcIter = policy.getPackageList().iterator();
        while (svcIter.hasNext())
        {
            final Package pkg = (Package) svcIter.next();
            if (!pkg.isGlobalRulePackage())
            {
                final int pkgCounterIdx = pkg.getActualCounterIndex();
                if (!pkg.isUnknownSubs())
                {
                    maxCounterIdx = Math.max(pkgCounterIdx, maxCounterIdx);
                }
                setTunArrayValue(appCfg, "packageToPackageCounterMap", pkg.getNumericId(), pkgCounterIdx);
            }
        }
        appCfg.getTuneable("GT_REP_maxPackageCounterIndex").setNewValue(Integer.valueOf(maxCounterIdx));
    }

    /**
     * Apply the zone to zone counter map
     * @param appCfg the ApplicationConfiguration
     * @param policy the policy
     */
    private void applyZoneCounterMap(final ApplicationGroupConfiguration appCfg, final Policy policy)
    {
        // first init it to be all as if the zone does not exist
        for (int i = 0; i < 10001; i++)
        {
            setTunArrayValue(appCfg, "GT_ZoneToZoneCounterIDMap", i, DEFAULT_ZONE_COUNTER_ID);
        }
        final Iterator svcIter = policy.getZoneList().getZones().iterator();
        while (svcIter.hasNext())
        {
            final Zone zn = (Zone) svcIter.next();
            final int zoneCounterIdx = zn.getZone_counter_id();
            setTunArrayValue(appCfg, "GT_ZoneToZoneCounterIDMap", zn.getIndex(), zoneCounterIdx);
        }
        appCfg.getTuneable("GT_ZoneCounterDefaultID").setNewValue(Integer.valueOf(DEFAULT_ZONE_COUNTER_ID));
    }

    /**
     * Apply The packages and rules that are corresponding to each package
     * @param appCfg the ApplicationConfiguration
     * @param policy the policy
     * @throws ApplyException if the apply process fails
     */
    private void applyPackagesAndRules(final ApplicationGroupConfiguration appCfg, final Policy policy) throws ApplyException
    {
        final CommonAntiSpamSettings commonAntiSpamSettings = policy.getPolicySettings().getCommonAntiSpamSettings();
        try
        {
            // The global-rule package has no per-package tunables and is skipped. Any exception
            // from the per-package steps is wrapped in ApplyException with only its text, and the
            // original is logged at debug level.
            Iterator pkgIter = policy.getPackageList().iterator();
            Package pkg = null;
            while (pkgIter.hasNext())
            {
                pkg = (Package) pkgIter.next();
                if (!pkg.isGlobalRulePackage())
                {
                    applyPkgCalendarIndex(appCfg, pkg.getPackageIndex(), pkg);
                    applyPkgVasTableIndex(appCfg, pkg.getPackageIndex(), pkg);
                    applyPkgAttackSignalingRdrEnabled(appCfg, pkg.getPackageIndex(), pkg, policy.getPolicySettings().getRealtimeRdrSettings().isAttackRdrEnabled());
                    applyPkgAntiSpamSettings(appCfg, pkg.getPackageIndex(), pkg, commonAntiSpamSettings);
                }
            }
        }
        catch (Exception e)
        {
            logcat.debug("Handling Packages caught ItemNotFoundException: ", e);
            throw new ApplyException(e.toString());
        }
    }

    private void applyPkgAntiSpamSettings(final ApplicationGroupConfiguration appCfg, final int pkgIdx, final Package pkg, final CommonAntiSpamSettings commonAntiSpamSettings)
    {
        AntiSpamSettingPerPackage antiSpamSettingPerPackage = pkg.getAntiSpamSettingPerPackage();
        List antiSpamActionSettingsList = antiSpamSettingPerPackage.getAntiSpamActionSettingsList();
        List antiSpamDetectionSettingsList = antiSpamSettingPerPackage.getAntiSpamDetectionSettingsList();

        // Only the first action entry and the first detection entry are used, so both lists must
        // hold at least one element, or get(0) throws.
        AntiSpamSettingsAction antiSpamSettingsAction = (AntiSpamSettingsAction) antiSpamActionSettingsList.get(0);
        // Per-package spam detection is on only when both the common switch and the package's own
        // switch are on.
        setTunArrayValue(appCfg, "GT_GLB_EnableSpamDetection", pkgIdx, commonAntiSpamSettings.isSpamDetectionEnabled() && antiSpamSettingPerPackage.isSpamDetectionEnabled());
        setTunTwoDimArrayValue(appCfg, "GT_GLB_SpamBlockFlow", pkgIdx, 0, antiSpamSettingsAction.isSpamBlockFlowAction());
        setTunTwoDimArrayValue(appCfg, "GT_GLB_SpamHwBlockMode", pkgIdx, 0, antiSpamSettingsAction.isSpamHardBlockAction());
        setTunTwoDimArrayValue(appCfg, "GT_GLB_SpamHardwareBlockInterval", pkgIdx, 0, antiSpamSettingsAction.getHardwareThreshold());
        setTunTwoDimArrayValue(appCfg, "GT_GLB_SpamRDRSending", pkgIdx, 0, antiSpamSettingsAction.isSpamSendRdrAction());
        setTunTwoDimArrayValue(appCfg, "GT_GLB_SpamVasForwarding", pkgIdx, 0, antiSpamSettingsAction.getSpamForwardToVasServerAction());
        setTunTwoDimArrayValue(appCfg, "GT_GLB_SpamNotification", pkgIdx, 0, antiSpamSettingsAction.getSpamNotifySubscriberAction());

        AntiSpamSettingsDetection antiSpamSettingsDetection = (AntiSpamSettingsDetection) antiSpamDetectionSettingsList.get(0);
        setTunTwoDimArrayValue(appCfg, "GT_GLB_NumSpamSessions", pkgIdx, 0, antiSpamSettingsDetection.getSpamDetectionSessions());
        setTunTwoDimArrayValue(appCfg, "GT_GLB_SpamInterval", pkgIdx, 0, antiSpamSettingsDetection.getSpamDetectionIntervalInSec());
        setTunTwoDimArrayValue(appCfg, "GT_GLB_NumSpamMessages", pkgIdx, 0, antiSpamSettingsDetection.getSpamMessageOver());
        setTunTwoDimArrayValue(appCfg, "GT_GLB_SpamMessageInterval", pkgIdx, 0, antiSpamSettingsDetection.getSpamMessageSecond());
        setTunTwoDimArrayValue(appCfg, "GT_GLB_NumSpamMessagesPS", pkgIdx, 0, antiSpamSettingsDetection.getSpamMessageSmtpSession());
        setTunTwoDimArrayValue(appCfg, "GT_GLB_FailedMessagesPercentPS", pkgIdx, 0, antiSpamSettingsDetection.getSpamMessagFailiureSeconds());
        setTunTwoDimArrayValue(appCfg, "GT_GLB_NumEmailHarvestMessagesPS", pkgIdx, 0, antiSpamSettingsDetection.getSpamMessageFailiure());
        setTunTwoDimArrayValue(appCfg, "GT_GLB_SpamSmtpPCcheck", pkgIdx, 0, antiSpamSettingsDetection.isSpamProtocolCompliance() ? 1 : 0);

    }

    /**
     * Apply The calcindex per package
     * @param appCfg the ApplicationConfiguration
     * @param pkgIdx The idex that is modeled for the package
     * @param pkg the policy package
     */
    private void applyPkgCalendarIndex(final ApplicationGroupConfiguration appCfg, final int pkgIdx, final Package pkg)
    {
        setTunArrayValue(appCfg, "GT_GLB_pckgToCalendarMap", pkgIdx, pkg.getCalendarIndex());
    }

    /**
     * Apply the RDR enablement setting to the tunable
     * @param appCfg the ApplicationConfiguration
     * @param pkgIdx The idex that is modeled for the package
     * @param pkg the policy package
     * @param rdrGloballyEnabled an global enablement flag
     */
    private void applyPkgAttackSignalingRdrEnabled(final ApplicationGroupConfiguration appCfg, final int pkgIdx, final Package pkg, final boolean rdrGloballyEnabled)
    {
        // The global RDR flag overrides the package: when it is off, every package gets false.
        final boolean attackSignalingRdrEnabled = rdrGloballyEnabled ? pkg.isAttackSignalingRdrEnabled() : false;
        setTunArrayValue(appCfg, "GT_REP_realtimeAttackRDR", pkgIdx, attackSignalingRdrEnabled);
    }

    /**
     * Apply the VAS table index to the relevant tunable
     * @param appCfg the ApplicationConfiguration
     * @param pkgIdx the index that is modelled for the package
     * @param pkg the policy package
     */
    private void applyPkgVasTableIndex(final ApplicationGroupConfiguration appCfg, final int pkgIdx, final Package pkg)
    {
        setTunArrayValue(appCfg, "GT_PackageToRoutingTableMap", pkgIdx, pkg.getVasTableIndex());
    }

    /**
     * Apply the settings that has to do with quote provisinoing rdr
     * @param appCfg the ApplicationConfiguration
     * @param policySettings the policy settinsg
     */
    private void applyQuotaProvRdrSettings(final ApplicationGroupConfiguration appCfg, final PolicySettings policySettings)
    {
        appCfg.getTuneable("GT_REP_QP_QuotaBreach_Enable").setNewValue(Boolean.valueOf(policySettings.isQpBreachRdrEnabled()));
        appCfg.getTuneable("GT_REP_QP_RemainQuota_Enable").setNewValue(Boolean.valueOf(policySettings.isQpQuotaRdrEnabled()));
        appCfg.getTuneable("GT_REP_QP_RemainQuota_MaxFrequency").setNewValue(Long.valueOf(policySettings.getQpQuotaRdrMaxFreq()));
        appCfg.getTuneable("GT_REP_QP_RemainQuota_Rate").setNewValue(Long.valueOf(policySettings.getQpQuotaRdrSampleRate()));

        // A disabled threshold RDR is stored as a limit of 0, not as the configured limit.
        long thresholdLimit = 0;
        if (policySettings.isQpThresholdRdrEnabled())
        {
            thresholdLimit = policySettings.getQpThresholdRdrKbytesLimit();
        }

        appCfg.getTuneable("GT_GLB_QuotaThreshold").setNewValue(Long.valueOf(thresholdLimit));
        appCfg.getTuneable("GT_REP_enableStateRestoreReport").setNewValue(Boolean.valueOf(policySettings.isQpStateRestorRdrEnabled()));
    }

    /**
     * Propagate the predefined urls into the SCM.
     * @param appCfg the ApplicationGroupConfiguration
     * @param listenerData the predefined listeners urls
     */
    private void applyRedirUrls(final ApplicationGroupConfiguration appCfg, final PredefinedListenerData listenerData)
    {
        final ApplicationTuneable tune;
        tune = appCfg.getTuneable(listenerData.getPredefinedRedirectTunableName());
        // A missing tunable fails at once with the tunable name as the message. Without this check
        // the failure would come later as a bare null dereference inside the loop.
        if (tune == null)
        {
            throw new NullPointerException(listenerData.getPredefinedRedirectTunableName());
        }
        // All Policy.MAX_REDIRECT_STRING_ARRAY slots are written. A lookup failure is rethrown as
        // an unchecked exception, which escapes convert without becoming an ApplyException.
        for (int redirectStringIndex = 0; redirectStringIndex < Policy.MAX_REDIRECT_STRING_ARRAY; redirectStringIndex++)
        {
            String redirectString;
            try
            {
                redirectString = listenerData.getRedirectString(redirectStringIndex);

            }
            catch (ItemNotFoundException e)
            {
                logcat.error(e, e);
                throw new RuntimeException(e);
            }

            int[] tuneableIndex = new int[]
                { redirectStringIndex };
            tune.setNewValue(redirectString, tuneableIndex);
        }
    }

    private void applyRedirectParams(final ApplicationGroupConfiguration appCfg, final RedirectSetParametersModel protocolRedirectParams, final int index, SePlatformData sePlatformData)
    {
        int[] tuneableIndex = new int[]
            { index };
        // apply cookie string
        ApplicationTuneable setCookieNameTunable = appCfg.getTuneable(RedirectSetParametersModel.getTunableRedirectSetCookieName());
        String setCookieNameString = protocolRedirectParams.getRedirectsetCookieString();
        // An empty string leaves the tunable untouched rather than clearing it; the same rule
        // applies to the fixed string and the encryption key below.
        if (!setCookieNameString.equals(""))
        {
            setCookieNameTunable.setNewValue(setCookieNameString, tuneableIndex);
        }
        // apply fixed string string
        ApplicationTuneable fixedStringTunable = appCfg.getTuneable(RedirectSetParametersModel.getTunableRedirectFixStringName());
        String fixedStringFieldString = protocolRedirectParams.getRedirectSetFixedString();
        if (!fixedStringFieldString.equals(""))
        {
            fixedStringTunable.setNewValue(fixedStringFieldString, tuneableIndex);
        }
        // apply encyption string
        if (sePlatformData.getPlatformType().equals(SCE8000))
        {
            ApplicationTuneable encryptKeyStringTunable = appCfg.getTuneable(RedirectSetParametersModel.getTunableRedirectEncryptKeyStringName());
            String encryptKeyFieldString = protocolRedirectParams.getRedirectSetEncryptKeyString();
            if (!encryptKeyFieldString.equals(""))
            {
                encryptKeyStringTunable.setNewValue(encryptKeyFieldString, tuneableIndex);
            }
        }

        // apply predefined redirect string index
        ApplicationTuneable redirectSringIndexTunable = appCfg.getTuneable(RedirectSetParametersModel.getTunableRedirectStringIndexName());
        int redirectStringIndexValue = protocolRedirectParams.getRedirectReturnCode();
        // A return code of 1 is not written, so the tunable keeps its previous or default value.
        if (redirectStringIndexValue != 1)
            redirectSringIndexTunable.setNewValue(Integer.valueOf(redirectStringIndexValue), tuneableIndex);

        // apply parameters calculated value
        ApplicationTuneable redirectParametersTunable = appCfg.getTuneable(RedirectSetParametersModel.getTunableRedirectParametersName());
        int redirectParametersValue = protocolRedirectParams.calculateParametersVal(sePlatformData);
        redirectParametersTunable.setNewValue(Integer.valueOf(redirectParametersValue), tuneableIndex);
    }

    /**
     * apply the service counter map to the SCM
     * @param appCfg The target ApplicationConfiguration
     * @param policy The policy
     * @param scope The aplicable scope (subscriber or global)
     */
    private void applyServiceCounterMap(final ApplicationGroupConfiguration appCfg, final Policy policy, final AccountingScope scope)
    {
        final ServiceArray svcList = policy.getServiceList();
        // Any scope other than GLOBAL is mapped to the subscriber tunable.
        final String tunbaleName = (scope == AccountingScope.GLOBAL) ? "serviceToGlobalCounterMap" : "serviceToSubscriberCounterMap";

        final Iterator svcIter = svcList.iterator();
        while (svcIter.hasNext())
        {
            final Service svc = (Service) svcIter.next();
            setTunArrayValue(appCfg, tunbaleName, svc.getNumericId(), svc.getActualCounterIndex(scope));
        }
    }

    /**
     * Apply the services on the box.
     * @param appCfg the ApplicationConfiguration
     * @param policy the policy
     * @param sePlatformData the SePlatformData that is relevant for the
     *            specified platform
     */
    private void applyServices(final ApplicationGroupConfiguration appCfg, final Policy policy, final SePlatformData sePlatformData)
    {
        // Counter names and status are written before the counter maps, and the maximum counter
        // indices are written last.
        applyUsageCounterNamesAndStatus(appCfg, policy);
        applyServiceCounterMap(appCfg, policy, AccountingScope.GLOBAL);
        applyServiceCounterMap(appCfg, policy, AccountingScope.SUBSCRIBER);
        applyPackageCounterMap(appCfg, policy);
        applyZoneCounterMap(appCfg, policy);
        applyMinMillisBetweenTrs(appCfg, policy, sePlatformData);
        applyLastCounter(appCfg, policy);
    }

    /**
     * this method is finding all the users of any of the policy Object
     * @param obj the policy object
     * @return A collection of all the reffering objects
     */
    public Collection getReferrers(final Object obj)
    {
        // The cross-reference search is limited to the nearest ClassificationConfiguration
        // ancestor. If there is none, the loop ends with topContainer null and that null is passed
        // as the search scope.
        EObject topContainer = (EObject) obj;
        while (topContainer != null)
        {
            if (topContainer instanceof ClassificationConfiguration)
            {
                break;
            }
            topContainer = topContainer.eContainer();
        }

        return EcoreUtil.UsageCrossReferencer.find((EObject) obj, topContainer);

    }

    /**
     * Apply optimization flags of http flavor to application group cfg
     * @param appCfg the ApplicationGroupConfiguration
     * @param policy the policy
     */
    public void optimize(final ApplicationGroupConfiguration appCfg, final Policy policy)
    {
        applyCookieRefererFlavorOptimization(appCfg, policy);

    }

    /**
     * Apply the cookie, referer, url and user agent flavor optimization
     * @param appCfg the ApplicationGroupConfiguration
     * @param policy the policy
     */
    private void applyCookieRefererFlavorOptimization(final ApplicationGroupConfiguration appCfg, final Policy policy)
    {
        boolean cookiePresented;
        boolean refererPresented;
        boolean urlPresented;
        boolean userAgentPresented;

        LookupTableTuneable ctable = (LookupTableTuneable) appCfg.getTuneable("GT_LUT_HTTP_Cookies");
        if (ctable != null)
        {
            // A table with at least one entry marks the flavor as present. A missing tunable
            // counts the same as an empty table.
            cookiePresented = ctable.getNumberOfEntries() >= 1;
        }
        else
        {
            cookiePresented = false;
        }

        LookupTableTuneable rtable = (LookupTableTuneable) appCfg.getTuneable("GT_LUT_HTTP_Referer");
        if (rtable != null)
        {
            refererPresented = rtable.getNumberOfEntries() >= 1;
        }
        else
        {
            refererPresented = false;
        }
        LookupTableTuneable utable = (LookupTableTuneable) appCfg.getTuneable("GT_LUT_HTTP_URLs");
        if (utable != null)
        {
            urlPresented = utable.getNumberOfEntries() >= 1;
        }
        else
        {
            urlPresented = false;
        }
        LookupTableTuneable uatable = (LookupTableTuneable) appCfg.getTuneable("GT_LUT_HTTP_UserAgents");
        if (uatable != null)
        {
            userAgentPresented = uatable.getNumberOfEntries() >= 1;
        }
        else
        {
            userAgentPresented = false;
        }

        appCfg.getTuneable("GT_HTTP_FLAVOR_COOKIE_PRESENTED").setNewValue(Boolean.valueOf(cookiePresented));
        appCfg.getTuneable("GT_HTTP_FLAVOR_REFERER_PRESENTED").setNewValue(Boolean.valueOf(refererPresented));
        appCfg.getTuneable("GT_HTTP_FLAVOR_URL_PRESENTED").setNewValue(Boolean.valueOf(urlPresented));
        appCfg.getTuneable("GT_HTTP_FLAVOR_USER_AGENT_PRESENTED").setNewValue(Boolean.valueOf(userAgentPresented));

    }

    /**
     * Apply the system settings tunables
     * @param appCfg the ApplicationConfiguration
     * @param policy the policy
     * @param sePlatformData the SePlatformData that is relevant for the
     *            specified platform
     * @param batch the batch
     * @throws ApplyException if applying the advanced options fails
     */
    private void applySystemSettings(final ApplicationGroupConfiguration appCfg, final Policy policy, final SePlatformData sePlatformData, final Batch batch) throws ApplyException
    {
        final PolicySettings policySettings = policy.getPolicySettings();
        setPolicySettings(appCfg, policySettings, sePlatformData.getNumOfTrafficProcessors());

        setAvancedOptions(appCfg, sePlatformData, batch, policy);

    }

    /**
     * @param appCfg the ApplicationConfiguration
     * @param sePlatformData the SePlatformData of the platform
     * @param batch the batch
     * @param policy the policy
     * @throws ApplyException
     */
    private void setAvancedOptions(final ApplicationGroupConfiguration appCfg, final SePlatformData sePlatformData, final Batch batch, final Policy policy) throws ApplyException
    {
        final HashMap advOpts = policy.getPolicySettings().getAdvancedOptions().getDescriptors();
        /*
         * we are cleaning here the PortBasedProtocol and
         * SourcePortBasedProtocol before they get populated on each
         * AdvancedOptionDescriptor.
         */
        this.clearTable((LookupTableTuneable) appCfg.getTuneable("GT_LUT_PortBasedProtocols"));
        this.clearTable((LookupTableTuneable) appCfg.getTuneable("GT_LUT_SourcePortBasedProtocols"));

        for (final Iterator iter = advOpts.values().iterator(); iter.hasNext();)
        {/* this will apply the Advanced Options data to the application */
            final AdvancedOptionDescriptor descriptor = (AdvancedOptionDescriptor) iter.next();
            // the VSA RDR option is not applied
            if (descriptor.getTunableName().equals("GT_REP_VSA_EnableDisableRDR"))
                continue;

            descriptor.apply(sePlatformData, appCfg, batch, policy);
        }
    }

    /**
     * Clean a port based lookup table.
     * @param lookup the lookup table to clean
     */
    private void clearTable(final LookupTableTuneable lookup)
    {
        // The table returned by getNewValue is cleared in place; no new table is set.
        final Hashtable<Object, Object> table = (Hashtable<Object, Object>) lookup.getNewValue();
        table.clear();
    }

    /**
     * this method is using the policy to applie to the ApplicationConfiguration
     * the Usage and counter names and status.
     * @param appCfg the ApplicationConfiguration
     * @param policy the policy
     */
    private void applyUsageCounterNamesAndStatus(final ApplicationGroupConfiguration appCfg, final Policy policy)
    {
        // svcCounterNames
        applyNameAndStatusArray(appCfg, "GT_SubScopeServiceCounterName", "GT_SubScopeServiceCounterStatus", getSvcCounterNames(policy));
        // gblSvcCounterNames
        applyNameAndStatusArray(appCfg, "GT_GlbScopeServiceCounterName", "GT_GlbScopeServiceCounterStatus", getGlobalCounterNames(policy));
        // pkgCounterNames
        applyNameAndStatusArray(appCfg, "GT_packageCounterName", "GT_packageCounterStatus", getPkgCounterNames(policy));
    }

    /**
     * computing the min milisec per service
     * @param sumOfRelativeWeights the weights
     * @param serviceRelativeWeight the wighs per service
     * @param maxTransactionRdrsPerSecond the max rdrs per sec
     * @param numOfTrafficProcessors the traffic processor ocunt
     * @return the minimal milliseconds between transactions, or 0 if any of
     *         the rates is zero
     */
    private double computeMinMilliSecForService(final int sumOfRelativeWeights, final int serviceRelativeWeight, final int maxTransactionRdrsPerSecond, final int numOfTrafficProcessors)
    {
        final double minMilliSecForService;
        if ((sumOfRelativeWeights != 0) && (serviceRelativeWeight != 0) && (maxTransactionRdrsPerSecond != 0))
        {
            // Example: 4 processors, weight sum 10, total rate 100 and service weight 2 give
            // 4*1000*10/100/2 = 200 ms.
            minMilliSecForService = (numOfTrafficProcessors * 1000.0 * sumOfRelativeWeights) / maxTransactionRdrsPerSecond / serviceRelativeWeight;
        }
        else
        {
            minMilliSecForService = 0;
        }
        return minMilliSecForService;
    }

    /**
     * the current policy global counter names.
     * @param policy the policy
     * @return an array of the global counter names.
     */
    private String[] getGlobalCounterNames(final Policy policy)
    {
        return policy.getServiceList().getCounterNames(AccountingScope.GLOBAL);
    }

    /**
     * the current policy pakcage's counter names.
     * @param policy the policy
     * @return an array of the package's counter names.
     */
    private String[] getPkgCounterNames(final Policy policy)
    {
        return policy.getPackageList().getCounterNames();
    }

    /**
     * This method is getting an iterator of services and sum across all the
     * weights and returns the sum total.
     * @param serviceList the service list
     * @return it's a simple Sigma internal
     */
    private int getSumOfRelativeWeights(final ServiceArray serviceList)
    {
        int serviceRelativeTransactionRateFactor = 0;
        final Iterator iter = serviceList.iterator();
        Service service = null;
        while (iter.hasNext())
        {
            service = (Service) iter.next();
            serviceRelativeTransactionRateFactor += service.getSampleRate();
        }
        // An all-zero total is raised to 1, so callers can divide by it without a check.
        if (serviceRelativeTransactionRateFactor == 0)
        {
            serviceRelativeTransactionRateFactor = 1;
        }
        return serviceRelativeTransactionRateFactor;
    }

    /**
     * Reutning a String array of the services counter names.
     * @param policy . from which we are loading the Services and their w=names
     * @return the names of the services with names
     */
    private String[] getSvcCounterNames(final Policy policy)
    {
        return policy.getServiceList().getCounterNames(AccountingScope.SUBSCRIBER);
    }

    /**
     * Collecting the PolicySettings and their values and apply it to the
     * AppConfig.
     * @param appCfg the AppConfig
     * @param policySettings the few settigns thats reside in the policy but are
     *            related to the AppConfig
     * @param numberOfPPCs the number of Traffic processors
     */
    private void setPolicySettings(final ApplicationGroupConfiguration appCfg, final PolicySettings policySettings, final int numberOfPPCs)
    {
        applyQuotaProvRdrSettings(appCfg, policySettings);
        applySpamCommonSetting(appCfg, policySettings.getCommonAntiSpamSettings());
        applyRealtimeSignalingRdrSettings(appCfg, policySettings.getRealtimeRdrSettings());

        applyTurAdvancedSettings(appCfg, policySettings);
        long tmpValue;

        // Disable NUR usage if subscriber usage RDR max rate is zero.
        boolean nurEnabled = (policySettings.getSubscriberUsageRdrMaxRate() != 0);
        // A zero subscriber usage max rate forces the NUR interval to 0, whatever the configured
        // NUR rate is.
        long longValue = nurEnabled ? policySettings.getNetworkUsageRDRRate() : 0;
        appCfg.getTuneable("GT_REP_secIntervalBetweenNurs").setNewValue(Long.valueOf(longValue));

        boolean boolValue = policySettings.getPackageSwitchNurs();
        appCfg.getTuneable("GT_REP_PackageSwitchNurGenerate").setNewValue(Boolean.valueOf(boolValue));

        boolValue = policySettings.isNNTPEnahncedModeEnabled();
        appCfg.getTuneable("GT_GLB_NNTP_enhanced_mode").setNewValue(Boolean.valueOf(boolValue));

        int shortValue = policySettings.getBlockReportFrequency();
        // Each system-wide rate is divided evenly across traffic processors with integer division
        // and raised to at least 1. For example, 10 over 4 gives 2, and 3 over 4 gives 0, which
        // becomes 1. A processor count of 0 throws ArithmeticException.
        tmpValue = shortValue / numberOfPPCs;
        if (tmpValue == 0)
        {
            tmpValue = 1;
        }
        appCfg.getTuneable("GT_REP_maxBlockRdrsPerSec").setNewValue(Long.valueOf(tmpValue));
        shortValue = policySettings.getSubscriberUsageRdrMaxRate();
        tmpValue = shortValue / numberOfPPCs;
        if (tmpValue == 0)
        {
            tmpValue = 1;
        }
        appCfg.getTuneable("GT_REP_maxNursPerSec").setNewValue(Long.valueOf(tmpValue));
        shortValue = policySettings.getVirtualLinkUsageRdrMaxRate();
        tmpValue = shortValue / numberOfPPCs;
        if (tmpValue == 0)
        {
            tmpValue = 1;
        }
        appCfg.getTuneable("GT_VLinks_rateLimit").setNewValue(Long.valueOf(tmpValue));
        shortValue = policySettings.getZoneUsageRdrMaxRate();
        tmpValue = shortValue / numberOfPPCs;
        if (tmpValue == 0)
        {
            tmpValue = 1;
        }
        appCfg.getTuneable("GT_ZURinSec").setNewValue(Long.valueOf(tmpValue));

        int intValue = policySettings.getRealtimeSubscriberRdrInterval();
        appCfg.getTuneable("GT_REP_secIntervalBetweenSurs").setNewValue(Long.valueOf(intValue));

        shortValue = policySettings.getRealtimeSubscriberRdrMaxRate();
        tmpValue = shortValue / numberOfPPCs;
        if (tmpValue == 0)
        {
            tmpValue = 1;
        }
        appCfg.getTuneable("GT_REP_maxSursPerSec").setNewValue(Long.valueOf(tmpValue));

        intValue = policySettings.getPackageRDRRate();
        appCfg.getTuneable("GT_REP_secIntervalBetweenPurs").setNewValue(Long.valueOf(intValue));

        intValue = policySettings.getVirtualLinksRDRRate();
        appCfg.getTuneable("GT_REP_secIntervalBetweenVLurs").setNewValue(Long.valueOf(intValue));

        intValue = policySettings.getLinkRDRRate();
        appCfg.getTuneable("GT_REP_secIntervalBetweenLurs").setNewValue(Long.valueOf(intValue));

        // Disable ZUR usage if zone usage RDR max rate is zero.
        boolean zurEnabled = (policySettings.getZoneUsageRdrMaxRate() != 0);
        intValue = zurEnabled ? policySettings.getZoneRDRRate() : 0;
        appCfg.getTuneable("GT_REP_secIntervalBetweenZurs").setNewValue(Long.valueOf(intValue));

        boolValue = policySettings.isVirtualLinksMode();
        appCfg.getTuneable("GT_VLinks_Mode_Enabled").setNewValue(Boolean.valueOf(boolValue));

        // TURs definition
        boolValue = policySettings.isEnableTurs();
        appCfg.getTuneable("GT_ENABLE_GENERIC_TUR_REPORTING").setNewValue(Boolean.valueOf(boolValue));

        boolValue = policySettings.isEnableIPV6Turs();
        appCfg.getTuneable("GT_ENABLE_IPV6_TUR_ONLY").setNewValue(Boolean.valueOf(boolValue));

        boolValue = policySettings.isEnableProtocolSpecificTurs();
        appCfg.getTuneable("GT_ENABLE_SPECIFIC_PROTOCOLS_REPORTING").setNewValue(Boolean.valueOf(boolValue));

        boolValue = policySettings.isEnableClickStreamTurs();
        appCfg.getTuneable("GT_ENABLE_ONLY_CLICKSTREAM_REPORTING").setNewValue(Boolean.valueOf(boolValue));

        boolValue = policySettings.isEnableExtendedTurs();
        appCfg.getTuneable("GT_ENABLE_EXTENDED_REPORTING").setNewValue(Boolean.valueOf(boolValue));

        boolValue = policySettings.isEncryptExtendedTurs();
        appCfg.getTuneable("GT_ENABLE_ANONYMOUS_EXTENDED_REPORTING").setNewValue(Boolean.valueOf(boolValue));
    }

    private void applyRealtimeSignalingRdrSettings(final ApplicationGroupConfiguration appCfg, final RealtimeSignalingRdrSettings realtimeRdrSettings)
    {
        // Disable flow interim RDRs in case they have been globally disabled
        boolean flowInterimRdrEnabled = realtimeRdrSettings.isFlowInterimRdrEnabled();
        // Disabled flow interim RDRs are stored as an interval of 0.
        int interimRdrIntervalSeconds = flowInterimRdrEnabled ? realtimeRdrSettings.getInterimRdrIntervalSeconds() : 0;
        appCfg.getTuneable("GT_REP_secIntervalBetweenRealtimeRDR").setNewValue(Long.valueOf(interimRdrIntervalSeconds));
    }

    private void applyTurAdvancedSettings(final ApplicationGroupConfiguration appCfg, final PolicySettings policySettings)
    {
        appCfg.getTuneable("GT_REP_volumeThresholdForTUR").setNewValue(Integer.valueOf(policySettings.getTransactionUsageRDRThreshold()));
        appCfg.getTuneable("GT_REP_reportIntervalForTUR").setNewValue(Integer.valueOf(policySettings.getInterimTransactionUsageRDRInterval()));
    }

    private void applySpamCommonSetting(final ApplicationGroupConfiguration appCfg, final CommonAntiSpamSettings commonAntiSpamSettings)
    {
        appCfg.getTuneable("GT_GLB_SuspectedSpamService").setNewValue(Long.valueOf(commonAntiSpamSettings.getServiceToMonitorSpamIndex()));
    }

    /**
     * This method is getting a tunable array name and apply the value in that
     * given index
     * @param appCfg the ApplicationConfiguration
     * @param tunableArrayName the tunable name
     * @param arrayIndex the idex in the tunable that is going to be applyed
     * @param value the value of the tunable
     */
    private void setTunArrayValue(final ApplicationGroupConfiguration appCfg, final String tunableArrayName, final int arrayIndex, final Object value)
    {
        if (logcat.isDebugEnabled())
        {
            logcat.debug(new StringBuilder(tunableArrayName).append('[').append(arrayIndex).append("]=").append(value).toString());
        }
        // The tunable must exist under this name; there is no null check here.
        appCfg.getTuneable(tunableArrayName).setNewValue(value, new int[]
            { arrayIndex });
    }

    /**
     * Apply a tunable that represents a 2D array
     * @param appCfg the ApplicationConfiguration
     * @param tunableArrayName the tunable name
     * @param firstArrayIndex the first (independ) index
     * @param secondArrayIndex the second (dependent) index
     * @param value the value of the tunable at the given 2D indices
     */
    private void setTunTwoDimArrayValue(final ApplicationGroupConfiguration appCfg, final String tunableArrayName, final int firstArrayIndex, final int secondArrayIndex, final Object value)
    {
        if (logcat.isDebugEnabled())
        {
            logcat.debug(new StringBuilder(tunableArrayName).append('[').append(firstArrayIndex).append(']').append('[').append(secondArrayIndex).append("]=").append(value).toString());
        }
        appCfg.getTuneable(tunableArrayName).setNewValue(value, new int[]{firstArrayIndex, secondArrayIndex });
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
