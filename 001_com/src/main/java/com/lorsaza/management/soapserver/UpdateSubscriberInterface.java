/*
 * Defines the remote contract for the subscriber SOAP service. One call logs a subscriber in with
 * its mappings and properties, the other logs it out, and both report failure as RemoteException.
 */
package com.lorsaza.management.soapserver;

import com.lorsaza.management.soapserver.generated.QuerySubscriberIn;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface for Update subscriber SOAP service
 * @see UpdateSubscriberImpl
 * 
 * 
 */
public interface UpdateSubscriberInterface extends Remote {
    public void updateSubscriberDetails(QuerySubscriberIn subscriberIn) throws RemoteException;
    public void logout(QuerySubscriberIn subscriberIn) throws RemoteException;
}
