/*
 * Extends the client contract with a separate entry point for IPv6 subscriber operations.
 */
package com.lorsaza.management.smm.ExternalPull;

public interface ExternalPullIPv6Client extends ExternalPullClient  
{
    void handleIPv6Subscriber(ExternalOperation op);
}
