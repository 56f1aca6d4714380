package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * The <code>SNMPApi</code> class is the Api designated for manipulating 
 * the SNMP parameters. 
 * @see SEApi
 * @see Dispatcher
 * 
 */
class SNMPApi extends BaseApi {

    /**
     * Constructs the <code>SNMPApi</code> object.
     * @param dispatcher the Dispatcher used by the Api.
     */
    public SNMPApi(Api dispatcher) {
    	
    	// call super (construct the api)
    	super( dispatcher );
    }
    
	/**
	* Invokes a method that gets the SNMP Enabled variable.
	* @returns an Arguments object containing a single Boolean value that indicates whether SNMP is enabled.
	*/
	public Object getSNMPEnabled() throws WrapperException {
		// Both the parameter and signature arrays are empty, because this getter takes no
		// Arguments.
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "SNMP_A_getEnabledCfg", new Object[] {  }, new String[] {  } );
	}

	/**
	* Invokes a method that sets whether SNMP is enabled.
	* @param flag a Boolean value that indicates whether SNMP is enabled.
	*/
	public Object setSNMPEnabled(boolean flag)  throws WrapperException {
		// The key "isEnabled" is also the one extractSNMPEnabled reads back.
		Arguments args = prepareArgumentsForBooleanMethods("isEnabled", flag);
		
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "SNMP_A_setEnabledCfg", new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } ); 
	}

	///////////////////////////////////////////////////////////////////////////
	// extractMethods
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Extracts the value of SNMPEnabled, as received in the return value from: getSNMPEnabled.
	 * @see getSNMPEnabled
	 * @param  results the data object returned by getSNMPEnabled.
	 * @return a boolean value that indicates whether SNMP is Enabled.
	 */
	public boolean extractSNMPEnabled(Object results) {
		Arguments args = (Arguments) results;
		// results must be the Arguments object itself, not the array returned by invoke.
		return args.getAsBoolean("isEnabled");
	} // end extractSNMPEnabled
    
    
	///////////////////////////////////////////////////////////////////////////
	// prepareArguments methods
	///////////////////////////////////////////////////////////////////////////
	
    /**
	 * Prepares the Arguments object with the parameters needed for methods whose sole parameter is Boolean.
	 * 
	 * @param parameterName The name of the parameter
	 * @param flag Indicates if the functionality is to be enabled or disabled
	 * @return the Arguments object prepared.
	 */
    private Arguments prepareArgumentsForBooleanMethods(String parameterName, boolean flag) {
    	
		Arguments args = new Arguments();
		
		// The flag is boxed so that it can be stored in Arguments.
		args.putArgument(parameterName, new Boolean(flag));
    	
    	return args;
    	
    } // end prepareArgumentsForBooleanMethods

} // end class SNMPApi
