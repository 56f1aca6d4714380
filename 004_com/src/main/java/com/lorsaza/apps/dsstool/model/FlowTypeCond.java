package com.lorsaza.apps.dsstool.model;

/**
 * Flow type condition
 *
 */
public class FlowTypeCond implements Condition {
	
	/**
	 * These are single-bit flags that can be ORed together. Together they cover bits 1 to 15,
	 * which is the range isValidFlowType accepts.
	 */
	public static int FLOW_TYPE_BIDIRECTIONAL = 1;
	public static int FLOW_TYPE_UNIDIRECTIONAL_CLIENT = 2;
	public static int FLOW_TYPE_UNIDIRECTIONAL_SERVER = 4;
	public static int FLOW_TYPE_UNKOWN_UDP = 8;
	
	private int value;
	
	/**
	 * Creates a FlowTypeCond with a default value of FLOW_TYPE_BIDIRECTIONAL
	 */
	public FlowTypeCond(){
		value = FLOW_TYPE_BIDIRECTIONAL;
	}
	
	/**
	 * @param value
	 */
	public FlowTypeCond(int value) {
		setValue(value);
	}
	
	/**
	 * Adds the specified types to the current supported types
	 * @param types  The flow flags to add to the mask
	 */
	public void addFlowTypes(int types){
		isValidFlowType(types);
		value |= types;
	}
	
	/**
	 * Deletes the specified types from the supported flow types
	 * @param types The flow flags to be deleted 
	 */
	public void deleteFlowTypes(int types){
		isValidFlowType(types);
		// Nothing checks the result, so removing every set flag can leave the value at 0, which
		// setValue would reject.
		value &= ~(types);
	}

	/**
	 * Checks the flow type mask to see if all the specified flow types are supported.
	 * @param types flow types to test for
	 * @return true if the specified flow types are supported
	 */
	public boolean isFlowType(int types){
		isValidFlowType(types);			
		if((types & value) == types){
			return true;
		} else 
		{
		   return false;
		}
	}

	public Object getValue() {
		return new Integer(value);
	}

	public boolean isEnumeration() {
		return false;
	}

	public boolean isSimple() {
		return true;
	}

	public void setValue(Object value) {
		// The Object form accepts only a decimal String; any other type throws ClassCastException.
		int val = Integer.parseInt((String)value);
		setValue(val);
	}
	
	public void setValue(int val){
		isValidFlowType(val);
		value = val;
	}
	
    /**
     * Validates the flow mask to determine if it has a valid value
     * @param val The mask to the test
     */
    private void isValidFlowType(int val) {
		// Accepts any non-empty combination of the four flags, from 1 to 15.
		if(val < 1 || val > 15){
			throw new IllegalArgumentException("Illegal flow type value");
		}
	}	
}
