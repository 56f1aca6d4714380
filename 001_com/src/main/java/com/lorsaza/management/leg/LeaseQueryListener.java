/*
 * Receives UDP datagrams on a port bound to the local host address, turns each one into a
 * LeaseQueryReply and hands it to the shared LeaseQuerySessionHandler singleton. The thread loops
 * until requestStop clears the running flag and closes the socket, which makes the blocked receive
 * throw and ends the loop. Errors are logged only while running, so exceptions caused by shutdown
 * are silent.
 */
package com.lorsaza.management.leg;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.log4j.Logger;

public class LeaseQueryListener extends Thread {
	
	/**
	 * Size of each receive buffer; DatagramPacket truncates longer datagrams to this many bytes.
	 */
	private static int PACKET_SIZE = 1500;
	private int listeningPort;
	private DatagramSocket inSocket = null;
	private LeaseQuerySessionHandler leaseSessionHandler = LeaseQuerySessionHandler.getInstance();
	private boolean running = true;

	// logger
    private static Logger logcat = org.apache.log4j.Logger.getLogger(LeaseQueryListener.class);
	 			 
	public LeaseQueryListener(int listeningPort) throws Exception {
		
		super("DHCP Listener on port " + listeningPort);
		
		this.listeningPort = listeningPort;
		
		// The socket is bound here rather than in run, so a port already in use makes construction
		// fail before the thread is started.
		inSocket = new DatagramSocket(listeningPort, InetAddress.getLocalHost());
		
		logcat.info("DHCP Listener on port " + listeningPort);

	}

	public LeaseQueryListener() throws Exception {
		this(9067);
	}
	
	public void run() {
		
		logcat.debug("Going to run on port " + listeningPort);
				
		while(running) {
			try {
				// A fresh buffer per datagram; getData later returns this whole 1500-byte array,
				// zero-filled past the received length, not just the bytes received.
				DatagramPacket incoming = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
				
				inSocket.receive(incoming);
				
				InetAddress fromServer = incoming.getAddress();
				int fromPort = incoming.getPort();
				
		        logcat.debug("Received from: " + fromServer.toString() + ":" + fromPort);
		        
		        try {
		        	LeaseQueryReply reply = new LeaseQueryReply(incoming.getData(), fromServer, fromPort);
		        	leaseSessionHandler.replyReceived(reply);
				} catch (Exception e) {
					// Closing the socket in requestStop makes receive throw; the cleared flag
					// keeps that expected exception out of the error log.
					if(running) {
						logcat.error("Failure during handling reply: " + e.getMessage(), e);
					}
				}
		  
			} catch (Exception ex) {
				if(running) {
					logcat.error("Failure during receiving the query reply, info: " + ex.toString(), ex);
				}
			}			
		}
	
		logcat.info("Stopped receiving the query reply, due to user request");
				
	}
	
	public void requestStop() {
		
		running = false;
		// Interrupting alone does not unblock DatagramSocket.receive; closing the socket below is
		// what wakes the loop so it can see running is false.
		interrupt();
		if(inSocket != null) {
			try {
				inSocket.close();
			}
			catch(Exception e) {}
		}
	}

	public boolean isRunning() {
		return running;
	}

}
