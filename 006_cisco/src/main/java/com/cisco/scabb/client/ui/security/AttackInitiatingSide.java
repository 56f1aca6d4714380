package com.cisco.scabb.client.ui.security;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * The side that starts the malicious traffic (for a DDoS, the side under attack).
 */
public final class AttackInitiatingSide extends AbstractEnumerator {

	/**
	 * Each value is also the literal's position in VALUES_ARRAY and its case in get(int). A new
	 * literal needs all three.
	 */
	public static final int SUBSCRIBER = 0;
	public static final int NETWORK = 1;

	public static final AttackInitiatingSide SUBSCRIBER_LITERAL = new AttackInitiatingSide(SUBSCRIBER, "Subscriber", "Subscriber");
	public static final AttackInitiatingSide NETWORK_LITERAL = new AttackInitiatingSide(NETWORK, "Network", "Network");

	private static final AttackInitiatingSide[] VALUES_ARRAY = new AttackInitiatingSide[] { SUBSCRIBER_LITERAL, NETWORK_LITERAL };

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/** The literal with the given literal text or name, or null. */
	public static AttackInitiatingSide get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			// Literal and name are the same text here. A null or unknown argument gives null.
			if (VALUES_ARRAY[i].getLiteral().equals(literal) || VALUES_ARRAY[i].getName().equals(literal)) {
				return VALUES_ARRAY[i];
			}
		}
		return null;
	}

	/** The literal with the given value, or null. */
	public static AttackInitiatingSide get(int value) {
		switch (value) {
			case SUBSCRIBER: return SUBSCRIBER_LITERAL;
			case NETWORK: return NETWORK_LITERAL;
		}
		return null;
	}

	private AttackInitiatingSide(int value, String name, String literal) {
		super(value, name, literal);
	}
}
