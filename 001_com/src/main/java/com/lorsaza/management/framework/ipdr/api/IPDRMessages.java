/*
 * Declares an enum type with no constants, so it has no values.
 */
package com.lorsaza.management.framework.ipdr.api;

public enum IPDRMessages {
	;

}
