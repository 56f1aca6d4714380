package com.cisco.scabb.client.ui.security;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * What a detector item does about an action: defer to the default detector, do it, or not.
 */
public final class ActionType extends AbstractEnumerator {

	/**
	 * Each value is also the literal's position in VALUES_ARRAY and its case in get(int). A new
	 * literal needs all three.
	 */
	public static final int USE_DEFAULT = 0;
	public static final int ENABLE = 1;
	public static final int DISABLE = 2;

	public static final ActionType USE_DEFAULT_LITERAL = new ActionType(USE_DEFAULT, "UseDefault", "Use Default");
	public static final ActionType ENABLE_LITERAL = new ActionType(ENABLE, "Enable", "Enable");
	public static final ActionType DISABLE_LITERAL = new ActionType(DISABLE, "Disable", "Disable");

	private static final ActionType[] VALUES_ARRAY = new ActionType[] { USE_DEFAULT_LITERAL, ENABLE_LITERAL, DISABLE_LITERAL };

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/** The literal with the given literal text or name, or null. */
	public static ActionType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			// Matches either the literal text ("Use Default") or the name ("UseDefault"),
			// case-sensitively. A null argument gives null.
			if (VALUES_ARRAY[i].getLiteral().equals(literal) || VALUES_ARRAY[i].getName().equals(literal)) {
				return VALUES_ARRAY[i];
			}
		}
		return null;
	}

	/** The literal with the given value, or null. */
	public static ActionType get(int value) {
		switch (value) {
			case USE_DEFAULT: return USE_DEFAULT_LITERAL;
			case ENABLE: return ENABLE_LITERAL;
			case DISABLE: return DISABLE_LITERAL;
		}
		return null;
	}

	private ActionType(int value, String name, String literal) {
		super(value, name, literal);
	}
}
