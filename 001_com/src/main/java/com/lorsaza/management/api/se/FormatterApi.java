/*
 * Controls the RDR formatter remotely: enabling it, adding, reading and deleting destinations, and
 * reading connection status and counters. Each public method wraps its inputs in a named Arguments
 * bundle and sends it as the single parameter of an operation on the MBeanNames.FUNCTIONALITY
 * target through invokeFunctionality.
 */
package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

public class FormatterApi extends BaseApi {


	public FormatterApi(Api parent) {
		super(parent);
	}

	public Object setFormatterStatus(boolean enable) throws WrapperException {
	    return invokeFunctionality("RDR_setEnabledCfg", new Arguments(new String[] { "enabled" }, new Object[] { new Boolean(enable) } ) );
	}

	public Object getFormatterStatus() throws WrapperException {
	    return invokeFunctionality("RDR_getEnabledCfg", new Arguments());
	}

	public Object setFormatterDestination(String ip, int port, long priority) throws WrapperException {
	    // The host string is sent unchanged, with the port boxed as Integer and the priority as
	    // Long.
	    return invokeFunctionality("RDR_setDestinationCfg", new Arguments(new String[] { "host", "port", "priority" }, new Object[] { ip, new Integer(port), new Long(priority) } ) );
	}

	public Object getFormatterDestination(long index) throws WrapperException {
	    // Reading a destination takes its index as a Long, while getFormatterDestinationStatus
	    // below boxes its index as an Integer under the same key.
	    return invokeFunctionality("RDR_getDestinationCfg", new Arguments(new String[] { "index" }, new Object[] { new Long(index) } ) );
	}
	
	public Object getFormatterConnectionStatus() throws WrapperException {
	    return invokeFunctionality("RDR_getConnectionStatus", new Arguments());
	}
	
	public Object getFormatterCounters() throws WrapperException {
	    return invokeFunctionality("RDR_getCounters", new Arguments());
	}
	public Object clearFormatterCounters() throws WrapperException {
	    return invokeFunctionality("RDR_clearCounters", new Arguments());
	}
	
	public Object deleteFormatterDestination(String ip, int port) throws WrapperException {
	    // A destination is deleted by its host and port pair, not by index.
	    return invokeFunctionality("RDR_deleteDestinationCfg", new Arguments(new String[] { "host", "port" }, new Object[] { ip, new Integer(port) } ) );
	}
	
	public Object getFormatterDestinationStatus(int ndx) throws WrapperException {
	    return invokeFunctionality("RDR_getDestinationStatus", new Arguments(new String[] { "index" }, new Object[] { new Integer(ndx) } ) );
	}

	public Object deleteAllFormatterDestinations() throws WrapperException {
	    return invokeFunctionality("RDR_deleteAllDestinationsCfg", new Arguments());
	}
	
    protected Object invokeFunctionality(String operName, Arguments args) throws WrapperException {

        // Builds a new one-entry signature array on each call.
        return invoke(MBeanNames.FUNCTIONALITY, operName, new Object[] { args }, new String[] {Arguments.class.getName()}); 

    }
}
