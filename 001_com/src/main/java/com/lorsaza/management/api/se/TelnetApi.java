package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * The <code>TelnetApi</code> class encapsulates Telnet capabilities (enabling and disabling 
 * the Telnet daemon and retrieving its status)
 */
class TelnetApi extends BaseApi {

    /**
     * Constructs the <code>TelnetApi</code> object.
     * @param dispatcher the Dispatcher used by the Api.
     */
    public TelnetApi(Api dispatcher) {
    	
    	// call super (construct the api)
    	super( dispatcher );
    }

	/**
	* Invokes a method that gets the Telnet daemon enabled variable.
	* @returns an Arguments object containing a single Boolean value that indicates whether the Telnet daemon is enabled.
	*/
	public Object getTelnetEnabled() throws WrapperException {
		// Takes no parameters, so both arrays are empty.
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "Telnet_getDaemonEnabledCfg", new Object[] {  }, new String[] {  } );
	}

	/**
	* Invokes a method that sets whether the Telnet daemon is enabled.
	* @param flag a Boolean value that indicates whether the Telnet daemon is enabled.
	*/
	public Object setTelnetEnabled(boolean flag)  throws WrapperException {
		// "isEnabled" is the same key that extractTelnetEnabled reads back.
		Arguments args = prepareArgumentsForBooleanMethods("isEnabled", flag);
		
		return invoke(SEApiImpl.FUNCTIONALITY_OBJECT_NAME, "Telnet_setDaemonEnabledCfg", new Object[] { args }, new String[] { "com.lorsaza.management.framework.functionality.Arguments" } ); 
	}

	///////////////////////////////////////////////////////////////////////////
	// extractMethods
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Extracts the value of TelnetEnabled, as received in the return value from: getTelnetEnabled.
	 * @see getTelnetEnabled
	 * @param results the data object returned by getTelnetEnabled.
	 * @return a boolean value that indicates whether the Telnet daemon Enabled.
	 */
	public boolean extractTelnetEnabled(Object results) {
		Arguments args = (Arguments) results;
		return args.getAsBoolean("isEnabled");
	} // end extractTelnetEnabled
    
    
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
		
		args.putArgument(parameterName, new Boolean(flag));
    	
    	return args;
    	
    } // end prepareArgumentsForBooleanMethods
    
    
    ///////////////////////////////////////////////////////////////////////////
	// SE Wrapper Test
	///////////////////////////////////////////////////////////////////////////    
    
	// to run it you must have an active communication channel.
	public void runTest() throws Exception {
		
		System.out.println("*** getTelnetEnabled ***");
		Object o = getTelnetEnabled();
		// The initial state is saved first so that it can be restored after the test disables
		// Telnet.
		boolean TelnetEnabled = extractTelnetEnabled(((Object[])o)[0]);
		SEApiImpl.print(o);
		
		System.out.println("*** setTelnetEnabled(false) ***");
		o = setTelnetEnabled(false);
		
		System.out.println("*** getTelnetEnabled ***");
		o = getTelnetEnabled();
		SEApiImpl.print(o);
		
		System.out.println("*** setTelnetEnabled to initial state ***");
		// Restores the Telnet state that was read at the start of the test.
		o = setTelnetEnabled(TelnetEnabled);
		
		System.out.println("*** getTelnetEnabled ***");
		o = getTelnetEnabled();
		SEApiImpl.print(o);

	}

}
