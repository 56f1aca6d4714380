/*
 * Unchecked exception the quota profile classes throw when setup breaks their rules, such as a
 * null policy, a duplicate name, or bucket changes made after attaching.
 */
package com.lorsaza.apps.quota.api;

public class IllegalQuotaConfigurationExcpetion extends RuntimeException {
	private static final long serialVersionUID = -7612922014077109818L;

	public IllegalQuotaConfigurationExcpetion() {
		super();
	}

	public IllegalQuotaConfigurationExcpetion(String message, Throwable cause) {
		super(message, cause);
	}

	public IllegalQuotaConfigurationExcpetion(String message) {
		super(message);
	}

	public IllegalQuotaConfigurationExcpetion(Throwable cause) {
		super(cause);
	}

}
