/*
 * Declares one method that renders a quota operation as an array of strings.
 */
package com.lanravo.common;

public interface QuotaOperation {

	public String[] getAsStrings();
}
