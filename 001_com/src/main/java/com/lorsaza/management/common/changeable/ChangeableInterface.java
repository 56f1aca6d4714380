/*
 * Callback a member object invokes on its group whenever it records a change.
 */
package com.lorsaza.management.common.changeable;

public interface ChangeableInterface {

	public void objectChanged();
	
}
