/*
 * Runs a background loop that wakes every delayBetweenBatchesMs, asks the session handler for
 * expired lease query sessions and treats each one as a timeout. In active-standby mode, a timeout
 * counts as a failure of the session's active server, which can make the handler switch servers,
 * and the session is then released. In active-active mode, every queried server gets a failure and
 * the session is released through the active-active path. Timeouts go to the debug log and, when
 * enabled, to the user log. start and terminate replace or clear watcherThread, and the loop exits
 * once it is no longer running as that thread.
 */
package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;

import java.net.InetAddress;

import org.apache.log4j.Logger;

public class Dhcpv6LeaseQuerySessionWatcherThread implements Runnable{

	private static Logger logcat = Logger.getLogger(Dhcpv6LeaseQuerySessionWatcherThread.class);
	
	private boolean running = false;
	private Dhcpv6LeaseQuerySessionHandler dhcpv6LeaseQuerySessionHandler = null;
	public static final int DELAY_BETWEEN_BATCHES = 1;		// in second
	private long delayBetweenBatchesMs = 1000;				// initial value 1 sec
	public static final boolean DEFAULT_LOG_TIMED_OUT_QUERIES = true;
	public static final boolean DEFAULT_LOG_FAILED_QUERIES = true;	
	public static final boolean DEFAULT_LOG_ALL_QUERIES = false;
	public static final boolean DEFAULT_LOG_LOGIN_FAILURES = true;
	private boolean logTimedoutQueries = DEFAULT_LOG_TIMED_OUT_QUERIES;
	protected CustomUserLogMessages userLogFormatter = null;
    private static final String NA = "N/A";
	protected volatile Thread watcherThread = null;
	
	public Dhcpv6LeaseQuerySessionWatcherThread(int delayBetweenBatches, boolean logTimedoutQueries, CustomUserLogMessages userLogFormatter) {
		// The seconds are multiplied as an int and then widened to long.
		this.delayBetweenBatchesMs = delayBetweenBatches *1000;
		this.logTimedoutQueries = logTimedoutQueries;
		this.userLogFormatter = userLogFormatter;
		dhcpv6LeaseQuerySessionHandler = Dhcpv6LeaseQuerySessionHandler.getInstance();
	}
	
	/**
	 * Any previous thread is terminated first, so only one loop is current; the old thread leaves
	 * at its next loop check or on interrupt.
	 */
	public synchronized void start()
	{
		if(watcherThread!=null)
		{
			terminate();
		}
		running = true;
		watcherThread = new Thread(this, "DHCPv6 Lease Query Session Watcher");
		watcherThread.start();
		logcat.info("DHCPv6 Lease Query Session Watcher is started, processed sessions: "+
				"delay between batched="+delayBetweenBatchesMs/1000+" sec");
	}
	
	public void run()
	{
		// Comparing against watcherThread lets a thread replaced by a restart exit even though
		// start has set running back to true.
		while (running && Thread.currentThread() == watcherThread)
		{
			try {
				// An interrupt from terminate breaks this sleep with an InterruptedException,
				// which the catch below handles.
				Thread.sleep(this.delayBetweenBatchesMs);
				Dhcpv6LeaseQuerySession[] sessions = dhcpv6LeaseQuerySessionHandler.getExpiredSessions();
				
				if(sessions!=null) {
					InetAddress[] queriedServers = null;
					StringBuilder sb = null;
					int id = -1;
					String idS = null;
					String server = null;
					String qIp = null;
					
					for (int i = 0; i < sessions.length; i++) {
						id = sessions[i].getId();
						idS = getIdAsString(id);
						server = getServerAsString(sessions[i].getActiveServer());
						qIp = sessions[i].getQueriedIp();
						
						// Sessions already reset to INVALID_ID are skipped and not released here.
						if(id!=Dhcpv6LeaseQuerySession.INVALID_ID) {
							if (dhcpv6LeaseQuerySessionHandler.isActiveStandby()) {
								logcat.warn("Session="+idS+" is in valid state and expired. IP="+qIp+",server="+server);
								if (logTimedoutQueries){
									UserLog.warn("SM", userLogFormatter.get(
											"DhcpV6LeaseQueryLEGMBean.queryTimedOut", new String[]{
											idS, qIp, server } ));
								}								

								InetAddress activeServer = sessions[i].getActiveServer();
								if(activeServer==null) {
									logcat.warn("toggleDhcpServers: session was cleared before toggle");
								} else {
									// A failure is counted only if the session's server is still
									// the handler's active one, so queries sent before a switch do
									// not count against the new server.
									if(activeServer.equals(dhcpv6LeaseQuerySessionHandler.getActiveServer())) {
										if(dhcpv6LeaseQuerySessionHandler.incrementNumberOfFailures(activeServer)) {
											logcat.info("Switched to the redundant DHCP Server due to timeout in session="+idS);
											// After a switch, the rest of this batch, including
											// this session, is not released in this pass.
											break;
										}
									} else {
										logcat.debug("DHCPv6 Servers already switched, don't toggle");
									}	
								}
								dhcpv6LeaseQuerySessionHandler.releaseSession(sessions[i].getId());
								
							} else {
								queriedServers = sessions[i].getQueriedServers();
								dhcpv6LeaseQuerySessionHandler.incrementNumberOfFailures(queriedServers);

								sb = new StringBuilder();
								// Builds a list such as "a,b," and then removes the last comma.
								for(InetAddress ia : queriedServers) {
									sb.append(getServerAsString(ia));
									sb.append(",");
								}
								sb.deleteCharAt(sb.lastIndexOf(","));
								logcat.warn("Session="+idS+" is in valid state and expired. IP="+qIp+",servers="+sb.toString());
								if (logTimedoutQueries){
									UserLog.warn("SM", userLogFormatter.get(
											"DhcpV6LeaseQueryLEGMBean.queryTimedOut", new String[]{
											idS, qIp, sb.toString() } ));
								}
								dhcpv6LeaseQuerySessionHandler.releaseSessionInActiveActive(sessions[i].getId());
							}
						}
					}
				}				
			} catch (Exception e) {
				// The interrupt from terminate lands here; it is logged only if this thread is
				// still current, so a normal shutdown stays quiet.
				if (running && Thread.currentThread() == watcherThread)
				{
					logcat.error(e, e);
				}
			}
		}
	}
	
	/**
	 * Shows N/A instead of -1 for sessions that carry no id.
	 */
	String getIdAsString(int id) {
		if(id==Dhcpv6LeaseQuerySession.INVALID_ID)
			return NA;
		else
			return String.valueOf(id);
	}
	
	String getServerAsString(InetAddress server) {
		if(server!=null)
			return server.getHostAddress();
		else
			return NA;
	}
	
	public synchronized void terminate()
	{
		running = false;
		
		if (watcherThread!=null)
		{
			watcherThread.interrupt();
			watcherThread = null;
		}
		
		return;
	}

	public boolean getLogTimedOutQueries() {
		return logTimedoutQueries;
	}
	
	public void setLogTimedOutQueries(boolean enable) {
		logTimedoutQueries = enable;
	}
	
	// delay is in seconds; internally we use ms
	public void setDelayBetweenBatches(int delayBetweenBatches) {
		
		// The multiplication is done as an int before widening to long.
		long delay = delayBetweenBatches*1000;
		
		if(delay!=delayBetweenBatchesMs) {
			
			delayBetweenBatchesMs = delay;
			
			// Only a running watcher is restarted here; otherwise the new delay is simply used
			// after the next start.
			if(running) {
				
				// restart thread
				terminate();
				int cnt = 10;
				while(running && cnt>0) {
					try { Thread.sleep(200l); } catch (Exception ignore) {};
					cnt--;
				}
				start();				
			} 
		}	
	}	
}
