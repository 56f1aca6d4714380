package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The address check that the configuration wizards' device pages run on what the user types.
 */
public class DeviceDataTest {

	@Test
	public void refusesAnAddressWithAnEmptyPart() {
		// Blanks around the address are accepted; an empty part before, between or after the dots
		// is not.
		assertTrue(DeviceData.isIpValid(" 10.1.2.3 "));
		assertFalse(DeviceData.isIpValid("10..1.2.3"));
		assertFalse(DeviceData.isIpValid(".10.1.2.3"));
		assertFalse(DeviceData.isIpValid("10.1.2.3."));
	}
}
