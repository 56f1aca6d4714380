package com.lorsaza.management.framework.invocationstreaming;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public class InvocationStreamFactory {

	/**
	 * creates an invocation stream with default parameter values <br>
	 * 
	 * @param so
	 * @return the stream object
	 * @throws WrapperException
	 *             when failed to initialize stream on server
	 */
	public static InvocationStream createStream(SessionObject so)
			throws WrapperException {
		// The server-side stream is created and both worker threads are started before this
		// returns; close the stream to release them.
		return new InvocationStream(so);
	}

	/**
	 * creates an invocation stream with chosen parameter values <br>
	 * 
	 * @param so
	 * @param idleTimeoutBeforeRepliesPoll
	 * @param invocationQueueCapacity
	 * @param repliesQueueCapacity
	 * @param pushSizeLimit
	 * @param pullSizeLimit
	 * @return the stream object
	 * @throws WrapperException
	 *             when failed to initialize stream on server
	 */
	public static InvocationStream createStream(SessionObject so,
			int idleTimeoutBeforeRepliesPoll, int maxTimeoutBeforeRepliesPoll,
			int invocationQueueCapacity, int repliesQueueCapacity,
			int pushSizeLimit, int pullSizeLimit) throws WrapperException {
		// The idle timeout must be at least 50 ms, the max timeout at most 60000 ms, and the push
		// and pull limits at least 1; other values throw IllegalArgumentException.
		return new InvocationStream(so, idleTimeoutBeforeRepliesPoll,
				maxTimeoutBeforeRepliesPoll, invocationQueueCapacity,
				repliesQueueCapacity, pushSizeLimit, pullSizeLimit, null, null,
				null, null);
	}

	/**
	 * creates an invocation stream with chosen parameter values, which also
	 * listens to notifications<br>
	 * 
	 * @param so
	 * @param idleTimeoutBeforeRepliesPoll
	 * @param invocationQueueCapacity
	 * @param repliesQueueCapacity
	 * @param pushSizeLimit
	 * @param pullSizeLimit
	 * @param notificationListener
	 * @param notificationFilter
	 * @param notificationSources
	 * @return the stream object
	 * @throws WrapperException
	 *             when failed to initialize stream on server
	 */
	public static InvocationStream createStream(SessionObject so,
			int idleTimeoutBeforeRepliesPoll, int maxTimeoutBeforeRepliesPoll,
			int invocationQueueCapacity, int repliesQueueCapacity,
			int pushSizeLimit, int pullSizeLimit,
			NotificationListener notificationListener,
			NotificationFilter notificationFilter,
			ObjectName[] notificationSources, String owner)
			throws WrapperException {
		return new InvocationStream(so, idleTimeoutBeforeRepliesPoll,
				maxTimeoutBeforeRepliesPoll, invocationQueueCapacity,
				repliesQueueCapacity, pushSizeLimit, pullSizeLimit,
				notificationListener, notificationFilter, notificationSources,
				owner);
	}

	/**
	 * creates a notification listening stream with default parameter values<br>
	 * 
	 * @param so
	 * @param notificationListener
	 * @param notificationFilter
	 * @param notificationSources
	 * @return the stream object
	 * @throws WrapperException
	 *             when failed to initialize stream on server
	 */
	public static InvocationStream createStream(SessionObject so,
			NotificationListener notificationListener,
			NotificationFilter notificationFilter,
			ObjectName[] notificationSources, String owner) throws WrapperException {
		// Uses default timeouts, capacities and limits. A null listener makes incoming
		// notifications fail inside the replies handler, where the error is only logged.
		return new InvocationStream(so, notificationListener,
				notificationFilter, notificationSources, owner);
	}
}
