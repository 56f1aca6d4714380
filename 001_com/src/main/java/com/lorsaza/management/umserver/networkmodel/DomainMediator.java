package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.WrapperException;

/**
 * Provides methods which can be used to expose a Domain result to clients.
 *  
 * 
 */
public interface DomainMediator extends NetworkObjectMediator 
{

	
	/**
	 * returns the names of the top level network elements of the domain 
	 */
	public String[] getTopLevelElementNames();
  
  	/**
  	 * returns the fully qualified name of the domain. The name has the 
  	 * following format: 
  	 * <parentdomainA>::<parentdomainB>::<domain>
  	 * @return the full name of the domain
  	 */
  	public String getFullName();
  
  	/**
  	 * returns the state of the connections of the elements of the domain.
  	 * The state of the connection can be any of the ConnectionManagerNotification
  	 * CONN_UNINITIALIZED, CONN_CONNECTED, CONN_DISCONNECTED, CONN_ESTABLISHING
  	 */
  
  	public int[] getTopLevelElementsConnectionStates()
    	throws WrapperException;
  
  
  	/**
  	 * returns the state of the network elements of the network's domain.
  	 * @return an array of booleans where each index corresponds to an element in
  	 * the list of network element names with the same index.
  	 */
  
  	public boolean[] getTopLevelElementsUpDownState()
    	throws WrapperException;
  
  	/**
  	 * returns true when all top level elements in the domain are up.
  	 */
  
  	public boolean areAllTopLevelElementsUp()
    	throws WrapperException;
  
  	/**
  	 * returns the number of top level elements in the domain
  	 */
  
  	public int getNumberOfTopLevelElements();
  
  
  	/**
  	 * returns the mediator of the top level element in the domain with the given name.
  	 */
  
  	public NetworkElementMediator getMediatorsForTopLevelElement( String name )
    	throws WrapperException;
  
  	/**
  	 * returns the network element mediators of the top level elements of the domain.
  	 * @throws WrapperException  if any element cannot be found
  	 */
  
  	public NetworkElementMediator[] getMediatorsForTopLevelElements()
    	throws WrapperException;



  	/**
  	 * This method can be used to query the allowed type of this domain.
  	 * the domain type can be used as a mask and restrict the allowed
  	 * sub components of a certain type.
  	 *
 	 * @return an array containing the allowed element types. In the case all element types are allowed,
 	 * an array of length one and containing the ALL_ELEMENT_TYPES ("all") is returned.
 	 */
  	public String[] getAllowedElementTypes();
	
	
	/**
	 * Returns a value specifying whether the given element type is accepted by the domain.
	 * 
	 * @param type the name of the element type to be tested.
	 */
	public boolean isElementTypeAllowed(String type);
	
	/**
	 * returns the name of the domain
	 */
	public String getDomainName();

}
