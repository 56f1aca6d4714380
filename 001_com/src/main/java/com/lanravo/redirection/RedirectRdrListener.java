/*
 * Accepts TCP connections from SCEs on a configured port, reads length-prefixed RDR records from
 * each one on its own thread, and queues them for a per-SCE processor that works through the
 * Redirection PRPC API. run binds the server socket with retries, then loops on accept, recording
 * each accepted socket in _clientConnection under its remote IP and handing it to a
 * RedirectRdrClient thread. Each client thread looks up its SCE's API and listener in the
 * RedirectApiConnections map, starts a RedirectRdrProcessor and feeds it until the stream ends or
 * fails, or the API is no longer active and connected. The volatile _stopServer flag and the
 * _clientConnection map are shared by all these threads. Every shown change to the map is made
 * under the map's lock and copied to the MBean's connection count and client list.
 */
package com.lanravo.redirection;

import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.lanravo.api.sce.SCESubscriberApi;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Class to create the ServerSocket connection and handle the Client socket for the registered SCE.
 * Reads RDRs from each RDR Client and queues them for processing with the Redirect PRPC API.
 * 
 */
public class RedirectRdrListener implements Runnable {
    
    private ServerSocket _serverSocket = null;
    
    /**
     * Static, so it outlives one listener instance: a new run closes the socket left bound by an
     * earlier instance before binding the same port again.
     */
    private static ServerSocket _staticServerSocket = null;
    
    /**
     * Applied to the server socket before binding, so sockets it accepts start with this receive
     * buffer size.
     */
    private int _receiveBufferSize = 65536;
    
    private int _sendBufferSize = 65536;
    
    /**
     * Zero means accept waits with no time limit.
     */
    private int _serverSocketTimeOut = 0;
    
    private int _serverPort = 0;
    
    private int _serverBackLogSize = 0;
    
    private int _clientSocketTimeout = 0;
    
    private HashMap<String, Socket> _clientConnection = new HashMap<String, Socket>();
 
    /**
     * Null binds the wildcard address, so the listener accepts on every local interface.
     */
    private InetAddress _serverBindAddress = null;
    
    
    /**
     * Volatile because stopServer sets it from another thread, while the accept loop and each
     * client's read loop poll it; one write ends all of them.
     */
    private volatile boolean _stopServer;
    
    private int _maxProcessingThread = 1;
    
    private int _rdrInternalQueueSize = 5000;
    
    /**
     * Compared with the map size after accept, so the ninth concurrent SCE is accepted and then
     * closed at once.
     */
    private int _maxConections = 8;
    
    private int _queueThreshold = 90;
    
    /**
     * Each failed bind is followed by a 5 second sleep, including the last, so giving up takes
     * about 6 × 5 = 30 seconds.
     */
    private short _maxAttempts = 6;
    
    private RedirectionMBean _redirectMbean = null;
    
    private  RedirectApiConnections _apiConnections = null;
    
    private RedirectionConfiguration _redirectConfig = null; 
    
    private static Logger _logcat = Logger.getLogger(RedirectRdrListener.class);
    
    /**
     * Takes the API connections, configuration and server port from the MBean once; later
     * configuration changes are not seen by this instance.
     */
    RedirectRdrListener(RedirectionMBean redirectMbean){
        
        _redirectMbean = redirectMbean;
        _apiConnections = _redirectMbean.getApiConnections();
        _redirectConfig = _redirectMbean.getConfiguraion();
        _serverPort = _redirectConfig.getRedirectRDRServerPort();
    }

    public RedirectRdrListener() {        
    }

    public void run() {
        
        // Closing an already closed ServerSocket does nothing, so this is harmless when the
        // earlier instance stopped on its own.
        try {
            if(_staticServerSocket != null) {
                _staticServerSocket.close();
            }
        }catch(IOException ex) {
            _logcat.warn("Could not remove stale socket on port:"+_serverPort);
        }
        Socket clientSocket = null;        
        short retryAttempt = 1;
        // A failed bind leaves retryAttempt unchanged until after the sleep; success breaks out
        // with retryAttempt still at most _maxAttempts, which the check below relies on.
        while (retryAttempt <= _maxAttempts) {
            try {                
                _serverSocket = new ServerSocket();
                _serverSocket.setReceiveBufferSize(_receiveBufferSize);
                _serverSocket.bind(new InetSocketAddress(_serverBindAddress,_serverPort), _serverBackLogSize);
                _serverSocket.setSoTimeout(_serverSocketTimeOut);
                RedirectRdrListener._staticServerSocket = _serverSocket;
                break;
                
            } catch (IOException ex) {
                if(_logcat.isDebugEnabled()) {
                    StringBuilder strBuilder = new StringBuilder("Failed Attempt : ");
                    strBuilder.append(retryAttempt);
                    strBuilder.append(" to create Redirect RDR server socket out of Max attempts : ");
                    strBuilder.append(_maxAttempts);
                    _logcat.debug(strBuilder.toString());
                }
                try {
                    Thread.sleep(5000);// sleep for 5 seconds and then try to create server socket.
                } catch (Exception e) {
                }
                retryAttempt++;
            }
        }
        // Check after all retry attempts if ServerSocket exists, otherwise throw warning and return
        
        if (retryAttempt > _maxAttempts) {
            // Reached when attempt 6 failed and retryAttempt became 7; the loop ended without a
            // bound socket.
            _logcat.warn("Could not listen on port:" + _serverPort);
            return;
        }  
        
        if (_serverSocket == null) {
            _logcat.warn(" Cannot Start RedirectRdrListener. Initialize ServerSocket Before Starting.");
            return;
        }
        
        
         _logcat.info("Redirect RDR server started on port " + _serverPort);
        
         // Now start the main function of creating the client socket and initiating rdr clients
        while (!_stopServer) {
            
            try {               
                try {
                // When stopServer closes the server socket, accept throws a SocketException,
                // handled below with continue, and the loop then sees _stopServer and exits.
                clientSocket = _serverSocket.accept();
                // The size is read without the map lock; client threads may remove entries
                // concurrently, so the limit is approximate.
                if (_clientConnection.size() >= _maxConections) {
                    _logcat.warn("can not create new client connection, exceeded maximum limit: "
                                    + _maxConections);
                    try {
                        clientSocket.close();
                        continue;
                    }
                    catch (Exception e) { 
                        if(_logcat.isDebugEnabled()) {
                        _logcat.debug("couldn't close the client socket for: " + getClientAddress(clientSocket));
                        }
                        continue;
                    }
                }
                }catch(IOException ex) {
                    _logcat.warn("Accept failed on port:" + _serverPort);
                    continue;
                }
                
                //update the client list
                String clientIP = getClientAddress(clientSocket);
                // The put and the MBean update happen under one lock, so the MBean never shows a
                // list that disagrees with the map.
                synchronized (_clientConnection) {
                _clientConnection.put(clientIP, clientSocket);
                updateRedirectRdrClients();
                }
                
                // The client is a Thread but is run inside a new Thread named by its IP; its own
                // thread name is set in its constructor only.
                RedirectRdrClient redirectRdrClient = new RedirectRdrClient(clientSocket , clientIP);
                Thread redirectRdrClientThread = new Thread(redirectRdrClient , clientIP);
                redirectRdrClientThread.start();
               
            }catch(Exception ex) {               
                if(_logcat.isDebugEnabled())
                _logcat.debug("Server & Client socket creation is not completed.");
            }
        }
        stopServer();
    }
    /* Utility Method to get string format of SCE IP*/    
    private String getClientAddress(Socket clientSocket) {
         String ip = clientSocket.getRemoteSocketAddress().toString();
         return ip.substring(1, ip.indexOf(':')); 
    }

    /**
     * Called both from outside and at the end of run, so it may run twice; the second pass closes
     * an already closed socket and finds an empty map.
     */
    public void stopServer() {
        
        _stopServer = true;        
        try {
            // If closing fails, the method returns here and the client sockets are left open.
            _serverSocket.close();           
        }catch (IOException e) {
            if(_logcat.isDebugEnabled())
                _logcat.debug("Redirect RDR server has closed the socket connection");
               return;
            }
          // stopClients takes this same lock again, which is allowed because Java monitors are
          // reentrant; the key array is a snapshot, so removals during the loop do not disturb it.
          synchronized (_clientConnection) {
          stopClients(_clientConnection.keySet().toArray(new String[_clientConnection.size()]));
          }
          if(_logcat.isDebugEnabled()) {
          StringBuilder strBuilder = new StringBuilder();
          strBuilder.append("RedirectRdrListener.stopServer():");
          strBuilder.append(_stopServer);
          strBuilder.append(" Server socket & counters are closed");
          _logcat.debug(strBuilder.toString()); 
          }  
 
       
    }
    
    private void updateRedirectRdrClients()
    {
        // Every shown caller holds the _clientConnection lock, which keeps the count and the list
        // taken from the same map state.
        _redirectMbean.setCurrentConnections(_clientConnection.size());
        _redirectMbean.setRedirectRdrClients(_clientConnection.keySet().toArray(new String[_clientConnection.size() ]));
    }
    
    /* Class to create the client connection for each registered SCE  and  send data to Redirect PRPC API*/
    class RedirectRdrClient extends Thread {
        
        Socket _clientSocket;
        String _sceIP = null;
        RedirectRdrStats rdrStats;
        private  static final int MAX_RDR_LENGTH = 100000;
       
        RedirectRdrClient(Socket clientSocket , String sceIp) {            
            _clientSocket = clientSocket;
            // The IP is derived from the socket again, so it always matches the key under which
            // run stored this socket.
            _sceIP = getClientAddress(_clientSocket);
            setName("RedirectRdrClient-"+_sceIP);
            rdrStats = new RedirectRdrStats(_sceIP);
            _logcat.info("Redirect RDR Client - " + _sceIP + " connection is created.");
        } 
        
        public void run() {
            
            Object[] redirectConnectionAndListener2 = new Object[2];
            // These hold the listener and API from the most recently created connection; the
            // processor uses the entry for this SCE instead.
            if(_apiConnections.getRedirectListener() != null) {
                redirectConnectionAndListener2[1] = _apiConnections.getRedirectListener();
                if(_apiConnections.getSceApi() != null) {
                    redirectConnectionAndListener2[0] = _apiConnections.getSceApi();
                }
            }
            // Check if redirection connection exists, without it cannot process RDR
            Object[] redirectConnectionAndListener = (Object[])_apiConnections.getApiHashMap().get(_sceIP);
            SCESubscriberApi _redirectPRPCapi = null;
            // Without an API entry for this SCE no RDR can be forwarded, so the socket is closed
            // before any data is read and no processor is started.
            if(redirectConnectionAndListener == null) {
                // If no redirection connection stop processing RDRs and stop this client.
                _logcat.warn(" Cannot accept SCE RDR Connection "+ _sceIP + " as there is no Redirection PRPC connection. " );
                stopClient();
                return;                
            }else{
                // Get the SCE API connection and initiate the RDR Processor
                _redirectPRPCapi = (SCESubscriberApi) redirectConnectionAndListener[0];
            }
        
            
            // The processor receives the whole API and listener pair for this SCE, the queue
            // capacity of 5000, the threshold of 90 and the shared statistics object.
            RedirectRdrProcessor redirectRdrProcessor = new RedirectRdrProcessor(_sceIP , redirectConnectionAndListener,_rdrInternalQueueSize,_queueThreshold,rdrStats);
            Thread redirectRdrProcessorThread = new Thread(redirectRdrProcessor,"RedirectRdrProcessor_"+_sceIP);
            redirectRdrProcessorThread.start();
                        
            DataInputStream dataIn = null;
            try {
                    // If this fails, dataIn stays null and each read below throws, which is caught
                    // by the outer handler.
                    dataIn = new DataInputStream(new BufferedInputStream(_clientSocket.getInputStream()));
            }catch(IOException e) {
                if(_logcat.isDebugEnabled())
                _logcat.debug("couldnot read from client socket...");
            }
            catch(Exception ex) {
                if(_logcat.isDebugEnabled())
                _logcat.debug("couldnot read from client socket, exception occured...");
            }
            // Checks only the shared server flag; a single client leaves this loop through the
            // breaks after stopClient.
            while (!_stopServer){
                
                try {
                    //START : Read the RDR header and then the RDR data from the inputstream and add it to our queue
                    int len = 0;
                    EncodedRDR encodedRDR = null;
                    // read the first 5 bytes and process it to get length
                    try {
                    byte[] header5bytes = new byte[5];
                    // Blocks until all 5 header bytes arrive; the header's length field gives the
                    // size of the body that follows.
                    dataIn.readFully(header5bytes);

                    try {
                        rdrStats.incReceived();
                        // If parsing throws, len stays 0, so the range check below also rejects
                        // the record and closes the connection.
                        len = EncodedRDR.getLengthFromHeader(header5bytes);
                    }
                    catch (NumberFormatException e) {
                        rdrStats.incBad();
                        _logcat.warn("couldn't read redirection RDR from stream, number format exception occured..");
                    }

                    // do sanity check of the rdr data length
                    if (len <= 0 || len > MAX_RDR_LENGTH) {
                        // Valid lengths are 1 to 100000; there is no way to find the next record
                        // boundary after a bad length.
                        _logcat.warn("redirection RDR with incorrect header lenghth.."+len);
                        rdrStats.incBad();
                        // the stream cannot be resynchronized, so close the client connection
                        stopClient();
                        break;
                    }
                    // The buffer holds header and body together; for len 120 it is 125 bytes, with
                    // the body read into indices 5 to 124.
                    byte[] rawData = new byte[len + 5];
                    System.arraycopy(header5bytes, 0, rawData, 0, header5bytes.length);
                    /*
                     * Read the RDR body that follows the 5-byte header
                     */
                    dataIn.readFully(rawData, 5, len);
                    // EncodedRDR is built from the full record, header included.
                    encodedRDR = new EncodedRDR(rawData);
                    }
                    catch(InterruptedIOException e) {
                        //If client socket timeout exception occurs.
                        _logcat.warn("Client socket timed out waiting.");
                        // InterruptedIOException and EOFException must be caught before
                        // IOException, their superclass, or Java rejects the later catch clauses.
                        stopClient();
                        break;
                    }catch (EOFException e) {
                        // If client Socket close by client.
                        _logcat.info("Client " + _sceIP +" has closed the socket connection");
                        stopClient();
                        break;
                    }catch (IOException e) {
                        _logcat.warn("I/O error while reading from socket");
                        // gracefully close the client connection
                        stopClient();
                        break;
                    }
                    
                    // Checked before every record, so a switch to standby or a lost PRPC
                    // connection ends this client at its next RDR.
                    if (_redirectPRPCapi.isRedundancyStatusActive() && _redirectPRPCapi.isConnected()) {
                       // if the Queue is full, the RDR is dropped and counted
                    if(!redirectRdrProcessor._rdrQueue.offer(encodedRDR)){
                    	rdrStats.incDropped();
                       _logcat.warn("Redirect rdr queue is full, total dropped rdr's: "+rdrStats.countDropped());
                    }
                    }
                    else {
                        // Cannot process RDR no redirection connection. So no point to keep the reading
                        _logcat.warn("cannot send redirect RDR for processing since redundancy mode is standby or no PRPC connection...");
                        stopClient();
                        break;
                    }
               
                }catch(Exception ex) {
                    if(_logcat.isDebugEnabled())
                    _logcat.debug("couldnot read rdr from stream...");
                }
              
            }
            
            // Stop the client and processing thread
            try {
				// Stops the processor started for this client, so a new connection from the same
				// SCE starts a fresh one.
				redirectRdrProcessor.stopProcessing();
            }catch(Exception ex) {
                if(_logcat.isDebugEnabled())
                    _logcat.debug("couldnot stop RedirectRdrProcessor...") ;
            }
            // May repeat a stopClient already done before a break; the second call finds no map
            // entry and only logs at debug level.
            stopClient();
        }

		public void stopClient() {
			try {
				if (_clientSocket != null) {
					Socket socket;
					synchronized (_clientConnection) {
					// Removal by IP is also done by stopClients, so either path may find the entry
					// already gone.
					socket = _clientConnection.remove(_sceIP);
					if (socket == null) {
						if(_logcat.isDebugEnabled())
							_logcat.debug("stopClient: cannot remove client socket entry from map for " + _sceIP + " because it does not exist");
					}
					updateRedirectRdrClients();
					}
					// Closed outside the lock so a slow close does not block the accept loop or
					// other clients.
					_clientSocket.close();
				}
				rdrStats.close();
			} catch (Exception ex) {
				if(_logcat.isDebugEnabled())
					_logcat.debug("could not close client socket for: "	+ _sceIP);
			}
		}
    }
 

    public void stopClients(String[] redirectRdrClients) {
        
        for(int i = 0; i< redirectRdrClients.length;i++) {           
            
            // An IP already removed by its client thread gives a null socket, which is skipped.
            Socket socket;
            synchronized (_clientConnection) {
            // Each removal updates the MBean at once, so its count falls one by one as clients are
            // closed.
            socket = _clientConnection.remove(redirectRdrClients[i]);
            updateRedirectRdrClients();
            }
            try {
                if (socket != null) {
                    // Closing the socket makes the client thread's blocked read throw, which sends
                    // that thread through stopClient and out of its loop.
                    socket.close();
                }
            }
            catch (IOException e) {
                if(_logcat.isDebugEnabled())
                    _logcat.debug("could not close client socket for: "+redirectRdrClients[i]);
            }
        }
    }
       
}
