package com.cisco.scasbb.dataprovider;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts, operation names and OIDs the data providers use, from messages.properties beside this
 * class.
 */
public final class Messages {

	private static final String BUNDLE_NAME = "com.cisco.scasbb.dataprovider.messages"; //$NON-NLS-1$

	/**
	 * Loaded once at class initialization; a missing bundle makes the class fail to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A missing key gives "!key!".
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// The marked key shows up in the text instead of failing the caller.
			return '!' + key + '!';
		}
	}

	/**
	 * The text of the key with {0}, {1}... replaced by the arguments.
	 */
	public static String format(String key, Object... arguments) {
		// MessageFormat treats a single quote as an escape, so texts need '' for a literal quote.
		return MessageFormat.format(getString(key), arguments);
	}
}
