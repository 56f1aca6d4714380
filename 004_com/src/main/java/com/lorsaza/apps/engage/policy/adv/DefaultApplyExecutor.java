/*
 * Writes a descriptor's value into the configuration tunable named by the descriptor's tunable
 * name. For enumeration validators the written value is getValueOfEnum's result, such as a list
 * index; otherwise it is the raw text. Subclasses can override convertToTunableValue to transform
 * it further.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.appconf.ApplicationTuneable;
import com.lorsaza.apps.framework.batch.Batch;

public class DefaultApplyExecutor implements ApplyExecutor {

	/**
	 * Set by the descriptor's setApplyExecutor; apply dereferences it.
	 */
	private AdvancedOptionDescriptor optionDescriptor;

	public void apply(SePlatformData sePlatformData, ApplicationGroupConfiguration appCfg, Batch batch, Policy policy) throws ApplyException {
		getTuneable(appCfg).setNewValue(convertToTunableValue());
	}

	private ApplicationTuneable getTuneable(
			ApplicationGroupConfiguration appCfg) {
		return appCfg.getTuneable(optionDescriptor.getTunableName());
	}

	protected String convertToTunableValue() {
		return getDescriptorValue();
	}

	protected String getDescriptorValue() {
		// Example: with the click-stream validator, "General Click Stream Events Recognition Only"
		// is written as "1".
		if(optionDescriptor.getValidator() instanceof EnumerationOptionValidator)
			return ((EnumerationOptionValidator)optionDescriptor.getValidator()).getValueOfEnum(optionDescriptor.getValue());
		return optionDescriptor.getValue();
	}

	public void setOptionDescriptor(AdvancedOptionDescriptor optionDescriptor) {
		this.optionDescriptor = optionDescriptor;
	}

}
