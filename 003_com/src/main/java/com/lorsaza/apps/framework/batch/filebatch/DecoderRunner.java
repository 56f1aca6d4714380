/*
 * Reads invocation descriptors from a FileBatchDecoder on its own thread and hands them to a
 * consumer through the Enumeration methods, using a bounded in-memory buffer. run() is the
 * producer: it fills the Vector and pauses while the buffer holds more than upperWaterMark
 * entries. nextElement() wakes the producer again once the buffer drains to exactly
 * lowerWaterMark. Consumers block in hasMoreElements() on hasMoreSemaphore until an element
 * arrives or the finished flag is set. Reaching the end of the decoder, a read error or abort()
 * sets that flag and wakes both sides; a read error is kept for getThrowable().
 */
package com.lorsaza.apps.framework.batch.filebatch;

import java.util.Enumeration;
import java.util.Vector;

class DecoderRunner implements Runnable, Enumeration
{

    private FileBatchDecoder decoder;
    private boolean finished = false;
    /**
     * Monitor that consumers wait on until the buffer gains an element or reading ends.
     */
    private Object hasMoreSemaphore = new Object();
    private Vector invocationsVector;
    private final int lowerWaterMark;
    private Throwable theError = null;
    private final int upperWaterMark;
    /**
     * Monitor that the producer waits on while the buffer is above the upper water mark.
     */
    private Object waterMarkSemaphore = new Object();

    DecoderRunner(FileBatchDecoder decoder, int lowerWaterMark, int upperWaterMark)
    {
        this.decoder = decoder;
        invocationsVector = new Vector();
        this.lowerWaterMark = lowerWaterMark;
        this.upperWaterMark = upperWaterMark;
    }

    void abort()
    {
        FileBatchExecutor.logcat.debug("Aborting invocations, removing all elements ");
        // Setting the flag before notifying lets both wait loops see it and exit instead of
        // waiting again.
        setFinish();
        synchronized(waterMarkSemaphore)
        {
            waterMarkSemaphore.notifyAll();
        }
        synchronized(hasMoreSemaphore)
        {
            hasMoreSemaphore.notifyAll();
        }
    }
    private synchronized boolean finish()
    {
        return finished;
    }

    synchronized Throwable getThrowable()
    {
        return theError;
    }
    @Override
	public boolean hasMoreElements()
    {
        // Fast path without locking; the wait loop below only runs when the buffer looks empty.
        if(invocationsVector.size() > 0)
        {
            return true;
        }
        synchronized(hasMoreSemaphore)
        {
            for(; !finish() && invocationsVector.size() == 0;)
            {
                try
                {
                    hasMoreSemaphore.wait();
                }
                catch(Exception e)
                {
                    FileBatchExecutor.logcat.error("Failed on wait in DecoderRunner:hasMoreElements", e);
                }
            }

        }
        // Returns false only when reading has finished and nothing is left, including after an
        // error has cleared the buffer.
        return invocationsVector.size() > 0;
    }
    @Override
	public Object nextElement()
    {
        if(invocationsVector.size() == 0)
        {
            // Callers must get true from hasMoreElements() first; an empty buffer here is an
            // error, not a wait.
            throw new IllegalStateException("Finished reading Encoder");
        }
        Object obj = invocationsVector.elementAt(0);
        invocationsVector.removeElementAt(0);
        synchronized(waterMarkSemaphore)
        {
            // With lower 20 and upper 50, the buffer grows to 51 entries, the producer waits, and
            // this notify fires when a removal leaves exactly 20.
            if(invocationsVector.size() == lowerWaterMark)
            {
                FileBatchExecutor.logcat.debug("Water mark is down , continue reading elements");
                waterMarkSemaphore.notifyAll();
            }
        }
        return obj;
    }

    @Override
	public void run()
    {
    	//if there are no element inside then finish the reading
        if(!decoder.hasMoreElements())
        {
            setFinish();
            synchronized(hasMoreSemaphore)
            {
                hasMoreSemaphore.notifyAll();
            }
        }
        try
        {
            while(!finish()) 
            {
                synchronized(waterMarkSemaphore)
                {
                	//wait if the water mark is reached and we have no finish
                    for(; invocationsVector.size() > upperWaterMark && !finish();)
                    {
                        FileBatchExecutor.logcat.debug("Waiting for elements to be read by executor");
                        waterMarkSemaphore.wait();
                    }

                }
                invocationsVector.addElement(decoder.nextElement());
                //since we polled an elment check to see if we have more 
                if(!decoder.hasMoreElements())
                {
                    setFinish();
                }
                synchronized(hasMoreSemaphore)
                {
                    // Consumers wait only when the buffer is empty, so they are woken when it goes
                    // from zero to one entry or when reading ends.
                    if(invocationsVector.size() == 1 || finish())
                    {
                        hasMoreSemaphore.notifyAll();
                    }
                }
            }
        }
        catch(Throwable t)
        {
            FileBatchExecutor.logcat.error((new StringBuffer()).append("Upper water mark : ").append(upperWaterMark).append(". lower water mark: ").append(lowerWaterMark).append(". Number of elements in vector :").append(invocationsVector.size()).toString());
            FileBatchExecutor.logcat.error("Error while reading FileBatch", t);
            // Emptying the buffer and then setting the flag makes hasMoreElements() return false;
            // the caller can then fetch the cause from getThrowable().
            invocationsVector.removeAllElements();
            setFinish();
            setThrowable(t);
            synchronized(hasMoreSemaphore)
            {
                hasMoreSemaphore.notifyAll();
            }
        }
    }

    private synchronized void setFinish()
    {
        finished = true;
    }

    private synchronized void setThrowable(Throwable t)
    {
        theError = t;
    }
}
