package com.lanravo.leg;

import com.lorsaza.management.smm.SubscriberLoginData;

/**
 * Performs subscriber queries against an external service and keeps
 * statistics on the queries.
 */
public interface QueryPerformer {

	/**
	 * Initialize the query performer with the following parameters.
	 *
	 * @param host
	 * @param port
	 * @param useSsl
	 * @param urlPart
	 * @throws IllegalArgumentException
	 */
	void init(String host, String port, boolean useSsl, String urlPart)
			throws IllegalArgumentException;

	/**
	 * Perform a subscriber query.
	 *
	 * @param queryEntity
	 * @param subscriber
	 * @param msgId
	 * @return
	 */
	SubscriberLoginData querySubscriber(Object queryEntity, SubscriberLoginData subscriber, String msgId);

	/**
	 * Get the service statistics for this service.
	 *
	 * @return
	 */
	String[] getStatistics();

	/**
	 * Reset all statistuics
	 */
	void resetStatistics();

	/**
	 * Reset queries sent statistic.
	 */
	void resetQueriesSent();

	/**
	 * Get queries sent statistic.
	 *
	 * @return
	 */
	long getQueriesSent();

	/**
	 * Reset queries replied statistic.
	 */
	void resetQueriesReplied();

	/**
	 * Get queries replied statistic.
	 *
	 * @return
	 */
	long getQueriesReplied();

	/**
	 * Reset queries failed statistic.
	 */
	void resetQueriesFailed();

	/**
	 * Get queries failed statistic.
	 *
	 * @return
	 */
	long getQueriesFailed();

	/**
	 * Reset queries skipped statistic.
	 */
	void resetQueriesSkipped();

	/**
	 * Get queries skipped statistic.
	 *
	 * @return
	 */
	long getQueriesSkipped();

	/**
	 * Initialize the service.
	 */
	void initService();

	/**
	 * Set the URL for the service (name part only).
	 *
	 * @param url
	 */
	void setUrl(String url);

	/**
	 * Set the log all mode for all queries.
	 *
	 * @param logAll
	 */
	void setLogAll(boolean logAll);

	/**
	 * Set the log failed queries mode.
	 *
	 * @param logFailed
	 */
	void setLogFailed(boolean logFailed);

	/**
	 * Set the request time to live period in milliseconds.
	 * Set this value to 0 in order to use the value configured in the activation service
	 * configuration.
	 *
	 * @param ttl
	 */
	void setRequestTtl(long ttl);

}
