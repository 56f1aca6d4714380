package com.lorsaza.apps.framework.batch;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.WrappedExceptionsSet;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds one SingleResult per execution in order, plus a flag that is set if any of them failed.
 */
public class BatchExecutionResult implements Serializable, ExecutionResult {

	/**
	 * Constructs an empty object.
	 * 
	 */
	public BatchExecutionResult() {
		this.clear();
	}

	/**
	 * Clears the object's internal Vector.
	 * 
	 */
	public synchronized void clear() {
		errorHappened = false;
		results = new Vector();
	}

	/**
	 * Returns the number of results in this object.
	 * 
	 * @return the number of results in this object
	 */
	public synchronized int getNumberOfResults() {
		return results.size();
	}

	/**
	 * Enumerate this object's SingleResult objects serially.
	 * 
	 * @return an Enumeration of SingleResult objects
	 */
	public Enumeration enumerate() {
		return results.elements();
	}

	/**
	 * Get a result in a specific position
	 * 
	 * @param index
	 *            the result's position within the batch. Starts from zero.
	 * 
	 * 
	 * @return the specific SingleResult
	 */

	public synchronized SingleResult getResult(int index) {
		return (SingleResult) this.results.elementAt(index);
	}

	/**
	 * Adds a single result of a batch's invocation
	 * 
	 * 
	 * @param res
	 */

	public synchronized void addResult(SingleResult res) {

		// The flag is sticky and only clear() resets it.
		if (res.errorOccured()) {
			this.errorHappened = true;
		}

		this.results.addElement(res);
	}

	/**
	 * a way to append other results 'manually'.
	 * 
	 * @param other
	 *            the results to append
	 */

	public synchronized void addResults(BatchExecutionResult other) {

		// OR-ing the flags means an error in either side survives the merge. The SingleResults are
		// shared, not copied.
		this.errorHappened |= other.errorHappened;
		final int len = other.results.size();
		for (int i = 0; i < len; i++) {
			this.results.addElement(other.results.elementAt(i));
		}
	}

	/**
	 * Does obj equal to this?
	 * 
	 * @returns true if the received argument is a BatchExecutionResult object with the same error
	 *          bit and same results.
	 * 
	 * @param obj
	 *            passed object
	 */

	public boolean equals(Object obj) {
		if (obj instanceof BatchExecutionResult) {
			final BatchExecutionResult other = (BatchExecutionResult) obj;
			return ((other.errorHappened == this.errorHappened) && (ArrayUtilities
					.compare(this.results, other.results)));
		} else {
			return false;
		}
	}

	/**
	 * Was there an error during the execution of this result's batch?
	 * 
	 * @returns true if there was an error during the batch's execution; false otherwise.
	 */
	public boolean errorOccured() {
		return errorHappened;
	}

	/**
	 * Format: an int count, the result objects, then the error flag. readExternal and
	 * writeExternal must keep this order.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		final int size = in.readInt();
		this.results = new Vector();
		for (int i = 0; i < size; i++) {
			this.results.addElement(in.readObject());
		}
		this.errorHappened = in.readBoolean();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		final int size = this.results.size();
		out.writeInt(size);
		for (int i = 0; i < size; i++) {
			out.writeObject(this.results.elementAt(i));
		}
		out.writeBoolean(this.errorHappened);
	}

	public WrappedExceptionsSet getExceptions() {
		if (this.errorOccured()) {
			final Vector errors = new Vector();
			final int num = this.getNumberOfResults();
			SingleResult res;
			for (int i = 0; i < num; i++) {
				res = this.getResult(i);
				if (res.errorOccured()) {
					// The result of an errored SingleResult is taken to be its Throwable, so
					// copyInto relies on that.
					errors.addElement(res.getResult());
				}
			}

			final int len = errors.size();
			final Throwable[] throwables = new Throwable[len];
			errors.copyInto(throwables);
			return new WrappedExceptionsSet(
					"Errors occured while executing batch", throwables);
		} else {
			// Returns null rather than an empty set when no error occurred.
			return null;
		}
	}

	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		stream.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
	}

	// FIELDS
	private static final long serialVersionUID = 3905526020722667826L;

	/**
	 * Package-private so that Batch.setInvocationDescriptors can read it directly.
	 */
	Vector results;

	private boolean errorHappened;

}
