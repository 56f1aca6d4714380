/*
 * Overrides apply with an empty body, so applying this option writes nothing to the batch and
 * skips the inherited DefaultApplyExecutor behavior.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.batch.Batch;

public class VirtualLinksPIRduringResetExecutor extends DefaultApplyExecutor {
	public void apply(SePlatformData sePlatformData, ApplicationGroupConfiguration appCfg, Batch batch, Policy policy)
			throws ApplyException {
	}
}
