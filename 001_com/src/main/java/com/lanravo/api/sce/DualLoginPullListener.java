package com.lanravo.api.sce;

/**
 * Client Code must implement this interface to receive PULL indications from the SCE for SES V6 support
 * 
 */
public interface DualLoginPullListener extends LoginPullListener {
	/**
	 * A user log-in indication was received, for a device of SESV6
	 * @param subscriberID The subscriber name, which must be unique in the network
	 * @param IPAddress IPAdress of subscriber
	 * @param ContentID ContentID
	 */
	
	void loginV6PullRequest( String subscriberID, long IPAddress, long ContentID);
	
}
