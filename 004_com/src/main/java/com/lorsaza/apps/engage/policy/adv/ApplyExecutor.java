/*
 * Strategy a descriptor uses to push its value into the configuration.
 * AdvancedOptionDescriptor.setApplyExecutor calls setOptionDescriptor, so implementations can read
 * the bound descriptor when apply runs; the one-argument descriptor apply passes null platform
 * data, batch and policy.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.batch.Batch;

public interface ApplyExecutor {

	/**
	 * apply option descriptor
	 * @throws ApplyException
	 */
	void apply(SePlatformData sePlatformData, ApplicationGroupConfiguration appCfg, Batch batch, Policy policy) throws ApplyException ;

	/**
	 * set the option descriptor
	 * @param optionDescriptor
	 */
	void setOptionDescriptor(AdvancedOptionDescriptor optionDescriptor);
}
