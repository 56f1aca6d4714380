/*
 * Adapts a CM's subscriber record to the CableModem interface, so a CPE subscriber can take over
 * the CM's properties, give its own to the CM, or the CM can take another CM's keys and values.
 * Property copies go through copyProperties, which adds the add-on packages to packageId.
 */
package com.lorsaza.management.smm.adaptors.cable;

import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberProperty;

/**
 * The CableModemSubscriber is an implementation of CableModem that uses a Subscriber object for
 * holding the CM data.
 */
public class CableModemSubscriber implements CableModem
{
	private Subscriber cmSub ;
	
	
	public CableModemSubscriber(Subscriber cm)
    {	
		this.cmSub = cm ;
	}
	
	
	public void inheritToCPE(Subscriber cpe)
    {
		copyProperties(cmSub, cpe);
	}
	
	
	public void inheritFromCPE( Subscriber cpe )
    {
		copyProperties( cpe, cmSub );
	}


	public void inheritFromCM( CableModem cm )
    {
		// Sets the other CM's keys and values, taken as two arrays in matching order.
		cmSub.setProperties( cm.getPolicyPropertiesKeys( ), cm.getPolicyPropertiesValues( ) ) ;
	}

	
	/**
	 * Copies each non-recursive property of fromSub to toSub; packageId gets the add-on packages
	 * appended, e.g. "gold" with add-ons "x" becomes "gold,x".
	 */
	private void copyProperties(Subscriber fromSub, Subscriber toSub)
	{
		String[] propertyNames = fromSub.getAllPropertyNames( false );
		
		for( int i = 0; i < propertyNames.length; i++ ) {
			// the package id gets the add-on packages appended
			if("packageId".equals(propertyNames[i]) && fromSub.getaddOnPackages() != null) {
				toSub.setProperty(propertyNames[i], 
						new SubscriberProperty(
								fromSub.getProperty(propertyNames[i]).
								getValue().
								toString() + ","  + 
								fromSub.getaddOnPackages()));
		
		} else {
			toSub.setProperty(propertyNames[i], fromSub.getProperty(propertyNames[i])) ;
		}
		}
	}

	
	
	public String[] getPolicyPropertiesKeys( )
	{
		return cmSub.getAllPropertyNames(false) ;
	}
	
	
	
	public SubscriberProperty[] getPolicyPropertiesValues( )
	{
		// Index i of the result holds the property of key i, in the order getPolicyPropertiesKeys
		// returns them.
		String[] keys = cmSub.getAllPropertyNames(false);
		SubscriberProperty[] prop = new SubscriberProperty[keys.length] ;

		for (int i=0; i<keys.length; i++)  
		{
			prop[i] = cmSub.getProperty(keys[i]) ;
		}

		return prop ;
	}
	
	
	Subscriber getCableModemSubscriber( )
    {
		return cmSub ;
	}

}
