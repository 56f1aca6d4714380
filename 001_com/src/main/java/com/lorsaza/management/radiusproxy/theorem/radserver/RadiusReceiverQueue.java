/*
 * Drains a bounded, fair queue of received UDP datagrams and hands each one to a fixed-size thread
 * pool, wrapped in a RADIUSSession set up with the shared socket, port and G. Other code must put
 * packets into radiusQueue, since run only takes them. When the pool's workers and its 100-slot
 * queue are full, CallerRunsPolicy runs the session on this thread, which stops draining
 * radiusQueue until that session finishes.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

import com.lorsaza.management.radiusproxy.database.DatabaseFactory;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

class RadiusReceiverQueue extends Thread {

	
	/**
	 * The default 1813 is always overwritten by the constructor.
	 */
	int port = 1813;
	DatagramSocket listenSocket;
	G g;
	ArrayBlockingQueue<DatagramPacket> radiusQueue;
	boolean stopQueueThread = false;
	ExecutorService threadPool = null;
	private static Logger logcat = Logger.getLogger(RadiusReceiverQueue.class);
	

	RadiusReceiverQueue(int port,DatagramSocket dataGramSocket,G g) {
		this.port=port;
		this.listenSocket=dataGramSocket;
		this.g=g;
		/*
		 * Fetching radius queue size from DB
		 */ 
		int radiusQueueSize=20000;
		try{
			radiusQueueSize = DatabaseFactory.getInstance()
			.getRadiusQueueSize();
			logcat.info(" Radius Queue Size : "+radiusQueueSize);
		}catch (Exception ex) {
			logcat.warn("Could not fetch radius_queue_size, using default value 20000",ex);
		}
		
		// Capacity falls back to 20000 if the database lookup throws; fairness makes blocked
		// threads proceed in FIFO order.
		radiusQueue = new ArrayBlockingQueue<DatagramPacket>(
				radiusQueueSize, true);
		
		// Core and maximum sizes are both g.maxPackets, so the pool keeps a fixed worker count and
		// the one-hour keep-alive has no effect.
		threadPool = new ThreadPoolExecutor(g.maxPackets, g.maxPackets,
				60*60,TimeUnit.SECONDS, 
			    new ArrayBlockingQueue(100), new ThreadPoolExecutor.CallerRunsPolicy());
	}

	@Override
	public void run() {
		DatagramPacket dp;
		try {
			while (!stopQueueThread) {
				// Blocks until a packet arrives, so the stop flag is only seen after a take
				// returns.
				dp = radiusQueue.take();
				try {
					RADIUSSession c = new RADIUSSession();
					c.setup(listenSocket, dp, port, g);
					threadPool.execute(c);
				} catch (Exception ex) {
					logcat.warn("Error while processing Radius Packets ", ex);
				}
			} // while
		} catch (InterruptedException ex) {
			
			// An interrupt is the only way out of a blocked take; packets still queued are
			// discarded by clear.
			logcat.debug("Current Radius Queue Size : "+radiusQueue.size());
			radiusQueue.clear();
		} catch (Exception ex) {
			logcat.debug("Error while processing Radius Packets ", ex);
		}
	}

	/**
	 * After shutdown, CallerRunsPolicy silently discards any session that is submitted later
	 * instead of running it.
	 */
	final void stopThisThread() {
		stopQueueThread = true;
		if (threadPool != null) {
			threadPool.shutdown();
		}
	}

}
