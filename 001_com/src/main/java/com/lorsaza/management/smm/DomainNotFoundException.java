package com.lorsaza.management.smm;

import com.lorsaza.management.framework.rpc.RpcErrorException;

/**
 * Raised when a subscriber domain cannot be found, either from a message and domain name or from
 * an RPC error.
 */
public class DomainNotFoundException
    extends SubscriberDomainException
{
    private static final long serialVersionUID = -3780394194503719954L;

    /**
     * Used to create a new instance of DomainNotFoundException.
     */
    public DomainNotFoundException(String msg, String domain)
    {
        super(msg, domain);
    }
    
    /**
     * Used to create a new instance of DomainNotFoundException.
     */
    public DomainNotFoundException(RpcErrorException ree) { super(ree); } 
}
