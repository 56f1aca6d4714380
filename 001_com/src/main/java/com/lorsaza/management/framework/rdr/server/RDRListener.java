/*
 * Accepts TCP connections on one port on its own thread and hands each configured socket to
 * RDRServer.addConnection. Because the server socket has a 1-second accept timeout, the loop wakes
 * regularly and can see the stop flag. stopRequest sets the flag, waits one timeout period,
 * interrupts the thread, closes the server socket and waits again. reset opens a new server socket
 * on the same port and clears the flag.
 */
package com.lorsaza.management.framework.rdr.server;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Logger;

/** listens to one specific socket */
class RDRListener extends Thread {

	// --------------------------------------------
	// Constants
	public static final int SERVER_MAX_CONNECTIONS = 11;

	/**
	 * Accept timeout in milliseconds, also used as each pause in stopRequest.
	 */
	private static final int SERVER_TIMEOUT = 1000;

	// --------------------------------------------

	ServerSocket listen_socket;

	int port;

	/**
	 * Read timeout in milliseconds, converted from seconds; for example, 60 becomes 60000, and 0
	 * means reads never time out.
	 */
	int timeOut;

	volatile boolean stop = false;

	RDRServer server;

	protected static Logger logcat = null;

	// ---------------------------------------------------------------------------------
	public RDRListener(RDRServer rdrServer_, ThreadGroup group_, int port_,
			int rdrTimeout_) throws IOException {
		super(group_, "Listener:" + port_);
		logcat = Logger.getLogger(getClass().getName());
		// The backlog is one less than SERVER_MAX_CONNECTIONS.
		listen_socket = new ServerSocket(port_, SERVER_MAX_CONNECTIONS - 1);
		server = rdrServer_;
		port = port_;
		timeOut = rdrTimeout_ * 1000;
		listen_socket.setSoTimeout(SERVER_TIMEOUT);
	}

	// ---------------------------------------------------------------------------------
	public void stopRequest() {
		stop = true;
		// sleep for 1 sec to give time for any accepting thread to exit.
		try {
			// The wait exceeds nothing but equals the accept timeout, so the loop has one full
			// period to see the stop flag.
			Thread.sleep(SERVER_TIMEOUT);
		} catch (Exception err) {
		}

		interrupt();

		if (listen_socket != null) {
			try {
				listen_socket.close();
				listen_socket = null;
				logcat.info("Server Socket " + port + " connection closed.");
			} catch (IOException err) {
			}
		} else {
			logcat.warn("Server Socket " + port
					+ " connection already closed.");
		}

		// sleep for 1 sec to give time to clean up.
		try {
			sleep(SERVER_TIMEOUT);
		} catch (InterruptedException e2) {
		}
	}

	// ---------------------------------------------------------------------------------
	public void reset() {
		try {
			System.gc();
			stop = false;
			// The timeout here is the client read timeout rather than SERVER_TIMEOUT.
			listen_socket = new ServerSocket(port, SERVER_MAX_CONNECTIONS);
			listen_socket.setSoTimeout(timeOut);
		} catch (IOException e1) {
			logcat
					.error("Could not reset Server Socket on port " + port
							+ ".");
			stop = true;
		}
	}

	// ---------------------------------------------------------------------------------
	@Override
	public void run() {
		setName("rdr lsnr/" + port);

		while (!stop) {

			try {

				// Times out every second; the empty InterruptedIOException handler lets the loop
				// recheck stop.
				Socket client = listen_socket.accept();
				client.setSoTimeout(timeOut);
				client.setSoLinger(false, 0);
				client.setTcpNoDelay(true);
				// Sets a 64 KB receive buffer per client socket.
				client.setReceiveBufferSize(65536);

				server.addConnection(client);
			} catch (InterruptedIOException ie) {
			} catch (SocketException se) {
				// A close from stopRequest lands here, and the loop then exits because stop is
				// already true.
				logcat.error("Client Socket connection closed.", se);
			} catch (IOException e) {
				logcat.error("IO Error in Rdr Server.", e);
			}
		}

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

	}

}
