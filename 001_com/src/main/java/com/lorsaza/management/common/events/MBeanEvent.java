package com.lorsaza.management.common.events;

/**
 * Base class for all MBean events. It should be the parent class
 * of all event (data) objects passed to EventGenerator.   
 */
public class MBeanEvent {

	/**
	 * Public and mutable; its meaning is left to listeners and generators.
	 */
	public int eventCode;
	
	public MBeanEvent( int code ) {
		eventCode = code;
	}

	
}
