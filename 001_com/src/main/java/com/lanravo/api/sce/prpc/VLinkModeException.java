/*
 * Checked exception for vlink mode; only toString is overridden, so getMessage returns null.
 */
package com.lanravo.api.sce.prpc;

public class VLinkModeException extends Exception
{
	public String toString() {
		return "Mode should be true if VLink APIs are being called";
	}
}
