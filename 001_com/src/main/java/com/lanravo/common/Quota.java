/*
 * Declares one method that renders a quota as an array of strings.
 */
package com.lanravo.common;

public interface Quota {

	public String[] getAsStrings() ;
	
}
