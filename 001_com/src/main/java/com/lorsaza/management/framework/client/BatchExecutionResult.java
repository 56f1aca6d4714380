package com.lorsaza.management.framework.client;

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
 * This class represents a result of the execution of a Batch.
 * The class is a wrapper for a collection of SingleResult objects,
 * each of which represents the result of a specific command in the batch.
 *
 * @see SingleResult
 * @see Batch
 * @see ExecutionResult
 */
public class BatchExecutionResult implements Serializable,ExecutionResult, Bindable {
   	private static final long serialVersionUID = 7160614927807088904L;
  
	Vector results;

  	/**
  	 * Construct an empty BatchExecutionResult.
  	 */
  	public BatchExecutionResult() {
  		clear();
  	}

	/**
	 * Clear the results of this Batch
	 */
  	public synchronized void clear() {
		errorHappened = false;
		results = new Vector();
  	}

	/**
	 * Return the number of results in this batch.
	 * @return the number of results
	 */
	public synchronized int getNumberOfResults() {
	   return results.size();
	}

	/**
	 * Enumerate the results of this batch.
	 * @return enumeration of SingleResult objects
	 * @see SingleResult
	 */
	public Enumeration enumerate() {
		return results.elements();
	}

	/**
	 * Return a specific result in this batch.
	 * @param i result index to return
	 * @return result
	 * @see SingleResult
	 */
  	public synchronized SingleResult getResult(int i) {
		return (SingleResult)results.elementAt(i);
  	}

	/**
	 * Add a single result to this batch.
	 * The result is added to the end of the batch.
	 * @param result single result
	 * @see SingleResult
	 */
  	public synchronized void addResult(SingleResult result) {
		// Once any error result is added, the flag stays set until clear.
		if (result.errorOccured()) this.errorHappened = true;
  		results.addElement(result);
  	}

	/**
	 * Add the content of a BatchExecutionResult at the end of this one.
	 * @param other the other BatchExecutionResult
	 */
  	public synchronized void addResults(BatchExecutionResult other) {
		// Error flag is combined, so merging never clears an earlier error.
		this.errorHappened = other.errorHappened || this.errorHappened;
  		
		int size = other.results.size();
		for (int i=0; i<size; i++) this.results.addElement(other.results.elementAt(i));
  	}
	
	/**
	 * Call bind with the given SessionObject on all Bindable result objects.
	 */
	public void bind(SessionObject so) {
		int size = this.results.size();
		for (int i=0; i<size; i++) {
			SingleResult tmpResult = (SingleResult)this.results.elementAt(i);
			Object tmp = tmpResult.getResult();
			if (tmp != null && tmp instanceof Bindable) {
				((Bindable)tmp).bind(so);
			}
		}
	}

  	public boolean equals(Object other) {
  		if (other instanceof BatchExecutionResult) {
  			BatchExecutionResult batchExecutionResult = (BatchExecutionResult)other;
  			return ((batchExecutionResult.errorHappened == this.errorHappened) &&
			        (ArrayUtilities.compare(this.results,batchExecutionResult.results)));
  		}
  		return false;
  	}

	/** 
	 * Returns true if one or more errors (exceptions) occured during batch execution.
	 * @return true if one of more exceptions occured
 	 */
	public boolean errorOccured() {
		return this.errorHappened;
	}
	private boolean errorHappened;

	// external support
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int size = in.readInt();
		results = new Vector();
		for (int i=0; i<size; i++) this.results.addElement(in.readObject());
		// The error flag follows the results, matching the order in writeExternal.
		this.errorHappened = in.readBoolean();
	}	
	public void writeExternal(ObjectOutput out) throws IOException {
		int size = this.results.size();
		out.writeInt(size);
		for (int i=0; i<size; i++) out.writeObject(this.results.elementAt(i));
		out.writeBoolean(this.errorHappened);
	}

	/**	Return a WrappedExceptionsSet that wraps all the exceptions
	 * 	thrown during batch execution on the agent side.
	 *	@return WrappedExceptionsSet wrapping all exceptions in this instance, or null if none occured
	 */
	public WrappedExceptionsSet getExceptions() {
		if (errorOccured()) {
			Vector errors = new Vector();
			int num = this.getNumberOfResults();
			for (int i = 0; i<num; i++) {
				SingleResult res = getResult(i);
				if (res.errorOccured()) {
					// An erroring SingleResult holds its Throwable as the result, hence the cast.
					errors.addElement((Throwable) res.getResult());
				}
			}

			int len = errors.size();
			Throwable[] throwables = new Throwable[len];
			errors.copyInto(throwables);
			return new WrappedExceptionsSet("Errors occured while executing batch",throwables); 
		} else return null;
		
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
}
