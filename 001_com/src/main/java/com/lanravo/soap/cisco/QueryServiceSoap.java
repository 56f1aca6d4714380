/*
 * Remote port contract: one querySubscriber call, request bean in, reply bean out.
 */
package com.lanravo.soap.cisco;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface QueryServiceSoap extends Remote {
	public QuerySubscriberOut querySubscriber(QuerySubscriberIn parameters) throws RemoteException;
}
