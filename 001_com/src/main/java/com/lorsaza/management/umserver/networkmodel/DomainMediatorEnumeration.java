/*
 * Hands out an array of domain mediators one at a time with a cursor. Binding it to a session
 * binds every mediator in turn.
 */
package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.framework.client.Bindable;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * An enumeration of domain mediators that can be bound to a client session.
 * 
 */
class DomainMediatorEnumeration implements Bindable, Enumeration, Serializable
{	
	public boolean hasMoreElements()
    {
		return index < mediators.length;
    }
	
	public Object nextElement()
    {
		// Returns null once exhausted, rather than throwing.
		if ( !hasMoreElements() )
			return null;
		return mediators[ index++ ];
    }
	
	public void bind( SessionObject session )
	{
		if (mediators != null)
		{
			for ( int i = 0; i < mediators.length; i++ )
				mediators[i].bind(session);
		}
	}
	
	//members
	DomainMediator [] mediators;
	
	/**
	 * This field is not serialized, so a deserialized copy starts again at 0.
	 */
	transient int index = 0;
	
}
