/*
 * Groups a formatter's destination list, its active destination and its enabled and connected
 * flags. It provides field-by-field equality and looks up a destination by priority or by host and
 * port. The destination array may hold null slots, which the lookups and dump skip, but the array
 * itself must be set before any of them is called.
 */
package com.lorsaza.management.se.seutilities;

import com.lorsaza.management.common.ArrayUtilities;

import java.io.Serializable;

public class SEFormatterConfigurationDataStruct implements Serializable 
{    
    private static final long serialVersionUID = -4254708850102214233L;
    
    public FormatterDestinationDataStruct activeDestination= null;    
    public FormatterDestinationDataStruct [] formatterDestinations = null;
    public boolean enabled = false;
    public boolean connected = false;    

    public SEFormatterConfigurationDataStruct()
    {
    }
    
    public boolean equals(Object obj)
    {
	// The flags are compared first; the active destination and the destination array are then each
	// compared with ArrayUtilities.compare.
	SEFormatterConfigurationDataStruct tmp = (SEFormatterConfigurationDataStruct)obj;
	
	if(enabled != tmp.enabled)
	    return false;
	
	if(connected != tmp.connected)
	    return false;
	
	if(!ArrayUtilities.compare(activeDestination, tmp.activeDestination))
	    return false;
	
	if(!ArrayUtilities.compare(formatterDestinations,tmp.formatterDestinations))
	    return false;
	
	return true;
    }

    public FormatterDestinationDataStruct getDestination(int poriority)
    {
	
	// Returns the first non-null destination with that priority, or null when none matches; for
	// example, priorities {100, 50} with argument 50 return the second entry.
	for(int i=0; i<formatterDestinations.length; i++)
	    {
		if(formatterDestinations[i] != null)
		    if(formatterDestinations[i].priority == poriority)
			{			    	
			    return formatterDestinations[i];
			}
	    }
	return null;
    }
    
    public FormatterDestinationDataStruct getDestination(String host, int port)
    {
	for(int i=0; i<formatterDestinations.length; i++)
	    {	
		if(formatterDestinations[i] != null)
		    if(formatterDestinations[i].host.equals(host) && formatterDestinations[i].port == port)
			return formatterDestinations[i];
	    }
	return null;
    }

    public void dump()
    {
	System.out.println("Active Destination:");
	// The active destination is optional and is skipped when null.
	if(activeDestination != null)
	    activeDestination.dump();
	System.out.println("All Destinations:");
	for(int i=0; i<formatterDestinations.length; i++)
	    {
		if(formatterDestinations[i] != null)
		    formatterDestinations[i].dump();
	    }
	
	System.out.println("Enabled:"+ this.enabled);
	System.out.println("Connected:" + this.connected);
	
    }
}
