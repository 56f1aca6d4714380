/*
 * Remote contract for the binding: one querySubscriber call, request bean in, reply bean out.
 */
package com.lanravo.soap.cisco;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface QuerySubscriberSoap extends Remote {
	public QuerySubscriberOut querySubscriber(QuerySubscriberIn querySubscriber) throws RemoteException;
}
