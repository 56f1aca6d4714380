package com.lorsaza.management.framework.functionality.jni;

import com.lorsaza.management.framework.functionality.Functions;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;

import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

/**
 * 
 * The NativeMethods class contains methods that are dedicated to support calling the native methods of JMF.
 * It loads the JNI library and makes sure that it is possible to call the methods in the JNI
 * interface easily through a single point.
 * 
 * 
 */
public class NativeMethods implements NativeMethodsInterface {
    /**
     * Milliseconds between checks for threads still inside native code during shutdown.
     */
    private static final int TIMEOUT_FOR_THREAD_WAIT = 250;
	private static final double MICRO_SEC_PER_MILLI_SEC = 1000.0;

	private static final double MILLI_PER_SEC = 1000.0;

	@Override
    public String toString() {
		return super.toString();
	}

    @Override
    public void sendFakeSubscriberPullNotification(long ip) {
        smNotificationsThread.sendFakeSubscriberPullNotification(ip);
    }

    @Override
    public void sendFakeIPv6SubscriberPullNotification(long[] ip, short prefix) {
        smNotificationsThread.sendFakeIPv6SubscriberPullNotification(ip, prefix);
    }

    /**
	 * Wrapper for the NativeMethods JNI C-like interface --- init(). Is
	 * responsible to initialize the whole Java application interface of all the
	 * NativeMethodsJava interfaces.
	 */
	native private void init(Class exceptionClass,
			Class nativeMethodCallOutputParametersImplClass)
			throws IllegalNativeMethodCallException;

	//
	// The JNI method below is called from the relevant Java code with Java refs
	// - string
	// and authorization ref - as inputs and out should be of type
	// NativeMethodCallOutputParametersImpl
	//
	native private void invokeFunctionWithAuthorization(int methodNumber,
			Object[] in, NativeMethodCallOutputParameters out, long userType,
			String user, long privilegeLevel)
			throws IllegalNativeMethodCallException;

	private static Logger logcat = Logger.getLogger(NativeMethods.class);
    private static int threadsCount = 0;

    /**
     * -1 before init, 0 while running, 1 once callFinish has started; invoke only runs in state 0.
     */
    private static int state = -1;

	/**
	 * invokeFunctionWithAuthorization and finish use lock so that when finish start running JNI invokeFunctionWithAuthorization and getNotifications
     * will finish first. After finish finished no invokeFunctionWithAuthorization and getNotifications will work.
	 * @throws IllegalStateException when finish was called
	 */
	public void  invoke(int methodNumber,
			Object[] in, NativeMethodCallOutputParameters out, long userType,
			String user, long privilegeLevel)
			throws IllegalNativeMethodCallException {
        // The check and the counter increment share one lock so callFinish cannot slip between
        // them.
        synchronized (this) {
            if (state != 0) {
                throw new IllegalStateException("invoke of native code when nativeMethods is not up");
            }
            threadsCount++;
        }

        // The counter is decremented in finally so a native exception cannot leave callFinish
        // waiting forever.
        try {
            invokeFunctionWithAuthorization(methodNumber, in, out, userType,
                    user, privilegeLevel);
        } finally {
            synchronized (this) {
                threadsCount--;
            }
        }
	}

    //
	// SETUP NOTIFICATION POLLING:
	//
	// Registers, per notification queue, the memory buffer into which the
	// notifications of that queue are delivered.
	//
	public final native void setupNotificationPolling(int notificationQueueCode,
			int dataLength, ByteBuffer data);
    //
	// GET NOTIFICATIONS:
	//
	// Fills the buffer registered for the given queue with the pending
	// notifications of that queue.
	//
    public final native void getNotifications(int notificationQueueCode);

	private native void finish();

	//
	// The JNI method below is called from the performance test Java method, to
	// see how much time
	// it takes for Java to call native method.
	//
	native public void jniCallPerformanceTest();

	//
	// The JNI method below is called from the performance test Java method, to
	// see how much time
	// it takes for Java to call native method that uses reverse Java call to
	// another Java method.
	//
	native public void jniReverseCallPerformanceTest(Class helperClass,
			int numOfInvocations);

	/**
	 * Run a performance test to estimate the average invocation time for native
	 * C methods.
     * @param numOfInvocations - number of invocations of each method that should be used during the performance test.
	 * @return a performance report which includes the estimated overhead of invocation costs for the different invocations.
	 */
	public String jniPerformanceTest(int numOfInvocations) {
		// Timings use milliseconds, so short runs can round down to 0; a count of 0 gives NaN
		// averages.
		long start = System.currentTimeMillis();
		for (int i = 0; i < numOfInvocations; i++) {
			jniCallPerformanceTest();
		}
		long time = System.currentTimeMillis() - start;

		// Average in microseconds, e.g. 50 ms over 1000 calls gives 50.0 micro sec.
		String returnVal = time + "ms: Java " + numOfInvocations
				+ " invocations of JNI native functions (average: "
				+ (time * MICRO_SEC_PER_MILLI_SEC / numOfInvocations)
				+ " micro sec)";

		start = System.currentTimeMillis();
		jniReverseCallPerformanceTest(JniPerformanceHelper.class,
				numOfInvocations);
		time = System.currentTimeMillis() - start;

		returnVal += ", " + time + "ms: Jni " + numOfInvocations
				+ " invocations of Java method (average: "
				+ (time * MICRO_SEC_PER_MILLI_SEC / numOfInvocations)
				+ " micro sec)";

		start = System.currentTimeMillis();
		for (int i = 0; i < numOfInvocations; i++) {
			// Plain Java calls give the baseline the two JNI timings are compared with.
			JniPerformanceHelper.doNothing();
		}
		time = System.currentTimeMillis() - start;

		returnVal += ", " + time + "ms: Java " + numOfInvocations
				+ " normal methods calls (average: "
				+ (time * MICRO_SEC_PER_MILLI_SEC / numOfInvocations)
				+ " micro sec)";

		return returnVal;
	}

	//
	// Singleton methods and members:
	//

	/**
	 * An instance of the NativeMethods class to be used as a singleton
	 * instance.
	 */
	protected static NativeMethods methods = null;
    protected static NativeNotificationsListener notificationsListener = null;

    /**
	 * Defines a private constructor for the singleton class
	 */
	private NativeMethods() {
	}

    protected static NativeMethodsNotificationContextThread criticalNotificationsThread = null;
    protected static NativeMethodsNotificationContextThread onGoingNotificationsThread = null;
    protected static SubscriberManagementNotificationsContextThread smNotificationsThread = null;

    /**
     * Each step catches and logs its own failure, so init keeps going and always sets state 0 even
     * if loading the library fails.
     */
    public void init(NativeNotificationsListener notificationsListenerObject, boolean runSubscriberManagementNotifThread, Functions functions) {
		try {
			logcat.debug("going to load native library: " + NATIVE_LIBRARY_NAME);
			System.loadLibrary(NATIVE_LIBRARY_NAME);
			logcat.debug("done loading native library");
		} catch (Error e) {
            logcat.error("failure in loading " + NATIVE_LIBRARY_NAME + " for CMDL native interface", e);
		}

        notificationsListener = notificationsListenerObject;

        logcat.debug("Going to call native init");
        try {
			// Relies on methods already set by getInstance, which the factory calls before init.
			methods.init(IllegalNativeMethodCallException.class,
					NativeMethodCallOutputParametersImpl.class);
        } catch (Throwable t) {
			logcat.error(t, t);
		}

        // State becomes 0 before the notification threads start, since their setup calls native
        // code.
        synchronized (methods) {
            state = 0;
        }

        try {
			logcat.debug("Starting notification context that may block thread");
            // The ongoing context goes first, then the critical one; each registers its own buffer
            // in init() before its thread starts.
            onGoingNotificationsThread = new NativeMethodsNotificationContextThread(
                    NativeMethodsInterface.ON_GOING_NOTIFICATION_CONTEXT_QUEUE,
                    notificationsListener);
            onGoingNotificationsThread.init();
            onGoingNotificationsThread.start();
			logcat.debug("Finished starting notification context that may block thread");
        } catch (Throwable t) {
			logcat.error(t, t);
		}

        try {
			logcat.debug("Starting notification context that may not block thread");
            criticalNotificationsThread = new NativeMethodsNotificationContextThread(
                    NativeMethodsInterface.CRITICAL_NOTIFICATION_CONTEXT_QUEUE,
                    notificationsListener);
            criticalNotificationsThread.init();
            criticalNotificationsThread.start();
			logcat.debug("Finished starting notification context that may not block thread");
        } catch (Throwable t) {
			logcat.error(t, t);
		}

        // Without this thread every subscriber-management method below only logs an error and
        // returns false or null.
        if (runSubscriberManagementNotifThread) {
            try {
                logcat.debug("Starting subscriber managemenet notification context thread");
                smNotificationsThread = new SubscriberManagementNotificationsContextThread(
                        functions);
                smNotificationsThread.init();
                smNotificationsThread.start();
                logcat.debug("Finished starting notification context that may not block thread");
            } catch (Throwable t) {
                logcat.error(t, t);
            }
        }
	}

    /**
     * register a controller that will receive SubscriberManagement subtype notifications
     * @param c controller that will receive notifications
     * @param clientName controller unique name
     * @return true if successfully registered the controller
     */
    public boolean registerSMNotificationsController(
            SubscriberManagementNotificationsController c, String clientName) {
        if (smNotificationsThread != null) {
            return smNotificationsThread.registerSMNotificationsController(c, clientName);
        }

        logcat.error("Error registering SubscriberNotificationsController - " +
                "subscriber managemenet notification context thread was not initilaized");
        return false;
    }

    @Override
    public boolean deregisterSMNotificationsController(
            SubscriberManagementNotificationsController c) {
        logcat.debug("deregisterSMNotificationsController");
        if (smNotificationsThread != null) {
            return smNotificationsThread.deregisterSMNotificationsController(c);
        }

        logcat.error("Error deregistering SubscriberNotificationsController - " +
                "subscriber managemenet notification context thread was not initilaized");
        return false;
    }

    @Override
    public boolean deregisterSMNotificationsController(String clientName) {
        logcat.debug("deregisterSMNotificationsController");
        if (smNotificationsThread != null) {
            return smNotificationsThread.deregisterSMNotificationsController(clientName);
        }

        logcat.error("Error deregistering SubscriberNotificationsController - " +
                "subscriber managemenet notification context thread was not initilaized");
        return false;
    }

    @Override
    public String[] getControllersDescriptions() {
        if (smNotificationsThread != null) {
            return smNotificationsThread.getControllersDescriptions();
        }

        logcat.error("Error getting controllers - " +
                "subscriber managemenet notification context thread was not initilaized");
        // Returns null, not an empty array, when the thread is missing.
        return null;
    }

    /**
     * Runs under the same lock as invoke; wait() releases it so in-flight invoke calls can take it
     * to decrement the counter.
     */
    public synchronized void callFinish() {
        try {
            // Setting state 1 first stops new invoke calls before the wait for running ones.
            state = 1;
            boolean msgDisplayed = false;

            onGoingNotificationsThread.reguestStop();
            criticalNotificationsThread.reguestStop();
            if (smNotificationsThread != null) {
                smNotificationsThread.reguestStop();
            }

            // Native finish must not run while any thread is still inside
            // invokeFunctionWithAuthorization.
            while (threadsCount > 0) {
                if (!msgDisplayed)
                    logcat.info("Waiting for " + threadsCount + " to exit native code");
                msgDisplayed = true;
                wait(TIMEOUT_FOR_THREAD_WAIT);
            }
            if (msgDisplayed) {
                logcat.info("All threads existed from native code");
            }

            finish();

            // After this, getNotifications() throws, and getInstance would create a new
            // uninitialised instance.
            methods = null;
        } catch (Throwable t) {
            logcat.error(t, t);
        }
    }

	/**
	 * Get the instance of NativeMethods singleton (there is only one such
	 * instance)
	 * 
	 * @return The NativeMethods instance
	 */
	protected static NativeMethods getInstance() {
		// Lazy creation is not synchronized; two first callers at once could each create an
		// instance.
		if (methods == null) {
			methods = new NativeMethods();
		}
		return methods;
	}

	/**
	 * The function getNotifications() is used to obtain the notifications
	 * listener that was set by init().
	 * 
	 * @return The NativeNotificationsListener passed to init().
	 */

	public NativeNotificationsListener getNotifications() {
		// Only checks that the singleton exists, not that init has run.
		if (methods == null) {
			RuntimeException rte = new RuntimeException(
					"NativeMethods.getNotifications() called before NativeMethods.init()");
			logcat.error(rte, rte);
			throw rte;
		}
		return notificationsListener;
	}

    //
	// Constants
	//

	/**
	 * The name of the JNI native library.
	 */
	protected static final String NATIVE_LIBRARY_NAME = "native";
}
