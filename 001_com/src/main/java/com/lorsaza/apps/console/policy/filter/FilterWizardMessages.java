/*
 * Looks up filter-wizard strings from one resource bundle that is loaded when the class
 * initializes. A missing key returns the key wrapped in exclamation marks, for example "!title!",
 * instead of throwing.
 */
package com.lorsaza.apps.console.policy.filter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FilterWizardMessages {
    private static final String BUNDLE_NAME = "com.lorsaza.apps.console.policy.filter.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private FilterWizardMessages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return new StringBuilder(String.valueOf('!')).append(key).append(
                    '!').toString();
        }
    }
}
