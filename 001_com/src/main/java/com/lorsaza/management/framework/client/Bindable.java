package com.lorsaza.management.framework.client;

/**
 * Bindable
 * <p>
 * This interface is for bindable objects.
 * During {@link SessionObject#invokeBatch}, different instances of a SessionObject are created
 * locally and on the agent side. Thus, it is a problem if agent side invocations
 * have return values that are more then mere values. These objects cannot
 * be properly compared. The interface adds the <code>bind()</code> operation,
 * that allows inner SessionObject references to be adjusted.
 * After a {@link SessionObject#invokeBatch} is called, it will automatically call
 * <code>bind()</code> on all the result objects that implement this interface.
 *
 * @see SessionObject#invokeBatch
 */  
public interface Bindable {
	/**
	 * Called after invokeBatch so results can point at the local SessionObject instead of the
	 * agent-side instance.
	 */
	public abstract void bind(SessionObject so);
}
