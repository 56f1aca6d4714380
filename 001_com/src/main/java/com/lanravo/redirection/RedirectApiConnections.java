package com.lanravo.redirection;

import com.lanravo.api.sce.RedirectListenerEx;
import com.lanravo.api.sce.SCESubscriberApi;
import com.lanravo.api.sce.prpc.PRPC_SCESubscriberApi;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * Holds the Redirection PRPC API connections and listeners for all the
 * defined SCEs.
 * It handles the creation of the PRPC API connections and the listeners.
 * @see RedirectionMBean
 * @see RedirectionConfiguration
 * 
 */
public class RedirectApiConnections {
	
	/**
	 * The MBeanServer reference to be passed to the listeners
	 */
	private static MBeanServer mbeanServer;
	
	/**
	 * The Redirection MBean
	 */
	private static RedirectionMBean redirectionMbean;
	
	/**
	 * Passed to each PRPC connection as its auto reconnect interval in milliseconds.
	 */
	public static final long AUTO_RECONNECT_INTERVAL = 15000; 	// 15 Seconds in Milliseconds
	
	/**
	 * The Redirection PRPC API object
	 */
	SCESubscriberApi _redirectPRPCapi =null;
	/**
	 * The Redirection Listener object
	 */
	RedirectListenerEx _redirectListener = null;
	
	private static Logger logcat = Logger.getLogger (RedirectApiConnections.class);
	
	/**
	 * initialize MBeanServer and Redirection MBean references
	 * @param mbs
	 * @param rm
	 */
	public RedirectApiConnections(MBeanServer mbs,
                                  RedirectionMBean rm) {
		// These fields are static, so each new instance replaces the MBean server and MBean used
		// by every later createApi call.
		mbeanServer = mbs;
		redirectionMbean = rm;
	}
	
	
	/**
	 * creates a Redirection PRPC API object and a Redirection Listener object for this object and
	 * adds them to the API connections hashmap.
	 * In addition it sets this object Redirection PRPC API and Redirection Listener
	 * so it equals the ones defined in this class.
	 */
	public synchronized void createApi(String sceIP) {
	    //make sure the connection does not already exists
	    if (apiHashMap.containsKey (sceIP) == true) {
	        logcat.info("createApi: cannot create API to " + sceIP + " because it is already exist");
	        return;
	    }
	    
		try {						
			SCESubscriberApi api = new PRPC_SCESubscriberApi("Redirection-" + sceIP, sceIP, AUTO_RECONNECT_INTERVAL);
			RedirectListenerEx listener = new RedirectionListener(redirectionMbean , api , sceIP, redirectionMbean.getConfiguraion(), mbeanServer);
			api.registerRedirectListener(listener);
			
			Object[] val = {api, listener};
	        // Each map value is a two element array: index 0 is the API, index 1 is its listener;
	        // doAll and destroyApi rely on this layout.
	        apiHashMap.put (sceIP, val); 		        
			
			// Add them to this instance APIs
			Object[] redirectConnectionAndListener = (Object[])getApiHashMap().get(sceIP);
			// The instance fields track only the most recently created connection, not one per
			// SCE.
			_redirectPRPCapi = (SCESubscriberApi) redirectConnectionAndListener[0];
			_redirectListener = (RedirectListenerEx) redirectConnectionAndListener[1];
		}catch(UnknownHostException ex) {
		    logcat.error("host " + sceIP + " cannot be reached");
		}catch (Exception ex) {
			logcat.error ("exception caught" + ex.getMessage(), ex);
		}
	}
	/**
	 * sets the Redirect Listener
	 * @param redirectListener
	 */
	public void setRedirectListener(RedirectListenerEx redirectListener) {
		_redirectListener = redirectListener;
	}
	
	/**
	 * 
	 * @return the RedirectListenerEx listener object
	 */
	public RedirectListenerEx getRedirectListener() {
		return _redirectListener;
	}
	/**
	 * sets the Redirection PRPC API connection
	 * @param redirectPRPCapi
	 */
	public void setSceApi(SCESubscriberApi redirectPRPCapi) {
		_redirectPRPCapi  = redirectPRPCapi;		
	}
	/**
	 * 
	 * @return the Redirection PRPC API object
	 */
	public SCESubscriberApi getSceApi() {
		return _redirectPRPCapi;
	}
	
	/**
	 * disconnects the API object and removes
	 * the API connections and listeners from the
	 * map.
	 */
	public void destroyApi(String sceIP) {
	    SCESubscriberApi api = null;
	    RedirectionListener listener = null;
		synchronized (this) {
		    // Removing inside the lock keeps a concurrent createApi for the same IP from seeing a
		    // half removed entry.
		    Object[] val = (Object[]) apiHashMap.remove(sceIP);
		    if (val == null) {
		        logcat.info("destroyApi: cannot destroy API to " + sceIP + " because it does not exist");
		        return;    
		    }
		    else {                
	            api = (SCESubscriberApi)val[0] ;
	            listener = (RedirectionListener)val[1] ;
		    }
		}
		
		// We do all disconnection stuff outside the synchronized block
		Thread terminator = new Thread (new ApiTerminator (api, sceIP));
		terminator.start();
		
	}
	
	interface ApiCommand
        {
            void execute (SCESubscriberApi api) throws Exception;
        };
		
	class ApiTerminator implements Runnable {
	    String  sceIP = null;
	    SCESubscriberApi  api = null;
	    ApiTerminator(SCESubscriberApi _api, String _sceIP)
	    {
	        this.api = _api;
	        this.sceIP = _sceIP;
	    }
	    
	    public void run () {
	        destroyApi (api, sceIP);
	    }
	}
	
	protected void destroyApi (SCESubscriberApi api, String sceIP)
	{
	    if (api == null) return;
	    try {
	        // The listener is unregistered only while connected; disconnect is still tried either
	        // way.
	        if (api.isConnected() == true) {
	            api.unregisterRedirectListener();	                    
	        }
	    }
	    catch (Exception ex) {
	        logcat.error("exception caught when trying to unregister redirect listener from " + sceIP , ex); 
	    }           
	    try {
	        api.disconnect();	                    
	    }
	    catch (Exception ex) {
	        logcat.error("exception caught while disconnecting from " + sceIP , ex);
	    }
	}

	private void doAll(ApiCommand cmd, String cmdName)
    {	   
	    boolean hasMore = true;
	    // Tracks APIs already handled, so each pass restarts the iteration yet skips finished
	    // entries.
	    HashSet doneList = new HashSet();
	    while (hasMore) {
	        PRPC_SCESubscriberApi api = null;
	        String sceIP = "N/A";
	        // The lock is held only to pick the next API; the command runs unlocked so a slow
	        // connect does not block createApi or destroyApi.
	        synchronized (this) {
	            Iterator iter = apiHashMap.entrySet().iterator();
	            
	            while (iter.hasNext()) {	                
	                Map.Entry   entry = (Map.Entry)iter.next();
	                sceIP = (String) entry.getKey();
	                Object[]    val = (Object[])entry.getValue();	                
	                // The cast needs every stored API to be a PRPC_SCESubscriberApi, which
	                // createApi always stores.
	                api = (PRPC_SCESubscriberApi)val[0] ;	                
	                if (doneList.contains (api) == false) {	                    
	                    doneList.add (api);
	                    break;
	                }
	                api = null;
	            }
	        }
            // Null means every API in the map has been handled, including ones added during the
            // loop.
            if (api == null) {
                hasMore = false;
                continue;
            }
	        try {
	            cmd.execute (api);
	        }
	        catch (Exception ex) {   
	            logcat.error("exception caught while executing operation " + cmdName + " on " + sceIP, ex);
	        }
	    }
    }
	
	public void connectAll()
	{
	    // Connecting may block for each SCE, so it runs on a background thread; disconnectAll runs
	    // on the caller's thread.
	    new Thread () {
            public void run () {
                doAll (new ApiCommand () {
                    public void execute (SCESubscriberApi api) throws Exception
                    {
                        if (api.isConnected() == false)
                            api.connect();
                    }
                }, "connect");  
            }
	    }.start();
	}
	
	public void disconnectAll()
    {	
	    doAll (new ApiCommand () {
            public void execute (SCESubscriberApi api) throws Exception
            {
                if (api.isConnected())
                    api.disconnect();
            }
        }, "disconnect");
    }
	
	public String[] getAllSceIps()
	{
	    // Reads the map without the lock, so a concurrent createApi or destroyApi can change it
	    // during the copy.
	    return (String[])apiHashMap.keySet().toArray (new String[apiHashMap.size()]);
	}
	
	/**
	 * 
	 * Used to hold all the API connection objects and their listeners,
	 * keyed by SCE IP.
	 */
	protected HashMap apiHashMap = new HashMap();
	/**
	 * Getter for apiHashMap
	 * @return apiHashMap
	 */
	public final HashMap getApiHashMap() {
		return apiHashMap;
	}
	/**
	 * Setter for apiHashMap
	 * @param apiHashMap
	 */
	public final void setApiHashMap(HashMap apiHashMap) {
		this.apiHashMap = apiHashMap;
	}


		
}
