package com.lorsaza.apps.framework.batch;

/**
 * Lets callers check for failures without inspecting individual results.
 */
public interface ExecutionResult {

	/**
	 * Informs the caller whether any kind of exception happened during the execution.
	 * 
	 * @return
	 */
	public boolean errorOccured();
}
