package com.lorsaza.management.api.se;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.se.seutilities.SEGeneralParameters;

/**
 * The <code>NetworkApi</code> class is the Api designated for manipulating 
 * the Network parameters. 
 * @see SEApi
 * @see Dispatcher
 * 
 */
class NetworkApi extends BaseSEApi {

    /**
     * Constructs the <code>NetworkApi</code> object.
     * @param dispatcher the Dispatcher used by the Api.
     */
    public NetworkApi(Api dispatcher) {
    	
    	// call super (construct the api)
    	super( dispatcher );
    }
    
    /**
     * Sets the speed/duplex configuration for a Front End Interface
     * @param port the port number.
     * @param speed the port speed.
     * @param duplex the duplex mode.
     * @return the result of the operation.
     * @throws WrapperException
     */
    public Object setFEIConfig(int port, int speed, int duplex) throws WrapperException {
		
		// Slot is fixed at 0; port, speed and duplex are passed through unchecked as Integers.
		return invokeFunctionality("NETWORK_FEI_SetSpeedAndDuplexCfg", new Arguments(
				  new String[] { "slot",    "port",      "speed",   "duplex" },
				  new Object[] { new Integer(0), new Integer(port), new Integer(speed), new Integer(duplex) }));
    }

	
	/**
	 * Extracts the Default Gateway IP Address as received in the return value from the getter function.
	 *
	 * @return the Default Gateway IP Address.
	 */
	public String extractDefaultGateWay(Object results ){
		Arguments args = (Arguments) results;
		// This reads the same "ipAddress" key as extractManagementPortDataIpAddress, so the result
		// of either getter works with either extractor.
		return args.getAsString("ipAddress");
	} // end extractDefaultGateWay
	
	/**
	 * Extracts the IP Address as received in the return value from the getter function.
	 * @param results the data object returned by getManagementPortData.
	 * @return the Management Ethernet Port Data IP Address.
	 */
	public String extractManagementPortDataIpAddress(Object results) {
		Arguments args = (Arguments) results;
		return args.getAsString("ipAddress");
	} // end extractManagementPortDataIpAddress

	/**
	 * Extracts the Subnet Mask as received in the return value from the getter function.
	 * @return the Management Ethernet Port Data Subnet Mask.
	 */
	public String extractManagementPortDataSubnetMask(Object results ){
		Arguments args = (Arguments) results;
		return args.getAsString("subnetMask");
	} // end extractManagementPortDataSubnetMask

	
    
    /**
	 * prepare the Arguments object with the parameters for slot oriented functionality methods
	 */	
    private Arguments prepareArgumentsForSlotOperation(String slotName, boolean useLong) {
    	
		Arguments args = new Arguments();
		
		// The slot's number type must match what the remote operation expects, so callers choose
		// Long or Integer.
		if (useLong) {
			args.putArgument(slotName, new Long(0L));
		} else {
			args.putArgument(slotName, new Integer(0));
		}
    	return args;
    } // end prepareArgumentsForSlotOperation
    
    /**
	 * prepare the Arguments object with the parameters for prepareArgumentsForSlotOperation where the slot parameter is type long
	 */	
    private Arguments prepareArgumentsForSlotOperation(String slotName) {
    	// Defaults to a Long slot.
    	return prepareArgumentsForSlotOperation(slotName, true);
    } // end prepareArgumentsForSlotOperation
    
    /**
	 * prepare the Arguments object with the parameters for set default gateway
	 */	
	private Arguments prepareArgumentsForSetDefaultGateway(String defaultGateway) {
    	
		Arguments args = new Arguments();
		
		// The slot here comes from SEGeneralParameters, not from a literal 0 as in the other
		// helpers.
		args.putArgument("slot", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
		args.putArgument("ipAddress", defaultGateway);
		
		return args;
	} // end prepareArgumentsForSetDefaultGateway
		
	/**
	 * prepare the Arguments object with the parameters for get Management Port Data
	 */	
	private Arguments prepareArgumentsForGetManagementPortData() {
    	
		Arguments args = new Arguments();
		
		args.putArgument("slot", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
		args.putArgument("port", new Integer(SEGeneralParameters.DEFAULT_MANAGEMENT_PORT_INDEX));
		
		return args;
	} // end prepareArgumentsForGetManagementPortData
	
	/**
	 * prepare the Arguments object with the parameters for set Management Port Data
	 */	
	private Arguments prepareArgumentsForSetManagementPortData(String ipAddress, String subnetMask) {
    	
		Arguments args = new Arguments();
		
		// The order of insertion differs from the get helper; the arguments are looked up by name.
		args.putArgument("port", new Integer(SEGeneralParameters.DEFAULT_MANAGEMENT_PORT_INDEX));
		args.putArgument("slot", SEGeneralParameters.DEFAULT_SLOT_INTEGER);
		args.putArgument("ipAddress", ipAddress);
		args.putArgument("subnetMask", subnetMask);
		
		return args;
	} // end prepareArgumentsForSetManagementPortData

} // end class NetworkApi
