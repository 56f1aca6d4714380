package com.cisco.scasbb.backend.classification;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Which side opens a flow. The private constructor keeps the three literals the only instances, so
 * ServicesAdaptor compares them with ==.
 */
public final class InitiatingSide extends AbstractEnumerator {

	/**
	 * SUBSCRIBER_SIDE and NETWORK_SIDE are the side coordinates of resolution cells; EITHER_SIDE
	 * is never a coordinate and matches both.
	 */
	public static final int SUBSCRIBER_SIDE = 0;
	public static final int NETWORK_SIDE = 1;
	public static final int EITHER_SIDE = 2;

	public static final InitiatingSide SUBSCRIBER_SIDE_LITERAL = new InitiatingSide(SUBSCRIBER_SIDE, "SubscriberSide");
	public static final InitiatingSide NETWORK_SIDE_LITERAL = new InitiatingSide(NETWORK_SIDE, "NetworkSide");
	public static final InitiatingSide EITHER_SIDE_LITERAL = new InitiatingSide(EITHER_SIDE, "EitherSide");

	private static final InitiatingSide[] VALUES_ARRAY = new InitiatingSide[] { SUBSCRIBER_SIDE_LITERAL, NETWORK_SIDE_LITERAL, EITHER_SIDE_LITERAL };

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/** The literal with the given name, or null. */
	public static InitiatingSide get(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			if (VALUES_ARRAY[i].getName().equals(name)) {
				return VALUES_ARRAY[i];
			}
		}
		return null;
	}

	/** The literal with the given value, or null. */
	public static InitiatingSide get(int value) {
		switch (value) {
			case SUBSCRIBER_SIDE: return SUBSCRIBER_SIDE_LITERAL;
			case NETWORK_SIDE: return NETWORK_SIDE_LITERAL;
			case EITHER_SIDE: return EITHER_SIDE_LITERAL;
		}
		return null;
	}

	private InitiatingSide(int value, String name) {
		super(value, name);
	}
}
