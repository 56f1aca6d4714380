/*
 * Contract for the single entry point to native code. init loads the library and starts the
 * notification threads. invoke runs a native method by number with user authorization and writes
 * results into the supplied output object. setupNotificationPolling and getNotifications work per
 * queue code: a buffer is registered for a queue, then filled with that queue's pending
 * notifications. callFinish stops the threads, waits for calls still in native code, and shuts
 * down native code.
 */
package com.lorsaza.management.framework.functionality.jni;

import com.lorsaza.management.framework.functionality.Functions;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;

import java.nio.ByteBuffer;

/**
 * The NativeMethodsInterface has methods that jmf requires regarding call
 * invocation.
 * 
 * 
 */
public interface NativeMethodsInterface {
    /**
     * Queue codes passed as notificationQueueCode. On the critical queue, the thread delivers
     * through notify and stops on the shutdown code. Other queues deliver through
     * notifyThatMayBlock.
     */
    static public final int CRITICAL_NOTIFICATION_CONTEXT_QUEUE = 1;
    static public final int ON_GOING_NOTIFICATION_CONTEXT_QUEUE = 2;
    static public final int SM_NOTIFICATION_CONTEXT_QUEUE = 3;

    /**
     * In NativeMethods this throws IllegalStateException unless init has completed and callFinish
     * has not run.
     */
    public void invoke(int methodNumber, Object[] in,
			NativeMethodCallOutputParameters out, long userType,
			String user, long privilegeLevel)
			throws IllegalNativeMethodCallException;

    public void setupNotificationPolling(int notificationQueueCode,
            int dataLength, ByteBuffer data);

    public void getNotifications(int notificationQueueCode);

    public void jniCallPerformanceTest();

    public String jniPerformanceTest(int numOfInvocations);

    public void init(NativeNotificationsListener notificationsListener, boolean runSubscriberManagementNotifThread, Functions functions);

    public void sendFakeSubscriberPullNotification(long ip);
    public void sendFakeIPv6SubscriberPullNotification(long[] ip, short prefix);

    public boolean registerSMNotificationsController(SubscriberManagementNotificationsController c, String clientName);

    public boolean deregisterSMNotificationsController(SubscriberManagementNotificationsController c);
    public boolean deregisterSMNotificationsController(String clientName);
    public String[] getControllersDescriptions();
    /**
     * After this call, invoke is refused.
     */
    public void callFinish();
    public NativeNotificationsListener getNotifications();
}
