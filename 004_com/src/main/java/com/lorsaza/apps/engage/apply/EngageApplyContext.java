/*
 * Serves as the apply context for an engage policy: it copies the policy's package list without
 * the global rule package, configures each package's rules once, and then creates its adaptors on
 * first request and caches them. The adaptors form a chain, with the BWC set adaptor feeding the
 * rule set adaptor, which feeds the rule resolution adaptor, and each getter builds whatever it
 * depends on first.
 */
package com.lorsaza.apps.engage.apply;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.PackageArray;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.newapply.ApplyContext;
import com.lorsaza.apps.framework.newapply.FormatAdaptor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EngageApplyContext extends ApplyContext {

    private final Policy policy;
    private final PackageArray packages;
    private final SePlatformData sePlatformData;
   
    private RuleResolutionAdaptor ruleResAdaptor;
    private BWCSetAdaptor bwcSetAdaptor;
    private RuleSetAdaptor ruleSetAdaptor;
    private PackageAdaptor packageAdaptor;
	private QuotaAdaptor myQuotaAdaptor = null;

    public EngageApplyContext(
			Policy policy,
			SePlatformData sePlatformData) {
        this.policy = policy;
        this.sePlatformData = sePlatformData;
		// The removal is made on the cloned array, so every adaptor below is handed the package
		// list without Policy.GLOBAL_RULE_PACKAGE.
		PackageArray tmp = (PackageArray) policy.getPackageList().clone();
		tmp.getInternalList().remove(Policy
				.GLOBAL_RULE_PACKAGE);
        this.packages = tmp;
        // Runs in the constructor, so rules are configured before any lazily built adaptor reads
        // the packages.
        preparePolicy();
    }
    
    public Policy getPolicy() {
        return policy;
    }


    private void preparePolicy() {
        // configure the rules of every package
        PackageArray pkgArray = packages;
        Iterator iter = pkgArray.iterator();
        while (iter.hasNext()) {
			com.lorsaza.apps.engage.policy.Package pkg =
				(com.lorsaza.apps.engage.policy.Package) iter.next();
            pkg.configureRules();
        }
    }

    public List getBWControllers()
            throws ApplyException {
        return getBWCSetAdaptor().getBWControllers();

    }

    public FormatAdaptor getDownPrimaryBWCsIdxFormatAdaptor()
            throws ApplyException {
        // Direction 2 selects the downstream primaries, as in BWCSetAdaptor; the up variant below
        // passes 1.
        return getPackageAdaptor().getPrimaryBWCsIdxFormatAdaptor(
                getBWCSetAdaptor(), 2);
    }

    public FormatAdaptor getUpPrimaryBWCsIdxFormatAdaptor()
            throws ApplyException {
        return getPackageAdaptor().getPrimaryBWCsIdxFormatAdaptor(
                getBWCSetAdaptor(), 1);
    }


    public PackageAdaptor getPackageAdaptor() {
        if (packageAdaptor == null) {
            packageAdaptor = new PackageAdaptor(policy, packages);
        }
        return packageAdaptor;
    }


	public QuotaAdaptor getQuotaAdaptor() {
		if (myQuotaAdaptor == null) {
			myQuotaAdaptor = new QuotaAdaptor(this.policy);
		}
		return myQuotaAdaptor;
	}

    /**
     * Built once and shared, so the BWC list, both primary-index adaptors and the rule set all
     * work from the same ids; if construction throws, the field stays null and the next call
     * retries.
     */
    private BWCSetAdaptor getBWCSetAdaptor()
            throws ApplyException {
        if (bwcSetAdaptor == null) {
            bwcSetAdaptor = new BWCSetAdaptor(policy,
                    sePlatformData,
                    packages);
        }
        return bwcSetAdaptor;
    }

    public List getRules()
            throws ApplyException {
        getRuleSetAdaptor();
        return ruleSetAdaptor.getRuleList();
    }

    private RuleSetAdaptor getRuleSetAdaptor()
            throws ApplyException {
        if (ruleSetAdaptor == null) {
            ruleSetAdaptor = new RuleSetAdaptor(policy,
                    packages,
                    getBWCSetAdaptor());
        }
        return ruleSetAdaptor;
    }

    public Map getRuleResolutionMap()
            throws ApplyException {
		try {
			if (ruleResAdaptor == null) {
				ruleResAdaptor = new RuleResolutionAdaptor(policy,
						packages,
						policy.getServiceList(),
						getRuleSetAdaptor());
			}
		} catch (ApplyException e) {
			// The failure is printed and rethrown unchanged; ruleResAdaptor stays null, so a later
			// call tries to build it again.
			System.out.println(e + "\n" + e.getStackTrace());
			throw e;
		}
        return ruleResAdaptor.getRuleResMap();
    }

}
