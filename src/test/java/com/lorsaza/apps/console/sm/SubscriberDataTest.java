package com.lorsaza.apps.console.sm;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * A subscriber as the SM view reads it (the formatted record SmUtils.get passes on) and the custom property pairs
 * SmUtils.login sends back for it.
 */
public class SubscriberDataTest {

	/** Each key keeps its own value; the DHCP address keys go back from dotted form to their long value. */
	@Test
	public void customPropertyPairsKeepEachKeyWithItsValue() {
		String[] names = { "giaddr", "hostname", "ciaddr", "vendor", "circuit", "remote" };
		String[] values = { "167772161", "host-a", "3232235777", "acme", "c1", "r1" };
		Object[] record = { "ann", new String[] { "10.0.0.1" }, new short[] { 0 }, "subscribers", null, null, names,
				values };
		SubscriberData subscriber = SubscriberData.createFromFormattedSubscriber(record, 1, 0);

		Set<String> expected = new HashSet<String>();
		for (int i = 0; i < names.length; i++)
			expected.add(names[i] + "=" + values[i]);
		// The pairs are compared as sets, so their order is free, but each name must come with its
		// own value.
		assertEquals(expected, new HashSet<String>(Arrays.asList(subscriber.getCustomPropertyPairs())));
	}
}
