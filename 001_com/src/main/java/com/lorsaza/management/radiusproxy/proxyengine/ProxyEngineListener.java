package com.lorsaza.management.radiusproxy.proxyengine;

import com.lorsaza.management.radiusproxy.theorem.radserver.Attribute;

/**
 * An abstract class for a listener for a {@link ProxyEngine} class events.
 */

public abstract class ProxyEngineListener {

    /***************************************************************
     * Constants
     **************************************************************/
    public static final int ACCESS_REQUEST     = 1;
    /**
     * RADIUS packet type codes; the CoA codes 43 to 45 are packet types as well, not attribute
     * numbers.
     */
    public static final int ACCESS_ACCEPT      = 2;
    public static final int ACCESS_REJECT      = 3;
    public static final int ACCESS_CHALLENGE   = 11;
    public static final int ACCOUNTING_REQUEST = 4;
    public static final int ACCOUNTING_RESPONSE= 5;
    public static final int COA_REQUEST         = 43;
    public static final int COA_ACK         = 44;
    public static final int COA_NAK         = 45;
      
    /**
     * Values for the accounting status type, kept apart from the packet type codes above even
     * though both start at 1.
     */
    public static final int ACCOUNTING_STATUS_START = 1;
    public static final int ACCOUNTING_STATUS_STOP  = 2;
    public static final int ACCOUNTING_STATUS_INTERTIM  = 3;
    
    /***************************************************************
     * Methods
     **************************************************************/
    
    /**
     * The RADIUS packet types that this listener is interested in
     * getting notifications for.
     *
     * @return An array of the packet types events that this object
     * is interested in. This is composed of constants from this class.
     * */
    public int[] getRegisteredTypes() {
        return new int[0];
    }

    /**
     * An access request was received.
     *
     * @param name The user name associated with the request if any.
     * @param nasId The nasIdentifier associated with the request if any.
     * @param list The attribute array associated with the request.
     * @param secret The secret for this request.
     * @param authenticator The authenticator for this request.
     */
    public void onAccessRequest(String name, String nasId, Attribute[] list, byte[] secret, byte[] authenticator) {

    }

    /**
     * An access accept was received.
     *
     * @param name The user name associated with the request if any.
     * @param nasId The nasIdentifier associated with the request if any.
     * @param list The attribute array associated with the request.
     * @param secret The secret for this request.
     * @param authenticator The authenticator for this request.
     */
    public void onAccessAccept(String name, String nasId, Attribute[] list, byte[] secret, byte[] authenticator) {

    }

    /**
     * An access reject was received.
     *
     * @param name The user name associated with the request if any.
     * @param nasId The nasIdentifier associated with the request if any.
     * @param list The attribute array associated with the request.
     * @param secret The secret for this request.
     * @param authenticator The authenticator for this request.
     */
    public void onAccessReject(String name, String nasId, Attribute[] list, byte[] secret, byte[] authenticator) {

    }

    /**
     * An access challenge was received.
     *
     * @param name The user name associated with the request if any.
     * @param nasId The nasIdentifier associated with the request if any.
     * @param list The attribute array associated with the request.
     * @param secret The secret for this request.
     * @param authenticator The authenticator for this request.
     */
    public void onAccessChallenge(String name, String nasId, Attribute[] list, byte[] secret, byte[] authenticator) {

    }

    /**
     * An accounting request was received.
     *
     * @param name The user name associated with the request if any.
     * @param nasId The nasIdentifier associated with the request if any.
     * @param list The attribute array associated with the request.
     * @param secret The secret for this request.
     * @param authenticator The authenticator for this request.
     */
    public void onAccountingRequest(String name, String nasId, Attribute[] list, byte[] secret, byte[] authenticator) {

    }

    /**
     * An accounting response was received.
     *
     * @param name The user name associated with the request if any.
     * @param nasId The nasIdentifier associated with the request if any.
     * @param list The attribute array associated with the request.
     * @param secret The secret for this request.
     * @param authenticator The authenticator for this request.
     */
    public void onAccountingResponse(String name, String nasId, Attribute[] list, byte[] secret, byte[] authenticator) {

    }

    /**
     * Called when a CoA request arrives; the arguments mean the same as for the access callbacks,
     * and the default does nothing.
     */
    public void onCoARequest(String name, String nasId, Attribute[] list, byte[] secret, byte[] authenticator) {

    }

    /**
     * Called when a CoA acknowledgement arrives; the default does nothing.
     */
    public void onCoAAck(String name, String nasId, Attribute[] list, byte[] secret, byte[] authenticator) {

    }

    /**
     * Called when a CoA negative acknowledgement arrives; the default does nothing.
     */
    public void onCoANak(String name, String nasId, Attribute[] list, byte[] secret, byte[] authenticator) {

    }

}
