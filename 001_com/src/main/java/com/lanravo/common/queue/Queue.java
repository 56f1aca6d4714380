/*
 * Contract for a queue of objects; enqueue reports acceptance as boolean.
 */
package com.lanravo.common.queue;

public interface Queue {
	 boolean  enqueue(Object x);
	 Object getFront();
	 Object dequeue();
	 boolean isEmpty();
	 void makeEmpty();
}
