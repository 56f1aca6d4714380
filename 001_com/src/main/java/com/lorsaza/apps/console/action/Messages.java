package com.lorsaza.apps.console.action;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the console actions (the subscriber status names), read from messages.properties beside this
 * class. A key that is missing comes back as !key!.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.lorsaza.apps.console.action.messages"; //$NON-NLS-1$

	/**
	 * Loaded once with the class, so a missing bundle fails class initialization.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows as text instead of failing: "status" gives "!status!".
			return '!' + key + '!';
		}
	}
}
