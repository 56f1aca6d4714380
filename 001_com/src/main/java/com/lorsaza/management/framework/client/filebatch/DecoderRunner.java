/*
 * Runs a FileBatchDecoder on its own thread and hands out the decoded items as an Enumeration, as
 * a bounded producer-consumer queue over a shared Vector. run fills the Vector and blocks while it
 * holds more than upperWaterMark items. nextElement takes from the front and wakes the producer
 * when the size drops to lowerWaterMark. hasMoreElements blocks the consumer until an item arrives
 * or the producer finishes. abort and any decoding error set the finished flag and wake both
 * sides, and an error is kept for getThrowable.
 */
package com.lorsaza.management.framework.client.filebatch;

import java.util.Enumeration;
import java.util.Vector;

class DecoderRunner implements Runnable,Enumeration
{
	private FileBatchDecoder decoder;
	private Vector invocationsVector;
	private boolean finished=false;
	private Object hasMoreSemaphore = new Object();
	private Object waterMarkSemaphore = new Object();
	private final int lowerWaterMark;
	private final int upperWaterMark;
	private Throwable theError=null;	
		
	
	DecoderRunner(FileBatchDecoder decoder, int lowerWaterMark, int upperWaterMark)
	{
		this.decoder = decoder;
		invocationsVector = new Vector();
		this.lowerWaterMark = lowerWaterMark;
		this.upperWaterMark = upperWaterMark;
	}
	
	
	public void run()
	{
		// An empty decoder finishes at once and wakes any waiting consumer, so its hasMoreElements
		// returns false.
		if (!decoder.hasMoreElements())
		{
			setFinish();
			synchronized (hasMoreSemaphore)
			{
				hasMoreSemaphore.notifyAll();
			}
		}
		try
		{
			while (!finish())
			{
				synchronized(waterMarkSemaphore)
				{
					// Example: with upperWaterMark 100 the producer waits once 101 items are
					// queued, and resumes only when the consumer brings the count down to
					// lowerWaterMark or abort sets finished.
					while (invocationsVector.size() > upperWaterMark && !finish())
					{
						FileBatchExecutor.logcat.debug("Waiting for elements to be read by executor");
						waterMarkSemaphore.wait();									
					}
				}					
								
				invocationsVector.addElement(decoder.nextElement());
			
				if (!decoder.hasMoreElements())
					setFinish();
				
				synchronized (hasMoreSemaphore)
				{
					// The consumer is woken only when the queue goes from empty to one item, the
					// moment it may be waiting, or on finish, so that a waiting hasMoreElements
					// can return false.
					if (invocationsVector.size() == 1 || finish()) 
					{
						hasMoreSemaphore.notifyAll();
					}
				}
			}			
		}
		catch(Throwable t)
		{
			FileBatchExecutor.logcat.error("Upper water mark : " + upperWaterMark + ". lower water mark: " + lowerWaterMark  + ". Number of elements in vector :" + invocationsVector.size());
			FileBatchExecutor.logcat.error("Error while reading FileBatch",t);									
			// Queued items are dropped so the consumer sees no more elements and stops; the error
			// stays available through getThrowable.
			invocationsVector.removeAllElements();//Throw away the rest of the elements
			setFinish();
			// take this as fatal ! 
         	setThrowable(t);
			synchronized (hasMoreSemaphore)
			{
				hasMoreSemaphore.notifyAll();
			}			
		}  		
	}
	
	public boolean hasMoreElements()
	{
		if (invocationsVector.size() > 0)
			return true;
		
		synchronized(hasMoreSemaphore)
		{
			while (!finish() && invocationsVector.size()==0)
			{
				try 
				{
					hasMoreSemaphore.wait();
				}
				catch(Exception e)
				{
					FileBatchExecutor.logcat.error("Failed on wait in DecoderRunner:hasMoreElements",e);
				}
			}
		}
		
		return invocationsVector.size()>0;
	}

	public Object nextElement()
	{
		if (invocationsVector.size()==0) throw new IllegalStateException("Finished reading Encoder");
		
		Object obj = invocationsVector.elementAt(0);
		invocationsVector.removeElementAt(0);
		
		synchronized(waterMarkSemaphore)
		{
			// The size is tested for equality, so the producer is woken once as the queue shrinks
			// past the low mark, not on every later take.
			if (invocationsVector.size() == lowerWaterMark)
			{
				FileBatchExecutor.logcat.debug("Water mark is down , continue reading elements");				
				waterMarkSemaphore.notifyAll();
			}
		}
		
		return obj;
	}
	
	void abort()
	{
		FileBatchExecutor.logcat.debug("Aborting invocations, removing all elements ");
		setFinish();
		//in case we have reached upper water mark but lower water mark never came
		// and there are no more items in decoder hasMoreElements hangs 
		synchronized (waterMarkSemaphore)
		{
			waterMarkSemaphore.notifyAll();			
		}
		synchronized(hasMoreSemaphore)
		{
			hasMoreSemaphore.notifyAll();
		}			
	}
	
	private synchronized void setThrowable(Throwable t)
	{
		theError=t;
	}
	
	synchronized Throwable getThrowable()
	{
		return theError;
	}
	
	private synchronized void setFinish()
	{
		finished = true;
	}
	
	private synchronized boolean finish()
	{
		return finished;
	}
}
