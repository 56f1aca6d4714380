package com.lanravo.api.sce;

/**
 * This interface should be implemented by the parties which would like to be notified of the connectivity state of the SCE connection. 
 * The interface has two methods, connectionIsDown and connectionEstablished.
 */
public interface ConnectionListener {
	/**
     * This method notifies the ConnectionListener implementers that the SCE connection is down.
                  */
	public void connectionIsDown();
	/**
     * This method notifies the ConnectionListener implementers that connection is established to the SCE.
                  */
	public void connectionEstablsihed();
	
}
