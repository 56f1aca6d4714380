/*
 * Remote contract with two operations, a details update and a logout, each taking the same
 * QuerySubscriberIn request and returning nothing.
 */
package com.lorsaza.management.soapserver.generated;

public interface UpdateSubscriberInterface extends java.rmi.Remote {
	public void updateSubscriberDetails(QuerySubscriberIn querySubsIn) throws java.rmi.RemoteException;
    public void logout(QuerySubscriberIn querySubsIn) throws java.rmi.RemoteException;
}
