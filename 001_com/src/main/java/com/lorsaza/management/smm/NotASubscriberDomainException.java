package com.lorsaza.management.smm;

import com.lorsaza.management.framework.rpc.RpcErrorException;

/**
 * Thrown when an operation that is meant for a subscriber is attempted
 * on a domain that is not a subscriber domain.
 */
public class NotASubscriberDomainException  extends SubscriberDomainException {

    private static final long serialVersionUID = 2960197425950442432L;
  
    public NotASubscriberDomainException(String msg, String domain) {
        super(msg, domain);
    }

    /** Constructor from exception transferred thru RPC */
    public NotASubscriberDomainException(RpcErrorException ree) {
        super(ree);
    } // NotASubscriberDomainException

    /**
     * Same value as getDomain.
     */
    public String getDomainName() {
        return getDomain();
    }
    
} // class NotASubscriberDomainException
