package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * The <code>RoutingTableApi</code> The class is designated for routing table manipulation operations, such as:
 * reading, adding and removing specific routes or changing the whole routing table. 
 * @see SEApi
 * @see Dispatcher
 */
class RoutingTableApi extends BaseSEApi {

	public RoutingTableApi(Api dispatcher) {
		super(dispatcher);
	}
	
	/**
	* Change Logger Enable - start or stop the logger. 
	* @param enable True or False.
	*/	
	public Object setLoggerEnable(boolean enable) throws WrapperException {
		// This is a logger operation, although it sits in the routing table class.
		return invokeFunctionality("LGR_SetEnabledCfg", new Arguments(
				  new String[] { "status" },
				  new Object[] { new Boolean(enable) } ));
	}
	


	/**
	 * Invokes a method that adds an IP route to the SE's Routing table.
	 * @param prefix the prefix of the route.
	 * @param mask the mask of the route.
	 * @param nextHop the ID of the next Hop associated with this routing table entry.
	 * */
    public Object addIpRoute(long prefix, long mask, long nextHop)  throws WrapperException {
    	
    	// Prefix, mask and nextHop are longs, so addresses are passed as numbers rather than
    	// dotted strings.
    	return invokeFunctionality("RoutingTable_addIpRoute", new Arguments(
  		  	new String[] { "prefix",      "mask",   "nextHop" },
  		  	new Object[] { new Long(prefix), new Long(mask), new Long(nextHop) } ));
    } // end addIpRoute
    
    /**
     * Invokes a method that removes an IP route from the SE's Routing table.
     * @param prefix the prefix represented by the address to remove from the SE's routing table.
     * @param mask the mask represented by the address to remove from the routing table.
     * */
    public Object removeIpRoute(long prefix, long mask)  throws WrapperException {

    	return invokeFunctionality("RoutingTable_removeIpRoute", new Arguments(
		  	new String[] { "prefix",      "mask" },
		  	new Object[] { new Long(prefix), new Long(mask) } ));
    } // end removeIpRoute
    
    /**
     * Invokes a method that gets a list of IP Routes from the SE's Routing table.
     * @param prefix A filter on the prefix of the IP addresses we want to list.
     * @param mask A filter on the mask associated with the IP addresses in the list.
     * */
    public Object getIpRoutes(long prefix, long mask)  throws WrapperException {
    	
    	// Prefix and mask act as a filter on which routes are returned.
    	return invokeFunctionality("RoutingTable_getIpRoutes", new Arguments(
    		  	new String[] { "prefix",      "mask" },
    		  	new Object[] { new Long(prefix), new Long(mask) } ));
    } // end getIpRoutes
    
    /**
	 * Gets the number of IP routes that are defined in the SE's routing table.
	 * */
    public Object getNumOfIpRoutes() throws WrapperException {
    	
    	// Sends an empty Arguments object, since the operation needs no parameters.
    	return invokeFunctionality("RoutingTable_getNumOfIpRoutes", new Arguments());
    } // end getNumOfIpRoutes
    
    /**
     * Clears the SE's routing table (removes all IP routes).
     **/
    public Object clearRoutingTable()  throws WrapperException {
    	return invokeFunctionality("RoutingTable_clear", new Arguments());
    } // end clearRoutingTable


    /**
     * The three arrays are parallel, one route per index; their lengths are not checked here.
     */
    public Object testRoutingTable(long[] prefixes, long[] masks, long[] nextHops) throws WrapperException {
		return invokeFunctionality("RoutingTable_testRoutingTable", new Arguments(
			new String[] { "prefixes",  "masks",  "nextHops" },
			new Object[] { prefixes, 	masks,    nextHops   } ));
    } // end testRoutingTable

    
    /**
     * Takes the same arrays as testRoutingTable but calls the apply operation instead.
     */
    public Object applyRoutingTable(long[] prefixes, long[] masks, long[] nextHops) throws WrapperException {
		return invokeFunctionality("RoutingTable_applyRoutingTable", new Arguments(
				new String[] { "prefixes",  "masks",  "nextHops" },
				new Object[] { prefixes, 	masks,    nextHops   } ));
    } // end applyRoutingTable

  } // end class RoutingTableApi
