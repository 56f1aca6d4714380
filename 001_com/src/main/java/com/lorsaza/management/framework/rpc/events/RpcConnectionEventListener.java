package com.lorsaza.management.framework.rpc.events;

import java.util.EventListener;

/**
 * This interface is used to handle the events which are related to the connection
 * establishment.
 */
public interface RpcConnectionEventListener extends EventListener
{
	/**
	 * This method is invoked when a connection is established successfully.
	 * 
	 * @param e
	 *            the RpcEvent object of type <b>CONNECTION_ESTABLISHED_SUCCESSFULY</b>.
	 */
	public void connectionEstablishedSuccessfully(RpcEvent e);

	/**
	 * This method is invoked when establishing a connection fails.
	 * 
	 * @param e
	 *            the RpcEvent object of type <b>CONNECTION_ESTABLISHMENT_FAILED</b>.
	 */
	public void connectionEstablishmentFailed(RpcEvent e);

	/**
	 * This method is invoked when the connection is closed normally.
	 * 
	 * @param e
	 *            the RpcEvent object of type <b>CONNECTION_CLOSED_NORMAL</b>.
	 */
	public void connectionClosedNormally(RpcEvent e);

	/**
	 * This method is invoked when the connection is closed because of an error.
	 * 
	 * @param e
	 *            the RpcEvent object of type <b>CONNECTION_CLOSED_ERROR</b>.
	 */
	public void connectionClosedError(RpcEvent e);
}
