/*
 * An unchecked exception carrying only a message; its toString simply defers to RuntimeException.
 */
package com.lanravo.common;

public class UnderflowException extends RuntimeException
{
	private static final long serialVersionUID = -1;
	public UnderflowException(String message) {
		super(message);
	}
	
	public String toString() {
		return super.toString();
	}
}
