package com.lorsaza.management.framework.client;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationDescriptorImpl;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.framework.functionality.Arguments;
import com.sun.jdmk.ProxyHandler;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * This class represents a batch of management operations.
 * Using this class a client can define a batch of MBeanServer method
 * invocations and the execution of them can be done in one remote call.
 * The interface imitate the invocation methods of the JDMK MBeanServer interface.
 *
 * @see BatchMode
 * @see ExecutionResult
 */

public class Batch  implements Serializable {
	private static final long serialVersionUID = 3413336691519458872L;
	private static Logger logcat = Logger.getLogger(Batch.class);

	/**
	 * Class used for flagging execution modes.
	 */
	public static class BatchMode implements Serializable {
		private static final long serialVersionUID = -7205980814921296465L;
		private int mode;

		protected BatchMode(int mode) {
			this.mode = mode;
		}

		public int hashCode() {
			return this.mode;
		}

		public boolean equals(Object obj) {
			return (obj instanceof BatchMode) && (((BatchMode)obj).mode == this.mode);
		}
	}

	/**
	 * Execution mode which guarantees that all the batch will be executed,
	 * even if an exception will occur on the agent side.
	 */
	public static final BatchMode EXECUTE_ALL_MODE = new BatchMode(0);

	/**
	 * Execution mode which guarantees that all the batch will be executed,
	 * given no exceptions occur on the agent side. If an exception occurs,
	 * batch execution stops.
	 */
	public static final BatchMode STOP_ON_EXCEPTION_MODE = new BatchMode(1);

	/**
	 * Construct an empty batch.
	 */
	public Batch() {
		clear();
	}

	/**
	 * Remove all the commands of this batch.
	 */
	public synchronized void clear() {
		invocationDescriptors = new Vector<>();
	}

	/**
	 * Return the number of commands in this batch.
	 * @return the number of commands
	 */
	public synchronized int getNumberOfCommands() {
		return invocationDescriptors.size();
	}

	/**
	 * Enumerate the commands in this batch.
	 * @return enumeration of commands
	 */
	public Enumeration enumerate() {
		return invocationDescriptors.elements();
	}

	/**
	 * Set the execution mode for this batch.
	 * @param executionMode execution mode given in this object's static members
	 */
	public synchronized void setExecutionMode(BatchMode executionMode) {
		this.executionMode = executionMode;
	}

	/**
	 * Getter for the execution mode of this batch.
	 * @return execution mode
	 */
	public BatchMode getExecutionMode() {
		return executionMode;
	}

	/** 
	 * Add a method invocation command to this batch.
	 */
	public synchronized void invoke(ObjectName objectName, String operationName, Object[] params, String[] signature) {
		invocationDescriptors.addElement(new InvocationDescriptorImpl(objectName, operationName, params, signature));
	}

	/** 
	 * Add an attribute getting command to this batch.
	 */
	public synchronized void getAttribute(ObjectName objectName, String attribute) {
		invocationDescriptors.addElement(new InvocationDescriptorImpl(objectName, attribute));
	}

	/** 
	 * Add an multiple attribute getting command to this batch.
	 */
	public synchronized void getAttributes(ObjectName objectName, String[] attributes) {
		invocationDescriptors.addElement(new InvocationDescriptorImpl(objectName, attributes));
	}

	/** 
	 * Add an attribute setting command to this batch.
	 */
	public synchronized void setAttribute(ObjectName objectName, Attribute attribute) {
		invocationDescriptors.addElement(new InvocationDescriptorImpl(objectName, attribute));
	}

	/** 
	 * Add an multiple attribute setting command to this batch.
	 */
	public synchronized void setAttributes(ObjectName objectName, AttributeList attributes) {
		invocationDescriptors.addElement(new InvocationDescriptorImpl(objectName, attributes));
	}

	/** 
	 * Copy the commands of this batch into newly created batches, each holding
	 * the given number of commands; the last batch holds the remainder.
	 * @param numberOfCommands the number of commands in each batch
	 * @return array of batches
	 */
	public Batch[] divide(int numberOfCommands) {

		// total number of commands in this batch
		int numberOfCommandsInBatch = getNumberOfCommands();

		// A size of zero would divide by zero below, so it yields one empty batch with the same
		// execution mode instead.
		if (numberOfCommands == 0) {
			Batch batches[] = new Batch[1];
			batches[0] = new Batch();
			batches[0].setExecutionMode(this.getExecutionMode());
            return batches; 
		}

		// numberOfBatches to create
	    int numberOfBatchesToCreate=numberOfCommandsInBatch/numberOfCommands + 1;

	    // numberOfCommands for the last batch
	    int numberOfCommandsInLastBatch = numberOfCommandsInBatch % numberOfCommands;

		Batch batches[] = new Batch[numberOfBatchesToCreate];
		
		for (int i = 0; i < numberOfBatchesToCreate; i++) {
			batches[i] = new Batch();					// create each batch.
			batches[i].setExecutionMode(this.getExecutionMode());
			
			int numberOfCommandsforThisBatch=(i==numberOfBatchesToCreate-1 ? numberOfCommandsInLastBatch : numberOfCommands);
			for (int j = 0; j < numberOfCommandsforThisBatch; j++) {
				// Descriptors are shared with this batch, not copied.
				batches[i].invocationDescriptors.addElement(this.invocationDescriptors.elementAt(i*numberOfCommands + j));
			}
		}

		return batches;
 	}

	/** 
	 * Execute all commands in this batch in the order they were added, taking
	 * the requested execution mode into consideration. 
	 * @param server the MBeanServer that will execute the commands
	 * @return an execution result, given this object
	 * @see ExecutionResult
	 * @see BatchMode
	 */
	public BatchExecutionResult execute(ProxyHandler server) {
	    
	    BatchExecutionResult result = new BatchExecutionResult();
		InvocationDescriptor desc = null;
		int recurringInvocationCount = 0;
		Object tmpResult = null;


		// a recurring result repeats the same descriptor, at most 1000000 times in a row
		for (Enumeration descriptors = invocationDescriptors.elements();
			 (tmpResult != null &&
			  tmpResult instanceof RecurringResult &&
			  ((RecurringResult)tmpResult).executeAgain() &&
			  recurringInvocationCount < 1000000) ||
			 descriptors.hasMoreElements();) {
			 
			 if((tmpResult == null) || !(tmpResult instanceof RecurringResult)
			    || !((RecurringResult)tmpResult).executeAgain()
			    || recurringInvocationCount >= 1000000 ) {
			 	// Advance only when the previous result does not ask to be repeated, and reset the
			 	// repeat counter for the new descriptor.
			 	desc = (InvocationDescriptor)descriptors.nextElement();
			 	recurringInvocationCount = 0;
			 }
				 
			try {
				tmpResult = null;
				
				tmpResult= InvocationHelper.executeDescriptor(desc,server);
				recurringInvocationCount++;
			    // Every execution adds one result, so a recurring descriptor contributes several
			    // results in a row; setInvocationDescriptors relies on this.
			    result.addResult(new SingleResult(null,tmpResult));
			}
			catch (Throwable e) {
				result.addResult(new SingleResult(null,e));
				logcat.error(e, e);
				// for debug purposes:
				if (logcat.isDebugEnabled()){
					try {
						logcat.debug("Object name:"+desc.getObjectName());
						logcat.debug("Operation name:"+desc.getOperationName());
						if (desc.getParams()!=null)
						{
							System.out.println("");
								for (int g=0;g<desc.getParams().length;g++)
								{
									if (desc.getParams()[g]!=null && (desc.getParams()[g] instanceof Arguments))
									{
										Arguments args=(Arguments)desc.getParams()[g];
										logcat.debug("Arguments dump:");
										args.dump(System.out);
										
									}else
									{
											logcat.debug("Params dump");
											ArrayUtilities.printObject(System.out,desc.getParams(),"param");	
									}
								}
						}
					}catch(Exception ex){
						logcat.error("Failed dump",ex);
					}
				}
				// In EXECUTE_ALL_MODE a failure is recorded and execution continues; in
				// STOP_ON_EXCEPTION_MODE the remaining commands get no results.
				if (!executionMode.equals(STOP_ON_EXCEPTION_MODE)) {
					// go around again
				} else {				
					break;
				}
			}
		}


        // This statement has no effect when executing over the JDMK
        // network.
		if (local) {
		    // Only a batch never deserialized has its descriptors, so only then are results linked
		    // back to them.
		    setInvocationDescriptors(result);
		}


		return result;
	}

	/**
	 * Set each matching {@link InvocationDescriptor} into each {@link SingleResult}
	 * object in given {@link BatchExecutionResult}.
	 *
	 * @param result a given BatchExecutionResult.
	 */
    public void setInvocationDescriptors(BatchExecutionResult result) {
       	int numOfDescriptors=invocationDescriptors.size();
	   	int numOfResults=result.results.size();
       	SingleResult tmpResult=null;
	   	BatchExecutionResult tmpBatchExecutionResult = null;
	   	InvocationDescriptor tmpDescriptor=null;
		boolean getDescriptor = true;
		int descIndex = 0;
	   
	   	// Results are matched to descriptors in order; while a RecurringResult says executeAgain,
	   	// the same descriptor is reused, and the next descriptor is taken after the result that
	   	// ends the repetition.
	   	for (int i=0;i<numOfResults;i++) {
	       	tmpResult=(SingleResult)result.results.elementAt(i);
			if (getDescriptor) {
				tmpDescriptor=(InvocationDescriptor)invocationDescriptors.elementAt(descIndex ++);
			}
			if (getDescriptor && tmpResult.getResult() instanceof RecurringResult && ((RecurringResult)tmpResult.getResult()).executeAgain()) {
				getDescriptor = false;
			} else if (!getDescriptor && !(tmpResult.getResult() instanceof RecurringResult && ((RecurringResult)tmpResult.getResult()).executeAgain())) {
				getDescriptor = true;
			}
			
			tmpResult.setInvocationDescriptor(tmpDescriptor);
				
			if (tmpResult.getResult() instanceof BatchExecutionResult) {
			    // Nested batch results are linked recursively using the batch held by the
			    // descriptor.
			    tmpDescriptor.getBatch().setInvocationDescriptors((BatchExecutionResult)tmpResult.getResult());
    		} 		  
		}
	}

	/** 
	 * Append the content of a different Batch to this batch.
	 */
	public void append(Batch other) {
		if (other == null) throw new IllegalArgumentException("Null argument is not allowed");
		int size = (other.invocationDescriptors == null ? 0 : other.invocationDescriptors.size());
		for (int i = 0; i<size; i++) {
			this.invocationDescriptors.addElement(other.invocationDescriptors.elementAt(i));
		}
	}

	Vector invocationDescriptors;
	protected BatchMode executionMode = Batch.EXECUTE_ALL_MODE; 
	
	/**
	 * Transient and cleared by both read paths, so any deserialized copy counts as remote.
	 */
	private transient boolean local = true;

	// externalization support
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The format is a count followed by that many descriptor objects; writeExternal must write
		// the same layout.
		int size = in.readInt();
		this.invocationDescriptors = new Vector<>();
		for (int i= 0; i<size; i++) this.invocationDescriptors.addElement(in.readObject());
		this.local = false;
	}
	public void writeExternal(ObjectOutput out) throws IOException {
		int size = this.invocationDescriptors.size();
		out.writeInt(size);
		for (int i= 0; i<size; i++) out.writeObject(this.invocationDescriptors.elementAt(i));
	}
	
	// support for Java serialization
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.local = false;
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
}
