package com.lanravo.api.sce;

import com.lanravo.common.SubscriberID_BULK;

/**
 * This interface should be implemented by the parties which would like to
 * receive LOGOUT indications arriving from SCE
 * For SCE it means that if a subscriber is specified to receive logout indications and it has a log-out indication with his name,
 * an indication will be sent to the party that has the registered class that implements this interface. (The subscriber name is a parameter 
 * of the message received.)
 */
public interface LogoutListener {
	/**
     * Client Code must implement this interface to receive logout notifications.
     * @param subscriberID The subscriber name, which must be unique in the network
                  */
	public void logoutIndication(String subscriberID);

    /**
     * Client Code must implement this interface to receive logout notifications.
     * @param subscribers the SubscriberID_BULK object passed by API client
     */
    public void logoutBulkIndication(SubscriberID_BULK subscribers);

}
