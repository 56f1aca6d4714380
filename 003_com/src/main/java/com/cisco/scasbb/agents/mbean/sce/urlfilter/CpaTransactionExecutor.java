package com.cisco.scasbb.agents.mbean.sce.urlfilter;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.leg.LegUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.log4j.Category;

/**
 * This is an inner helper class for the CpaAdapter.
 * The needed state and methods are extracted to a stand alone class, much like 
 * a Command pattern implementation, which helps configuring and re-using CPA 
 * transactions (i.e. from different flows).   
 */
public final class CpaTransactionExecutor {
  
  private static Category logcat = Category.getInstance(CpaTransactionExecutor.class);
  
  private final CpaTransaction cpaTransaction;
  
  // CPA Server address
  private InetAddress cpaServerAddress;
  private int cpaServerPort;
  private CpaAdapter cpaAdapter;
  private DatagramSocket socket;
  private int socketTimeout;
  private String errorMsg;
  
  
  // Watchdog thread that fires messages to the
  // CPA's DatagramSocket.localport to insure that CPA adapter listener 
  // thread is not blocked forever.
    private static DatagramWatchdogThread watchdogThread = null;
    
    private static final byte[] WATCHDOG_MSG_SIGNATURE = { 0, 0, 0, 0 };

    private static final int WATCHDOG_MSG_SIGNATURE_AS_INT = 
        LegUtils.byteArrayToInt(WATCHDOG_MSG_SIGNATURE);

    public String toString() {
      return super.toString();
    }

    public CpaTransactionExecutor(CpaAdapter cpaAdapter,CpaTransaction cpaTransaction, InetAddress cpaServerAddress, int cpaServerPort, int socketTimeout) {
      this.cpaTransaction = cpaTransaction;
      this.cpaServerAddress = cpaServerAddress;
      this.cpaServerPort = cpaServerPort;
      this.cpaAdapter = cpaAdapter;
      this.socketTimeout = socketTimeout;
    }
    
    
    public void sendAndWait() throws URLFilteringAdapterException
    {
      errorMsg = null ;
      try {
        logcat.debug("Create CPA socket");
        // Create UDP socket
        socket = new DatagramSocket();
        logcat.debug("CPA setting socket timeout to " + socketTimeout);
        socket.setSoTimeout(socketTimeout);
        
        // Encode the request data
        byte[] reqData = CpaProtocol.getInstance().encodeRequest(cpaTransaction, socket.getLocalPort());

        boolean responseReceived = false;
        /*
         * using the retries.
         * re-create the packet each time the code enters the loop.
         */
        for (int tries = 0; (cpaAdapter.isEnabled() && !responseReceived) && (tries <= cpaAdapter.getRetries()); tries++) {

        	// instantiate checker thread if necessary before setting response timer if watchdog
        	// thread is not running
        	if (watchdogThread == null || (!watchdogThread.isAlive())) {
        		logcat.debug("watchdog thread is not running - starting it");
        		watchdogThread = new DatagramWatchdogThread(this);
        		watchdogThread.start();
        	}

        	DatagramPacket sendPacket = new DatagramPacket(reqData, reqData.length,
    					cpaServerAddress, cpaServerPort);

        	// adaption statistics
    		cpaAdapter.setLastQueryTime(System.currentTimeMillis());

        	logcat.debug("sending request to CPA server");

        	// send packet
        	socket.send(sendPacket);    	

        	// set the watchdog timer to start counting the timeout
        	// period for the request.
        	watchdogThread.startTimer(socketTimeout, System.currentTimeMillis(), socket.getLocalPort(), socket);
        	// Wait for response from CPA server. If response doesn't arrive within
        	// the configured wait period an exception is thrown.
        	final int RESPONSE_BUF_SIZE = 1024;
        	byte[] respData = new byte[RESPONSE_BUF_SIZE];
        	DatagramPacket receivePacket = new DatagramPacket(respData, respData.length);
        	try
        	{
        		logcat.debug("Before recieve");
        		socket.receive(receivePacket);
        		// stop the watchdog timer
        		watchdogThread.resetTimer();
        		// check that response was fulfilled by DatagramWatchdogThread and not the CPA server.
        		if (watchdogThread.isWatchdogPacket(receivePacket) ) {
        			logcat.debug("Got message from DatagramWatchdogTimer");
        			if (tries == cpaAdapter.getRetries()) {
        				errorMsg = "Got message from DatagramWatchdogTimer, Please check connectivity and that the CPA Server is up";
        			  break;
        			}
        		} else {  
        			logcat.debug("After recieve");
        			responseReceived = true;
        			cpaAdapter.setLastResponseTime(System.currentTimeMillis());


        			logcat.debug("packet received: " + receivePacket.getLength() + " bytes");

        			CpaProtocol.getInstance().decodeResponse(receivePacket.getData(), cpaTransaction);
        			cpaAdapter.logSuccesfulQuery();
        		}
        	}
        	catch( SocketTimeoutException ste)
        	{
        		// stop the watchdog timer
        		watchdogThread.resetTimer();
        		logcat.debug(ste.getMessage(), ste);
        		cpaAdapter.logFailedQuery("socket timeout error: " + ste.getMessage(), ste);
        		if (tries == cpaAdapter.getRetries()) {
        			handleException(ste, "socket timeout error: ");
        		}
        	}          			
        }
      }
      // when instantiating a DatagramSocket for a specific port.
      catch (SocketException ste)
      {
                handleException(ste, "socket error: ");
      }
      // UnknownHostException if the ip address of the host could not be determined.
      catch (UnknownHostException uhe) {
        handleException(uhe, "unknown host error: ");
      }
      // IOException - if an I/O error occurs.
      catch (IOException ioe) {
        handleException(ioe, "I/O error: ");
      }
      // URISyntaxException - nested exception thrown on a malformed URL.
      catch (URISyntaxException uri) {
        handleException(uri, "invalid URL error: ");
      }
      
      catch (Exception gex) {
        // TODO i18n
        handleException(gex, "general error: ");
      }
      finally {
        if (socket != null) {
          socket.close();
        }
      }
      
      if( errorMsg != null)
      {
        throw new URLFilteringAdapterException(errorMsg);
      }
    }

    
    private void handleException(Exception ex, String prefix)
    {
      errorMsg = prefix + ex.getMessage();
      cpaAdapter.logFailedQuery(errorMsg, ex );
    }
    
    /*
     * 
     * Class DatagramWatchdogThread
     * 
     * Spawned when pining CPA server.  Sends a dummy message to CPA 
     * adapter DatagramSocket port in order to wake up socket listener 
     * in CPA if the CPA server is not responding for an interval
     * longer than the socket's configured timeout.
     * 
     * The case where I expect this to happen is in the case where
     * the CPA server's local IP has changed or the physical link
     * was disconnected.
     * 
     */
    
    public static class DatagramWatchdogThread extends Thread {
    	private final CpaTransactionExecutor owner;
    	private volatile boolean isTimerSet;
        // Watchdog mechanism that waits for socket
        // timeout and puts a timeout error message to the socket's 
        // local port incase the local IP address of the machine has
        // changed.
        private volatile int timeoutMillis;               // timeout interval
        private volatile long timestampMillis;            // timer start time
        private volatile int port;		               // port of the DaragramSocket
        private volatile DatagramSocket mysock;           // DatagramSocket attached to port
        
        private static final int SLEEP_DURATION_MILLI = 100;

        public String toString() {
            return super.toString();
        }

    	public DatagramWatchdogThread(CpaTransactionExecutor owner) {
            super("cpa-watchdog");
            this.owner = owner;

            // timer starts unset
        	isTimerSet = false;

        	timeoutMillis = 0;
        	timestampMillis = 0;
        	port = 0;		               // port of the DaragramSocket
        	mysock = null;           // DatagramSocket attached to port        	
    	}
    	
    	public void startTimer(int timeoutMillis, long timestampMillis, int port, DatagramSocket mysock) {
			this.timeoutMillis = timeoutMillis;
			this.timestampMillis = timestampMillis;
			this.port = port;
			this.mysock = mysock;
			isTimerSet = true;
    	}
    	
    	public void resetTimer() {
        	isTimerSet = false;
        	timeoutMillis = 0;
        	timestampMillis = 0;
        	port = 0;		               // port of the DaragramSocket
        	mysock = null;           // DatagramSocket attached to port        	
    		
    	}
    	
    	public boolean isWatchdogPacket(DatagramPacket dp) {
    		boolean isThisWatchdogPacket = false;
    		// check that size equal 
    		if (dp.getLength() == WATCHDOG_MSG_SIGNATURE.length) {
    			int recvdPacketSignature = LegUtils.byteArrayToInt(dp.getData());
    			if (recvdPacketSignature == WATCHDOG_MSG_SIGNATURE_AS_INT) {
    				isThisWatchdogPacket = true;
    			}
    		}
    		return isThisWatchdogPacket;
    	}
    	
    	public void run() {
    		
			logcat.debug("watchdog thread started");
			DatagramSocket sndSock = null; 
			try {
				sndSock = new DatagramSocket();
				// just run while host is enabled
			while (owner.cpaAdapter.isEnabled()) {
				// Timer that triggers the CPA Adapter UDP listener thread
				// when the CPA server does not respond in the DatagramSocket's configured timeout 
				// interval.  
				// TODO:  this is an ugly hack!!!  To avoid it find a way to set the CPA local 
				// port to a constant value unattached to IP address
				if ( isTimerSet ) {
					if (System.currentTimeMillis() > (timestampMillis + timeoutMillis)) {
						try {
							logcat.debug("timeout expired - sending watchdog message");
							//Send the watchdog packet. Packet is just a dummy message.
							DatagramPacket sendPacket = new DatagramPacket(WATCHDOG_MSG_SIGNATURE, WATCHDOG_MSG_SIGNATURE.length,InetAddress.getLocalHost(), port);
							sndSock.send(sendPacket);    	
						} catch (Exception ex) {
							logcat.error("exception thrown when sending timeout message", ex);
						}
					}
					// if the request has been pending for more than 20 seconds then close the socket.
					if ((System.currentTimeMillis() > (timestampMillis + 20000)) && mysock != null) {
						// TODO:  externalize this message.
						UserLog.info(UserLogMessages.getCategory(), "CPA Socket closed by watchdog");
						mysock.close();
					}
				}
				//Sleep for sleep duration interval.
				try {
					Thread.sleep(SLEEP_DURATION_MILLI);  // sleep for 100 ms
				} catch ( InterruptedException iex) {
					logcat.error("watchdog timer thread was interrupted", iex);
				}
			} // end while	    		
			logcat.debug("CPA adapter is disabled - terminating watchdog thread");
			} catch ( Exception ex) {
				logcat.error("exception in watchdog timer thread", ex);
			} finally {
				if (sndSock != null) {
					if (isTimerSet) {
						try {
							logcat.debug("sending watchdog message before ending thread");
							//Send the watchdog packet. Packet is just a dummy message.
							DatagramPacket sendPacket = new DatagramPacket(WATCHDOG_MSG_SIGNATURE, WATCHDOG_MSG_SIGNATURE.length,InetAddress.getLocalHost(), port);
							sndSock.send(sendPacket);    	
						} catch ( Exception ex) {
							logcat.error("exception thrown when sending last timeout message", ex);
						}
					}
					sndSock.close();
				}
			}
    	}

    }

}
