/*
 * Checked exception that carries only a message string.
 */
package com.lorsaza.apps.engage.policy;

public class PolicyInconsistencyException extends Exception
	{
		public PolicyInconsistencyException(String msg)
			{
				super(msg);
			}
	}
