/*
 * Accepts TCP connections that carry quota RDRs and gives each connection its own reader thread.
 * run() first closes any server socket left in the static field by an earlier instance. It then
 * tries to bind up to _maxAttempts times, five seconds apart, and loops on accept, turning away
 * connections once the client map holds _maxConections entries. Each reader parses length-prefixed
 * records into EncodedRDR objects and offers them to a bounded queue that its QuotaRdrProcessor
 * threads drain. The client map is keyed by IP and locked on itself, and every change to it is
 * copied to the MBean.
 */
package com.lanravo.qm;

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
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.log4j.Logger;

public class QuotaRdrListener implements Runnable 
{	
	private ServerSocket _serverSocket = null;		
	/**
	 * Static so that a new listener instance can close the socket still bound by a previous
	 * instance before binding the same port.
	 */
	private static ServerSocket _staticServerSocket = null;
	private int _receiveBufferSize = 65536;
	private int _sendBufferSize = 65536;
	private int _serverSocketTimeOut = 0;
	private int _serverPort = 32145;
	private int _serverBackLogSize = 0;
	private int _clientSocketTimeout = 0;
	/**
	 * Holds one socket per client IP, so a second connection from the same address replaces the
	 * earlier entry rather than adding one.
	 */
	private HashMap<String, Socket> _clientConnection = new HashMap<String, Socket>();
	private InetAddress  _serverBindAddress = null;
    /**
     * Volatile because the accept loop and every client reader thread poll it, while stopServer
     * sets it from another thread.
     */
    private	volatile boolean		_stopServer;
    private int _maxProcessingThread = 1;
    private int _rdrInternalQueueSize = 100000;
    private int _maxConections = 8; 
    private int _queueThreshold = 90;
    private short _maxAttempts = 6; 
    private boolean _subscriberLock = false;
    private int _subscriberLockTimeout = 10;
    private QuotaManagerMBean _qmMbean = null;
    private QuotaManagerApiConnections _apiConnections = null;
    private QuotaManagerConfiguration _qmConfig = null;	
    
    private static Logger _logcat =Logger.getLogger(QuotaRdrListener.class);
    
    QuotaRdrListener(QuotaManagerMBean quotaMbean)
    {
    	_qmMbean = quotaMbean;
    	_apiConnections = _qmMbean.getApiConnections();
    	_qmConfig = _qmMbean.getConfiguraion();
    }
	
	public void run()
	{
		try 
		{
			// Closing the stale socket frees the port so that the bind below can succeed.
			if( _staticServerSocket != null)
			{
				_staticServerSocket.close();
			}
		} 
		catch (IOException ex) 
		{
			_logcat.warn("Could not remove stale socket on port:" + _serverPort);
		}  	
		
		Socket clientSocket = null;
		short retryAttempt = 1;
		
		// With _maxAttempts of 6, attempts run with the counter at 1 through 6. After the sixth
		// failure the counter is 7, so the check below logs and returns, after about 30 seconds
		// spent sleeping.
		while(retryAttempt <= _maxAttempts)
		{
			try 
			{
				_serverSocket = new ServerSocket();
				// The buffer size is set before bind, which ServerSocket requires for receive
				// buffers above 64 KB to apply to accepted sockets.
				_serverSocket.setReceiveBufferSize(_receiveBufferSize);
				// A null address binds all local interfaces, and a backlog of 0 or less lets the
				// platform pick its default.
				_serverSocket.bind(new InetSocketAddress(_serverBindAddress, _serverPort), _serverBackLogSize);
				// A timeout of 0 makes accept block indefinitely; a positive value makes accept
				// throw a timeout IOException, which the accept loop logs before checking
				// _stopServer again.
				_serverSocket.setSoTimeout(_serverSocketTimeOut);
				_staticServerSocket = _serverSocket;
				
				// success.. break the loop
				break;
			} 
			catch (IOException ex) 
			{
				if(_logcat.isDebugEnabled())
				{
					StringBuilder strBuilder = new StringBuilder("Failed Attempt : ");
					strBuilder.append(retryAttempt);
					strBuilder.append(" to create Quota RDR server socket out of Max attempts : "); 
					strBuilder.append(_maxAttempts);
					_logcat.debug(strBuilder.toString());
				}

				try 
				{
					Thread.sleep(5000);					
				} 
				catch (Exception ex1) 
				{
				}
				
				retryAttempt = (short) (retryAttempt + 1);
			}
		}
		
		if(retryAttempt > _maxAttempts)
		{
			_logcat.warn("Could not listen on port:" + _serverPort);
			return;
		}
		
		if( _serverSocket == null )
		{
			_logcat.warn(" Cannot Start QuotaRdrListener. Initialize ServerSocket Before Starting.");
			return;
		}
		
		_logcat.info("Quota RDR server started on port " +_serverPort);
		
		while(!_stopServer) 
		{
			try 
			{
				try
				{
					clientSocket = _serverSocket.accept();
					
					// The limit counts distinct IPs in the map; a socket over the limit is closed
					// at once and never registered.
					if(_clientConnection.size() >= _maxConections)
					{
						_logcat.warn("can not create new client connection, exceeded maximum limit: " + _maxConections);
						try
						{
							clientSocket.close();
						}
						catch(Exception ex)
						{
							if(_logcat.isDebugEnabled())
							_logcat.debug("couldn't close the client socket for: " +getClientAddress(clientSocket));
						}
							
						continue;
					}
				}
				catch(IOException ex)
				{
					_logcat.warn("Accept failed on port:" + _serverPort);
					continue;
				}
				
				// The same IP string is the map key, the thread name and the key for the PRPC
				// connection lookup in the client.
				String clientIP = getClientAddress(clientSocket);
				synchronized(_clientConnection)
				{
					_clientConnection.put(clientIP, clientSocket);
				}
				
				updateQuotaRdrClients();
				
				
				// The client object is run by a separate Thread named after the client IP, so its
				// run method executes on that wrapper thread.
				QuotaRdrClient quotaRdrClient = new QuotaRdrClient(clientSocket, clientIP, _maxProcessingThread);
				Thread quotaRdrClientThread = new Thread(quotaRdrClient, clientIP);
				quotaRdrClientThread.start();
			} 
			catch (Exception ex) 
			{
				if(_logcat.isDebugEnabled())
				_logcat.debug("Server & Client socket creation is not completed.");
			}	
		}
		
		// Reached once _stopServer is set. Calling stopServer again closes the server socket and
		// any clients still in the map.
		stopServer();
	}	
	
	private String getClientAddress(Socket clientSocket)
	{
		String ip = clientSocket.getRemoteSocketAddress().toString();
		return ip.substring(1, ip.indexOf(':'));
	}

	/**
	 * The queue size and threshold are read when each client thread starts, so changes here affect
	 * only connections accepted afterwards.
	 */
	public final void setClientConfig()
	{
		_clientSocketTimeout = _qmConfig.getquotaRDRClientSocketTimeout();
		
		_rdrInternalQueueSize = _qmConfig.getquotaRDRServerQueueSize();
		_queueThreshold = _qmConfig.getquotaRDRServerQueueThreshold();
	}
	
	/**
	 * Port, buffer, timeout and backlog are read only when run binds, so this must be called
	 * before the listener thread starts. The connection limit and the processor count are read
	 * again on every accept.
	 */
	public void setQuotaRdrServerConfig()
	{
		_receiveBufferSize = _qmConfig.getquotaRDRServerSocketRecvBuffer();
		_serverPort = _qmConfig.getquotaRDRServerPort();
		_serverSocketTimeOut = _qmConfig.getquotaRDRServerSocketTimeout();
		_serverBackLogSize = _qmConfig.getquotaRDRServerSocketBacklog();
		_maxConections = _qmConfig.getQuotaRdrServerMaxConnections();
		_sendBufferSize = _qmConfig.getquotaRDRServerSocketSendBuffer();
		_maxProcessingThread = _qmConfig.getquotaRDRServerMaxProcessingThread();
		_maxAttempts = _qmConfig.getQuotaRdrServerMaxAttempts();
		_subscriberLock = _qmConfig.getQuotaRdrServerSubscriberLock();
		_subscriberLockTimeout = _qmConfig.getQuotaRdrServerSubscriberLockTimeout();
		
		String hostIp = _qmConfig.getquotaRDRServerIp();
		if(hostIp != null)
		{
		   try
		   {
			   // An empty string clears the bind address so the socket binds all interfaces. If
			   // the lookup fails, the previous address is kept.
			   if("".equals(hostIp))
			   { 
				   _serverBindAddress = null;
			   }
			   else 
			   {
				   _serverBindAddress = InetAddress.getByName(hostIp);
			   }
		   }
		   catch(UnknownHostException ex4)
		   {
			   _logcat.info("Unknown serevr host.." + ex4.getMessage());
		   }
		}
	}
	
	public void stopServer()
	{		
		// The flag is set first so that the accept loop and the reader loops stop. If closing the
		// server socket throws, the clients are left open.
		_stopServer = true;
	    try 
	    {	    	
			_serverSocket.close();
		} 
	    catch (IOException ex) 
		{
	    	if(_logcat.isDebugEnabled())
	    	_logcat.debug("Quota RDR server has closed the socket connection");
			return;
		}
		
	    String[] clientKeys;
	    synchronized(_clientConnection)
	    {
	    	// The keys are copied under the lock so that stopClients can close the sockets without
	    	// holding it.
	    	clientKeys = _clientConnection.keySet().toArray(new String[_clientConnection.size()]);
	    }
	    stopClients(clientKeys);
	    
		if(_logcat.isDebugEnabled())
		{
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("QuotaRdrListener.stopServer():");
			strBuilder.append(_stopServer);
			strBuilder.append(" Server socket & counters are closed");				
			_logcat.debug(strBuilder.toString());
		}
	}
	
	/**
	 * Count and list are read under one lock so the MBean gets values that match each other.
	 */
	private void updateQuotaRdrClients()
	{
		synchronized(_clientConnection)
		{
			_qmMbean.setCurrentConnections(_clientConnection.size());
			_qmMbean.setQuotaRdrClients(_clientConnection.keySet().toArray(new String[_clientConnection.size()]));
		}
	}
	
	/**
	 * Serves one connection: reads records from the socket and feeds the queue shared by this
	 * client's processor threads.
	 */
	class QuotaRdrClient extends Thread 
	{
		Socket  _clientSocket;
		String	_sceIP;
		
		QuotaRdrStats rdrStats;
		int _noOfRdrProcessingThreads;

		/**
		 * Upper bound on the body length given in a header. Lengths of zero or less, or above this
		 * bound, are counted as bad and skipped.
		 */
		private static final int MAX_RDR_LENGTH = 100000;
	
		
		QuotaRdrClient(Socket clientSocket, String sceIp, int noOfRdrProcessingThreads)
		{
			
			_clientSocket = clientSocket;
			_sceIP = getClientAddress(_clientSocket);
			
			setName("QuotaRdrClient-" + _sceIP);
			
			rdrStats = new QuotaRdrStats(_sceIP);
			_noOfRdrProcessingThreads = noOfRdrProcessingThreads;	
			
			_logcat.info("Quota RDR Client - " + _sceIP +" connection is created.");
		}
		
		public void run() 
		{
			// The entry is an array whose first element is the SCESubscriberApi for this IP. The
			// whole array is passed to each processor.
			Object[] qmConnectionAndListener = (Object[]) _apiConnections.getApiHashMap().get(_sceIP);
			SCESubscriberApi _qmPRPCapi = null;
			
			if(qmConnectionAndListener == null)
			{
				_logcat.warn(" Cannot accept SCE RDR Connection " +_sceIP + " as there is no QM PRPC connection. ");
				stopClient();
				return;
			}
			
			_qmPRPCapi = (SCESubscriberApi) qmConnectionAndListener[0];

			QuotaRdrProcessor quotaRdrProcessor = null;
			
			Set<QuotaRdrProcessor> processorThreads = new HashSet<QuotaRdrProcessor>();	
			// One fair queue of the configured capacity is shared by all processors of this
			// connection.
			ArrayBlockingQueue <EncodedRDR> rdrQueue = new ArrayBlockingQueue <EncodedRDR> (_rdrInternalQueueSize, true);
		
			// After the loop, quotaRdrProcessor holds the last processor created. Because all
			// processors share rdrQueue, its queue and threshold check stand for the whole set.
			for (int i = 0; i < _noOfRdrProcessingThreads; i++) 
			{
				quotaRdrProcessor = new QuotaRdrProcessor(_sceIP, qmConnectionAndListener, _qmConfig, _qmMbean, rdrStats, rdrQueue);
				processorThreads.add(quotaRdrProcessor);
				Thread quotaRdrProcessorThread = new Thread(quotaRdrProcessor, "QuotaRdrProcessor_" + (i+1) + "_" + _sceIP);
				quotaRdrProcessorThread.start();
			}	
			
			_logcat.info("Number of rdr processor threads for client: " + _sceIP + " is " + processorThreads.size());
			
			DataInputStream dataIn = null;
			
			try
			{
				dataIn = new DataInputStream(new BufferedInputStream(_clientSocket.getInputStream()));
			}
			catch(IOException e)
			{
				if(_logcat.isDebugEnabled())
				_logcat.debug("couldnot read from client socket...");
			}
			catch(Exception ex)
			{
				if(_logcat.isDebugEnabled())
				_logcat.debug("couldnot read from client socket, exception occured...");
			}
	
			while (!_stopServer) 
			{
				try 
				{
					int len = 0;
					EncodedRDR encodedRDR = null;
					
					try
					{

						// Each record starts with a 5-byte header from which EncodedRDR derives
						// the body length. The full record is the header plus that many bytes.
						byte[] header5bytes = new byte[5];					

						dataIn.readFully(header5bytes); 

						try
						{
							// The record is counted as received before its length is checked. A
							// header that fails to parse leaves len at 0 and is then rejected
							// below.
							rdrStats.incReceived();
							len = EncodedRDR.getLengthFromHeader(header5bytes);
						}
						catch(NumberFormatException ex)
						{
							rdrStats.incBad();
							_logcat.warn("couldn't read quota RDR from stream, number format exception occured..");
						}
						
						if(len <= 0 || len > MAX_RDR_LENGTH)
						{
							_logcat.warn("quota RDR with incorrect header lenghth.." + len);
							rdrStats.incBad();
							continue;
						}

						// For a length of 200 the array holds 205 bytes, with the header at 0..4
						// and the body read into 5..204.
						byte[] rawData = new byte[len + 5];

						System.arraycopy(header5bytes, 0, rawData, 0, 5);

						dataIn.readFully(rawData, 5, len);

						encodedRDR = new EncodedRDR(rawData);		
					} 
					catch (InterruptedIOException e) 
					{
						// The timeout and EOF cases are subclasses of IOException, so they must be
						// caught before the general IOException handler to get their own handling.
						_logcat.warn("Client socket timed out waiting."); 
						stopClient();
						break;
					} 
					catch (EOFException e) 
					{
						_logcat.info("Client "+ _sceIP + " has closed the socket connection");
						stopClient();
						break;
					} 
					catch (IOException e) 
					{
						_logcat.warn("I/O error while reading from socket");
						stopClient();
						break;
					}						
									
												
					// Records are forwarded only while redundancy is active and the PRPC
					// connection is up; otherwise this connection is closed.
					if(_qmPRPCapi.isRedundancyStatusActive() && _qmPRPCapi.isConnected() )
					{
						// The tag is masked to its low 8 bits. Tags 113 and 115 skip the threshold
						// check and are queued even above it, but they can still be dropped when
						// the queue is full.
						if(!(quotaRdrProcessor.isQueueThresholdExceeded()) || ( ((int) (0xffL & encodedRDR.getTag()) == 113) || ((int) (0xffL & encodedRDR.getTag()) == 115) ) )
						{
							// offer does not block; a full queue drops the record and counts it.
							if(!quotaRdrProcessor._rdrQueue.offer(encodedRDR))
							{
								rdrStats.incDropped();
								_logcat.warn("Quota rdr queue is full, total dropped rdr's: " +rdrStats.countDropped());
							}							
						}
						else
						{
							rdrStats.incDropped();
							_logcat.warn("Quota rdr queue is over threshold so dropping non priority rdr's, total dropped rdr's: " +rdrStats.countDropped());
						}
					}
					else 
					{
						_logcat.warn("cannot send quota RDR for processing since redundancy mode is standby or no PRPC connection...");
						stopClient();
						break;
					}
				}
				catch(Exception ex)
				{
					if(_logcat.isDebugEnabled())
					_logcat.debug("couldnot read rdr from stream...");
				}
			}	
			
			try
			{
				// Once the read loop ends, each processor for this connection is told to stop.
				Iterator iterator = processorThreads.iterator();
				while(iterator.hasNext())
				{
					QuotaRdrProcessor processor = (QuotaRdrProcessor) iterator.next();
					processor.stopProcessing();
				}
			}
			catch(Exception ex)
			{
				if(_logcat.isDebugEnabled())
				_logcat.debug("couldnot stop quotaRdrProcessor...");
			}
					
			// stopClient may already have run inside the loop. A second call finds no map entry,
			// logs this at debug level, and closes the socket again.
			stopClient();
		}
		
		public void stopClient()
		{
			try
			{
				if(_clientSocket != null)
			    {
					Socket socket;
					synchronized(_clientConnection)
					{
						// Removal is by IP, so it takes out whichever socket is currently stored
						// for that address.
						socket = _clientConnection.remove(_sceIP);
					}
					if(socket == null)
					{
						if(_logcat.isDebugEnabled())
						_logcat.debug("stopClient: cannot remove client socket entry from map for " + _sceIP + " because it does not exist");
					}
					updateQuotaRdrClients();
					_clientSocket.close();
			    }
				
				// Stats are closed even when there was no socket.
				rdrStats.close();
			}
			catch(Exception ex)
			{
				if(_logcat.isDebugEnabled())
				_logcat.debug("could not close client socket for: " + _sceIP);
			}
		}
		
	}
	
	public void stopClients(String[] quotaRdrClients)
	{
		for (int i = 0; i < quotaRdrClients.length; i++)
		{
			// remove returns null for a key that is no longer present; such a client is skipped.
			Socket socket;
			synchronized(_clientConnection)
			{
				socket = _clientConnection.remove(quotaRdrClients[i]);
			}
			// The MBean is updated after each removal, and the lock is released before the socket
			// is closed.
			updateQuotaRdrClients();
			
			try 
			{
				if (socket != null)
					socket.close();
			} 
			catch (IOException ex) 
			{
				if(_logcat.isDebugEnabled())
				_logcat.debug("could not close client socket for: " + quotaRdrClients[i]);
			}
		}
	}
}
