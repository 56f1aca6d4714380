package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.rpc.protocol.ClientMessage;
import com.lorsaza.management.framework.rpc.protocol.Operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Holds all non-replies blocking requests, i.e. all requests for which
 * the corresponding reply message has not yet arrived.
 * <p>
 * All blocking requests must be entered into this map.
 * Once the corresponding reply message has arrived the entry should be
 * removed from the map. <code>IncomingMessagesDispatcher</code>
 * commits requests through this map as their replies arrive.
 */

public class NonCommittedRequestsMap implements ResponseListener {
    
    public NonCommittedRequestsMap(int c){
        setCapacity(c);
        // The capacity is only an initial size for the map. The limit is enforced by isFull.
        nonCommittedRequests = new HashMap(capacity);
    }

    public void setCapacity(int c){
        logcat.debug("NCR capacity was set to: "+c);
        this.capacity = c;
    }
    
    
    public boolean commitRequest(long operationID){          
        boolean exists = false;
        synchronized(nonCommittedRequests){
            exists = nonCommittedRequests.remove(new Long(operationID))!=null;
        }
        logcat.debug("Commit request "+operationID);
        if (!exists) {
            logcat.warn("commitRequest was called with non-existing operation ID: "+ operationID);
        }else{
            //-- free the waiting Threads
            synchronized (this){
                // This wakes threads blocked in waitWhileFull. It runs only when an entry was
                // really removed.
                this.notifyAll();
            }
        }
        return exists;
    }
    
    /**
     * Adds all client messages which have not been committed yet into the supplied ObjectFIFO
     * In fact, this method just removes all(!) from the supplied FIFO and then adds the non-committed 
     * requests to it.
     * @param queue blocking ObjectFIFO
     */     
    
    public void addAllNonCommittedRequests(ObjectFIFO queue){
        
        //-- Removes all from the queue to prevent duplicates
        // TODO: More elegant solution would be to remove only the blocking (=non-committed requests) from the queue
        try {
            // The queue is cleared first so that resent requests are not doubled with ones still
            // queued. Any non-blocking items it held are lost.
            queue.removeAll();
        } catch (InterruptedException e) {
            logcat.error(e,e);
        }
        
        //-- Synchronize access to the client messages list while obtaining a copy of it
        //-- and sort it according to the operation IDs.
         ArrayList list = null;
         synchronized (nonCommittedRequests){
             list = new ArrayList(nonCommittedRequests.values());
             // Sorting by operation counter resends the requests in their original order. For
             // example, ids 7, 3, 5 are queued as 3, 5, 7.
             Collections.sort(list, new ClientMessageComparator());
         }
         
         //-- Add in-order the messages to the originally supplied queue
         int listSize = list.size();
         for(int j = 0; j < listSize; j++){
             try {
                 queue.add(list.get(j));
            } catch (InterruptedException e) {
                logcat.error(e,e);
            }
         }
    }
    
    /**
     * Adds the given Client info to the map. The operaton ID is extracted
     * from the the given request.
     * @param request the client request to add
     * @param timeout - length to wait for space to free if the map
     *  is currently full 
     * @return true if the addition was succesfull
     * @throws InterruptedException if interrupted while waiting for space
     */    
    public boolean addRequest(ClientMessage request, long timeout) throws InterruptedException {
        // The full check and the put are not atomic, so concurrent callers can push the size past
        // capacity.
        if (isFull()){
            if (!waitWhileFull(timeout))
                return false;
        }
        long operationID = extractOperationId(request);
        synchronized(nonCommittedRequests){
            // A duplicate operation id replaces the earlier request and only logs a warning.
            if (nonCommittedRequests.put(new Long(operationID), request) != null) {
                logcat.warn("addRequest was called with an existing operation ID: "+ operationID);
            }
        }
        logcat.debug("Successfully added request "+operationID);
        return true;
    }
    
    /**
     * Extracts the operation ID from the client's request.
     * @param request the client request
     * @return the operation ID of the request
     */
    private long extractOperationId(ClientMessage request){
        return ((Operation)request.getElement()).operationCounter.value;
    }

    /**
     * Removes the given request from the map. 
     * @param request
     * @return True if found and removed
     */
    public boolean removeRequest(ClientMessage request){
        long operationID = extractOperationId(request);
        boolean result = false;
        synchronized(nonCommittedRequests){
            result = nonCommittedRequests.remove(new Long(operationID)) !=null ;
        }    
        return result;
    }
    
    /**
     * If map is full, wait while the map is full.
     * @param timeout
     * @throws InterruptedException 
     * @return true if map has spared space, false if time expired and map is still full. 
     */
    public synchronized boolean waitWhileFull(long timeout) throws InterruptedException{
        long t;
        // The wait restarts with the remaining time after spurious wakeups. For example, 1000 ms
        // with a 400 ms wakeup leaves 600 ms. Zero or a negative value does not wait at all.
        while(timeout>0 && isFull()){
            t = System.currentTimeMillis();
            this.wait(timeout);
            timeout -= Math.max(0, System.currentTimeMillis() - t);
        }
        return !isFull();
    }
    
    public boolean isFull(){
        return nonCommittedRequests.size()>=capacity;
    }

    public double getUtilization(){
        // A capacity of 0 gives Infinity, or NaN when the map is empty.
        return ((double)nonCommittedRequests.size())/capacity;
    }
        
    /** maximum permitted number of blocking requests */
    private int capacity;
    
    /** a map containing currently non-committed requests */
    private HashMap nonCommittedRequests;

    private static Logger logcat = Logger.getLogger(NonCommittedRequestsMap.class);
    
    private class ClientMessageComparator implements Comparator{
        /** Compares client messages by their Op.ID */
        public int compare(Object o1, Object o2)
        {
            long opID1 = extractOperationId((ClientMessage)o1);
            long opID2 = extractOperationId((ClientMessage)o2);
            if(opID1==opID2)
                return 0;
            else if (opID1<opID2)
                return -1;
            else
                return 1;
        }
    }   
}
