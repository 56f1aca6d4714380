/*
 * Wraps a bounded ObjectFIFO, counting rejected puts and logging one error per overflow episode
 * rather than one per rejected item.
 */
package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.common.threads.ObjectFIFO;

/**
 * bounded queue that tracks overflow
 * wrapper to ObjectFIFO of common/threads
 * 
 */
public class Fifo {
	ObjectFIFO queue	= null;
	int maxSize     	= 0;
	long overFlowCnt	= 0;
	ProxyLog logger;
	String name;
	boolean inOverFlow	= false; 
 
public Fifo(int size, ProxyLog log, String queueName) {
	if (log != null) logger = log;
	else {
		// Without a given logger a ProxyLog is created, so the logging calls below need no null
		// checks.
		logger = new ProxyLog(3, 3);
	}
	
	name = queueName;
	maxSize = size;
	queue = new ObjectFIFO(maxSize,false);
}

public long getHighWaterLine() { return queue.getHighWaterLine(); }
public long getInCounter()     { return queue.getInCounter();     }
public long getOutCounter()	   { return queue.getOutCounter();    }
public long getOverFlowCounter()  { return overFlowCnt; }

private synchronized void incrementOverflow() { overFlowCnt++; }

public boolean put(Object elem) throws InterruptedException {
	// A false result from add counts as an overflow and the element is not queued; only the first
	// rejection in an episode is logged.
	if (!queue.add(elem, 1L)) {
			incrementOverflow();
			
			if (!inOverFlow) {
				inOverFlow = true;
				logger.error(name, "queue overflow (current counter = " + getOverFlowCounter() + ")");
			}
			
			return false;
	}
 
	// The episode ends once a successful put leaves the queue at most half full: with capacity
	// 100, the size must be 50 or less.
	if ((inOverFlow)&&(queue.getCapacity() >= 2 * queue.getSize())) inOverFlow = false;
		return true;
}

public Object get() throws InterruptedException {
	return queue.remove();
}

public boolean isEmpty() {
	return queue.isEmpty();
}

/**
 * Clears the contents, statistics, counter and flag under this object's lock; a failure is logged,
 * not thrown.
 */
public void reset() {
	synchronized(this) {
	try {
		queue.removeAll();
		queue.resetStatistics();
		overFlowCnt = 0;
		inOverFlow = false;
		logger.echo(name, "reset performed");
	}	catch (Exception e) {
		logger.error(name,"failed to reset : +" + e.getMessage());
	}
	}	// synchronized
}	// reset

public boolean isOverFlowing() {
		return (inOverFlow) && (queue.isFull());
}

public String debugToString() {
	return new String("name=" + name + " size=" + queue.getCapacity() + " inOverFlow=" + inOverFlow + " overflow=" + overFlowCnt + queue.toString());
}

}
