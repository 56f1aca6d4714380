/*
 * Binds a UDP socket for RADIUS requests and passes each received datagram to a
 * RadiusReceiverQueue thread through its bounded queue. The constructor logs the start and ends
 * the whole JVM if the current time is after ctx.radiusn. run() tries to bind up to three times,
 * five seconds apart, and marks the database as failed if no bind succeeds. stop() only sets a
 * flag that run() checks after each receive or socket error.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

import com.lorsaza.management.radiusproxy.database.Database;
import com.lorsaza.management.radiusproxy.database.DatabaseFactory;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Date;

class RADIUSReceiver implements Runnable {
	G ctx;
	private int port;
	private boolean stopTheThread=false; //Property to execute main loop or not
    /**
     * Static, so it is shared by every receiver: it remembers the last bound socket so that a
     * later run on the same port can close it before binding again.
     */
    private static DatagramSocket staticListenSocket = null;

	// Create a new RADIUS receiver connection.

	RADIUSReceiver(G ctx, int port, boolean singleThread) {
		
		
		this.ctx = ctx;
		this.port = port;
		String msg = "RADIUS Receiver Started: listening on port " + port + "\n\n";
		if (ctx.radiusn!=null) {
			Date now = new Date();
			// System.exit(0) stops the process, not just this receiver.
			if (now.after(ctx.radiusn)) {
				System.exit(0);
			}
		}
		if (ctx.dbgLog.enabled) {
			ctx.dbgLog.write(msg);
		}
		// Only bit 1 of state controls whether the start message goes to the server log.
		if ((ctx.svrLog.state & 1) == 1)
			 ctx.svrLog.write(msg);
		 
	}

	// Runnable method.

	public void run() {

        //clean static socket left by a previous run
        if (staticListenSocket != null && staticListenSocket.getLocalPort() == port) {
            try {
                staticListenSocket.close();
            } catch (Exception e) {
            }
        }

		DatagramSocket listenSocket = null;
		short retryAttempt=1;
		short maxAttempt=3;
		StringBuilder strBuilder;
		LogImpl proxyLog=ctx.svrLog;
		do {
			try {
				if(ctx.multihomedAll){
					listenSocket = new DatagramSocket(port);
					ctx.svrLog.write("Listening on port "+port);
				}
				else{
					listenSocket = new DatagramSocket(port, ctx.info.targetAddr);
					ctx.svrLog.write("Listening on IP "+ ctx.info.targetAddr +" port "+port);
                }

                staticListenSocket = listenSocket;

			} catch (IOException e) {
				strBuilder=new StringBuilder();
				 strBuilder.append("Failed Attempt : ");
				 strBuilder.append(retryAttempt);
				 strBuilder.append(" to create RADIUS Listener server socket: ");
				 strBuilder.append(e);				 
				 proxyLog.write(5,"RADIUSReceiver", strBuilder.toString());
				 
				 try{
					 Thread.sleep(5000);
				 }catch (Exception ex) {
					 //Swallow the exception
				 }
			}
		} while (listenSocket == null && retryAttempt++ < maxAttempt);
		// Tracing the loop: each failure post-increments retryAttempt (1→2, 2→3, then 3<3 fails
		// but still leaves 4), so only three failures give 4 > 3. A success skips the increment
		// through short-circuiting, so a third-try bind keeps 3 and goes on.
		if (retryAttempt > maxAttempt) {
			Database db = DatabaseFactory.getInstance();
			db.errorInStartAccountingServer = true;
			db.isRunning = false;
			return;
		}
		// These 64 KiB and 128 KiB defaults are used only if the database lookup throws.
		int socketReceiverBufferSize = 1024 * 64;
		int socketSendBufferSize = 1024 * 128;
		try {
			socketReceiverBufferSize = DatabaseFactory.getInstance().getSocketRecvBuffer();
			socketSendBufferSize = DatabaseFactory.getInstance().getSocketSendBuffer();
		} catch (Exception e) {
			proxyLog.write(4,"RADIUSReceiver"," Could not fetch socket buffer size; using default values");			
		}
		try {
			// A timeout of 0 makes receive block until a packet or a socket error arrives.
			listenSocket.setSoTimeout(0);
			listenSocket.setReceiveBufferSize(socketReceiverBufferSize);
			listenSocket.setSendBufferSize(socketSendBufferSize);
			proxyLog.write(3,"RADIUSReceiver"," getReceiveBufferSize() : "+listenSocket.getReceiveBufferSize());			
			proxyLog.write(3,"RADIUSReceiver"," getSendBufferSize() : "+listenSocket.getSendBufferSize());			
		} catch (SocketException so) {
		}
		RadiusReceiverQueue radiusQueueThread = new RadiusReceiverQueue(port, listenSocket, ctx);
		radiusQueueThread.start();

		while (true) {
			try {
				// A new array for each packet is needed because the packet is handed to another
				// thread, and reusing one buffer would overwrite packets still queued.
				byte[] in = new byte[ctx.maxPacketSize + 1];
				DatagramPacket dp = new DatagramPacket(in, in.length);
				listenSocket.receive(dp);	
                // These breaks and the stop check in the IOException catch are the normal ways out
                // of the loop.
                if (Thread.currentThread().isInterrupted()) break;
				if (wasStopped()) break;
				ctx.stats.incRecvPackets();	
				
				try {
					// offer returns false instead of blocking when the queue is full, so a full
					// queue drops packets rather than stalling reception.
					if (radiusQueueThread.radiusQueue.offer(dp) == false) {
						ctx.stats.incDropped();
						proxyLog.write(4,"RADIUSReceiver", "Internal queue is full. Ignoring current packet");						
					}
				} catch (Exception e) {								
					proxyLog.write(2,"RADIUSReceiver", e);					
				}

			} catch (InterruptedIOException e) {		
				if (wasStopped()) {
					radiusQueueThread.stopThisThread();
					radiusQueueThread.interrupt();
					listenSocket.close();
					proxyLog.write(3,"RADIUSReceiver", "RADIUS Request receiver quitting.(port numer " + port + ")");
					return;
				}
				String msg = e + ": Exception while listening for connections";			
				proxyLog.write(4,"RADIUSReceiver", msg);
				if (ctx.dbgLog.enabled) {
					ctx.dbgLog.write(msg);	
        		}
			} catch (IOException e) {			
				// Since Java 15 the interrupt of stop closes the socket (SocketException, not
				// InterruptedIOException): a stopped receiver quits here too.
				if (wasStopped()) break;
				String msg = e + ": Exception while listening for connections";
				proxyLog.write(4,"RADIUSReceiver", msg);
				if (ctx.dbgLog.enabled) {
					ctx.dbgLog.write(msg);
				}
			}
		}
		// Reached only through a break: stop the queue thread, then release the port.
		radiusQueueThread.stopThisThread();
		radiusQueueThread.interrupt();
		listenSocket.close();
		proxyLog.write(3,"RADIUSReceiver", "RADIUS Request receiver quitting. (port numer " + port + ")");		
		return;	
	}   
    public void stop(){
    	setStop(true);
    }
    /**
     * Reading also clears the flag, so a stop request is used up by the first check that sees it.
     */
    private   boolean wasStopped()  {
		   boolean tmp = stopTheThread;
		   setStop(false);
		   return tmp;
	}
    private synchronized void  setStop(boolean val) {
		 stopTheThread = val;
	}

}
