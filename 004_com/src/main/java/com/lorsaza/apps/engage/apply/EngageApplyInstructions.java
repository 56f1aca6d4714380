/*
 * Defines the fixed list of instructions that map policy data to named target tables, all prefixed
 * GT_. Each XPathApplyInstruction pairs a table name with paths whose first step matches an
 * accessor of EngageApplyContext: BWControllers with getBWControllers, rules with getRules,
 * ruleResolutionMap with getRuleResolutionMap, packageAdaptor and quotaAdaptor with their getters,
 * and the primary-meter format adaptors with getDownPrimaryBWCsIdxFormatAdaptor and
 * getUpPrimaryBWCsIdxFormatAdaptor. The GT_PRO entries read each BWCPeer in that list, with cir,
 * pir, subBWC and gcIdx matching its getters and assuranceLevel/value matching the getValue call
 * its toString makes.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.framework.newapply.ApplyInstruction;
import com.lorsaza.apps.framework.newapply.XPathApplyInstruction;

/**
 * Carries only the shared instructions constant; as an interface field it is implicitly public,
 * static and final, so the reference cannot be reassigned, and any class can read it by qualified
 * name or by implementing the interface.
 */
public interface EngageApplyInstructions {

    /**
     * Settings chain off each instruction: addColumn appends another path, so paired values such
     * as rules/preUpBWCIdx and rules/postUpBWCIdx sit in one instruction and GT_RUL_MetricBucketID
     * takes three bucket ids. setFormatAdaptorPath names a format adaptor by path, setIdxsPath
     * gives packageAdaptor/packages/id for package-indexed tables, and the String[] form gives two
     * path steps, such as packageAdaptor/packages with usedQuotaBuckets, alongside
     * setIndexProviderPath. GT_PKG_downPrimaryMeter and GT_PKG_upPrimaryMeter differ only in the
     * context format adaptor they name, which picks direction 2 or 1.
     */
    public static final ApplyInstruction[] instructions = {
            new XPathApplyInstruction("GT_PRO_cirValues",
                    "BWControllers/cir"),
            new XPathApplyInstruction("GT_PRO_pirValues",
                    "BWControllers/pir"),
            new XPathApplyInstruction("GT_PRO_AL",
                    "BWControllers/assuranceLevel/value"),
            new XPathApplyInstruction("GT_PRO_metersLinkToTotal",
                    "BWControllers/subBWC"),
            new XPathApplyInstruction("GT_PRO_globalLimiter",
                    "BWControllers/gcIdx"),
            new XPathApplyInstruction("GT_LUT_RuleMap",
                    "ruleResolutionMap"),

            new XPathApplyInstruction("GT_RUL_class",
                    "rules/cos/intValue"),
            new XPathApplyInstruction("GT_RUL_MetricBucketID",
                    "rules/sessionQuotaBucket/id")
                            .addColumn("rules/upQuotaBucket/id")
                            .addColumn("rules/downQuotaBucket/id"),
			new XPathApplyInstruction("GT_RUL_concurrent_sessionsCounter",
					"rules/sessionCounterIdx"),
            new XPathApplyInstruction("GT_RUL_upMeter",
                        "rules/preUpBWCIdx")
                            .addColumn("rules/postUpBWCIdx"),
            new XPathApplyInstruction("GT_RUL_downMeter",
                        "rules/preDownBWCIdx")
                                .addColumn("rules/postDownBWCIdx"),
            new XPathApplyInstruction("GT_RUL_downMeterSubInstance",
                    "rules/preDownBWCInstanceNo")
                            .addColumn("rules/postDownBWCInstanceNo"),
            new XPathApplyInstruction("GT_RUL_upMeterSubInstance",
                    "rules/preUpBWCInstanceNo")
                            .addColumn("rules/postUpBWCInstanceNo"),

            new XPathApplyInstruction("GT_RUL_access",
                    "rules/preBreachAccessMode")
                            .addColumn("rules/postBreachAccessMode")
                            .setFormatAdaptorPath("rules/accessFormatAdaptor"),
            new XPathApplyInstruction("GT_RUL_up_BW",
                    "rules/preBreachUpstreamBW")
                            .addColumn("rules/postBreachUpstreamBW"),
            new XPathApplyInstruction("GT_RUL_down_BW",
                    "rules/preBreachDownstreamBW")
                            .addColumn("rules/postBreachDownstreamBW"),
            new XPathApplyInstruction("GT_RUL_conc_sessions",
                     "rules/preBreachConcSessions")
                            .addColumn("rules/postBreachConcSessions"),
            new XPathApplyInstruction("GT_RUL_notificationIndex",
                    "rules/postBreachNotificationIdx"),
            new XPathApplyInstruction("GT_RUL_down_TOS_value",
                    "rules/preBreachDownstreamTosId")
                            .addColumn("rules/postBreachDownstreamTosId"),
            new XPathApplyInstruction("GT_RUL_up_TOS_value",
                    "rules/preBreachUpstreamTosId")
                            .addColumn("rules/postBreachUpstreamTosId"),
            new XPathApplyInstruction("GT_RUL_VAS_serverGroup",
                    "rules/preTrafficMirroringIndex")
                            .addColumn("rules/postTrafficMirroringIndex"),
            new XPathApplyInstruction("GT_RUL_activeNotificationIndex",
                    "rules/preConditionalRedirectIndex")
                            .addColumn("rules/postConditionalRedirectIndex"),
            new XPathApplyInstruction("GT_RUL_activeNotificationCounterIndex",
                    "rules/preConditionalRedirectCounter")
            .addColumn("rules/postConditionalRedirectCounter"),
            new XPathApplyInstruction("GT_RUL_blocking_report",
                    "rules/blockReportActivation"),
            new XPathApplyInstruction("GT_RUL_transaction_usage_RDR",
                    "rules/trUsageReportEnabled"),
            new XPathApplyInstruction("GT_RUL_realtime_signal_RDR",
            		"rules/rtSignalingRdrEnabled"),
            new XPathApplyInstruction("GT_PKG_downPrimaryMeter",
                            "packageAdaptor/packages")
                    .setFormatAdaptorPath(
                            "downPrimaryBWCsIdxFormatAdaptor")
                    .setIdxsPath("packageAdaptor/packages/id"),
            new XPathApplyInstruction("GT_PKG_upPrimaryMeter",
                    "packageAdaptor/packages")
            .setFormatAdaptorPath(
                    "upPrimaryBWCsIdxFormatAdaptor")
            .setIdxsPath("packageAdaptor/packages/id"),
		new XPathApplyInstruction("GT_GLB_QP_GracePeriodTime",
				"quotaAdaptor/gracePeriod"),

			new XPathApplyInstruction("GT_GLB_QP_bucketType",
					new String[] {
							"packageAdaptor/packages",
							"usedQuotaBucketsUntil16"})
				.setIndexProviderPath(
						"packageAdaptor/bucketsIndexProvider")
				.setFormatAdaptorPath(
						"packageAdaptor/quotaTypeFormatAdaptor"),
			new XPathApplyInstruction("GT_GLB_QP_quotaConsumptionTime",
					new String[] {
							"packageAdaptor/packages", "usedQuotaBuckets"})
				.setIndexProviderPath(
						"packageAdaptor/bucketsIndexProvider")
				.setFormatAdaptorPath(
						"packageAdaptor/quotaConsumptionTimeFormatAdaptor"),
			new XPathApplyInstruction("GT_GLB_QP_quotaHoldingTime",
					new String[] {
							"packageAdaptor/packages", "usedQuotaBuckets"})
				.setIndexProviderPath(
						"packageAdaptor/bucketsIndexProvider")
				.setFormatAdaptorPath(
						"packageAdaptor/quotaHoldingTimeFormatAdaptor"),
			new XPathApplyInstruction("GT_GLB_QP_quotaValidityTime",
					new String[] {
							"packageAdaptor/packages", "usedQuotaBuckets"})
				.setIndexProviderPath(
						"packageAdaptor/bucketsIndexProvider")
				.setFormatAdaptorPath(
						"packageAdaptor/quotaValidityTimeFormatAdaptor"),

			new XPathApplyInstruction("GT_GLB_QP_finalUnitAction",
					new String[] {
							"packageAdaptor/packages", "usedQuotaBuckets"})
				.setIndexProviderPath(
						"packageAdaptor/bucketsIndexProvider")
				.setFormatAdaptorPath(
						"packageAdaptor/quotaFinalUnitActionFormatAdaptor"),

			new XPathApplyInstruction("GT_GLB_QP_errorFinalUnitAction",
					"quotaAdaptor/errorFinalUnitAction"),


			new XPathApplyInstruction("GT_PKG_activeBuckets",
						new String[] {
								"packageAdaptor/packages",
								"activeBucketsData"})
				.setIndexProviderPath(
						"packageAdaptor/tunableArrayIndexProvider")
				.setFormatAdaptorPath(
						"packageAdaptor/quotaTunableArrayFormatAdaptor"),
			new XPathApplyInstruction("GT_GLB_QP_reqQuotaUponLogin",
						new String[] {
								"packageAdaptor/packages",
								"reqLoginBucketsData"})
				.setIndexProviderPath(
						"packageAdaptor/tunableArrayIndexProvider")
				.setFormatAdaptorPath(
						"packageAdaptor/quotaTunableArrayFormatAdaptor"),
			new XPathApplyInstruction("GT_PKG_aggPeriodType",
					"packageAdaptor/packages")
				.setFormatAdaptorPath(
						"packageAdaptor/aggPeriodTypeFormatAdaptor")
				.setIdxsPath(
						"packageAdaptor/packages/id"),
			new XPathApplyInstruction("GT_PKG_BucketQuota",
					new String[] {
							"packageAdaptor/packages",
							"usedQuotaBucketsUntil16"})
				.setFormatAdaptorPath(
						"packageAdaptor/quotaValueFormatAdaptor")
				.setIndexProviderPath(
						"packageAdaptor/bucketsIndexProvider"),
            new XPathApplyInstruction("GT_PackageMappingTable",
                    "packageAdaptor/pkgIndexMapping"),
            new XPathApplyInstruction("GT_CLS_HTTP_CONTENT_FILTERING_DBClassificationPolicy2boolean",
					"packageAdaptor/packages/package/contentFilteringEnabled")
		            .setIdxsPath("packageAdaptor/packages/id"),
    };

}
