/*
 * Value test for restrictAnotherOption; getDescription completes its error message.
 */
package com.lorsaza.apps.common.args;

public interface Filter {
	public boolean accept(Object value);
	public String getDescription();
}
