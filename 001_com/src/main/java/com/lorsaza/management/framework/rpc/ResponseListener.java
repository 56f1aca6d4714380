/*
 * Single-method callback that takes a request id and returns a boolean.
 */
package com.lorsaza.management.framework.rpc;

public interface ResponseListener
{
	public boolean commitRequest(long requestId);
}
