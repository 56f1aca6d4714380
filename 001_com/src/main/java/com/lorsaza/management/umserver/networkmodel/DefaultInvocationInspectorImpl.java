/*
 * Pass-through result inspector: it approves every result, skips no element, returns results
 * unchanged and gives no non-approval cause. Approving index 0 resets a one-shot flag that
 * isFirstResult reports.
 */
package com.lorsaza.management.umserver.networkmodel;

public class DefaultInvocationInspectorImpl implements InvocationResultInspector {

	private static final long serialVersionUID = -2083894343918982505L;

	/**
	 * @param skip the skip to set
	 */
	public void setSkip(boolean skip) {
		this.skip = skip;
	}

	/**
	 * @return the skip
	 */
	public boolean getSkip() {
		return skip;
	}

	public boolean skip(NetworkElement element, int index, String name){
		return false;
	}
	
	public boolean approve(Object result, int index, String name){
		if (index == 0){
			reset();
		}
		return true;
	}
	
	public Throwable nonApprovalCause(Object result, int index, String name){
		return null;
	}
	
	public Object transform(Object result, int index, String name){
		return result;
	}
	
	public Object transform(Object[] results){
		return results;
	}
	
	public void reset(){
		firstResult = true;
	}
	
	/**
	 * Returns true once after construction or reset, then clears the flag. For example, after
	 * approve at index 0, the first call gives true and later calls give false.
	 */
	public boolean isFirstResult(){
		boolean res = false;
		if (firstResult){
			res = true;
			firstResult = false;
		}
		return res;
	}

	protected boolean firstResult = true;

	private boolean skip = true;
}
