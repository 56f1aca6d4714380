/*
 * Per-CMTS worker: the constructor creates a bounded queue and starts a thread that runs forever,
 * taking maps from the queue and passing each to dataEngine.internalHandle. insertDataToQueue
 * blocks while the queue is full.
 */
package com.lorsaza.management.leg.ipdr;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.log4j.Logger;

public class IPDRThread implements Runnable {
	private static Logger logcat = Logger.getLogger(IPDRThread.class);
	IPDRDataEngine dataEngine;
	ArrayBlockingQueue ipdrMessageQueue;
	
	IPDRThread(String CmtsIpv4Addr,IPDRDataEngine ipdrEngine,int queueSize){
		Thread ipdrThread = new Thread(this,CmtsIpv4Addr);
		try {
			// A queueSize below 1 makes ArrayBlockingQueue throw; the error is caught and logged,
			// leaving the queue null.
			ipdrMessageQueue = new ArrayBlockingQueue(queueSize);
			dataEngine = ipdrEngine;
		}catch(Exception e){
			logcat.warn(e.getMessage(),e);
		}
		// The thread starts only after the fields are set, so run sees the queue.
		ipdrThread.start();
	}
	/**
	 * Returns false only when interrupted while waiting for space.
	 */
	boolean insertDataToQueue(HashMap ipdrDataMap) {
		try {
			ipdrMessageQueue
					.put(ipdrDataMap);
			return true;
		} catch (InterruptedException e) {
			logcat
					.error(
							"Failed to insert RDR to queue related to giaddr ",
							e);
		}
		return false;
	}

	public  void run() {
		while (true) {
			HashMap data = null;
			try{
			data = (HashMap)ipdrMessageQueue.take();
			} catch (InterruptedException e) {
				// An interrupt is logged and the loop continues taking records.
				logcat.warn(e.getMessage(),e);
			}
			if(data != null){
				try {
					dataEngine.internalHandle(data, true);
				} catch (RuntimeException e) {
					logcat.error(e.getMessage(), e);
				}
			}
		}
	}
}
