/*
 * Gathers operations into batches of bulkSize: a subclass fills the slot at currentIndex and calls
 * promoteCurrentIndex, which sends a full batch and starts over at zero, while flush sends
 * whatever partial batch remains. doOperationCount counts the batches sent either way.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.se.DirectLinkSEApi;

abstract class BulkOperationAggregatorBase {
	int bulkSize;
	int currentIndex;
	int doOperationCount;
	DirectLinkSEApi dlApi;
	
	
	BulkOperationAggregatorBase(int bulkSize,DirectLinkSEApi dlApi) {
		if(bulkSize < 1) {
			throw new IllegalArgumentException("bulk size (" + bulkSize + ") must be at least of size 1");
		}
		this.bulkSize = bulkSize;
		this.dlApi = dlApi;
		this.currentIndex = 0;
		this.doOperationCount = 0;
		allocateOperations(bulkSize);
	}
	
	void reset() {
		this.currentIndex = 0;
	}
	
	int getDoOperationsCount() {
		return this.doOperationCount;
	}
	
	void promoteCurrentIndex() {
		this.currentIndex++;
		// With bulkSize 3, the third promotion makes currentIndex 3, so flushOperations(3) runs,
		// the count rises by one and the index returns to 0.
		if(currentIndex == bulkSize) {
			doOperations();
			this.doOperationCount++;
			reset();
		}
	}
	
	void flush() {
		// With nothing pending, no call is made and the batch count stays unchanged.
		if(currentIndex == 0) {
			return;
		}
		flushOperations(currentIndex);
		this.doOperationCount++;
		reset();
	}
	
	void doOperations() {
		flushOperations(bulkSize);
	}
	
	abstract void flushOperations(int count);
	abstract void allocateOperations(int count);
	
}
