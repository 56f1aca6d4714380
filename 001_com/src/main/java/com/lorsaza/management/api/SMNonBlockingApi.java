package com.lorsaza.management.api;

import com.lorsaza.management.UMVersion;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.time.BasicTimestampController;
import com.lorsaza.management.common.time.Timestamp;
import com.lorsaza.management.framework.rpc.Client;
import com.lorsaza.management.framework.rpc.DisconnectListener;
import com.lorsaza.management.framework.rpc.ResultHandler;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**  SessionManager API based on a non blocking design.<BR>
*/
public class SMNonBlockingApi {
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return super.toString();
	}

	//------------------------
	// Ctor's
	//------------------------	
	
	/**Constructs <code>SMNonBlockingApi</code> with the default name
	 * and without common automatic reconnection mechanism.
	 */
	public SMNonBlockingApi()
	{               
		// Delegates with no name prefix, reliable mode on and a reconnect period of -1, so no
		// reconnect thread is ever started, because reconnection needs a period above zero.
		this(null , true , -1L);
	}	

	/**Constructs <code>SMNonBlockingApi</code> with the default name
	 * and with common automatic reconnection mechanism with the specific delay period.
	 * 
	 * @param 	autoReconnectInterval	period (in millis) between continuous attempts to reconnect to the SM.
	 */
	public SMNonBlockingApi(long autoReconnectInterval)
	{               
		// Reliable mode stays on, so commands are sent without first checking that the connection
		// is up.
		this(null , true , autoReconnectInterval);
	}	

	/**Constructs <code>SMNonBlockingApi</code> with the default name
	 * and with or without common automatic reconnection mechanism with the specific delay period.
	 * 
	 * @param 	_reliable		The reliable flag <code>boolean</code>.
	 * @param 	autoReconnectInterval	period (in millis) between continuous attempts to reconnect to the SM, set to -1 to disable this option.
	 */
	public SMNonBlockingApi(boolean _reliable, long autoReconnectInterval)
	{               
		this(null , _reliable, autoReconnectInterval);
	}	

	/**Constructs <code>SMNonBlockingApi</code> with a name <U>PREFIX</U>  "<code>legName</code>" and
	 * with or without common automatic reconnection mechanism with the specific delay period.
	 * 
	 * @param 	legName		String constant that will be used as a mandatory mark in this connection.
	 * @param 	_reliable		The reliable flag <code>boolean</code>.
	 * @param 	autoReconnectInterval	period (in millis) between continuous attempts to reconnect to the SM, set to -1 to disable this option.
	 */
	public SMNonBlockingApi(String legName, boolean _reliable, long autoReconnectInterval)
	{       
		// Both fields are set before the client is built, because the client takes the reliable
		// flag and the disconnect listener reads the reconnect period.
		reliable		 	 	= _reliable;	                                           
		autoReconnectPeriod = autoReconnectInterval;	        
		// The process-wide timestamp controller is replaced only when the isAgent system property
		// is absent or equals "false" in any case; any other value leaves it alone.
		String isAgent 			= System.getProperty("com.lorsaza.management.isAgent");
		if (isAgent == null || isAgent.compareToIgnoreCase("false")==0)        
		{            
			Timestamp.setController(new BasicTimestampController(5000L , false));            
		}            
		String name = null;
		// Null and empty prefixes behave the same way: the name is only the fixed suffix;
		// otherwise it is the prefix, a dot, then the suffix.
		if (legName == null || legName.length() == 0)
		{
			name = generateNameSuffix();
		}
		else
		{
			name = legName + '.' + generateNameSuffix();
		}
		// The client is created with reliable as its last argument, so the flag cannot be changed
		// later without building a new client.
		client 				= new Client("BER", name, 2, reliable);		
		disconnectListener 	= new ApiDisconnectListener();
		// The client is given the internal listener and never the user's own one, so reconnection
		// logic always runs after the user's callback.
		client.setDisconnectListener(disconnectListener);
	}	

	/**Constructs <code>SMNonBlockingApi</code> with a name <U>PREFIX</U>  "<code>legName</code>"
	 * and without common automatic reconnection mechanism.
	 * 
	 * @param 	legName				String constant that will be used as a mandatory mark in this connection.
	 */
	public SMNonBlockingApi(String legName)
	{
		this(legName , true , -1L);    
	}
	
	/**Constructs <code>SMNonBlockingApi</code> with a name <U>PREFIX</U>  "<code>legName</code>"
	 * and with common automatic reconnection mechanism with the specific delay period.
	 * 
	 * @param 	legName				String constant that will be used as a mandatory mark in this connection.
	 * @param 	autoReconnectInterval	period (in millis) between continuous attempts to reconnect to the SM.
	 */
	public SMNonBlockingApi(String legName, long autoReconnectInterval) {	
		this(legName , true, autoReconnectInterval);		
	}

	public void init(Properties props) {
		client.init(props);
	}


	/**
	 * Attempts to connect to the <code>SessionManager server</code> at the specified host and default port.
	 * 
	 * @param _hostname	the specified hostname or IP address
	 * @throws Exception
	 */
	public void connect(String _hostname) throws Exception {	
		// 14374 is the default port, and it matches the initial value of the port field.
		connect(_hostname,LoginApi.DEFAULT_RPC_PORT);
	}

	/**
	 * Attempts to connect to the <code>SessionManager server</code> at the specified host and port.
	 * 
	 * @param _hostname	the specified hostname or IP address
	 * @param _port	the specified port number
	 * @throws Exception
	 */
	public void connect(String _hostname,int _port) throws Exception {
		// Host and port are stored before the attempt, because the reconnect thread reads these
		// fields even if this first connect fails.
		hostname = _hostname;
		port = _port;

		try {
			// Cleared before connecting so that a later drop is not taken as a requested
			// disconnect and does start a reconnect.
			disconnectRequested = false;
			client.connect(_hostname,_port);
		} catch(Exception e) {
			// reconnect if we're asked to. Startup the thread and reconnect.
			if(autoReconnectPeriod > 0 ) 
				startReconnectingThread();				
			// The exception is rethrown even when a reconnect thread has been started, so the
			// caller sees the failure while retries go on in the background.
			throw e;
		}			

	}

	/**
	 * Attempts to disconnect from the <code>SessionManager server</code>.
	 */
	 public void disconnect() {
		//First, if we're using the reconnection, stop that thread immediately 
		//else, we might reconnect while disconnecting.
		makeSureReconnectThreadIsDead();			

		//keep the DisconnectListener set for this class from starting a reconnect.
		disconnectRequested = true;			

	    // Runs after the flag is set, so the connectionIsDown callback it may cause sees
	    // disconnectRequested as true and does not reconnect.
	    client.disconnect();
	 }

	 /**
	  * Checks the connection status at the moment of the call 
	  * @return <code>boolean</code>
	  */
	 public boolean isConnected(){
		 return ! client.isClosed();
	 }

	 /** 
	  * @return		The version string on this client 
	  */
	 public String getClientVersion() {
		 return UMVersion.getVersion();
	 }

	 /**
	  * Returns the version string of the SessionManager application as reported by the server.<BR>  
	  * @return		The version string of the SessionManager application on the server side. 
	  */
	 public String getSMVersion() {
		 return client.getServerVersion();
	 }

	    
	    /**
	     * Set <code>DisconnectListener</code> for actions when client gets disconnect from SessionManager.
	     * @param _disconnectListener
	     */
	    public void setDisconnectListener(DisconnectListener _disconnectListener) {
	    	disconnectListener.setDisconnectListener(_disconnectListener);
	    }

	    /**
	     * Verifies that no different mapping types are found .
	     * Returns  <code>false</code> if the types are different <code>true</code> otherwise.
	     */
	    private boolean verifyMappingTypes(short[] mappingTypes)
	    {
	    	// Null, empty and single-element arrays pass with no further check.
	    	if(mappingTypes == null || mappingTypes.length <= 1) {			
				return true;
			}

			// Boxed shorts go into the set, so duplicates of the same type count once; for {1,1,1}
			// the size is 1 and the check passes, for {1,2} it is 2 and fails.
			Set s = new HashSet();
			for (short type : mappingTypes) {
			    s.add(type);
			}
			if(s.size() > 1){
				return false;	
			}else{
				return true;
			}
	    }
	    
	    public void setResultHandler(ResultHandler resultHandler) {
	    	client.setResultHandler(resultHandler);
	    }
		
	// =====================================
	// =====================================
	//		SessionManager commands
	// =====================================
	// =====================================
	    
	/**
	 * Login with subscriber and set mapping to session.
	 * @param subscriberName
	 * @param mappings
	 * @param mappingTypes
	 * @param propertyKeys
	 * @param propertyValues
	 * @param domain
	 * @param isMappingAdditive true if the mappings should be added to an existing session with the same login name
	 * @param autoLogoutTime
	 * @return
	 * @throws InterruptedException
	 */
	public long login(String subscriberName,
						    String[] mappings,
						    short[] mappingTypes,
						    String[] propertyKeys,
						    String[] propertyValues,
						    String domain,
						    boolean isMappingAdditive,
						    int autoLogoutTime)	throws InterruptedException {
	    
		// Throws IllegalStateException only in non-reliable mode while disconnected; in reliable
		// mode the command is sent anyway.
		verifyConnection();
		
		if(verifyMappingTypes(mappingTypes))
		{
			return client.invoke("SMM:name=SMM", "login", new Object[]{subscriberName, mappings, mappingTypes, propertyKeys, propertyValues, domain, isMappingAdditive ? Boolean.TRUE : Boolean.FALSE, new Integer(autoLogoutTime)}, SIG_LOGIN);
		}
		else	      
		{
			logcat.error("Different mapping types are not allowed together .");
			// Mixed mapping types are not sent; the caller gets 0 in place of the id returned by
			// invoke.
			return 0;
		}
	}
	
	/**
	 * Order and type names must match the argument array in login one for one; the boolean and int
	 * are sent boxed but declared as primitives.
	 */
	private static final String[] SIG_LOGIN = {	BaseApi.STRING_CLASS_NAME, 
												BaseApi.STRING_ARRAY_CLASS_NAME, 
												BaseApi.SHORT_ARRAY_CLASS_NAME, 
												BaseApi.STRING_ARRAY_CLASS_NAME, 
												BaseApi.STRING_ARRAY_CLASS_NAME, 
												BaseApi.STRING_CLASS_NAME, 
												"boolean", 
												"int"};

	/**
	 * Logout by SubscriberName and Mapping / s
	 * @param subscriberName
	 * @param mappings
	 * @param mappingTypes
	 * @return
	 * @throws InterruptedException
	 */
	 public long logoutByName(String subscriberName,
											String[] mappings,
											short[] mappingTypes) throws InterruptedException {
	        
		    verifyConnection();
		    
		    if(verifyMappingTypes(mappingTypes))
			{  
		    	return client.invoke("SMM:name=SMM", "logout", new Object[]{subscriberName, mappings, mappingTypes},SIG_LOGOUT);
			}
			else	      
			{
				logcat.error("Different mapping types are not allowed together .");
				return 0;
			}			    
	}
		
	/**
	 * Each entry gives the declared type of the argument at the same position in the logout call.
	 */
	private static final String[] SIG_LOGOUT = {BaseApi.STRING_CLASS_NAME, BaseApi.STRING_ARRAY_CLASS_NAME, BaseApi.SHORT_ARRAY_CLASS_NAME};

    /**
     * Logout by SubscriberName and Mapping / s from specific domain.
     * @param subscriberName
     * @param mappings
     * @param mappingTypes
     * @param domain
     * @return
     * @throws InterruptedException
     */
    public long logoutByNameFromDomain(String subscriberName,
    										    String[] mappings,
    										    short[] mappingTypes,
    										    String domain) throws InterruptedException {         
    	    verifyConnection();
    	    if(verifyMappingTypes(mappingTypes))
			{  
    	    	return client.invoke("SMM:name=SMM", "logoutFromDomain", new Object[]{subscriberName, mappings, mappingTypes,domain},SIG_LOGOUT_FROM_DOMAIN);
			}
			else	      
			{
				logcat.error("Different mapping types are not allowed together .");
				return 0;
			}			    
    }

	/**
	 * Same as the logout signature with a trailing domain string, in the order used by
	 * logoutFromDomain.
	 */
	private static final String[] SIG_LOGOUT_FROM_DOMAIN = {BaseApi.STRING_CLASS_NAME,
														    BaseApi.STRING_ARRAY_CLASS_NAME, 
														    BaseApi.SHORT_ARRAY_CLASS_NAME,
														    BaseApi.STRING_CLASS_NAME};

    /**
	 * Logout by Mapping and domain
	 * @param mapping
	 * @param mappingType
	 * @param domain
	 * @return
	 * @throws InterruptedException
	 */
	public long logoutByMapping(	String mapping,
									short mappingType,
									String domain)	throws InterruptedException {
	    	
		    verifyConnection();
		    
	    	// No mapping type check here, because only one mapping with one type is passed.
	    	return client.invoke("SMM:name=SMM", "logoutByMapping", new Object[]{mapping,new Short(mappingType),domain},SIG_LOGOUT_BY_MAPPING);
	    	
	}
	
	/**
	 * The mapping type is sent boxed as a Short but declared as the primitive short.
	 */
	private static final String[] SIG_LOGOUT_BY_MAPPING = {BaseApi.STRING_CLASS_NAME,
													 		"short",
													 		BaseApi.STRING_CLASS_NAME};

	/**
	 * @param CPE
	 * @param CM
	 * @param IP
	 * @param lease
	 * @param domain
	 * @param propertyKeys
	 * @param propertyValues
	 * @return
	 * @throws InterruptedException
	 */
	
	public long loginCable(String CPE, 
			 			   String CM, 
			 			   String IP, 
			 			   int lease, 
			 			   String domain, 
			 			   String[] propertyKeys, 
			 			   String[] propertyValues)	throws InterruptedException {
	   
		verifyConnection();
		
		// Sent to the CableAdaptor target, not to the SMM target used by the other commands.
		return client.invoke("SMM:name=CableAdaptor", "login", new Object[]{CPE,CM,IP,new Integer(lease),domain,propertyKeys,propertyValues},SIG_CABLE_LOGIN);      		
	}

	private static final String[] SIG_CABLE_LOGIN = {BaseApi.STRING_CLASS_NAME,
												  	 BaseApi.STRING_CLASS_NAME,
													 BaseApi.STRING_CLASS_NAME,
													 "int",
													 BaseApi.STRING_CLASS_NAME,
												  	 BaseApi.STRING_ARRAY_CLASS_NAME,
											 		 BaseApi.STRING_ARRAY_CLASS_NAME};

	/**
	 * @param CPE
	 * @param CM
	 * @param IP
	 * @param domain
	 * @return
	 * @throws InterruptedException
	 */
	public long logoutCable(String CPE, 
							String CM, 
							String IP, 
							String domain) throws InterruptedException {
	    
		verifyConnection();
		
		return client.invoke("SMM:name=CableAdaptor", "logout", new Object[]{CPE,CM,IP,domain},SIG_CABLE_LOGOUT);
	}
	
	private static final String[] SIG_CABLE_LOGOUT = {BaseApi.STRING_CLASS_NAME,
												  	  BaseApi.STRING_CLASS_NAME,
													  BaseApi.STRING_CLASS_NAME,
													  BaseApi.STRING_CLASS_NAME};
	
	// =====================================
	// =====================================
	//			INTERNAL METHODS
	// =====================================
	// =====================================
	private static final String generateNameSuffix() {
		// The same constant suffix is used for every instance, so clients differ in name only by
		// the prefix.
		return "NB.SM-API.J";
	}
		  
	private static Logger logcat = Logger.getLogger(SMNonBlockingApi.class);
	private Client client;
	
	private ReconnectThread reconnectThread = null;
	/**
	 * Upper bound in milliseconds on how long the caller waits for a stopping reconnect thread
	 * before giving up on it.
	 */
	static final long RECONNECT_THREAD_DEATH_JOIN_TIMEOUT = 10000; //ms
	private boolean running = false;
	private ApiDisconnectListener disconnectListener;
	private boolean reliable = true;
	private long autoReconnectPeriod;

	private String hostname = null;
	private int port = LoginApi.DEFAULT_RPC_PORT;
	/**
	 * True only between disconnect() and the next connect(); while it is set, connection drops do
	 * not start a reconnect.
	 */
	private boolean disconnectRequested = false;

	// =====================================
	// =====================================
	//		RECONNECTION MANAGEMENT
	// =====================================
	// =====================================

	public static final long DEFAULT_TIMEOUT = 45000L;
	/**
	 * Milliseconds for each join call, so the stop wait checks its 10 second limit about every 100
	 * ms.
	 */
	private static final int WAIT_TIMEOUT = 100;

	private final void verifyConnection() throws IllegalStateException {
		if(!reliable) {
			if(!isConnected())
				throw new IllegalStateException("The api is not connected");
			
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	public void finalize() throws Throwable
	{
		super.finalize();
		// Stops any reconnect thread so it cannot keep connecting for an object that is being
		// collected.
		stopReconnectingThread();
	}


	/**
	 * Stops any previous reconnect thread and starts a new one.
	 */
	private final void startReconnectingThread() {
		// At most one reconnect thread may run at a time, so the old one is stopped before a new
		// one starts.
		makeSureReconnectThreadIsDead();		
		// Must be set before the thread starts, because run exits at once while running is false.
		running = true;                
		reconnectThread = new ReconnectThread();                
		reconnectThread.start();
	}



	public void stopReconnectingThread() {
		running = false;                
		makeSureReconnectThreadIsDead();
	}



	private final void makeSureReconnectThreadIsDead() {
		if (reconnectThread == null)
			return;

		if (reconnectThread.isAlive()) {
			// make sure it dies by requesting its death, then waiting for it to die
			reconnectThread.requestStop();	
			long startTime = System.currentTimeMillis();

			do {
				try {
					// Interruptions are ignored here; the loop keeps waiting until the thread dies
					// or the 10 second limit passes.
					reconnectThread.join(WAIT_TIMEOUT);
				} catch (InterruptedException ie) {
					// don't care, just try again.
				}
			} while (reconnectThread.isAlive() && 
					(System.currentTimeMillis() - startTime < RECONNECT_THREAD_DEATH_JOIN_TIMEOUT));

			if (reconnectThread.isAlive()) {
				// if still alive, the user will know.
				System.out.println("Could not wait for dying reconnect thread.");
			}

			// The reference is dropped even if the thread is still alive, so a later start may run
			// alongside it.
			reconnectThread = null;
		}
	}


	private class ReconnectThread extends  Thread {

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return super.toString();
		}

		public void run() {
			// Retries until it connects or running is cleared; one successful connect ends the
			// thread.
			while(! isConnected() && running) {
				try {
					synchronized(this) {
						// Locks on the thread object, so requestStop, which locks on the same
						// object, waits while a connect call is in progress.
						client.connect(hostname, port);
					}
					return;
				} catch(Exception e) {}
					
				
				// not connected yet: wait before the next attempt
				if (!isConnected() && running) {
					try	{
						// Waits autoReconnectPeriod ms between attempts; an interrupt only
						// shortens the wait, and the loop condition is checked again.
						sleep(autoReconnectPeriod);
					}
					catch (InterruptedException e) {
					// do nothing, check the loop condition again.
					}				
				}
			}
			return;
		}

		public synchronized void requestStop() {
			running = false;
			interrupt();
		}
	}


	//DisconnectListener for knowing about the disconnection calls
	//and reconnect (if needed)
	private class ApiDisconnectListener implements DisconnectListener {
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return super.toString();
		}


		/**
		 * The user listener is called first and on every drop; a reconnect starts only when a
		 * period above zero is set and no disconnect was requested.
		 */
		public void connectionIsDown() {
			if(userDisconnectListener != null)
					userDisconnectListener.connectionIsDown();
			if(autoReconnectPeriod > 0 && disconnectRequested == false) {
					startReconnectingThread();
			}
		}


		public final void setDisconnectListener(DisconnectListener _disconnectListener)	{
			userDisconnectListener = _disconnectListener;
		}

		//--------------
		// Members
		//--------------

		DisconnectListener userDisconnectListener = null;
	}

}
