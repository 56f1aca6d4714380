/*
 * Base class for network events: a source plus an integer type that subclasses set through the
 * protected field.
 */
package com.lorsaza.management.umserver.networkmodel;

import java.util.EventObject;

public abstract class NetworkEventObject extends EventObject {
	private static final long serialVersionUID = 1995851564575083739L;

	NetworkEventObject(Object source) {
		super(source);
		
	}
	


	public int getType() {
		return type;
	}

	/**
	 * Stays 0 unless a subclass assigns it.
	 */
	protected int type;

}
