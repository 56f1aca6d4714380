/*
 * Lets a long-running operation ask whether its work was canceled.
 */
package com.cisco.scasbb.upgrade;

public interface MonitorStatusInterface
{
	public abstract boolean isCanceled();

}
