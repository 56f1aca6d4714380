package com.lorsaza.apps.engage.policy.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;

import org.junit.Test;

import com.lorsaza.apps.engage.PolicyAPI;
import com.lorsaza.apps.engage.policy.Policy;

public class AdvancedOptionsTest {

	/** The digester main prints the options a new policy gets, with their defaults. */
	@Test
	public void digesterMainPrintsTheOptionsOfANewPolicy() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			AdvancedOptionsDigester.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String printed = out.toString();
		assertTrue(printed, printed.startsWith("descriptors={"));
		// These defaults are the values a new policy gets, and the second test relies on 5 for the
		// idle timeout.
		assertTrue(printed, printed.contains("id=GT_FLOW_IDLE_TIMEOUT, value=5"));
		assertTrue(printed, printed.contains("id=GT_CLS_CLASSIFICATION_PRIORITIES_ORDER, value=Zone-Flavor-Protocol"));
		assertTrue(printed, printed.contains("id=udpPortsToOpenBySw, value=10000,5190"));
	}

	/** Each option's validator refuses what its kind does not allow; accepted values are saved with the policy. */
	@Test
	public void valuesAreValidatedAndSavedWithThePolicy() throws Exception {
		Policy policy = PolicyAPI.loadDefaultPolicy();
		HashMap options = policy.getPolicySettings().getAdvancedOptions().getDescriptors();
		AdvancedOptionDescriptor idle = (AdvancedOptionDescriptor) options.get("GT_FLOW_IDLE_TIMEOUT");
		AdvancedOptionDescriptor ports = (AdvancedOptionDescriptor) options.get("udpPortsToOpenBySw");
		AdvancedOptionDescriptor order = (AdvancedOptionDescriptor) options.get("GT_CLS_CLASSIFICATION_PRIORITIES_ORDER");

		// Each refused value must throw ValidationException.
		refused(idle, "1441");
		refused(idle, "0");
		// A non-numeric port and a port above 65535 are refused.
		refused(ports, "10000,udp");
		refused(ports, "70000");
		// A zone repeated in the order is refused.
		refused(order, "Zone-Zone-Zone");
		// A refused value leaves the earlier value in place.
		assertEquals("5", idle.getValue());

		idle.setValue("30");
		// Duplicates are dropped and the first occurrences keep their order, so "2000,3000,2000"
		// becomes "2000,3000".
		ports.setValue("2000,3000,2000");
		order.setValue("Protocol-Zone-Flavor");
		assertEquals("2000,3000", ports.getValue());
		assertEquals("4", ((ZonePriorityEnumOptionValidator) order.getValidator()).getValueOfEnum(order.getValue()));

		File file = File.createTempFile("advanced", ".pqb");
		try {
			PolicyAPI.savePolicy(policy, file);
			options = PolicyAPI.loadPolicy(file).getPolicySettings().getAdvancedOptions().getDescriptors();
		} finally {
			file.delete();
		}
		assertEquals("30", ((AdvancedOptionDescriptor) options.get("GT_FLOW_IDLE_TIMEOUT")).getValue());
		assertEquals("2000,3000", ((AdvancedOptionDescriptor) options.get("udpPortsToOpenBySw")).getValue());
		assertEquals("Protocol-Zone-Flavor", ((AdvancedOptionDescriptor) options.get("GT_CLS_CLASSIFICATION_PRIORITIES_ORDER")).getValue());
	}

	/**
	 * Only ValidationException passes here; any other exception fails the test on its own.
	 */
	private static void refused(AdvancedOptionDescriptor option, String value) {
		try {
			option.setValue(value);
			fail(option.getId() + " took " + value);
		} catch (ValidationException expected) {
		}
	}
}
