package com.cisco.scasbb.client.ui.netnav.site_xml.util;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Lets only one job at a time work on a device: rules for the same device conflict.
 */
public class DeviceSchedulingRule implements ISchedulingRule {
	private final Device device;

	public DeviceSchedulingRule(Device device) {
		this.device = device;
	}

	public Device getDevice() {
		return device;
	}

	public boolean contains(ISchedulingRule rule) {
		// Containing every conflicting rule lets a job holding a rule for a device begin another
		// for the same device.
		return rule == this || isConflicting(rule);
	}

	public boolean isConflicting(ISchedulingRule rule) {
		// Same device by reference, so rules made separately for one device still conflict.
		return rule instanceof DeviceSchedulingRule && ((DeviceSchedulingRule) rule).device == device;
	}
}
