/*
 * Background task that, every few seconds, asks LeaseQuerySessionHandler for expired sessions,
 * logs each timed-out query, optionally writes a user-log warning, charges a failure to the
 * servers involved and releases the session. In active-standby mode the failure counts against the
 * session's active server only if the handler still treats it as active; if that count causes a
 * switch, the rest of the batch is skipped. Otherwise every queried server is charged. start and
 * terminate manage one thread, and run exits once its thread is no longer monitorThread.
 */
package com.lorsaza.management.leg;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;

import java.net.InetAddress;

import org.apache.log4j.Logger;

public class LeaseQuerySessionMonitor implements Runnable
{
	private boolean running = false;
	
	private LeaseQuerySessionHandler leaseQuerySessionHandler = null;

	public static final int DELAY_BETWEEN_BATCHES = 1; // sec
	/**
	 * Polling period in milliseconds; the default is 1000.
	 */
	private long delayBetweenBatchesMs = DELAY_BETWEEN_BATCHES * 1000L;
	
	private static Logger logcat = Logger.getLogger(LeaseQuerySessionMonitor.class);
	
	public static final boolean DEFAULT_LOG_TIMED_OUT_QUERIES = true;
	private boolean logTimedoutQueries = DEFAULT_LOG_TIMED_OUT_QUERIES; // status of logging of timed-out queries

	protected CustomUserLogMessages userLogFormatter = null;
	protected volatile Thread monitorThread = null;

	public LeaseQuerySessionMonitor(int delayBetweenBatches, boolean logTimedoutQueries, CustomUserLogMessages userLogFormatter) {
		// int multiplication, e.g. 5 seconds becomes 5000 ms.
		delayBetweenBatchesMs = delayBetweenBatches * 1000;
		this.logTimedoutQueries = logTimedoutQueries;
		this.userLogFormatter = userLogFormatter;
				
		leaseQuerySessionHandler = LeaseQuerySessionHandler.getInstance();
	}
	
	public synchronized void start() {
		
		// Starting again first stops the previous thread, so at most one thread counts as the
		// monitor.
		if(monitorThread != null) {
			terminate();
		}

		running = true;
		
		monitorThread = new Thread(this, "Lease Query Session Monitor");
		monitorThread.start();
		
		logcat.info("Lease Query Session monitor is started, processed sessions:" + 
				" delay between batched=" + delayBetweenBatchesMs/1000 + " sec"
				);

	}
	
	public void run() {

		// The identity check lets a thread replaced by a later start exit even though running is
		// true again.
		while(running && Thread.currentThread() == monitorThread) {
		
			try {
					// Sleeping first delays the first check by one period after start; an
					// interrupt from terminate lands in the catch below and is not logged.
					Thread.sleep(delayBetweenBatchesMs);

				LeaseQuerySession[] sessions = leaseQuerySessionHandler.getExpiredSessions();
								
				if(sessions != null) {
					
					for(int i=0; i< sessions.length; i++) {
						
						int id = sessions[i].getId();
						String idS = getIdAsString(id);
						String qIp = getQueriedIpAsString(sessions[i].getQueriedIp());
						
						// Sessions carrying INVALID_ID are neither reported nor released.
						if(id != LeaseQuerySession.INVALID_ID) {
							if(leaseQuerySessionHandler.isActiveStandby()) {
								InetAddress activeServer = sessions[i].getActiveServer();
								logcat.warn("Session=" + idS + " is in valid state and expired. IP=" + qIp + ",server="+ activeServer);
								
								// send alarm
								if(logTimedoutQueries) {
									UserLog.warn("SM",
											userLogFormatter.get("DhcpLeaseQueryLegMBean.queryTimedOut", new String[] {idS, qIp, getServerAsString(activeServer)}));
								}
								
								if(activeServer == null) {
									logcat.warn("toggleDhcpServers: session was cleared befoer toggle");
								}
								else {
									// the expiration time was calculated based on DHCP Server  with issue
									if(activeServer.equals(leaseQuerySessionHandler.getActiveServer())) {
										if(leaseQuerySessionHandler.incrementNumberOfFailures(activeServer)) {
											logcat.info("Switched to the redundant DHCP Server due to timeout in session="+ idS);
											// break ends the for loop, so this session is not
											// released at the bottom and the remaining sessions of
											// the batch are not handled in this pass.
											break;
										}
									}
									else {
										logcat.debug("DHCP Servers already switched, don't toggle");
									}
								}
							}
							else {
								// combined server will be used
								InetAddress[] queriedServers = sessions[i].getQueriedServers(); 
								leaseQuerySessionHandler.incrementNumberOfFailures(queriedServers);
								
								StringBuffer sbr = new StringBuffer();
								
								for(InetAddress ia : queriedServers) {
									sbr.append(getServerAsString(ia) + ",");
								}
								
								sbr.deleteCharAt(sbr.lastIndexOf(","));
								
								logcat.warn("Session=" + idS + " is in valid state and expired. IP=" + qIp +",servers="+ sbr.toString());

								// send alarm
								if(logTimedoutQueries) {
									UserLog.warn("SM",
										userLogFormatter.get("DhcpLeaseQueryLegMBean.queryTimedOut", new String[] {idS, qIp, sbr.toString()}));
								}
							}
								
							// Release happens after logging, for every session with a valid id
							// that did not take the break above.
							leaseQuerySessionHandler.releaseSession(sessions[i].getId());
						}
					}
				}
			}
			catch (Exception e)
			{
				// Exceptions are logged only while this thread is still the current monitor, which
				// hides those caused by terminate.
				if(running && Thread.currentThread() == monitorThread) {
					logcat.error(e,e);
				}
			}
		}
	}
	
	String getIdAsString(int id){
		if(id == LeaseQuerySession.INVALID_ID) {
			return "N/A";
		}
		
		return id + "";
	}
	
	String getServerAsString(InetAddress server) {
		if(server != null) {
			return server.getHostAddress();
		}
		return "N/A";
	}
	
	String getQueriedIpAsString(long ip) {
		// 0 is the reset value of a session's queried IP, so it prints as not available.
		if(ip == 0) {
			return "N/A";
		}
		return IPUtilities.ipLongToString(ip);
	}

    public synchronized void terminate() {
		running = false;

		if(monitorThread != null) {
			monitorThread.interrupt();
			monitorThread = null;
		}
    }
    
    public boolean getLogTimedOutQueries() {
    	return logTimedoutQueries;
    }
    
    public void setLogTimedOutQueries(boolean enable) {
    	logTimedoutQueries = enable;
    }
    
   	/**
   	 * An unchanged value does nothing; a new value while running restarts the thread so the next
   	 * sleep uses it.
   	 */
   	public void setDelayBetweenBatches(int delatInSec) {
		long delay = delatInSec * 1000;
		
		if(delay != delayBetweenBatchesMs) {
			delayBetweenBatchesMs = delay;

			if(running) {
				terminate();
				
				// set timeout to stop
				for(int cnt=10; running && cnt > 0; --cnt) {
					try
					{
						Thread.sleep(200);
					} catch (Exception e)
					{
						;
					}
				}
				
				start();
			}
		}
	}

}
