/*
 * Runs a worker thread that takes external pull operations from a bounded FIFO and logs each
 * subscriber in through its operation. When the SNMP flag is on, it also queues the lowercased
 * subscriber name for a background SNMP query. Producers call addOperationToQueue, which passes
 * receiveTimeout to the queue's add and returns its result. start must run before any add, because
 * it creates the queue using the current loginQueueSize. stop clears isRunning, and the loop ends
 * when it next checks that flag.
 */
package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.cable.LoginHandler;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.SubscriberLoginData;

import org.apache.log4j.Logger;

public class Dhcpv6LoginHandlerThread implements Runnable{

    private static Logger logcat = Logger.getLogger(Dhcpv6LoginHandlerThread.class);

    private static final int INITIAL_QUEUE_SIZE = 1000;
    private Thread loginThread = null;
    private boolean isRunning = true;
    private int loginQueueSize = INITIAL_QUEUE_SIZE;
    private ObjectFIFO loginDataQueue = null;
    private LoginHandler loginHandler  = null;
    private final int RECEIVE_TIMEOUT_DEFAULT = 1000;
    private int receiveTimeout = RECEIVE_TIMEOUT_DEFAULT;
    private boolean isEnableSnmpBgforVlinks = false;
    
    public void start() {
        isRunning = true;
        loginDataQueue = new ObjectFIFO(loginQueueSize, true);
        loginThread = new Thread(this, "DHCPv6 LQ Login Thread");
        loginThread.start();
        logcat.info("DHCPv6 LQ Login Thread Started");
    }

    public void stop() {
        isRunning = false;
        if (loginThread != null) {
        	loginThread = null;
        }
    }

    public boolean addOperationToQueue(ExternalOperation externalOperation) throws InterruptedException
    {
    	return loginDataQueue.add(externalOperation, receiveTimeout);
    }

    public void run()
    {
        while (isRunning)
        {
        	try {
        		// Waiting with a timeout, rather than removing straight away, brings the loop back
        		// to check isRunning when no work arrives.
        		if(loginDataQueue.waitWhileEmpty(receiveTimeout))
        		{
        			ExternalOperation externalOperation = (ExternalOperation) loginDataQueue.remove();
        			SubscriberLoginData subscriberLoginData = externalOperation.getSubLoginData();
        			externalOperation.login(subscriberLoginData);
        			
        			if (isEnableSnmpBgforVlinks){
        				// Uses loginHandler, so it must be set before this flag is enabled.
        				loginHandler.addToSnmpBgQuery(subscriberLoginData.subscriberName.toLowerCase());	
        			}
        		}
        	} catch (InterruptedException e){
        		logcat.error("Error occured while handling dhcpv6 lq login data : " + e);
        	} catch (Exception e) {
        		logcat.error("Error occured while handling dhcpv6 lq login data : " + e);
        	}
        }
        logcat.info("Stopping DHCPv6 LQ Login thread");

    }

	public int getLoginQueueSize() {
		return loginQueueSize;
	}

	/**
	 * Takes effect only at the next start, when the queue is created.
	 */
	public void setLoginQueueSize(int loginQueueSize) {
		this.loginQueueSize = loginQueueSize;
	}

	public LoginHandler getLoginHandler() {
		return loginHandler;
	}

	public void setLoginHandler(LoginHandler loginHandler) {
		this.loginHandler = loginHandler;
	}	
	
	public boolean isEnableSnmpBgforVlinks() {
		return isEnableSnmpBgforVlinks;
	}

	public void setEnableSnmpBgforVlinks(boolean isEnableSnmpBgforVlinks) {
		this.isEnableSnmpBgforVlinks = isEnableSnmpBgforVlinks;
	}

	public int getReceiveTimeout() {
		return receiveTimeout;
	}

	public void setReceiveTimeout(int receiveTimeout) {
		this.receiveTimeout = receiveTimeout;
	}
}
