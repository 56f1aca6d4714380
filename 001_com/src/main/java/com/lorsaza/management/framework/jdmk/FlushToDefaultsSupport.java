/*
 * FLUSH_FUNCTION_NAME holds the name of the flushToDefaults method declared below.
 */
package com.lorsaza.management.framework.jdmk;

public interface FlushToDefaultsSupport
{
	public static final String	FLUSH_FUNCTION_NAME	= "flushToDefaults";

	public void flushToDefaults() throws Exception;
}
