/*
 * Holds one formatter destination (host, port and priority) plus connected and active flags. Two
 * destinations are equal when host, port and priority match, and sorting puts the highest priority
 * first.
 */
package com.lorsaza.management.se.seutilities;

import java.io.Serializable;

public class FormatterDestinationDataStruct implements Serializable ,  Comparable
{
    private static final long serialVersionUID = -7931073149216538470L;
    
    public String host = null;
    public int port = 0;    
    public int priority = 0;
    public boolean connected = false;
    public boolean active = false;
    
    public FormatterDestinationDataStruct()
    {
    }
    
    public FormatterDestinationDataStruct(String _host, int _port, int _priority)
    {
	host = _host;
	port = _port;
	priority = _priority;	
    }

    public boolean equals(Object obj)
    {
	// The argument is cast without a type check; connected and active are ignored, so two
	// destinations that differ only in those flags are equal.
	FormatterDestinationDataStruct tmp = (FormatterDestinationDataStruct) obj;
	return (host.equals(tmp.host) && (port == tmp.port) && (priority == tmp.priority));	
    }
    
    /**
     * This method sorts the Destination according to its priority - the highest
     * priority is the first one.
     */
    public int compareTo(Object obj) 
    {
	FormatterDestinationDataStruct tmp = (FormatterDestinationDataStruct) obj;
	// Example: this priority 10 against 5 gives 5 - 10 = -5, so the priority 10 destination sorts
	// before the priority 5 one.
	return (tmp.priority - priority);
	
    }
    
    public void dump()
    {
	System.out.println("host:" + host);
	System.out.println("port:" + port);
	System.out.println("priority:" + priority);
	System.out.println("connected:" + connected);
	System.out.println("active:" + active);
    }
    
    
}
