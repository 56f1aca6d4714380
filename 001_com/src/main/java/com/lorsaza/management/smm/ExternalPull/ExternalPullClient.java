/*
 * Callback contract for consumers that receive ExternalOperation objects and report which
 * operation codes they support.
 */
package com.lorsaza.management.smm.ExternalPull;

public interface ExternalPullClient
{
    void handleSubscriber(ExternalOperation op);
    boolean isOperationSupported(long operationCode);
}
