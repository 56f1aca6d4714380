/*
 * Runs a dispatch loop that repeatedly calls getNotifications(3) on the native methods and parses
 * the resulting directMemory buffer with NotificationsParser. Each record is turned into a
 * FunctionalityMBeanNotification through the Functions registry and passed to every registered
 * SubscriberManagementNotificationsController. Before each record it waits until every controller
 * reports it can take another, yielding and sleeping according to counts read from system
 * properties. The controllers table is read by the loop and changed by the public register and
 * deregister methods. The fake send methods build pull notifications by hand and deliver them to
 * the same controllers without waiting.
 */
package com.lorsaza.management.framework.functionality.jni;

import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.BestEffortFunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.Function;
import com.lorsaza.management.framework.functionality.FunctionalityMBeanNotification;
import com.lorsaza.management.framework.functionality.Functions;
import com.lorsaza.management.framework.functionality.SubscriberManagementNotificationsController;

import java.util.Enumeration;
import java.util.Iterator;

public class SubscriberManagementNotificationsContextThread extends NativeMethodsNotificationContextThread {

	/**
	 * Incremented once for each notification built in createFunctionalityNotification. The fake
	 * notifications use 0 and leave it unchanged.
	 */
	protected int sequenceNumber = 0;
	private final String YIELD_COUNTER_PROPERTY = "com.lorsaza.management.functionality.sm.yield_count";  
	private final String SLEEP_TIME_PROPERTY = "com.lorsaza.management.functionality.sm.sleep_time";  
	private final int DEFAULT_YIELD_COUNT = 5;
	private final int DEFAULT_SLEEP_TIME = 500;
	
	public final String STATS_SUB_NOTIFICATION="SmmAgent.subscriberNotifications";
	
	private StatsVar subNotif;

	/**
	 * Keys are controllers and values are client names. Putting a controller that is already
	 * present replaces its name instead of adding a second entry.
	 */
	private java.util.Hashtable controllers = new java.util.Hashtable();  //[SubscriberManagementNotificationsController]


	private int yieldCount;
	private long sleepTime;

	Functions functions = null;
	
	public SubscriberManagementNotificationsContextThread(Functions funcs)
	{
		super(3, null);
		functions = funcs;
		subNotif = new StatsVar(STATS_SUB_NOTIFICATION);
		
		try {
			// An absent property falls back to the default through getProperty, and a non-numeric
			// one falls back through the catch.
			yieldCount = Integer.parseInt(System.getProperty(YIELD_COUNTER_PROPERTY, ""+DEFAULT_YIELD_COUNT));
		} catch (NumberFormatException e) {
			yieldCount = DEFAULT_YIELD_COUNT;
		}
		try {
			sleepTime = Long.parseLong(System.getProperty(SLEEP_TIME_PROPERTY, ""+DEFAULT_SLEEP_TIME));
		} catch (NumberFormatException e) {
			sleepTime = DEFAULT_SLEEP_TIME;
		}
	}
	
	public void sendFakeSubscriberPullNotification(long ip)
	{
        Arguments notifArg = new com.lorsaza.management.framework.functionality.Arguments();
        notifArg.putArgument("ipAddress", new Long(ip));
        // The (int) cast keeps only the low 32 bits of ip for the party name.
        notifArg.putArgument("partyName", com.lorsaza.management.common.IpAddress.toString((int)ip));
        FunctionalityMBeanNotification fbn = new FunctionalityMBeanNotification(this, 0, "ASYNC_partySpanwed", "a simulation for pull notification - IP: " + ip, "ASYNC_partySpanwed", notifArg);
        Enumeration listeners = controllers.keys();
        boolean sentNotifAtLeastOnce = false;
        while(listeners.hasMoreElements()) 
        {
            SubscriberManagementNotificationsController l = (SubscriberManagementNotificationsController)listeners.nextElement();
            sentNotifAtLeastOnce = true;			
            l.sendNotification("SE:name=NativeFunctionality", fbn);
        }
        // The statistic goes up once per send whenever at least one controller exists, not once
        // for each controller.
        if (sentNotifAtLeastOnce)
        	subNotif.increaseCount();
        else
        	logcat.info("sendFakeSubscriberPullNotification: NO CONTROLLERS");
	}
	
	public void sendFakeIPv6SubscriberPullNotification(long[] ipv6, short prefix)
	{
		//这里的ipv6是以两个double_long保存，高位在数组[0]中，低位在数组[1]中
        Arguments notifArg = new Arguments();
        long[] ipv6UINT32= new long[4];
        
        if (ipv6 != null)
        {
            final long MASK32 = 0xFFFFFFFFL;
            // Each 64-bit half is split into two unsigned 32-bit words. For example, ipv6[0] =
            // 0x20010DB800000000 gives word 0 = 0x20010DB8 and word 1 = 0. A null ipv6 leaves all
            // four words at zero.
            ipv6UINT32[0] = ipv6[0] >>> 32;
            ipv6UINT32[1] = ipv6[0] & MASK32;
            ipv6UINT32[2] = ipv6[1] >>> 32;
            ipv6UINT32[3] = ipv6[1] & MASK32;
        }

        
        notifArg.putArgument("ipAddress", ipv6UINT32);
        notifArg.putArgument("partyName", com.lorsaza.management.common.IPV6Utilities.getIPv6As128BitsString(ipv6));
        notifArg.putArgument("prefix", new Integer(prefix));

        FunctionalityMBeanNotification fbn = new FunctionalityMBeanNotification(this, 0, "ASYNC_partySpanwedIpv6", "a simulation for pull notification - IPv6 Add: " + ipv6, "ASYNC_partySpanwedIpv6", notifArg);
        boolean sentNotifAtLeastOnce = false;
        Enumeration<SubscriberManagementNotificationsController> listeners = controllers.keys();
        SubscriberManagementNotificationsController l;
        while(listeners.hasMoreElements())
        {
            l = listeners.nextElement();
            sentNotifAtLeastOnce = true;			
            l.sendNotification("SE:name=NativeFunctionality", fbn);
        }
        if (sentNotifAtLeastOnce)
        	subNotif.increaseCount();
        else
        	logcat.info("sendFakeIPv6SubscriberPullNotification: NO CONTROLLERS");
	}

	/**
	 * Returns null rather than an empty array when no controllers are registered. Each entry reads
	 * "name(controller) : readiness", where readiness is that controller's current
	 * canProcessNextNotification result.
	 */
	public String[] getControllersDescriptions()
	{
		if (controllers.size() == 0) 
			return null;
		
		String result[] = new String[controllers.size()];
		SubscriberManagementNotificationsController smnc = null;
		Enumeration keys = controllers.keys();
		int i = 0;
		while (keys.hasMoreElements())
		{
			smnc = (SubscriberManagementNotificationsController)keys.nextElement();
			result[i] = (String)controllers.get(smnc) + "(" + smnc + ")" + " : " + smnc.canProcessNextNotification();
			i++;
		}
		return result;
	}

	boolean canProcessNextNotification()
	{
		logcat.debug("canProcessNextNotification - " + controllers.size() + " controllers");
		// With no controllers this returns true, so the loop is not held back. Otherwise the first
		// controller that is not ready makes the result false.
		if (controllers.size() == 0) 
			return true;
		
		Enumeration keys = controllers.keys();
		SubscriberManagementNotificationsController smnc = null;
		while (keys.hasMoreElements())
		{
			smnc = (SubscriberManagementNotificationsController)keys.nextElement();
			if (!smnc.canProcessNextNotification())
			{				
				logcat.debug("canProcessNextNotification - cannot process (" + (String)controllers.get(smnc) + ")");
				return false;
			}
		}
		return true;		
	}
	
	/**
	 * Works in rounds. Each round checks readiness up to yieldCount times, yielding between
	 * checks, then sleeps for sleepTime. With the defaults that is 5 checks and then sleep(500)
	 * per round, repeated until a check succeeds, run is cleared or a shutdown notification
	 * arrives.
	 */
	private void waitUntilCanProcess()
	{
		// wait until we can process the notifications
		boolean wait = true;
		try
		{
			while (wait && run && !shutdownNotificationArrived)
			{
				int yieldCounter = 0;
				while (wait && (yieldCounter < yieldCount))
				{
					if (canProcessNextNotification())
						return;
					yield();
					yieldCounter++;
				}

				String st = " - one of the controllers lost connection or its output queue is full";
				if (controllers.size() == 0) st = " - no registered notifications controller";

				logcat.debug("Cannot process next notification" + st);
				sleep(sleepTime);				
			}
			return;
		}
		catch (InterruptedException e) 
		{
			// Clearing run here also ends the outer loop in run().
			logcat.warn("SubscriberManagementNotificationsThread was interrupted");
			run = false;
		}
	}
	
	String undefinedNotificationCodes = "";

	/**
	 * Codes are stored with a space on each side, so a search for " 1 " does not match inside " 12
	 * ". After codes 7 and 12, the string is " 7  12 ".
	 */
	protected void addUndefinedNotificationCodes(int code)
	{
		if (undefinedNotificationCodes.indexOf(" " + code + " ") == -1)
		{
			undefinedNotificationCodes += (" " + code + " ");
		}
	}
	
	private final FunctionalityMBeanNotification createFunctionalityNotification(int code, String description, NativeMethodCallOutputParameters params)
	{
		Arguments args = null;
		String funcName = null;
		String funcDesc = null;
		Function func = functions.getNotification(code);
		if (func == null)
		{        
			addUndefinedNotificationCodes(code);
			logcat.error("undefined notification received from native, code=" + code + ", desc=" + description);
			return null;
		}
		else
		{
			funcName = func.getName();
			funcDesc = func.getDesc();		
		}

		// If conversion fails, the error is logged, args stays null and a notification is still
		// built with null arguments.
		try 
		{
			NativeMethodCallOutputParametersImpl pms = (NativeMethodCallOutputParametersImpl)params; 
			args = func.parametersToArguments(pms, false);
		} 
		catch (Exception e) 
		{
			logcat.error("Failed to extract arguments from native notification (notification arguments preparation). code=" + code + ", desc=" + description + ", func=" + funcName, e);
		}

		try
		{
			// Both branches consume the next sequence number. Any Throwable thrown while
			// constructing the notification is logged, and the method returns null.
			if (func.isBestEffortNotification())
				return new BestEffortFunctionalityMBeanNotification("SE:name=NativeFunctionality", sequenceNumber++, funcName, funcDesc, description, args);
			else
				return new FunctionalityMBeanNotification("SE:name=NativeFunctionality", sequenceNumber++, funcName, funcDesc, description, args);	
		}
		catch (Throwable t)
		{
			logcat.fatal("un expected exception at createFunctionalityNotification", t);
		}
		return null;
	}

	public void run()
	{
		NativeMethodsInterface methods = NativeMethodsFactory.getNativeMethods();
		NotificationsParser parser = new NotificationsParser(null);
		NotificationData data;
		FunctionalityMBeanNotification n;
		
		while (this.run && !shutdownNotificationArrived)
		{				
			try
			{
				logcat.debug("calling getNotifications of SM notifications thread");

				// When this returns, the inherited directMemory buffer holds the batch that the
				// parser reads below.
				methods.getNotifications(3);
	
				logcat.debug("returned from getNotifications of SM notifications thread");
				
				if (dumpNotificationsLogcat.isDebugEnabled())
					debugDumpDirectMemoryBuffer();
	
				// A new stream is made for each batch, while the parser object is reused; init
				// resets its count and index.
				parser.init(new DirectMemoryInputStream(directMemory));
				   
				while (this.run && !shutdownNotificationArrived && parser.hasNext())
				{
					data = parser.getNextNotification();
			
					// A shutdown record is skipped here, and shutdownNotificationArrived is not
					// set.
					if (data.getCode() == SHUTDOWN_NOTIFICATION_CODE) { 
						logcat.info("shutodwn notification arrived (ignored)");
						continue;
					}
		
					// This can also return because run was cleared or a shutdown was flagged. In
					// that case the current record is still dispatched, and the loop stops at its
					// next check.
					waitUntilCanProcess();
					
					// The controller keys are captured before the notification is built, and each
					// captured controller receives it.
					Enumeration listeners = controllers.keys();    
					n = createFunctionalityNotification(data.getCode(), data.getDescription(), data.getParameters());
					if (n == null)
						continue;
			
					boolean sentNotifAtLeastOnce = false;
					
					while(listeners.hasMoreElements()) 
					{
						SubscriberManagementNotificationsController l = (SubscriberManagementNotificationsController)listeners.nextElement();
						sentNotifAtLeastOnce = true;					
						l.sendNotification("SE:name=NativeFunctionality", n);
					}
					
	                if (sentNotifAtLeastOnce)
	                	subNotif.increaseCount();
				}
			}
			catch (Throwable t)
			{
				// Any Throwable, including a parser IOException, abandons the rest of the batch.
				// The outer loop then fetches a new one.
				logcat.error("error while parsing notifications", t);
			}
		}
		logcat.info("Notification dispatcher 3 done, exiting.");
	}
	
	public boolean registerSMNotificationsController(SubscriberManagementNotificationsController ctrl, String clientName)
	{
		logcat.debug("registerSMNotificationsController - " + clientName);
		controllers.put(ctrl, clientName);
		return true;
	}
	
	public boolean deregisterSMNotificationsController(SubscriberManagementNotificationsController ctrl)
	{
		logcat.debug("deregisterSMNotificationsController - " + ctrl);
		if (ctrl != null)
		{
			// Returns true only if the controller was registered.
			return controllers.remove(ctrl) != null;
		}
		else
		{
			logcat.error("Failed to remove NULL SM Notifications controller");
		}
		return false;
	}
	/**
	 * Walks the values iterator and the keys enumeration in step, relying on both to visit entries
	 * in the same order. Only the first controller whose name matches is removed, and the method
	 * returns false when no name matches.
	 */
	public boolean deregisterSMNotificationsController(String clientName)
	{
		Iterator iter = controllers.values().iterator();
		Enumeration enumKeys = controllers.keys();
		String str;
		SubscriberManagementNotificationsController curr;
		SubscriberManagementNotificationsController toRemove = null;
		while(iter.hasNext()){
			str = (String)iter.next();
			curr = (SubscriberManagementNotificationsController)enumKeys.nextElement();
			if (str.equals(clientName))
			{
				toRemove = curr;
				break;
			}
		}
		if (toRemove != null)
		{
			controllers.remove(toRemove);
			return true;
		}
		
		return false;
	}
}
