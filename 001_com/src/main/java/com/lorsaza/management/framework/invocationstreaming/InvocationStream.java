package com.lorsaza.management.framework.invocationstreaming;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * this version of the agent uses: 3 queues and 2 threads<br>
 */
public class InvocationStream {

	/**
	 * Defaults used by the short constructors and the factory methods. With 500 ms idle and 1000
	 * ms max, the invoker skips 1000/500 - 1 = 1 poll while no replies are expected.
	 */
	public static final int DEFAULT_INVOCATION_QUEUE_CAPACITY = 1000;
	public static final int DEFAULT_REPLY_QUEUE_CAPACITY = 5000;
	public static final int DEFAULT_REPLY_PULL_TIMEOUT_MS = 500;
	public static final int DEFAULT_MAX_REPLY_PULL_TIMEOUT_MS = 1000;
	public static final int DEFAULT_PUSH_SIZE_LIMIT = 100;
	public static final int DEFAULT_PULL_SIZE_LIMIT = 100;
	public static final int DEFAULT_PULL_NOTIF_MARGIN = 100;

	static ObjectName streamsManagerMBeanObjectName = MBeanNames.STREAMING;
	private ObjectName streamObjectName;
	private SessionObject so;
	private ObjectFIFO invokedOperationsQueue;
	private ObjectFIFO queue;
	private ObjectFIFO repliesQueue;
	private StreamInvoker streamInvoker;
	private StreamRepliesHandler streamRepliesHandler;
	private int pullSizeLimit;

	/**
	 * create a stream with default: queue capacities; idle time before pulling
	 * replies from server; push and pull size limits and no notification
	 * listening
	 * 
	 * @param so
	 * @throws WrapperException
	 *             when stream failed to initiate on server
	 */
	InvocationStream(SessionObject so) throws WrapperException {
		this(so, DEFAULT_REPLY_PULL_TIMEOUT_MS,
				DEFAULT_MAX_REPLY_PULL_TIMEOUT_MS,
				DEFAULT_INVOCATION_QUEUE_CAPACITY, DEFAULT_REPLY_QUEUE_CAPACITY,
				DEFAULT_PUSH_SIZE_LIMIT, DEFAULT_PULL_SIZE_LIMIT, null, null,
				null, null);
	}

	/**
	 * create a stream with default: queue capacities; idle time before pulling
	 * replies from server; push and pull size limits and listens to
	 * notifications
	 * 
	 * @param so
	 * @param notificationListener
	 * @param notificationFilter
	 * @param notificationSources
	 * @throws WrapperException
	 */
	InvocationStream(SessionObject so,
			NotificationListener notificationListener,
			NotificationFilter notificationFilter,
			ObjectName[] notificationSources) throws WrapperException {

		this(so, DEFAULT_REPLY_PULL_TIMEOUT_MS,
				DEFAULT_MAX_REPLY_PULL_TIMEOUT_MS,
				DEFAULT_INVOCATION_QUEUE_CAPACITY, DEFAULT_REPLY_QUEUE_CAPACITY,
				DEFAULT_PUSH_SIZE_LIMIT, DEFAULT_PULL_SIZE_LIMIT,
				notificationListener, notificationFilter, notificationSources,
				null);
	}

	/**
	 * create a stream with default: queue capacities; idle time before pulling
	 * replies from server; push and pull size limits and listens to
	 * notifications
	 * 
	 * @param so
	 * @param notificationListener
	 * @param notificationFilter
	 * @param owner
	 * @param notificationSources
	 * @throws WrapperException
	 */
	InvocationStream(SessionObject so,
			NotificationListener notificationListener,
			NotificationFilter notificationFilter,
			ObjectName[] notificationSources, String owner)
			throws WrapperException {

		this(so, DEFAULT_REPLY_PULL_TIMEOUT_MS,
				DEFAULT_MAX_REPLY_PULL_TIMEOUT_MS,
				DEFAULT_INVOCATION_QUEUE_CAPACITY, DEFAULT_REPLY_QUEUE_CAPACITY,
				DEFAULT_PUSH_SIZE_LIMIT, DEFAULT_PULL_SIZE_LIMIT,
				notificationListener, notificationFilter, notificationSources,
				owner);
	}

	/**
	 * creates a stream with chosen configuration
	 * 
	 * @param so
	 *            SessionObject
	 * @param idleTimeoutBeforeRepliesPoll
	 *            (milliseconds) "no invocations" timeout after
	 *            which an implicit reply pull is to be done
	 * @param invocationQueueCapacity
	 * @param repliesQueueCapacity
	 * @param pushSizeLimit
	 * @param pullSizeLimit
	 * @param notificationListener
	 * @param notificationFilter
	 * @param notificationSources
	 * @throws WrapperException
	 */
	InvocationStream(SessionObject so, int idleTimeoutBeforeRepliesPoll,
			int maxTimeoutBeforeRepliesPoll, int invocationQueueCapacity,
			int repliesQueueCapacity, int pushSizeLimit, int pullSizeLimit,
			NotificationListener notificationListener,
			NotificationFilter notificationFilter,
			ObjectName[] notificationSources, String owner)
			throws WrapperException {

		if (so == null)
			throw new IllegalArgumentException("invalid SessionObject");
		if (pullSizeLimit < 1)
			throw new IllegalArgumentException(
					"pullSizeLimit must be > 0 (=" + pullSizeLimit + ")");

		try {
			this.so = so;
			// The server-side stream must exist before the worker threads start, because both
			// threads talk to the stream name returned here. A failure therefore leaves no thread
			// running.
			streamObjectName = (ObjectName) so.invoke(streamsManagerMBeanObjectName,
					"createStream", new Object[] { new Integer(pullSizeLimit),
							notificationFilter, notificationSources, owner },
					new String[] { "int",
							"javax.management.NotificationFilter",
							"javax.management.ObjectName[]",
							"java.lang.String" });
		} catch (MBeanException e) {
			throw new WrapperException(e);
		} catch (ReflectionException e) {
			throw new WrapperException(e);
		} catch (InstanceNotFoundException e) {
			throw new WrapperException(e);
		}
		// Stored only after the server accepted the stream, so getPullSizeLimit reports the value
		// the server was created with.
		this.pullSizeLimit = pullSizeLimit;

		logcat.debug("InvocationQueue startup: invokeQueue.size="
				+ invocationQueueCapacity + ", repliesQueues.size="
				+ repliesQueueCapacity + ", idleTimeoutBeforeRepliesPoll="
				+ idleTimeoutBeforeRepliesPoll);
		queue = new ObjectFIFO(invocationQueueCapacity, false, "mainQueue");
		// The invoked queue and the replies queue share one capacity. Replies are matched
		// one-to-one against invoked operations, so both queues must be able to hold the same
		// number of entries.
		invokedOperationsQueue = new ObjectFIFO(repliesQueueCapacity, false,
				"invokedQueue");
		repliesQueue = new ObjectFIFO(repliesQueueCapacity, false,
				"repliesQueue");
		// The invoker starts before the replies handler. Replies the invoker pulls wait in
		// repliesQueue until the handler thread drains them.
		streamInvoker = new StreamInvoker(queue, repliesQueue,
				invokedOperationsQueue, streamObjectName, so, pushSizeLimit,
				idleTimeoutBeforeRepliesPoll, maxTimeoutBeforeRepliesPoll);
		new Thread(streamInvoker, "StreamInvoker").start();
		streamRepliesHandler = new StreamRepliesHandler(repliesQueue,
				invokedOperationsQueue, queue, notificationListener,
				SystemProperties.get(
						"com.lorsaza.invocationstream.pullNotifMargin",
						DEFAULT_PULL_NOTIF_MARGIN));
		new Thread(streamRepliesHandler, "StreamRepliesHandler").start();
	}

	/**
	 * @return the invocation queue capacity
	 */
	public int getInvocationQueueCapacity() {
		return queue.getCapacity();
	}

	/**
	 * @return the replies queue capacity.
	 */
	public int getRepliesQueueCapacity() {
		// Reports the invoked queue's capacity, which always equals the replies queue's capacity
		// because both were built from the same value.
		return invokedOperationsQueue.getCapacity();
	}

	/**
	 * @return the push size limit
	 */
	public int getPushSizeLimit() {
		return streamInvoker.getPushSizeLimit();
	}

	/**
	 * @return the pull size limit
	 */
	public int getPullSizeLimit() {
		return pullSizeLimit;
	}

	/**
	 * enqueue an operation to invocation queue<br>
	 * the execution would be done ASAP with the terms of: if
	 * push-size-limit=1, then operation would be executed immediately <br>
	 * else the operation would be executed within a group, best effort <br>
	 * if this method waits until room is available in invocation queue <br>
	 * the method returns when operation is enqueued {@link
	 * InvocationStream#invoke(StreamingOperation)}
	 * 
	 * @param operation
	 * @throws InterruptedException
	 */
	public void invoke(StreamingOperation operation) throws InterruptedException {
		if (logcat.isDebugEnabled())
			logcat.debug("invoke 1 operation (queue.size=" + queue.getSize()
					+ ")");
		// Blocks while the invocation queue is full. The invoker thread is woken through the
		// queue's own monitor.
		queue.add(operation);
	}

	/**
	 * enqueue operations to invocation queue<br>
	 * the execution would be done ASAP with terms of: if push-size-limit=1,
	 * then all operations would be executed immediately one by one <br>
	 * else some operations may be executed as a group, best effort <br>
	 * if this method waits until all the operations are enqueued <br>
	 * {@link InvocationStream#invoke(StreamingOperation)}
	 * 
	 * @param operations
	 * @throws InterruptedException
	 */
	public void invoke(StreamingOperation[] operations)
			throws InterruptedException {
		if (logcat.isDebugEnabled())
			logcat.debug("invoke " + operations.length
					+ " operations (queue.size=" + queue.getSize() + ")");
		queue.addEach(operations);
	}

	/**
	 * enqueue an operation to invocation queue<br>
	 * the execution would be done ASAP with the terms of: if
	 * push-size-limit=1, then operation would be executed immediately <br>
	 * else the operation would be executed within a group, best effort <br>
	 * if this method waits that amount of time, until room is available in
	 * invocation queue <br>
	 * {@link InvocationStream#invoke(StreamingOperation)}
	 * 
	 * @param operation
	 * @param timeout
	 *            milli seconds
	 * @return true on success otherwise false
	 * @throws InterruptedException
	 */
	public boolean invoke(StreamingOperation operation, int timeout)
			throws InterruptedException {
		if (logcat.isDebugEnabled())
			logcat.debug("invoke 1 operation (queue.size=" + queue.getSize()
					+ "," + timeout + ")");
		// Returns false when no slot frees up within the timeout; the operation is then not
		// queued.
		return queue.add(operation, timeout);
	}

	/**
	 * if the invocation queue is empty and no replies are expected, then
	 * StreamInvoker thread is in sleep mode<br>
	 * using this method is like saying to StreamInvoker thread: 'OK, I'm done,
	 * now pull them replies !' (waking StreamInvoker up)<br>
	 * if there is something in the invocation queue, then it has no influence
	 */
	public void requestReplies() {
		streamInvoker.requestReplies();
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Errors are swallowed because nothing can handle them during finalization.
			close();
		} catch (Exception e) {

		}
		super.finalize();
	}

	/**
	 * the method notifies the invoker & reply handler that they have to stop;
	 * the server-side agent is removed
	 * 
	 * @throws WrapperException
	 */
	public void close() throws WrapperException {
		// Both threads are told to stop before the server stream is closed. The invoker finishes
		// its current loop pass and may still push or pull once against the closing stream.
		streamInvoker.requestStop();
		streamRepliesHandler.requestStop();
		try {
			so.invoke(streamObjectName, "closeStream", new Object[] {},
					new String[] {});
			// The session is dropped on both success and failure, so a second close fails when it
			// calls invoke on the null session.
			so = null;
		} catch (Exception e) {
			so = null;
			throw new WrapperException(e,
					"Failed in freeing server side stream resources");
		}
	}

	ObjectName getStreamObjectName() {
		return streamObjectName;
	}

	// thread performing the actual invocation of the operation
	static class StreamInvoker implements Runnable {

		private ObjectFIFO queue;
		private ObjectFIFO repliesQueue;
		private ObjectFIFO invokedOperationsQueue;
		private ObjectName streamObjectName;
		private SessionObject so;
		private int pushSizeLimit;
		private int numberOfPollsToSkipWhenNoReplyIsExpected;
		private int idleTimeoutBeforePoll;
		volatile boolean stopRequest = false;

		StreamInvoker(ObjectFIFO queue, ObjectFIFO repliesQueue,
				ObjectFIFO invokedOperationsQueue, ObjectName streamObjectName,
				SessionObject sessionObject, int pushSizeLimit,
				int idleTimeoutBeforePoll, int maxTimeoutBeforePoll) {
			this.queue = queue;
			this.repliesQueue = repliesQueue;
			this.invokedOperationsQueue = invokedOperationsQueue;
			this.streamObjectName = streamObjectName;
			so = sessionObject;
			if (pushSizeLimit < 1)
				throw new IllegalArgumentException(
						"pushSizeLimit must be > 0 (= " + pushSizeLimit + ")");
			this.pushSizeLimit = pushSizeLimit;
			if (idleTimeoutBeforePoll < 50)
				throw new IllegalArgumentException(
						"idleTimeoutBeforePoll must be >= 50 (= "
								+ idleTimeoutBeforePoll + ")");
			this.idleTimeoutBeforePoll = idleTimeoutBeforePoll;

			if (maxTimeoutBeforePoll > 60000)
				throw new IllegalArgumentException(
						"maxTimeoutBeforePoll must be < 60000 (= "
								+ maxTimeoutBeforePoll + ")");
			// Number of idle waits to skip while nothing is outstanding. Example: max 1000 and
			// idle 500 give 1; max 400 and idle 500 give -1, so every idle wait polls.
			numberOfPollsToSkipWhenNoReplyIsExpected = maxTimeoutBeforePoll
					/ idleTimeoutBeforePoll - 1;
			logcat.info("Stream started with num of polls to skip:"
					+ numberOfPollsToSkipWhenNoReplyIsExpected
					+ ", idle time is " + idleTimeoutBeforePoll);
		}

		public void run() {
			try {
				long seqNum = 0;
				int skippedPollingCount = 0;
				// Starts by assuming the server can take a full push, until the first push or pull
				// reports its real free room.
				int invokedQueueSizeOnServer = pushSizeLimit;
				invokerLogcat.debug("StreamInvoker thread started");

				while (!stopRequest) {
					try {
						// if queue is empty wait until queue is not empty or
						// timeout is expired
						if (queue.isEmpty()) {
							// The emptiness check is repeated under the lock so a notify from an
							// add or from requestReplies is not missed between the check and the
							// wait.
							synchronized (queue) {
								if (queue.isEmpty()) {
									queue.wait(idleTimeoutBeforePoll);
								}
							}
							if (queue.isEmpty()) {
								// the queue is still empty: pull replies, but
								// skip a number of polls when no replies are
								// expected
								if (invokedOperationsQueue.isEmpty()) {
									skippedPollingCount++;
									if (skippedPollingCount <= numberOfPollsToSkipWhenNoReplyIsExpected) {
										invokerLogcat.debug("polling skipped (not expecting replies))");
										continue;
									}
								}
								invokerLogcat.debug("calling pull");
								skippedPollingCount = 0;
								Object[] arr = pull();
								try {
									// Element 0 of a pull or push result is the server's free room
									// for invoked operations; the rest are replies or
									// notifications. If element 0 is unreadable, the room is set
									// to 0 so nothing is pushed until a later pull succeeds.
									invokedQueueSizeOnServer = ((Integer) arr[0])
											.intValue();
								} catch (Throwable t) {
									invokedQueueSizeOnServer = 0;
									invokerLogcat.error(
											"Errors in pulling from server", t);
									continue;
								}
								if (arr.length > 1) {
									if (invokerLogcat.isDebugEnabled()) {
										invokerLogcat
												.debug("adding pulled "
														+ (arr.length - 1)
														+ " replies (repliesQueue.size = "
														+ repliesQueue.getSize()
														+ ")");
									}
									for (int i = 1; i < arr.length; i++) {
										repliesQueue.add(arr[i]);
									}
									if (invokerLogcat.isDebugEnabled())
										invokerLogcat.debug("done adding pulled "
												+ (arr.length - 1)
												+ " replies (repliesQueue.size = "
												+ repliesQueue.getSize() + ")");
								} else
									invokerLogcat.debug("pulled 0 replied");
							}
							continue;
						}

						// there's a batch of operations, that need to be
						// pushed to server
						int limit = Math.min(pushSizeLimit,
								invokedOperationsQueue.getFreeSlots());
						limit = Math.min(limit, invokedQueueSizeOnServer);
						Object[] arr = queue.removeMultiple(limit);
						if (invokerLogcat.isDebugEnabled())
							invokerLogcat.debug("pushing " + arr.length
									+ " operations into queue"
									+ " (invokedOperationsQueue.size="
									+ invokedOperationsQueue.getSize()
									+ ")");
						for (int i = 0; i < arr.length; i++) {
							try {
								StreamingOperation operation = (StreamingOperation) arr[i];
								// Sequence numbers increase strictly in push order. The replies
								// handler depends on this to match each reply to the head of the
								// invoked queue.
								operation.setSequenceNumber(seqNum++);
							} catch (IllegalStateException ise) {
								logcat.error("could not put sequence "
										+ "number for operation " + arr[i],
										ise);
								// An operation that refuses a new number, for example one already
								// numbered, is replaced by a clone that carries the number just
								// assigned. Sequence numbers stay contiguous.
								arr[i] = ((StreamingOperation) arr[i])
										.clone();
								((StreamingOperation) arr[i])
										.setSequenceNumber(seqNum - 1);
							}
						}

						// record the operations as invoked before pushing, so
						// the replies handler can match replies to them
						invokedOperationsQueue.addEach(arr);
						invokerLogcat.debug("pushing " + arr.length
								+ " operations to server");
						Object[] ret = push(arr);
						try {
							invokedQueueSizeOnServer = ((Integer) ret[0])
									.intValue();
						} catch (Throwable t) {
							invokedQueueSizeOnServer = 0;
							invokerLogcat.error(
									"Errors in replies from server", t);
							continue;
						}
						if (ret.length > 1) {
							invokerLogcat.debug("adding " + (ret.length - 1)
									+ " replies (repliesQueue.size="
									+ repliesQueue.getSize() + ")");
							for (int i = 1; i < ret.length; i++) {
								repliesQueue.add(ret[i]);
							}
							invokerLogcat.debug("done adding "
									+ (ret.length - 1) + " replies ("
									+ repliesQueue.getSize() + ")");
						} else
							invokerLogcat.debug("got no replies");
					} catch (InterruptedException e) {
						invokerLogcat.error(e, e);
					}
				}
				invokerLogcat.debug("worker thread finished");
			} catch (Exception e) {
				invokerLogcat.error(
						"StreamInvoker thread stopped on error", e);
			}
		}

		private Object[] push(Object[] operations) {
			Object[] ret;
			try {
				ret = (Object[]) so.invoke(streamObjectName, "push",
						new Object[] { operations },
						new String[] { "java.lang.Object[]" });
			} catch (InstanceNotFoundException e) {
				// When the push call fails, the invoker builds one synthetic reply per operation,
				// each carrying its own sequence number, so every invoked operation still gets a
				// reply. Room is reported as 0 so pushing stops until the next pull. A missing
				// server instance is marked with StreamFatalException.
				Object[] replies = new Object[operations.length + 1];
				replies[0] = new Integer(0);
				for (int i = 1; i < replies.length; i++) {
					replies[i] = new StreamingOperationReply(
							new StreamFatalException(e,
									"stream agent's side does not exist"),
							((StreamingOperation) operations[i - 1])
									.getSequenceNumber());
				}
				return replies;
			} catch (Exception e) {
				Object[] replies = new Object[operations.length + 1];
				replies[0] = new Integer(0);
				for (int i = 1; i < replies.length; i++) {
					replies[i] = new StreamingOperationReply(e,
							((StreamingOperation) operations[i - 1])
									.getSequenceNumber());
				}
				return replies;
			}
			return ret;
		}

		private Object[] pull() {
			Object[] ret;
			try {
				ret = (Object[]) so.invoke(streamObjectName, "pull",
						new Object[] {}, new String[] {});
			} catch (Exception e) {
				logcat.debug("stream pull exception", e);
				// A failed pull looks like an empty pull with server room 0. The error is logged
				// only at debug level.
				return new Object[] { new Integer(0) };
			}
			return ret;
		}

		/**
		 * notify invoker thread that it has to stop
		 */
		public void requestStop() {
			invokerLogcat.debug("request stop");
			stopRequest = true;
		}

		public void requestReplies() {
			// Wakes the invoker from its idle wait, so it pulls at once if the queue is empty.
			// Skipping still applies when nothing is outstanding.
			synchronized (queue) {
				queue.notifyAll();
			}
		}

		int getPushSizeLimit() {
			return pushSizeLimit;
		}
	}

	// thread performing the handling of replies (long life)
	static class StreamRepliesHandler implements Runnable {

		private ObjectFIFO repliesQueue;
		private ObjectFIFO invokedOperationsQueue;
		private ObjectFIFO queue;
		private NotificationListener notificationListener;
		volatile boolean stopRequest = false;
		private volatile Thread repliesHandler;
		/**
		 * Invoked operation already taken from the invoked queue but not yet matched to a reply.
		 */
		private StreamingOperation pendingOper;
		/**
		 * A margin of 0 or less makes checkQueue fall back to testing whether the invocation queue
		 * is completely full.
		 */
		int pullNotifMarginForSendingNotification = -1;

		StreamRepliesHandler(ObjectFIFO repliesQueue,
				ObjectFIFO invokedOperationsQueue, ObjectFIFO queue) {
			this.queue = queue;
			this.repliesQueue = repliesQueue;
			this.invokedOperationsQueue = invokedOperationsQueue;
		}

		StreamRepliesHandler(ObjectFIFO repliesQueue,
				ObjectFIFO invokedOperationsQueue, ObjectFIFO queue,
				NotificationListener notificationListener,
				int pullNotifMargin) {
			this(repliesQueue, invokedOperationsQueue, queue);
			this.notificationListener = notificationListener;
			this.pullNotifMarginForSendingNotification = pullNotifMargin;
		}

		public void run() {
			try {
				repliesHandler = Thread.currentThread();
				repliesLogcat.debug("StreamRepliesHandler thread started");
				try {
					while (!stopRequest) {
						repliesLogcat.debug("removing replies from queue");
						Object[] arr;
						arr = repliesQueue.removeAtLeastOne();
						if (repliesLogcat.isDebugEnabled())
							repliesLogcat.debug("handling " + arr.length
									+ " replies"
									+ " (invokedOperationsQueue.size="
									+ invokedOperationsQueue.getSize() + ")");
						for (int i = 0; i < arr.length; i++) {
							if (!(arr[i] instanceof Notification)) {
								long seqNum = ((StreamingOperationReply) arr[i])
										.getSequenceNumber();
								// A reply numbered -1 is only logged. Matching still goes on and
								// normally fails the operations ahead of it in the queue.
								if (seqNum == -1)
									repliesLogcat.error("reply seq num=" + seqNum);
								StreamingOperation oper = pendingOper != null ? pendingOper
										: (StreamingOperation) invokedOperationsQueue
												.remove();
								pendingOper = null;
								// Operations older than the reply get MissedReplyException and are
								// dropped. An operation with a higher number means the reply
								// matches nothing; the loop stops, the reply is discarded and that
								// operation, already removed, is kept for the next reply.
								while (oper.getSequenceNumber() != seqNum) {
									if (oper.getSequenceNumber() >= seqNum) {
										repliesLogcat
												.error("out of sequence "
														+ "reply: "
														+ seqNum
														+ ", invoked queue head is "
														+ oper.getSequenceNumber());
										pendingOper = oper;
										break;
									} else {
										try {
											// Handler exceptions are caught per operation so that
											// one failing handler does not stop the thread or
											// desynchronise the queue.
											oper.handleReply(new MissedReplyException(
													"Reply Missed"));
										} catch (RuntimeException e) {
											repliesLogcat
													.error("caught exception "
															+ "from reply handler",
															e);
										}
									}
									oper = (StreamingOperation) invokedOperationsQueue
											.remove();
								}
								if (pendingOper != null)
									continue;
								try {
									oper.handleReply(((StreamingOperationReply) arr[i])
											.getResult());
								} catch (RuntimeException e) {
									repliesLogcat.error(
											"caught exception from "
													+ "reply handler", e);
								}
							} else {
								try {
									try {
										// These two notification types are discarded instead of
										// delivered while the invocation queue is near full. This
										// keeps the listener from queueing more work that cannot
										// fit. Other types always go to the listener, which must
										// not be null when the stream receives notifications.
										if ((((Notification) arr[i]).getType()
												.equals("ASYNC_partySpanwed") ||
												((Notification)arr[i]).getType().equals("ASYNC_partySpanwedIpv6")
												)
												&& checkQueue()) {
											repliesLogcat
													.debug("throwing pull request because invocation queue is full");
										} else {
											notificationListener
													.handleNotification(
															(Notification) arr[i],
															null);
										}
									} catch (Throwable t) {
										repliesLogcat
												.error("caught exception from notification handler",
														t);
									}
								} catch (Throwable e) {
									;
								}
							}
						}
						repliesLogcat.debug("done handling " + arr.length
								+ " replies");
					}
				} catch (InterruptedException e) {
				}
				repliesLogcat.debug("StreamRepliesHandler thread finished");
			} catch (Exception e) {
				repliesLogcat.error(
						"StreamRepliesHandler thread stopped on error",
						e);
			}
		}

		private boolean checkQueue() {
			if (pullNotifMarginForSendingNotification > 0)
				return (queue.getCapacity() - queue.getSize()) < pullNotifMarginForSendingNotification;
			else
				return queue.isFull();
		}

		/**
		 * request from replies handler to stop handling & exit
		 */
		public void requestStop() {
			repliesLogcat.debug("request stop");
			stopRequest = true;
			// The interrupt releases the handler if it is blocked in removeAtLeastOne. The handler
			// exits through the InterruptedException path.
			if (repliesHandler != null)
				repliesHandler.interrupt();
		}
	}

	private static Logger logcat = Logger
			.getLogger(InvocationStream.class);
	private static Logger invokerLogcat = Logger
			.getLogger(StreamInvoker.class);
	private static Logger repliesLogcat = Logger
			.getLogger(StreamRepliesHandler.class);
}
