package com.lanravo.api.sce;

import com.lanravo.common.NetworkAndSubscriberID_BULK;
import com.lanravo.common.NetworkID;
import com.lanravo.common.SubscribersBulkResponseIterator;

/**
 * Client Code must implement this interface to receive PULL indications from the SCE
 * 
 */
public interface LoginPullListener {
	/**
	 * A user log-in indication was received
	 * @param subscriberID The subscriber name, which must be unique in the network
	 * @param networkID The network alias
	 */
	void loginPullRequest(String subscriberID , NetworkID networkID);
	
	/**
	 * A bulk user log-in indication was received
	 * @param subscribers contains all subscribers to be pulled to one network
	 */
	void loginPullRequestBulk(NetworkAndSubscriberID_BULK subscribers);
	
	/**
	 * A bulk response to subscribersBulkPullRequest was received
	 * @param subscribers the original NetworkAndSubscriberID_BULK that determined the content of the response
	 * @param response the response, coming as an iterator
	 */
	void getSubscribersBulkResponse(NetworkAndSubscriberID_BULK subscribers, SubscribersBulkResponseIterator response);
	
}
