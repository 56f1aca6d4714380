/*
 * Looks up user-visible strings in the com.lorsaza.apps.dsstool.plugin resource bundle, loaded
 * once when the class initializes.
 */
package com.lorsaza.apps.dsstool;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.lorsaza.apps.dsstool.plugin";

	static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked; for example, "title" becomes "!title!".
			return '!' + key + '!';
		}
	}
}
