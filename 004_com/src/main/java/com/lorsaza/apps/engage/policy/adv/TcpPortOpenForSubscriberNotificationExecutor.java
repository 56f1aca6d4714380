/*
 * Applies the option by sending its value as the single subscriber-notification TCP port through
 * SeAttackApi into the given batch.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SeAttackApi;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;

public class TcpPortOpenForSubscriberNotificationExecutor extends DefaultApplyExecutor {
	public void apply(SePlatformData sePlatformData, ApplicationGroupConfiguration appCfg, Batch batch, Policy policy)
			throws ApplyException {
		String value = getDescriptorValue();
		Api api = new BatchApiDispatcher(batch);
		// The value must be a decimal integer; otherwise parseInt throws NumberFormatException
		// before anything is sent.
		int[] ports = { Integer.parseInt(value) };
		try {
			SeAttackApi.setSubNotifPorts(api, 0, ports);
		} catch (WrapperException e) {
			// Failures from the API call are rethrown as ApplyException with the underlying cause.
			throw new ApplyException(e.getCause());
		}
	}
}
