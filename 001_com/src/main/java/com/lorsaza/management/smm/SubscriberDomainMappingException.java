/*
 * Subtype of SubscriberDomainException that adds nothing; both constructors delegate, including
 * the one that rebuilds from an RpcErrorException.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.framework.rpc.RpcErrorException;

public class SubscriberDomainMappingException extends SubscriberDomainException
{
	private static final long serialVersionUID = -8484975954657679849L;

	public SubscriberDomainMappingException(String msg, String domain)
	{
		super(msg, domain);
	}
	
	public SubscriberDomainMappingException(RpcErrorException ree){
		super(ree);
	}
}
