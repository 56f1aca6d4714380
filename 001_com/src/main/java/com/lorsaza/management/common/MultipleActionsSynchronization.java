/*
 * Counts completed actions against a fixed total and wakes all threads waiting on this object when
 * the count reaches that total. Both methods lock the instance, so increments from several threads
 * are not lost.
 */
package com.lorsaza.management.common;

import org.apache.log4j.Logger;

public class MultipleActionsSynchronization
{
    private static Logger logcat = Logger.getLogger(MultipleActionsSynchronization.class);
    
    private final int totalNumberOfActions;
    private int numberOfActionsPerformed = 0;
    
    public MultipleActionsSynchronization(int totalNumberOfActions) {
        super();
        this.totalNumberOfActions = totalNumberOfActions;
    }
    
    public synchronized void incrementActionsPerformed()
    {
        numberOfActionsPerformed++;
        logcat.debug("incrementActionsPerformed numberOfActionsPerformed = " + numberOfActionsPerformed + "totalNumberOfActions = " + totalNumberOfActions);
        // The test is an exact match, so notifyAll fires once. Increments past the total never
        // notify again, and a total of zero or less never notifies at all. Waiters must call
        // wait() on this instance themselves.
        if(numberOfActionsPerformed == totalNumberOfActions)
        {
            notifyAll();
        }
    }
    
    public synchronized int getNumberOfPerformedActions()
    {
        return numberOfActionsPerformed;
    }

}
