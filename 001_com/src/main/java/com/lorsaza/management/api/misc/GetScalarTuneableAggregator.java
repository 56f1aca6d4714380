/*
 * Buffers tuneable names one at a time and sends them in bulk to the direct-link getTuneables
 * call. The names buffer is sized by allocateOperations, and each flushOperations call sends its
 * first numberOfOps names in one directLinkGetTuneables request.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.appconf.ApplicationTuneable;

import org.apache.log4j.Logger;

/**
 * Aggregator that collects single tuneable get requests and turns them
 * into fewer bulk direct link getTuneables requests.
 */
class GetScalarTuneableAggregator extends BulkOperationAggregatorBase {
	private static Logger logcat = Logger.getLogger(GetScalarTuneableAggregator.class);
	String[] names;

	GetScalarTuneableAggregator(int bulkSize, DirectLinkSEApi dlApi) {
		super(bulkSize, dlApi);
	}

	void getTuneable(ApplicationTuneable t) {
		names[currentIndex] = t.getName();
		promoteCurrentIndex();
	}

	/**
	 * The call's return value is discarded and a WrapperException is only logged, so a failed bulk
	 * get never reaches the caller.
	 */
	private void getTuneables(String[] tuneableNames) {
		try {
			dlApi.directLinkGetTuneables(tuneableNames);
		} catch (WrapperException e) {
			logcat.error("getTuneables:: error while calling direct link interface");
		}
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.api.misc.BulkOperationAggregatorBase#allocateOperations(int)
	 */
	@Override
	void allocateOperations(int bulkSize) {
		names = new String[bulkSize];
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.management.api.misc.BulkOperationAggregatorBase#flushOperations(int)
	 */
	@Override
	void flushOperations(int numberOfOps) {
		// Copies only the filled prefix, e.g. 3 names from a buffer of 10, so no unfilled or stale
		// slots are sent.
		String[] tmpNames = new String[numberOfOps];
		System.arraycopy(names, 0, tmpNames, 0, numberOfOps);
		getTuneables(tmpNames);
	}
}
