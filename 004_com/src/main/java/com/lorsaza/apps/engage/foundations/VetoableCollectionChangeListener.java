/*
 * Listener consulted about adding or removing a collection element; throwing
 * CollectionVetoException refuses the change.
 */
package com.lorsaza.apps.engage.foundations;

/************************************************************************
 * Specifies listener for Collection changes
 */
public interface VetoableCollectionChangeListener
{
	public void vetoableAdd(CollectionChangeEvent event)
		throws CollectionVetoException;
	
	public void vetoableRemove(CollectionChangeEvent event)
		throws CollectionVetoException;

}
