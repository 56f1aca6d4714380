/*
 * Carries one value from a call that may continue, with a flag telling Batch.execute to run the
 * same descriptor again, and a sequence number.
 */
package com.lorsaza.apps.framework.batch;

import java.io.Serializable;

class RecurringResultImpl implements RecurringResult, Serializable {

	RecurringResultImpl(boolean again, Object res, int seqNumber) {
		this.again = again;
		this.result = res;
		this.seqNumber = seqNumber;
	}

	public boolean executeAgain() {
		return again;
	}

	public Object getResult() {
		return result;
	}

	public int getSequenceNumber() {
		return this.seqNumber;
	}

	// FIELDS
	private static final long serialVersionUID = 3832904338614923568L;

	int seqNumber;

	Object result;

	boolean again;

}
