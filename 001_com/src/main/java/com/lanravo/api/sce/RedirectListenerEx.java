/*
 * Redeclares both RedirectListener methods with identical signatures and adds no new callbacks.
 */
package com.lanravo.api.sce;

public interface RedirectListenerEx extends RedirectListener
{

    public void handleRedirectProfileIndication(String subscriberID, long vlinkId, long prefixInterval);
    public void handleRedirectResetProfileIndication(long vlinkId, long prefixInterval);
}
