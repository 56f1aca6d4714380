/*
 * Receives redirect profile indications for a subscriber on a vlink, and reset indications for a
 * vlink.
 */
package com.lanravo.api.sce;

public interface RedirectListener
{

    public void handleRedirectProfileIndication(String subscriberID, long vlinkId, long prefixInterval);
    public void handleRedirectResetProfileIndication(long vlinkId, long prefixInterval);
}
