/*
 * Drains two maps of login entries for one device, a primary map and a retry map, and passes them
 * to dataEngine.handleLoginData. With bulk query enabled it sends batches of querySize and pauses
 * after each batch; otherwise it sends one entry at a time. Producers call addLoginData, which
 * merges entries and notifies the loginData monitor. run wakes on that notification or after
 * getRetryQueryDataWaitTime. After a primary pass, a device found in DeviceQueryMngr's dynamic BG
 * list gets its query started and is removed from that list. stopRunning ends the loop after the
 * current pass.
 */
package com.lorsaza.management.leg.ipdr;

import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceQueryMngr;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

class IPDRDelayedLoginHandler implements Runnable {
	private static Logger logcat = Logger
			.getLogger(IPDRDelayedLoginHandler.class);
	IPDRDataEngine dataEngine = null;
	/**
	 * Entries with the same key overwrite each other, so only the newest value is kept until
	 * drained.
	 */
	HashMap<String, Long> loginData = new HashMap<String, Long>();
	HashMap<String, Long> loginRetryData = new HashMap<String, Long>();
	/**
	 * Cleared by stopRunning from another thread and read at the top of each loop pass.
	 */
	boolean canRun = true;
	String deviceIp = null;
	/**
	 * Copied from the engine at construction; it stays 0 when the engine is null.
	 */
	int querySize = 0;
	boolean isBulkQueryEnabled = false;

	public IPDRDelayedLoginHandler(IPDRDataEngine dataEngine, String deviceIp) {
		this.dataEngine = dataEngine;
		this.deviceIp = deviceIp;
		if (dataEngine != null) {
			querySize = dataEngine.getBulkquerysize();
			isBulkQueryEnabled = dataEngine.isEnable_bulk_query();
		} 
	}

	/**
	 * The retry path also notifies loginData, because run waits only on that monitor.
	 */
	public void addLoginData(HashMap<String, Long> loginDataList,boolean isPrimaryQueue) {
		if(isPrimaryQueue){
			synchronized (loginData) {
				loginData.putAll(loginDataList);
				logcat.debug(loginData);
				loginData.notifyAll();
			}

		}else{
			synchronized (loginRetryData) {	
				loginRetryData.putAll(loginDataList);
				logcat.debug(loginRetryData);
			}
			synchronized (loginData) {			
			loginData.notifyAll();
			}
		}
	}

	public void stopRunning() {
		canRun = false;
	}
	/**
	 * Builds one debug line with the thread name, the source queue and the entry count of the
	 * given map.
	 */
	private void logMessage(HashMap<String, Long> localLoginData,boolean isPrimary){
		StringBuilder sb = new StringBuilder("Handling login data from DelayedLoginHandler : ");
		sb.append(Thread.currentThread().getName());
		if(isPrimary){
			sb.append(" from PRIMARY queue");
		}else{
			sb.append(" from RETRY queue");
		}
		sb.append(". Total data to be handled : ");
		sb.append(localLoginData.size());
		logcat.debug(sb.toString());
	}
	public void run() {
		logcat
				.debug("********* Started running delyed login handler thread *********.");
		// A single map reused for every call; the finally blocks clear it after each
		// handleLoginData attempt.
		HashMap<String, Long> tempData = new HashMap<String, Long>();
		Iterator<String> localIter = null;
		String key = null;
		HashMap<String, Long> localLoginData = null;
		DeviceQueryMngr deviceQueryMngr = DeviceQueryMngr.getInstance();
		while (canRun) {
			localLoginData = null; 
			// The emptiness check is made outside the lock, while clone and clear happen together
			// under it, so entries added during processing wait for the next pass.
			if(!loginData.isEmpty()){
			logcat
					.debug("********* Running delyed login handler thread *********. Size: "
							+ loginData.size());			
			
				synchronized (loginData) {
					logcat.debug("Inside the sync block of run method.");
					localLoginData = (HashMap) loginData.clone();
					loginData.clear();
				}
			localIter = localLoginData.keySet().iterator();	
				if (isBulkQueryEnabled) {
					int i=0;
					while (localIter.hasNext() && canRun) {
						key = localIter.next();
						tempData.put(key, localLoginData.get(key));
						
						// Flushes when the batch is full or the last entry is reached; e.g. 7
						// entries with querySize 3 flush at i=2, i=5 and i=6. A querySize of 0
						// sends every entry alone.
						if((tempData.size() >= querySize ) || (i == (localLoginData.size()-1))) {							
							try {
								dataEngine.handleLoginData(tempData,
										deviceIp, true);
								logcat
										.debug("Processing bulk delayed login.(Primary queue) for device "
												+ deviceIp+". Data handling size"+ tempData.size());
								// Pauses for the IPDRLegMBean bulk interval between batches.
								sleepAfterLogin();
							} catch (Exception e) {
								e.printStackTrace();
								logcat
										.error("Error occured while processing bulk delayed login.(Primary queue) for device "
												+ deviceIp);
								logcat.error("Error message: ", e);
							} finally {
								 // Clearing here drops a failed batch's entries; they are not
								 // re-queued by this class.
								 tempData.clear();
						
							}
							logMessage(tempData,true);
						}
						i++;
					}
				} else {
					// Without bulk mode each handleLoginData call gets a one-entry map.
					while (localIter.hasNext() && canRun) {
						key = localIter.next();
						tempData.put(key, localLoginData.get(key));
						try {
							dataEngine.handleLoginData(tempData,
									deviceIp, true);
							logMessage(tempData,true);
						} catch (Exception e) {
							e.printStackTrace();
							logcat
									.error("***Error occured while processing delayed login.(Primary queue) for device "
											+ deviceIp);
							logcat.error("Error message: ", e);
						}finally {
							tempData.clear();
						}
					}
				}
				// This check runs only after a primary pass, not after a retry pass.
				if(deviceQueryMngr.dynamicBGListContains(deviceIp)){
					deviceQueryMngr.startQuery(DeviceContainer.getInstance().getDeviceName(deviceIp), false);
					deviceQueryMngr.removeDeviceFromDynamicBG(deviceIp);
				}
			}
			if(!loginRetryData.isEmpty()){
				synchronized (loginRetryData) {	
					logcat.debug("Inside the sync block of run method.");
					localLoginData = (HashMap) loginRetryData.clone();
					loginRetryData.clear();
		        } 
				localIter = localLoginData.keySet().iterator();
				if (isBulkQueryEnabled) {
					int i=0;
					// Unlike the primary loops, this one ignores canRun, so a started retry pass
					// always finishes.
					while (localIter.hasNext()) {
						key = localIter.next();
						tempData.put(key, localLoginData.get(key));
						if((tempData.size() >= querySize ) || (i == (localLoginData.size()-1))) {
							try {
								dataEngine.handleLoginData(tempData,
										deviceIp, false);
								logcat
										.debug("Processing bulk delayed login.(Retry queue) for device "
												+ deviceIp+". Data handling size"+ tempData.size());
								sleepAfterLogin();
							} catch (Exception e) {
								e.printStackTrace();
								logcat
										.error("Error occured while processing bulk delayed login.(Retry queue) for device "
												+ deviceIp);
								logcat.error("Error message: ", e);
							} finally {
								tempData.clear();
							}
							logMessage(tempData,false);
						}
						i++;
					} 
				} else {
					while (localIter.hasNext()) {
						key = localIter.next();
						tempData.put(key, localLoginData.get(key));
						try {
							
							dataEngine.handleLoginData(tempData,
									deviceIp, false);
							logMessage(tempData,false);
						} catch (Exception e) {
							e.printStackTrace();
							logcat
									.error("***Error occured while processing delayed login.(Retry queue) for device "
											+ deviceIp);
							logcat.error("Error message: ", e);
						}finally {
							tempData.clear();
						}
					}
				}
				
			}
			// Returns on an addLoginData notification or on timeout, which also paces retry
			// passes; a wait time of 0 waits until notified.
			synchronized (loginData) {
				try {
					// wait for new entries or until the retry wait time has passed
					loginData.wait(dataEngine.getRetryQueryDataWaitTime());
				} catch (InterruptedException e) {
					logcat.error("InterruptedException occured", e);
				}
			}
		}
		logcat
				.info("Stopping the Delayed Login handler"
						+ Thread.currentThread().getName());
	}

	/**
	 * An interrupt during the pause is logged, and the interrupt status is not set again.
	 */
	private void sleepAfterLogin() {
		try {
			Thread.sleep(IPDRLegMBean.getBulkQueryTimeInterval());
		} catch (InterruptedException e) {
			logcat
					.error("Thread interrupted at SNMP quey "
							+ Thread.currentThread().getName() + " :" + e);
		}
	}

	
	
	public int getQuerySize() {
		return querySize;
	}

	/**
	 * A new value takes effect for batch sizes compared after the change.
	 */
	public void setQuerySize(int querySize) {
		this.querySize = querySize;
	}

}
