package com.lorsaza.apps.engage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * EngageSMLConfiguration - retrieve configuration from engagesml.conf file.
 */
public class EngageSMLConfiguration {

    private static Category logcat = Category.getInstance(EngageSMLConfiguration.class);

    private static final Properties configuration = new Properties(); //holds properties from com/lorsaza/apps/engage/engagesml.conf

    private static final String CONF_FILENAME = "engagesml.conf";

    private static final String ARRAY_DELIMITER = ",";

    /**
     * Runs once when the class loads. If the file is missing, getResourceAsStream returns null and
     * load throws rather than logging, so class initialization fails.
     */
    static
    {
        try {
            // The name is relative, so the file is looked up in this class's own package on the
            // classpath. The stream is never closed.
            InputStream in = EngageSMLConfiguration.class.getResourceAsStream(CONF_FILENAME);
            configuration.load(in);
        } catch (IOException ioe) {
            logcat.error("Loading Engage configuration file (" + CONF_FILENAME + ") failed!");
        }
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(String propName) {
        return configuration.getProperty(propName);
    }

    /**
     * An absent key passes null to parseInt, which throws NumberFormatException, as does a value
     * with spaces around it.
     */
    public static int getInt(String propName) {
        return Integer.parseInt(configuration.getProperty(propName));
    }

    public static long getLong(String propName) {
        return Long.parseLong(configuration.getProperty(propName));
    }

    /**
     * An absent key makes the StringTokenizer constructor throw NullPointerException. Tokens are
     * not trimmed, and empty entries between commas are skipped, so "1,,2" gives two tokens.
     */
    public static String[] getStringArray(String propName)
    {
        StringTokenizer tokenizer = new StringTokenizer(getString(propName), ARRAY_DELIMITER);
        // The array is sized from countTokens before the loop, so it holds exactly the tokens
        // read.
        String[] tokens = new String[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreElements()) {
            tokens[i++] = tokenizer.nextToken();
        }
        return tokens;
    }

    /**
     * Each token must be a bare decimal int: "1, 2" fails on " 2" because nothing is trimmed. An
     * empty value gives an empty array.
     */
    public static int[] getIntArray(String propName)
    {
        StringTokenizer tokenizer = new StringTokenizer(getString(propName), ARRAY_DELIMITER);
        int[] tokens = new int[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreElements()) {
            tokens[i++] = Integer.parseInt(tokenizer.nextToken());
        }
        return tokens;
    }


    /**
     * Returns the index of the policy-level package that holds the global rules.
     */
    public static int getGlobalRulePackage() {
        return getInt("global_rule_package");
    }

    /**
     * Returns maximum number of SE Services.
     */
    public static int getMaxNumberServices() {
        return getInt("max_number_services");
    }

    /**
     * Returns Maximum number of predefined protocols.
     */
    public static int getMaxNumberPredefinedProtocols() {
        return getInt("max_number_predefined_protocols");
    }

    /**
     * Returns Maximum number of protocols.
     */
    public static int getMaxNumberProtocols() {
        return getInt("max_number_protocols");
    }

    /**
     * Returns Maximum number of packages.
     */
    public static int getMaxPackages() {
        return getInt("max_number_packages");
    }

    /**
     * Returns Maximum number of zones.
     */
    public static int getMaxZones() {
        return getInt("max_number_zones");
    }

    /**
     * Returns party session counters number.
     */
    public static int getNumberPartySessionCounters() {
        return getInt("number_party_session_counter");
    }

    /**
     * Returns unlimited session counter value.
     */
    public static int getUnlimitedSessionCounterIdx() {
        return getInt("unlimited_session_counter");
    }

    /**
     * Returns the maximum number of Bandwidth controllers.
     */
    public static int getMaxBWC() {
        return getInt("max_number_bwc");
    }

    /**
     * Returns the Maximum number of BWC instances.
     */
    public static int getMaxBWCInstances() {
        return getInt("max_number_bwc_instances");
    }

    /**
     * Returns the maximum number of rules.
     */
    public static int getMaxRules() {
        return getInt("max_number_rules");
    }

    /**
     * Returns Quota bucket ids.
     */
    public static int[] getQuotaBucketIds() {
        // With "1,2,3" this returns {1, 2, 3}.
        return getIntArray("quota_bucket_ids");
    }

    /**
     * Returns Unlimited Quota Bucket Id.
     */
    public static int getUnlimitedQuotaBucketId() {
        return getInt("unlimited_quota_bucket");
    }

    /**
     * Returns active bucket code.
     */
    public static int getActiveBucketCode() {
        return getInt("bucket_active");
    }

    /**
     * Returns Idle bucket code.
     */
    public static int getIdleBucketCode() {
        return getInt("bucket_idle");
    }

    /**
     * Returns the maximum subscriber quota (hex value).
     */
    public static int getMaxSubscriberQuota() {
        // This value and those below are read as hex without a "0x" prefix, so "FF" gives 255 and
        // "0xFF" throws. Values above 7FFFFFFF overflow int and throw, so a negative needs a
        // leading minus.
        return Integer.parseInt(getString("max_subscriber_quota"), 16);
    }

    /**
     * Returns the minimum subscriber quota (hex value).
     */
    public static int getMinSubscriberQuota() {
        return Integer.parseInt(getString("min_subscriber_quota"), 16);
    }

    /**
     * Returns the max quota difference (hex value).
     */
    public static int getMaxQuotaDifference() {
        return Integer.parseInt(getString("max_quota_difference"), 16);
    }

    /**
     * Returns:  request quota at login code.
     */
    public static int getReqQuotaOnLoginCode() {
        return Integer.parseInt(getString("req_quota_upon_login"), 16);
    }

    /**
     * Returns: don't request quota at login code.
     */
    public static int getNoReqQuotaOnLoginCode() {
        return Integer.parseInt(getString("no_req_quota_upon_login"), 16);
    }

    /**
     * Returns: invalid bucket type.
     */
    public static int getNoneValidBucketTypeCode() {
        return Integer.parseInt(getString("none_valid_bucket_type"), 16);
    }

    /**
     * Returns: session bucket type code.
     */
    public static int getSessionBucketTypeCode() {
        return Integer.parseInt(getString("session_bucket_type"), 16);
    }

    /**
     * Returns: upstream bucket type code.
     */
    public static int getUpBucketTypeCode() {
        return Integer.parseInt(getString("up_bucket_type"), 16);
    }

    /**
     * Returns: downstream bucket type code.
     */
    public static int getDownBucketTypeCode() {
        return Integer.parseInt(getString("down_bucket_type"), 16);
    }

    /**
     * Returns: up and down stream bucket type code.
     */
    public static int getUpDownBucketTypeCode() {
        return Integer.parseInt(getString("up_down_bucket_type"), 16);
    }

    /**
     * Returns: session quota consumption time default value.
     */
    public static int getQuotaConsumptionTimeDefault() {
        // The property keys below must match the file exactly, including their spelling.
        return Integer.parseInt(getString("quota_consumption_time_deafult"), 16);
    }

    /**
     * Returns: Final unit action None-valid...
     */
    public static int getnFinalUntiActionNoneValidCode() {
        return Integer.parseInt(getString("quota_final_unit_action_nonevalid"), 16);
    }

    /**
     * Returns: Final unit action Terminate...
     */
    public static int getFinalUntiActionTerminateCode() {
        return Integer.parseInt(getString("quota_final_unit_action_termiante"), 16);
    }

    /**
     * Returns: Final unit action Grant...
     */
    public static int getFinalUntiActionGrantCode() {
        return Integer.parseInt(getString("quota_final_unit_action_grant"), 16);
    }

    /**
     * Returns: Final unit action Post-Breach...
     */
    public static int getFinalUntiActionPostBreahCode() {
        return Integer.parseInt(getString("quota_final_unit_action_post_breach"), 16);
    }

    /**
     * Returns: Error Final unit action Invalid...
     */
    public static int getErrorFinalUntiActionInvalidCode() {
        return Integer.parseInt(getString("quota_error_final_unit_action_invalid"), 16);
    }

    /**
     * Returns: Error Final unit action Terminate...
     */
    public static int getErrorFinalUntiActionTerminateCode() {
        return Integer.parseInt(getString("quota_error_final_unit_action_termiante"), 16);
    }

    /**
     * Returns: Error Final unit action Grant...
     */
    public static int getErrorFinalUntiActionGrantCode() {
        return Integer.parseInt(getString("quota_error_final_unit_action_grant"), 16);
    }

    /**
     * Returns: Error Final unit action Post-Breach...
     */
    public static int getErrorFinalUntiActionPostBreahCode() {
        return Integer.parseInt(getString("quota_error_final_unit_action_post_breach"), 16);
    }

    /**
     * Returns: Volume accounting units for quota management.
     */
    public static int getVolumeAccountingUntisQmCode() {
        return Integer.parseInt(getString("volume_accounting_units_qm"), 16);
    }

    /**
     * Returns: Volume accounting units for Gy.
     */
    public static int getVolumeAccountingUntisGyCode() {
        return Integer.parseInt(getString("volume_accounting_units_gy"), 16);
    }

    /**
     * Returns: Volume accounting units for Gx.
     */
    public static int getVolumeAccountingUnitsGxCode() {
        return Integer.parseInt(getString("volume_accounting_units_gx"), 16);
    }

    /**
     * Returns: Volume accounting units internal.
     */
    public static int getVolumeAccountingUntisInternalCode() {
        return Integer.parseInt(getString("volume_accounting_units_internal"), 16);
    }

    /**
     * Returns: Hourly aggregation.
     */
    public static int getAggPeriodHourlyCode() {
        return Integer.parseInt(getString("agg_period_hourly"), 16);
    }

    /**
     * Returns: Daily aggregation.
     */
    public static int getAggPeriodDailyCode() {
        return Integer.parseInt(getString("agg_period_daily"), 16);
    }

    /**
     * Returns: Weekly aggregation.
     */
    public static int getAggPeriodWeeklyCode() {
        return Integer.parseInt(getString("agg_period_weekly"), 16);
    }

    /**
     * Returns: Monthly aggregation.
     */
    public static int getAggPeriodMonthlyCode() {
        return Integer.parseInt(getString("agg_period_monthly"), 16);
    }

    /**
     * Returns: Gy aggregation.
     */
    public static int getAggPeriodGyCode() {
        return Integer.parseInt(getString("agg_period_gy"), 16);
    }

    /**
     * Returns: Gx aggregation.
     */
    public static int getAggPeriodGxCode() {
        return Integer.parseInt(getString("agg_period_gx"), 16);
    }

    /**
     * Returns: none aggregation.
     */
    public static int getAggPeriodNoneCode() {
        return Integer.parseInt(getString("agg_period_none"), 16);
    }

    /**
     * Returns: one shot aggregation.
     */
    public static int getAggPeriodOneShotCode() {
        return Integer.parseInt(getString("agg_period_one_shot"), 16);
    }

}
