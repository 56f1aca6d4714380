package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * This class extends the base API base class with methods that deal with SEs (in the sense that
 * they use the SSM).
 */
public abstract class BaseSEApi extends BaseApi{

	// //////////////
	// Constructors
	// //////////////

    /**
     * Class constructor.
     * @param dispatcher The dispatcher that impements the API methods.
     */
    public BaseSEApi(Api dispatcher) {
        // The dispatcher is handed to BaseApi, which performs every invoke made by this class.
        super(dispatcher);
    }

    /**
     * Invoke a functionality through the DataConsole MBeanServerConnection to the functionality
     * MBean object.
     * @param operationName The name of the operation to execute.
     * @param args The arguments of the operation to execute.
     * @return The return value of the invocation.
     * @exception WrapperException Thrown whenever a problem occurs during the invocation.
     */
	protected Object invokeFunctionality(
		String operationName,
		Arguments args) throws WrapperException {
		
		// The argument is sent as a single Arguments object, so the signature array names only the
		// Arguments class; the two arrays must stay the same length and in the same order.
		return invoke(
			MBeanNames.FUNCTIONALITY,
			operationName,
			new Object[] {args},
			new String[] {Arguments.class.getName()});
	}
}
