/*
 * Provides UI strings from one resource bundle loaded when the class initialises.
 */
package com.cisco.scasbb.client.ui.policy_contribution.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages {

	private static final String BUNDLE_NAME = "com.cisco.scasbb.client.ui.policy_contribution.dialogs.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
		
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, e.g. "!X!", instead of an
			// exception.
			return '!' + key + '!';
		}
	}
}
