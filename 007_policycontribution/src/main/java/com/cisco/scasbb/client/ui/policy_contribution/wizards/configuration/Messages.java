package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of this package, read from messages.properties beside this class. A key that is missing comes back
 * as !key!.
 */
public final class Messages {

	private static final String BUNDLE_NAME = "com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/** The text of the key with its {0}, {1}... replaced by the arguments. */
	public static String format(String key, Object... args) {
		return MessageFormat.format(getString(key), args);
	}
}
