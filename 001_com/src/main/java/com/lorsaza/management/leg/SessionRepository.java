package com.lorsaza.management.leg;

import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.agent.StatsVar;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class SessionRepository {
    private static Logger logcat = Logger.getLogger( SessionRepository.class );
    
    /**
     * This maps Integer session ids to running sessions and is guarded by sessionLock.
     */
    HashMap runningSessions = new HashMap();
    
    public static final String STATS_NUM_RUNNING_SESSIONS = "DHCP.LeaseQueryLEG.numRunningSessions"; 
    StatsVar numRunningSessions = new StatsVar( STATS_NUM_RUNNING_SESSIONS );
    
    public static final String STATS_CONCURRENT_SESSIONS_HIGH_WATER = 
        "DHCP.LeaseQueryLEG.concurrentSessionsHighWater"; 
    StatsVar concurrentSessionHighWater = 
        new StatsVar( STATS_CONCURRENT_SESSIONS_HIGH_WATER );
    
    private static final int DEFAULT_MAX_SESSION = 256;
    private static final int DEFAULT_MAX_POOL_SESSION = 1024;
    
    int maxSessions = DEFAULT_MAX_SESSION;
    
    Object sessionLock = new Object();
    int nextSessionId = 0;
    /**
     * Idle sessions are pooled here. The pool together with the running sessions is kept below
     * maxSessions, and the queue itself holds at most 1024.
     */
    ObjectFIFO availableSessions = new ObjectFIFO( DEFAULT_MAX_POOL_SESSION, true );
    
    public SessionRepository() {
        this( 0 );
    }
    
    public SessionRepository( int max ) {
        this.setMaxSessions( max );
    }
    
    public void setMaxSessions( int max ) {
        // A value of zero or less keeps the current limit, so the no-argument constructor uses
        // 256.
        if ( max > 0 ) {
            this.maxSessions = max;
        }
        
        this.fillUpSessions();
    }
    
    /**
     * This tops up the pool until pool plus running sessions reaches maxSessions. Lowering the
     * limit never shrinks the pool.
     */
    protected void fillUpSessions() {
        boolean fill = true;
        
        while ( fill ) {
            synchronized ( this.sessionLock ) {
                // The check and the add happen under one lock, so a concurrent release cannot push
                // the total past the limit.
                if ( this.availableSessions.getSize() + this.runningSessions.size() < 
                        this.maxSessions ) {
                    
                    try {
                        this.availableSessions.add( new LeaseQuerySession() );
                    }
                    catch ( InterruptedException e ) {
                    }
                }
                else {
                    fill = false;
                }
            }
        }
    }
    
    /**
     * <p>
     *  Returns the current number of active sessions
     * </p>
     * @return a number representing the number of currently active
     *         sessions 
     * */
    public int getCurrentSessions() {
        return this.runningSessions.size();
    }
    
    public long getConcurrentSessionHighWater() {
        return this.concurrentSessionHighWater.getCounter();
    }
    
    /**
     * <p>
     * returns the maximum number of sessions
     * allowed
     * </p>
     * @return a number representing the limited number of sessions
     */
    public int getMaxSessins() {
        return this.maxSessions;
    }
    
    /**
     * <p>
     * Takes a session from the pool of available sessions and
     * registers it as a running session.
     * </p>
     * 
     * @return new session, null if no session could be taken from the pool
     * */
    public LeaseQuerySession createSession() {
        LeaseQuerySession s = null;
        
        try {
            // This call sits outside sessionLock, so waiting here does not block release or fill.
            s = ( LeaseQuerySession ) this.availableSessions.remove();
        }
        catch ( InterruptedException e ) {
        	logcat.error(e,e);
        }
        
        if ( s != null ) {
            synchronized ( this.sessionLock ) {

                // Ids are assigned in increasing order under the lock, so every running session
                // gets a distinct map key.
                s.setup( this.nextSessionId );
                
                this.runningSessions.put( 
                        new Integer( this.nextSessionId ), s );
                this.numRunningSessions.increaseCount();
                
                this.nextSessionId++;
                
                // The high-water mark rises by one at most per creation, which is enough because
                // running sessions also grow by one at a time.
                if ( this.concurrentSessionHighWater.getCounter() < this.runningSessions.size() ) {
                    this.concurrentSessionHighWater.increaseCount();
                }
            }
        }
        
        return s;
    }
    
    /**
     * <p>
     * Releases session with given Id
     * </p>
     * @param id is the id to release
     * 
     * @see #releaseSession( LeaseQuerySession )
     */
    public void releaseSession( int id ) {
        this.releaseSession( this.getSession( id ) );
    }
    
    /**
     * <p>
     * Releases a session, ie it won't be part
     * of the running sessions.
     * If given session does not exists, it will be ignored.
     * </p>
     * @param s is the session to release
     * */
    public void releaseSession( LeaseQuerySession s ) {
        if ( s != null ) {
            synchronized ( this.sessionLock ) {
                LeaseQuerySession removedSessons = 
                    ( LeaseQuerySession )this.runningSessions.remove( 
                            new Integer( s.getId() ) );
                
                if ( removedSessons != null ) {
                    this.numRunningSessions.decreaseCount();
                    // A session is returned to the pool only when it is in the lease-query-sent
                    // state and the limit still has room; otherwise it is dropped. It stays
                    // removed from the running sessions either way.
                    if ( !s.isInLeaseQuerySentState() ) {
                    	logcat.debug("tried to return an invalid state to the pool - skipping");
                    }
                    else if ( 
                            this.availableSessions.getSize() + this.runningSessions.size() < 
                    this.maxSessions ) {
                        
                        // The session is reset before it goes back into the pool, so the next
                        // createSession gets default state.
                        s.resetToDefault();
                        try {
                            this.availableSessions.add( s );
                        }
                        catch ( InterruptedException ie ) {
                            // Nothing to do
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns session with given Id
     * 
     * @param id is id of the session to be returned
     * */
    public LeaseQuerySession getSession( int id ) {
        // This read is under sessionLock.
        synchronized ( this.sessionLock ) {
            return ( LeaseQuerySession )this.runningSessions.get( 
                    new Integer( id ) );
        }
    }
    
    /**
     * Returns all sessions that are expired
     * */
    public LeaseQuerySession[] getExpiredSessions() {
        ArrayList list = null;
        
        synchronized ( this.sessionLock ) {
            // The values are copied under the lock so the expiry checks below run without holding
            // it.
            list = new ArrayList( this.runningSessions.values() );
        }
        
        // The index advances only when nothing is removed, so the element that shifts into slot i
        // is still checked.
        for ( int i = 0 ; i < list.size() ; ) {
            LeaseQuerySession s = ( LeaseQuerySession ) list.get( i );
            
            if ( !s.isInLeaseQuerySentState() || !s.isSessionExpired() ) {
                    list.remove( i );
            }
            else {
                i++;
            }
        }
        
        return ( LeaseQuerySession[] ) list.toArray( new LeaseQuerySession[ list.size() ] );
    }
    
    public int[] releaseAllActiveSessions() {
        int[] result = null;
        
        synchronized ( this.sessionLock ) {
            ArrayList list = null;
            LeaseQuerySession s = null;
            
            // This copies the values because releaseSession removes entries from runningSessions
            // during the loop. It re-enters sessionLock, which is allowed because Java monitors
            // are reentrant.
            list = new ArrayList( this.runningSessions.values() );
            
            result = new int[list.size()];
            for ( int i = 0 ; i < list.size() ; i++ ) {
                s = ( LeaseQuerySession )list.get( i );
                
                result[i] = s.getId();
                this.releaseSession( s );
            }
        }
        
        return result;
    }
}
