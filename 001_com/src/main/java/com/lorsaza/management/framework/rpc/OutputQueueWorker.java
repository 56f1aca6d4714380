package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1Type;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.rpc.protocol.KeepAlive;

import java.io.OutputStream;
import java.net.SocketAddress;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Per-session writer thread: drains the output queue to the socket and, when idle, queues
 * keep-alive messages.
 */
class OutputQueueWorker extends Thread {
	private static Logger logcat = Logger.getLogger(OutputQueueWorker.class);

	private long CLOCK_CHANGE_MARGIN;

	/** Output queue */
	private ObjectFIFO outputQueue;
	/** Socket output stream */
	private OutputStream sockout;
	/** Encoder */
	private AsnToWireEncoder encoder;
	/** Termination flag */
	private boolean done;
	/** Session close listener */
	private SessionCloseListener sessionCloseListener;
	/** Keep alive message provider */
	private KeepAliveProvider keepAliveProvider;
	private long sleepAmount;
	/** Send keep alive messages to peer */
	private boolean sendKeepAlive;
	/**
	 * If more than keepAlivePeriod milliseconds passed from last message
	 * send , then we should send an keep-alive message to peer
	 */
	private long keepAlivePeriod;

	boolean userMode;

	/**
	 * Constructor
	 */
	OutputQueueWorker(ObjectFIFO outputQueue, OutputStream sockout,
			AsnToWireEncoder encoder, String name, int priority,
			ThreadGroup threadGroup,
			SessionCloseListener sessionCloseListener,
			KeepAliveProvider keepAliveProvider, boolean sendKeepAlive,
			long keepAliveTimeout, long sleepAmount, boolean userMode,
			SocketAddress remoteAddress, String clientName) {
		super(threadGroup, name);
		this.outputQueue = outputQueue;
		this.sockout = sockout;
		this.encoder = encoder;
		this.setPriority(priority);
		this.sessionCloseListener = sessionCloseListener;
		this.keepAliveProvider = keepAliveProvider;
		this.sendKeepAlive = sendKeepAlive;
		// A keep-alive is due after half the timeout with no output, e.g. a 60000 ms timeout gives
		// one after 30000 ms idle. That way the peer sees traffic before its own timeout.
		this.keepAlivePeriod = keepAliveTimeout / 2;
		this.sleepAmount = sleepAmount;
		this.userMode = userMode;
		// A time jump larger than this between loop passes counts as a clock change. It is at
		// least 20000 ms, or three times sleepAmount, e.g. 30000 for sleepAmount 10000.
		this.CLOCK_CHANGE_MARGIN = Math.max(sleepAmount * 3, 20000);
		sentMessagesCounter = new StatsVar(clientName + ".RPC.OutputQueue.sentMessages");
	}

	public void run() {
		Asn1Type m = null;
		long current = System.currentTimeMillis();
		long lastMessageSendTime = System.currentTimeMillis();
		sentMessagesCounter.reset();

		while (!done) {
			if (!outputQueue.isEmpty()) { // if there's stuff in the queue,
				// send it regardless of the keep
				// alive
				try {
					m = (Asn1Type) outputQueue.remove();
					if (logcat.isDebugEnabled()) {
						logcat.debug("sending message to peer:\n"
								+ AsnClassesEncoderDecoder.toString(m,
										"ServerMessage")
								+ "time="
								+ (new Date())
								+ "\nmessage len="
								+ AsnClassesEncoderDecoder.getEncodedLength(m,
										encoder) + "\nThread name=" + Thread
								.currentThread().getName());
					} else if (sessionDebug) {
						logcat.info("sending message to peer:\n"
								+ AsnClassesEncoderDecoder.toString(m,
										"ServerMessage")
								+ "time="
								+ (new Date())
								+ "\nmessage len="
								+ AsnClassesEncoderDecoder.getEncodedLength(m,
										encoder) + "\nThread name=" + Thread
								.currentThread().getName());
					}

					encoder.encode(m, sockout);

					// In userMode every message is flushed. Otherwise the flush waits until the
					// queue is drained, so a burst goes out in one write.
					if (userMode || outputQueue.isEmpty())
						sockout.flush();
					sentMessagesCounter.increaseCount();
					current = lastMessageSendTime = System.currentTimeMillis();
				} catch (InterruptedException e) {
					if (!done) {
						logcat.warn("could not remove message from queue ", e);
					}
				} catch (Throwable e) {
					if (logcat.isDebugEnabled()) {
						logcat.debug("error while sending message "
								+ AsnClassesEncoderDecoder.toString(m,
										"ServerMessage"), e);
					} else if (sessionDebug) {
						logcat.warn("error while sending message "
								+ AsnClassesEncoderDecoder.toString(m,
										"ServerMessage"), e);
					}
					// We had an error writing to out, close down communication
					if (!done) {
						sessionCloseListener.close("could not write message "
								+ e.getMessage(), false);
					}
					// Any write failure ends this thread. The session is closed only if no stop
					// was requested.
					return;
				}
			} else if (sendKeepAlive) {
				long oldCurrent = current; // this is used to reproduce the
				// current value before sleeping to
				// understand if the system clock
				// was changed. We use this to
				// prevent disconnection because
				// of clock change
				current = System.currentTimeMillis();

				// Waits for output only while the clock looks steady and the idle time is within
				// the period. A clock jump forces a keep-alive so the session is not dropped.
				if ((Math.abs(oldCurrent - current) <= CLOCK_CHANGE_MARGIN)
						&& ((current - lastMessageSendTime) <= keepAlivePeriod)) {
					try {
						// if there's nothing to send and we should not send
						// keep alive, wait for the keep alive period
						outputQueue.waitWhileEmpty((int) keepAlivePeriod);

					} catch (InterruptedException e) {
						if (!done) {
							logcat.warn("could not remove message from queue ",
									e);
						}
					}

				} else { // send keep-alive
					if (Math.abs(oldCurrent - current) > CLOCK_CHANGE_MARGIN) {
						logcat
								.warn("Clock change event detected, sending keep alive to peer");
					}
					// The keep-alive goes through the queue like any message, so sending it
					// updates lastMessageSendTime.
					KeepAlive p = new KeepAlive(current);
					Asn1Type ka = keepAliveProvider.createKeepAlive(p);
					if (sessionDebug) {
						logcat.info("sent keep-alive to peer:\n"
								+ AsnClassesEncoderDecoder.toString(ka,
										"KeepAlive")
								+ "time=" + (new Date()) + "\nThread name="
								+ Thread.currentThread().getName());
					}
					try {
						outputQueue.add(ka); // may block
					} catch (InterruptedException e) {
						logcat
								.error(
										"could not add keepalive message to queue ",
										e);
					}
				}
			}
		} // while !done

	} // run

	long getSentMessagesCounter() {
		return sentMessagesCounter.getCounter();
	}

	void resetSentMessagesCounter() {
		sentMessagesCounter.reset();
	}

	public void start() {
		done = false;
		super.start();
	}

	/**
	 * done is set before the interrupt. Pending messages are discarded, and the caller waits at
	 * most 10 s for the thread to end.
	 */
	void requestStop() {
		done = true;
		sentMessagesCounter.close();
		interrupt();
		try {
			outputQueue.removeAll();
		} catch (InterruptedException e) {
			;
		}
		try {
			join(10000);
		} catch (InterruptedException e) {
		}
	}

	void setSessionDebugFlag(boolean enable) {
		sessionDebug = enable;
	}

	boolean sessionDebug = false;
	private StatsVar sentMessagesCounter = null;
}
