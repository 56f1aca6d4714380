package com.lorsaza.management.framework.functionality.jni;

import org.apache.log4j.Logger;

/**
 * NativeMethodsNotificationContextThread holds a context for notificationPolling and notification delivery to the
 * Notification Listener (that is part of JMF). It should be activated by it's start() function.
 * <p>
 * It is being used by the NativeMethods class.
 * 
 */
class NativeMethodsNotificationContextThread extends Thread {
    private static final int BUF_DEFAULT_SIZE = 1000;
    static final int SHUTDOWN_NOTIFICATION_CODE = 20000;

	@Override
    public String toString() {
		return super.toString();
	}

    /**
     * Buffer sizes in bytes, e.g. 100 * 0x400 is 102400 for the ongoing queue.
     */
    static final int ON_GOING_QUEUE_SIZE = 100 * 0x400;
    static final int CRITICAL_QUEUE_SIZE = 10 * 0x400;
    static final int SM_QUEUE_SIZE = 70 * 0x400;

    NativeMethodsNotificationContextThread(int type,
			NativeNotificationsListener _listener) {
        queueType = type;
		listener = _listener;
        if (queueType == NativeMethodsInterface.CRITICAL_NOTIFICATION_CONTEXT_QUEUE) {
            setName("CL-NotificationContext");
            memorySize = CRITICAL_QUEUE_SIZE;
        } else if (queueType == NativeMethodsInterface.ON_GOING_NOTIFICATION_CONTEXT_QUEUE) {
            setName("OG-NotificationContext");
            memorySize = ON_GOING_QUEUE_SIZE;
        } else {
            setName("SM-NotificationContext");
            memorySize = SM_QUEUE_SIZE;
        }
    }

    /**
     * use this func, once and only once after creation of NativeMethodsNotificationContextThread,
     * and before {@link #start()}.
     * It allocates the notification buffer and registers it for polling.
     */
    void init() {
		directMemory = new DirectMemory(memorySize);

        NativeMethods.getInstance().setupNotificationPolling(queueType, directMemory.getSize(),
				directMemory.getBase());
    }

    protected static Logger logcat = Logger.getLogger(NativeMethodsNotificationContextThread.class);
    protected static Logger dumpNotificationsLogcat = Logger.getLogger("com.lorsaza.se.DumpNotifications");

	/**
	 * overrides start to not run until actually started with this method, that
	 * way is could be run when we wish, possibly only after constructor does
	 * all its work
	 */
	@Override
    public void start() {
		// The run flag is set before the thread starts so the loop does not see false and exit at
		// once.
		run = true;
		super.start();
	}

	/**
	 * When context is ready (after construction) call start() method to begin
	 * polling of notifications.
	 */
	@Override
	public void run() {
		NativeMethods methods = NativeMethods.getInstance();
		NotificationsParser parser = new NotificationsParser(null);
        // The shutdown flag is static, so a shutdown seen by the critical thread also ends every
        // other context thread after its current poll.
        while (run && !shutdownNotificationArrived) {
			try {
				logcat.debug("calling getNotifications mayOrMayNotBlock="
                        + queueType);
                // May block until the queue has data; reguestStop only takes effect after this
                // returns.
                methods.getNotifications(queueType);
				logcat.debug("returned from getNotifications mayOrMayNotBlock="
                        + queueType);

				// debug print part...............................
				if (dumpNotificationsLogcat.isDebugEnabled()) {
					debugDumpDirectMemoryBuffer();
				}
				// end of debug print part........................

				parser.init(new DirectMemoryInputStream(directMemory));
				while (parser.hasNext()) {
					NotificationData data = parser.getNextNotification();
                    if (queueType == NativeMethodsInterface.CRITICAL_NOTIFICATION_CONTEXT_QUEUE) {
						// Only the critical context uses notify, and only it acts on the shutdown
						// code.
						listener.notify(data.getCode(), data
								.getDescription(), data.getParameters());

                        if (data.getCode() == SHUTDOWN_NOTIFICATION_CODE) {
							logcat.info("shutodwn notification arrived");
							shutdownNotificationArrived = true;
						}
                    } else {
                        // the shutdown notification is only delivered by the critical context thread
                        if (data.getCode() != SHUTDOWN_NOTIFICATION_CODE) {
                            listener.notifyThatMayBlock(data.getCode(), data
                                    .getDescription(), data.getParameters());
                        } else {
                            logcat.info("shutodwn notification arrived (ignored)");
                        }
                    }
				}
			} catch (Throwable t) {
				// Errors are logged and polling goes on, so one bad batch does not stop delivery.
				logcat.error("error while parsing notifications", t);
			}
		}
        logcat.info("Notification dispatcher " + queueType + " done, exiting.");
	}

	void reguestStop() {
		run = false;
	}

	protected void debugDumpDirectMemoryBuffer() {
		dumpNotificationsLogcat.debug("dump buffer start");
		int index = 0;
		// Layout walked here: a 4-byte count, then per entry a 4-byte code, a 4-byte size and size
		// bytes of data.
		int numOfNotifications = directMemory.read32n(index, true);
		dumpNotificationsLogcat.debug("dump buffer number of notifications="
				+ numOfNotifications);
		index += 4;
		for (int i = 0; i < numOfNotifications; i++) {
			int tmpCode = directMemory.read32n(index, true);
			dumpNotificationsLogcat.debug("dump buffer calc code=" + tmpCode);
			index += 4;
			int size = directMemory.read32n(index, true);
			dumpNotificationsLogcat.debug("dump buffer calc size=" + size);
			index += size + 4;
		}
		dumpNotificationsLogcat.debug("\ndump buffer calc total-size=" + index);
		StringBuffer buf = new StringBuffer(BUF_DEFAULT_SIZE);
		for (int i = 0; i < index; i++) {
			buf.append(directMemory.read8(i, true));
			buf.append(':');
		}
		dumpNotificationsLogcat.debug("dumping buffer:\n" + buf.toString());
	}

    protected static boolean shutdownNotificationArrived = false;

    private int queueType;
	protected int memorySize;
	protected DirectMemory directMemory;
	protected NativeNotificationsListener listener;

	/**
	 * Not volatile, so the polling thread is not guaranteed to see reguestStop promptly.
	 */
	boolean run;

}
