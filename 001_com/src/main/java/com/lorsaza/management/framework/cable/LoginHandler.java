package com.lorsaza.management.framework.cable;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberName;
import com.lanravo.vlink.device.DeviceContainer;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The Class LoginHandler, which process the cable login request 
 * by querying for subscriber details and sending them as login data to cable leg.
 */
public class LoginHandler implements Runnable {
	private static final int INITIAL_QUEUE_SIZE = 100000;
	
	/**
	 * Holds CM MAC strings queued by addToSnmpBgQuery and drained one at a time by run; the
	 * initial capacity is 100000 entries.
	 */
	private ObjectFIFO cmMacQueue = new  ObjectFIFO(INITIAL_QUEUE_SIZE, true);
	private MBeanServer mbeanServer = null;
	private Thread cableThread = null;
	private static Logger logcat = Logger.getLogger(LoginHandler.class);
	/**
	 * Signature of the IPDR leg's addToLoginQueue: a subscriber name array, the device IP string
	 * and a flag; it must match the three params built in run, in that order.
	 */
	private final String loginSignature[] = new String[] {String[].class.getName(), String.class.getName(),boolean.class.getName()};
	private boolean isRunning = true;
	
	/**
	 * Instantiates a new login handler.
	 *
	 * @param mBeanServer the m bean server
	 */
	public LoginHandler(MBeanServer mBeanServer) {
		mbeanServer = mBeanServer;
	}
   
	/**
	 * Failures are logged and dropped, so a subscriber whose hand-off fails is not retried.
	 */
	private void addToLoginQueue(Object[] params) {
		try {
			mbeanServer.invoke(MBeanNames.IPDR_LEG, "addToLoginQueue", params, loginSignature);
		} catch (InstanceNotFoundException e) {
			logcat.error("Error occured while adding to login queue : " + e);
		} catch (MBeanException e) {
			logcat.error("Error occured while adding to login queue : " + e);
		} catch (ReflectionException e) {
			logcat.error("Error occured while adding to login queue : " + e);
		}
	}
	
	/** 
	 * Stops the thread which handles cable login.
	 */
	public void stop() {
		// Clearing the flag alone would not wake a thread blocked in waitWhileEmpty, which is why
		// the thread is also interrupted here; start must have been called first or cableThread is
		// null.
		isRunning = false;
		cableThread.interrupt();
	}
	
	/** 
	 * Starts the thread which handles cable login.
	 */
	public void start() { 
		cableThread = new Thread(this,"Cable_Login_Handler");
		cableThread.start();
		logcat.info("Started Cable_Login_Handler thread");   
	}

	/**
	 * This method adds cable login data into queue.
	 * 	 
	 * @param cmMac the cm mac address.
	 */
	public void addToSnmpBgQuery(String cmMac) { 
		try {
			cmMacQueue.add(cmMac);
			logcat.debug("Adding a login data : " + cmMac);
		} catch (InterruptedException e) {
			logcat.error("Error occured while adding to login data : " + e);
		}
	}
	
	/**
	 * It queries subcriber properties using cm mac address and form requested login data
	 * by adding giaddr into it.
	 */
	public void run() {
		while (isRunning) {
			String subscriberName = "";
			try {
				// An interrupt here is logged, and the loop re-checks isRunning before waiting
				// again.
				cmMacQueue.waitWhileEmpty();
			} catch (InterruptedException e) {
				logcat.error("Error occured while queue waiting for cable login data : " + e);
				continue;
			}
			try {
				// Although named subscriberName, the queued value is the CM MAC passed to
				// addToSnmpBgQuery, used directly as the subscriber name.
				subscriberName = (String) cmMacQueue.remove(); 
				
				Subscriber subscriber = getSubscriber(subscriberName);
				
				// Subscribers without a giaddr custom property are skipped silently; the property
				// is cast to Long, so it must hold the IP as a long.
				if(subscriber != null  && subscriber.getCustomProperty("giaddr") != null){
					Long deviceIpasLong = (Long)subscriber.getCustomProperty("giaddr");
					
					String deviceName = DeviceContainer.getInstance().getDeviceName(IPUtilities.ipLongToString(deviceIpasLong));
					
					// Only subscribers whose giaddr maps to a known device name are passed on;
					// others are logged and dropped.
					if(deviceName ==  null || "".equals(deviceName)){
						logcat.warn(" Ignoring subscriber '" + subscriberName + "' to add into queue as there is no device found with ip '" + IPUtilities.ipLongToString(deviceIpasLong.longValue()) + "'");
					} else {
						
						Object[] params = new Object[] {new String[]{subscriberName},IPUtilities.ipLongToString(deviceIpasLong),true};
						
						addToLoginQueue(params);
						logcat.debug("Adding " + subscriberName + " to login queue");
					}
					
				}

			} catch (InterruptedException e) {
				logcat.error("Error occured while handling cable login data : " + e);
			}
		}
		logcat.info("Stopping Cable_Login_Handler thread"); 
	}
	
	/**
	 * Returns null for any failure, including an unknown subscriber, which run treats as nothing
	 * to do.
	 */
	private Subscriber getSubscriber(String subscriberName){
		
		if (logcat.isDebugEnabled()){
		logcat.debug("calling getSubscriber for :"+subscriberName);
		}
		
		Subscriber subs=null;
		
		try {
			subs= (Subscriber)mbeanServer.invoke(com.lorsaza.management.common.MBeanNames.SMM	,
						"getSubscriber",
						new Object[] { new SubscriberName(subscriberName) },
						new String[] { "com.lorsaza.management.smm.SubscriberName" });
						
			return subs;
		} catch (Exception except) {
			
			if(except instanceof SubscriberDoesNotExistException){
				logcat.info("Could not find up/down vlink id of subscriber: "+ subscriberName);
			}
			logcat.debug("Could not find up/down vlinkid for subscriber: "+ subscriberName,except);
			
		}
		return null;
		
	}

}
