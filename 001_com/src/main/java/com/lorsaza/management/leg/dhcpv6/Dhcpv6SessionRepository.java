/*
 * Keeps a pool of reusable DHCPv6 lease query sessions along with a map of the running ones, keyed
 * by an increasing id. Setting the limit fills the pool until pooled plus running sessions reach
 * maxSessions. createSession moves a session from the pool into the map under a fresh id. The
 * release methods remove it from the map and put it back in the pool only when its state and the
 * limit allow. sessionLock guards the map, the id counter and the size check that comes before
 * every pool add.
 */
package com.lorsaza.management.leg.dhcpv6;

import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public 		class 		Dhcpv6SessionRepository {
    static private Logger log = Logger.getLogger(Dhcpv6SessionRepository.class) ;
    
    /**
     * Holds the sessions handed out by createSession, keyed by the id each one was set up with.
     */
    Map<Integer, Dhcpv6LeaseQuerySession> runningSessions = new HashMap<Integer, Dhcpv6LeaseQuerySession>() ;
    
    public static final String STATS_NUM_RUNNING_SESSIONS = "DHCPv6.LeaseQueryLEG.numRunningSessions" ;
    StatsVar numRunningSessions = new StatsVar(STATS_NUM_RUNNING_SESSIONS) ;
    public static final String STATS_CONCURRENT_SESSIONS_HIGH_WATER = "DHCPv6.LeaseQueryLEG.concurrentSessionsHighWater" ;
    StatsVar concurrentSessionHighWater = new StatsVar(STATS_CONCURRENT_SESSIONS_HIGH_WATER) ;
    private static final int DEFAULT_MAX_SESSION = 256 ;
    private static final int DEFAULT_MAX_POOL_SESSION = 1024 ;
    /**
     * Kept at 256 unless setMaxSessions is given a positive value.
     */
    int maxSessions = DEFAULT_MAX_SESSION  ;
    Object sessionLock = new Object() ;
    /**
     * Only incremented, and only under sessionLock, so ids are never handed out twice within one
     * repository.
     */
    int nextSessionId = 0 ;
    ObjectFIFO availableSessions = new ObjectFIFO(DEFAULT_MAX_POOL_SESSION, true) ;
    
    public 		Dhcpv6SessionRepository() {
    	this(0) ;
    }
    
    public Dhcpv6SessionRepository(int max) {
    	setMaxSessions(max) ;
    	}
    
    public void setMaxSessions(int max) { 
    	// A zero or negative max leaves the current limit in place, so the no-argument constructor
    	// keeps 256. Lowering the limit removes no sessions that are already pooled; it only stops
    	// further filling.
    	if (max > 0) this.maxSessions = max ;   	
    	fillUpSessions() ;  // put all maxsession into the pool

    }
 
    protected void fillUpSessions() {
        // create sessions to populate the pool
        boolean fill = true ;
        while (fill) {
	        // The lock is taken once per added session, so other threads can get in between adds.
	        // If an add is interrupted the sizes do not change, and the next pass tries again.
	        synchronized(sessionLock) {
	        	if (availableSessions.getSize() + runningSessions.size() < maxSessions) {
	        		try {
						availableSessions.add(new Dhcpv6LeaseQuerySession()) ;
					} catch (InterruptedException e) {
					}
	        	} else
	        	fill = false ;
	        } 
        } 
    }

    public int getCurrentSessions() { return this.runningSessions.size(); }
    
    public long  getConcurrentSessionHighWater() { return concurrentSessionHighWater.getCounter() ; }
    
    public int getMaxSessins() { return this.maxSessions ; }

    public Dhcpv6LeaseQuerySession createSession() {
    	Dhcpv6LeaseQuerySession s = null ;
   		try {
			s = (Dhcpv6LeaseQuerySession) availableSessions.remove();
		} catch (InterruptedException e) {
			log.error("Unable to create session. "+e.getMessage()) ;
		}

       	// A null from the pool, or an interrupt, leaves s null, and nothing is recorded.
       	if ( s != null) { // valid session
       		synchronized(sessionLock) {
		    	s.setup(nextSessionId) ;  // built the componets
		        runningSessions.put(new Integer(nextSessionId), s ) ;
		        numRunningSessions.increaseCount() ;
		        nextSessionId ++ ;
		        // Sessions are added one at a time, so a single increment is enough to follow the
		        // peak. For example, with the counter at 3 and a fourth running session, it
		        // becomes 4.
		        if ( concurrentSessionHighWater.getCounter() < runningSessions.size() )
		        	concurrentSessionHighWater.increaseCount() ;
       		}
       	}
        return s ;
    }
    

    public void releaseSession(int id) {
        releaseSession(getSession(id)) ;
    }
    
    public void releaseSessionInActiveActive(int id) {
        releaseSessionInActiveActive(getSession(id)) ;
    }
    
    public void releaseSessionInActiveActive(Dhcpv6LeaseQuerySession s)
   {
       if (s != null ) {
    	   synchronized(sessionLock) {
    		   // The session is removed from the map before any state check, so a session that is
    		   // not returned to the pool drops out of both structures.
    		   Dhcpv6LeaseQuerySession removedSessons = runningSessions.remove(new Integer(s.getId())) ;
    		   if (removedSessons != null) { // should always happen
    			   numRunningSessions.decreaseCount() ;
    			   // make sure the session is in right state before returning it to the pool
    			   if (!s.isInLeaseQuerySentState())
	    				log.debug("tried to return an invalid state to the pool - skipping") ;
	    			else 
	    			   if (availableSessions.getSize() + runningSessions.size() < maxSessions) {
	    				// Before the reset, a logout is run on the session's operation when its
	    				// capability value matches the one checked. Any exception from this is
	    				// logged and does not stop the session going back to the pool.
	    				ExternalOperation operation = s.getOperation(); 
	    				try {
	    					// 258 is the logout task capability
	    					if(operation.getCapabilities() == 258L) {
	    						log.debug("It is logout task operation. Checking is there any logout needs to be handled.");
	    						operation.logout(); // to handle logout
	    					}
	    				}
	    				catch (Exception e) {
	    					log.error("Login Error occurred."+e.getMessage()) ;
	    				}
		   			   s.resetToDefault() ;  // clean up the states and message buffer
		   			   try {
							availableSessions.add(s) ;
						} catch (InterruptedException e) {
							log.error("Unable to reset session. " +e.getMessage()) ;
						}	    				   
	    			}
    		   } else
    			   log.warn("unable to remove the session from the pool") ;
    	   }
       }

    }

    public void releaseSession(Dhcpv6LeaseQuerySession s) {
        if (s != null) {
        	synchronized(sessionLock) {
                Dhcpv6LeaseQuerySession removedSessons = runningSessions.remove(new Integer(s.getId())) ;
                if (removedSessons != null) {  // should always happen
                	numRunningSessions.decreaseCount() ;
                	// make sure the session is in right state before returning it to the pool
                	if (!s.isInLeaseQuerySentState())
	    				log.debug("tried to return an invalid state to the pool - skipping") ;
	    			else 
	    			   if (availableSessions.getSize() + runningSessions.size() < maxSessions) {
		   			   // The session reaches the pool only if it is in the lease-query-sent state
		   			   // and the pooled plus running count is still below maxSessions.
		   			   s.resetToDefault() ;  // clean up the states and message buffer
		   			   try {
							availableSessions.add(s) ;
						} catch (InterruptedException e) {
							log.error("Unable to reset session. " +e.getMessage()) ;
						}	    				   
	    			}
                } else
                	log.warn("unable to remove the session from the pool") ;
        	}
        }
     }

    public Dhcpv6LeaseQuerySession getSession(int sessionId){
   		 // This read is not under sessionLock, and it returns null for an unknown id. The
   		 // release-by-id methods pass that null on, and they ignore it.
   		 return runningSessions.get(new Integer(sessionId)) ;
    }

    public Dhcpv6LeaseQuerySession [] getExpiredSessions(){
    	List list = null ;
        synchronized(sessionLock) {
           // The values are copied under the lock, and the filtering below runs on that copy
           // without holding it.
           list = new ArrayList(runningSessions.values()) ;
        }
        
        // only return the session that are timedout
        int index = 0 ;
        while (index < list.size()) 
	    	   { 
	    		   Dhcpv6LeaseQuerySession s = (Dhcpv6LeaseQuerySession) list.get(index) ;
	    		   // The index moves forward only when a session is kept. For [A expired, B not],
	    		   // A is kept at index 0, B is removed at index 1, and the loop ends.
	    		   if (!s.isInLeaseQuerySentState() || !s.isSessionExpired()) 
	    			   list.remove( index ) ;
   			else index ++ ;
	    	   }
   			 return ((Dhcpv6LeaseQuerySession[]) list.toArray( new Dhcpv6LeaseQuerySession[list.size()]));
            
    }

	/*
	* Releases all running sessions and returns the ids of the released sessions.
	*/
    public int[] releaseAllActiveSessions()
    {
	    int[] result ;
	 
	    synchronized(sessionLock) {
	    	// The values are copied first because releaseSession removes entries from
	    	// runningSessions while this loop runs. Taking sessionLock again inside releaseSession
	    	// works because Java monitors are reentrant.
	    	List list = new ArrayList(runningSessions.values()) ;
	    	result = new int[list.size()] ;
	    	for (int i=0; i< list.size(); i++) {
	    		Dhcpv6LeaseQuerySession s = (Dhcpv6LeaseQuerySession) list.get(i) ;
	    		result[i] = s.getId() ;
	    		releaseSession( s) ;
        }   	   	
       }
	    
	return result ;
    }

}
