package com.lorsaza.management.smm.adaptors.cable;

import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberProperty;

/**
 * The CableModem is an interface for cable modems (CM) that are identified by MAC addresses. The
 * CableModem holds a Subscriber.
 */
public interface CableModem
{
	/**
	 * Copies this modem's properties onto the CPE subscriber.
	 */
	public void inheritToCPE( Subscriber cpe ) ;
	
	public void inheritFromCPE( Subscriber cpe ) ;
	
	public void inheritFromCM( CableModem cablemodem ) ;


	/**
	 * Keys and values come back index-aligned, so they can be passed as a pair to setProperties.
	 */
	public String[] getPolicyPropertiesKeys( ) ;
	
    public SubscriberProperty[] getPolicyPropertiesValues( ) ;
}
