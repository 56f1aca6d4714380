package com.lanravo.common.queue;

import com.lanravo.common.UnderflowException;

import java.util.LinkedList;

/**
 * Bounded FIFO queue backed by a LinkedList; the capacity is only checked on enqueue, so the list
 * never grows past queueSize through this class.
 */
public class LinkedListQueue implements Queue{
	private LinkedList items;
	private int queueSize;

	public String toString() {
		return super.toString();
	}
	/**
	 * Construct the  object.
	 */
	public LinkedListQueue(int _queueSize) {
		queueSize = _queueSize;
		items = new LinkedList();
	}


	/**
	 * Test if the queue is logically empty.
	 *
	 * @return true if empty, false otherwise.
	 */
	public boolean isEmpty() {
		return items.size() == 0;
	}

	/**
	 * Make the queue logically empty.
	 */
	public void makeEmpty() {
		items.clear();
	}

	/**
	 * Returns and Removes the least recently inserted item from the queue.
	 *
	 * @return the least recently inserted item in the queue.
	 * @throws UnderflowException if the queue is empty.
	 */
	public Object dequeue() {
		if (isEmpty()) {
			throw new UnderflowException("LinkedListQueue dequeue");
		}

		return items.removeFirst();

	}

	/**
	 * Get the least recently inserted item in the queue.
	 * Does not alter the queue.
	 *
	 * @return the least recently inserted item in the queue.
	 * @throws UnderflowException if the queue is empty.
	 */
	public Object getFront() {
		if (isEmpty()) {
			throw new UnderflowException("ArrayQueue getFront - queue is empty");
		}
		return items.getFirst();
	}


	/**
	 * Insert a new item into the queue.
	 *
	 * @param x the item to insert.
	 * @return true if queue elements number is less then the max queue size parameter
	 */
	public boolean enqueue(Object x) {
		// Uses equality, not >=, so a capacity of zero or below the current size is never reached
		// by adding; setQueuSize trims the list to keep them equal.
		if (queueSize == items.size()) {
			return false;
		}
		items.add(x);
		return true;

	}

	/**
	 * Set queue new Size (in case of shorten queue size - remove the redundant elements)
	 *
	 * @param _size new size
	 * @return number of removed elements
	 */
	public int setQueuSize(int _size) {
		queueSize = _size;
		int removedElements = 0;
		int listSize = items.size();
		LinkedList tmpItems = items;
		// Shrinking drops the newest elements: removing index _size repeatedly pops the tail, e.g.
		// size 5 to 2 removes three items and returns 3.
		if (_size < listSize) {
			for (int i = _size; i < listSize; i++) {
				tmpItems.remove(_size);
				removedElements++;
			}
		}
		return removedElements;
	}

	/**
	 * Get queue Size
	 *
	 * @return queue max size
	 */
	public final int getQueueSize() {
		return (queueSize);
	}

	/**
	 * Get number of elements in queue
	 *
	 * @return number of elements in queue
	 */
	public final int getNumOfElements() {
		return (items.size());
	}
}
