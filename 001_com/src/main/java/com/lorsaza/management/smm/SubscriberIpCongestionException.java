/*
 * Subtype of SubscriberMappingException whose constructor is usable only within this package.
 */
package com.lorsaza.management.smm;

public class SubscriberIpCongestionException extends SubscriberMappingException
{
	private static final long serialVersionUID = 8573936035877012833L;
	
	SubscriberIpCongestionException(String msg)
	{
		super(msg);
	}
}
