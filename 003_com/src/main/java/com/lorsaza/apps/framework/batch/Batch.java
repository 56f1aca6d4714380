package com.lorsaza.apps.framework.batch;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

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

import org.apache.log4j.Category;

/**
 * Holds an ordered list of invocation descriptors that execute() runs in insertion order,
 * recording one result per invocation, or several when a descriptor returns a recurring result.
 */
public class Batch implements Serializable {

	/**
	 * constructor
	 * 
	 */
	public Batch() {
		// Starts with an empty descriptor list, so execute() and divide() on a new batch produce
		// no results rather than failing.
		clear();
	}

	/**
	 * An enum class representing the execution mode of the batch.
	 * 
	 */
	public static class BatchMode implements Serializable {
		/**
		 * Creates an instance of this class, using the given mode.
		 * 
		 * @param mode
		 *            The mode to give this object.
		 */
		protected BatchMode(int mode) {
			this.mode = mode;
		}

		public boolean equals(Object obj) {
			// Two modes are equal when their int codes match, so a deserialized mode still
			// compares equal to EXECUTE_ALL_MODE or STOP_ON_EXCEPTION_MODE.
			return ((obj instanceof BatchMode) && (((BatchMode) obj).mode == this.mode));
		}

		public int hashCode() {
			return mode;
		}

		private int mode;
	}

	/**
	 * Appends the given Batch to this one.
	 * 
	 * @param b
	 *            Batch to append
	 */
	public void append(Batch b) {
		if (b == null) {
			throw new IllegalArgumentException("Null argument is not allowed");
		}

		// A batch whose list was never set counts as empty. Descriptors are shared, not copied,
		// and the appended batch's execution mode is ignored.
		final int len = (b.invocationDescriptors == null) ? 0
				: b.invocationDescriptors.size();
		for (int i = 0; i < len; i++) {
			this.invocationDescriptors.addElement(b.invocationDescriptors
					.elementAt(i));
		}
	}

	/**
	 * Clears content of the batch.
	 */
	public synchronized void clear() {
		this.invocationDescriptors = new Vector();
	}

	/**
	 * Divides this Batch to several batches. Each new batch, except the last, contains
	 * "numberOfCommands" commands. The last batch contains what's left. If the received argument is
	 * zero, then a one-member array holding an empty batch with this batch's execution mode is
	 * returned.
	 * 
	 * @return an array of Batches
	 */
	public Batch[] divide(int numberOfCommands) {
		final int size = this.getNumberOfCommands();
		if (numberOfCommands == 0) {
			final Batch[] b = new Batch[1];
			b[0] = new Batch();
			b[0].setExecutionMode(this.getExecutionMode());
			return b;
		}

		// The array always has one more slot than the full chunks, so an exact multiple leaves an
		// empty last batch. For example, size 10 split by 5 gives three batches of 5, 5 and 0, and
		// size 7 split by 3 gives 3, 3 and 1.
		final int len = (size / numberOfCommands) + 1;
		final int numberOfCommandsInLastBatch = size % numberOfCommands;
		final Batch[] batches = new Batch[len];

		for (int i = 0; i < len; i++) {
			batches[i] = new Batch();
			batches[i].setExecutionMode(this.getExecutionMode());
			// Only the last batch takes the remainder. Every earlier batch takes exactly
			// numberOfCommands descriptors, starting at offset i * numberOfCommands.
			final int max = (i == (len - 1)) ? numberOfCommandsInLastBatch
					: numberOfCommands;
			for (int j = 0; j < max; j++) {
				batches[i].invocationDescriptors
						.addElement(this.invocationDescriptors.elementAt((i * numberOfCommands)
								+ j));
			}
		}

		return batches;
	}

	/**
	 * Enumerates the batch's InvocationDescriptors serially.
	 * 
	 * @return An Enumeration containing the batch's InvocationDescriptors
	 */
	public Enumeration enumerate() {

		return this.invocationDescriptors.elements();

	}

	/**
	 * Executes the Batch in the server, using the passed server reference.
	 * 
	 * @param server
	 *            The reference to the server, which acts as a proxy to the real Mbeans.
	 * 
	 * @return A BatchExecutionResult object representing the results of each command.
	 */
	public BatchExecutionResult execute(Api server) {
		final BatchExecutionResult result = new BatchExecutionResult();
		InvocationDescriptor desc = null;
		int recurringInvocationCount = 0;
		Object tmpResult = null;

		// The loop continues while the last result asks to run again and the per-descriptor cap
		// has not been reached, or while descriptors remain. A recurring descriptor therefore
		// keeps executing even after the enumeration is exhausted.
		for (final Enumeration enumeration = this.invocationDescriptors
				.elements(); ((tmpResult != null)
				&& (tmpResult instanceof RecurringResult)
				&& (((RecurringResult) tmpResult).executeAgain()) && (recurringInvocationCount < MAX_RECURRING_INVOCATIONS_LIMIT))
				|| enumeration.hasMoreElements();) {

			// The loop advances to the next descriptor only when the previous result is not an
			// active recurring result, or when the cap is hit. The repeat counter resets for each
			// new descriptor.
			if ((tmpResult == null) || !(tmpResult instanceof RecurringResult)
					|| !((RecurringResult) tmpResult).executeAgain()
					|| (recurringInvocationCount >= MAX_RECURRING_INVOCATIONS_LIMIT)) {
				// go to the next invocation only if there are no more results
				// from the last one
				desc = (InvocationDescriptor) enumeration.nextElement();
				recurringInvocationCount = 0;
			}

			try {

				// This is cleared before the call so that a thrown exception leaves null behind.
				// The loop condition then moves on to the next descriptor instead of repeating the
				// last recurring one.
				tmpResult = null;

				tmpResult = executeDescriptor(desc, server);

				// increase counter
				recurringInvocationCount++;

				// Each execution adds exactly one SingleResult, including each repeat of a
				// recurring descriptor. setInvocationDescriptors relies on this order.
				result.addResult(new SingleResult(null, tmpResult));

			} catch (Throwable t) {
				result.addResult(new SingleResult(null, t));

				logcat.error(t, t);
				if (logcat.isDebugEnabled()) {
					try {
						logcat.debug("Object name:" + desc.getObjectName());
						logcat.debug("Operation name:" + desc.getOperationName());
						if (desc.getParams() != null) {
							for (int i = 0; i < desc.getParams().length; i++) {
								if (desc.getParams()[i] != null && desc.getParams()[i] instanceof Arguments) {

									logcat.debug("Arguments dump:");

								} else {
									logcat.debug("Params dump");
								}
							}
						}
					} catch (Exception e) {
						logcat.error("Failed dump", e);
					}
				}

				// don't break if in continue mode

				if (this.executionMode.equals(STOP_ON_EXCEPTION_MODE)) {
					break;
				}

			}
		}

		// This runs only when the batch was not deserialized. It links each result back to the
		// descriptor that produced it.
		if (this.local) {
			// This method is invoked locally.
			this.setInvocationDescriptors(result);
		}

		// this is what we return
		return result;

	}

	/**
	 * Executes the given descriptor on the server and returns the result.
	 * 
	 * @param desc
	 *            the descriptor to execute
	 * @param server
	 *            the server to execute on
	 * @return Object - the result of the execution
	 * @throws InvocationException
	 * @throws WrapperException
	 */
	public static Object executeDescriptor(InvocationDescriptor desc, Api server)
			throws InvocationException, WrapperException {

		Object tmp = null;

		// TYPE_INVOKE_BATCH has no case here, so it falls to default and returns null.
		switch (desc.getType()) {

		// Invoke operation
		case InvocationDescriptor.TYPE_INVOKE:
			tmp = server.invoke(desc.getObjectName(), desc.getOperationName(),
					desc.getParams(), desc.getSignature());

			break;

		// get a single attribute
		case InvocationDescriptor.TYPE_ATTRIBUTE_GET:
			tmp = server.getAttribute(desc.getObjectName(), desc
					.getAttributeName());

			break;

		// set single attribute
		case InvocationDescriptor.TYPE_ATTRIBUTE_SET:
			server.setAttribute(desc.getObjectName(), desc.getAttribute());
			// set a single attribute
			break;

		// get attributes
		case InvocationDescriptor.TYPE_ATTRIBUTES_GET:

			// yeah, this is not exactly what a batch is for, but
			// we support it

			tmp = server.getAttribute(desc.getObjectName(), desc
					.getAttributeNames()[0]);

			break;

		case InvocationDescriptor.TYPE_ATTRIBUTES_SET:

			// this simulates an API for setAttributes
			// (we have a set with a single-element AttributeList)
			server.setAttribute(desc.getObjectName(), (Attribute) desc
					.getAttributes().get(0));

			break;
		default:

			// the default cannot happen. Handle this here
			logcat.error("Illegal invocation type:");
			break;
		}

		return tmp;
	}

	/**
	 * Adds a getAttribute operation to this batch.
	 * 
	 * @param name
	 *            The target Mbean's name
	 * @param attribute
	 *            The attribute identifier.
	 */
	public synchronized void getAttribute(ObjectName name, String attribute) {
		this.invocationDescriptors.addElement(new InvocationDescriptorImpl(
				name, attribute));
	}

	/**
	 * Adds a getAttributes operation to this batch.
	 * 
	 * @param name
	 *            The target Mbean's name
	 * @param attributes
	 *            The attributes identifiers
	 */
	public synchronized void getAttributes(ObjectName name, String[] attributes) {
		this.invocationDescriptors.addElement(new InvocationDescriptorImpl(
				name, attributes));
	}

	/**
	 * Returns this batch's execution mode.
	 * 
	 * @return the execution mode of the batch.
	 */
	public BatchMode getExecutionMode() {
		return this.executionMode;
	}

	/*
	 * Returns the number of commands in this object that will be
	 * executed by the execute() method call. The returned number may not
	 * reflect the number of *results*, because invocations can be contained
	 * in a batch, making it impossible to tell the real number of results until
	 * after the execution. In fact, every invocation which has another batch as
	 * a parameter is *considered as a single command* thus making it possible for
	 * the execute() call to result in more contained results than returned by
	 * this method.
	 * 
	 * 
	 * 
	 * @return The number of this Batch's commands.
	 *  
	 */
	public synchronized int getNumberOfCommands() {
		return this.invocationDescriptors.size();
	}

	/**
	 * Adds an invoke operation to this batch.
	 * 
	 * @param name
	 *            The target Mbean's name
	 * @param operationName
	 *            The operation name
	 * @param params
	 *            The operation's parameter array
	 * @param signature
	 *            The operation's signature
	 * 
	 * 
	 */
	public synchronized void invoke(ObjectName name, String operationName,
			Object[] params, String[] signature) {
		InvocationDescriptorImpl descriptor;
		descriptor = new InvocationDescriptorImpl(name, operationName, params,
				signature);

		if (logcat.isDebugEnabled()) {
			logcat.debug("descriptor=" + descriptor);
		}

		this.invocationDescriptors.addElement(descriptor);

	}

	/**
	 * Format: an int count followed by that many descriptor objects. The mode is not written, and
	 * a batch read this way is marked as remote.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		final int size = in.readInt();
		this.invocationDescriptors = new Vector();
		for (int i = 0; i < size; i++) {
			this.invocationDescriptors.addElement(in.readObject());
		}
		this.local = false;
	}

	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		stream.defaultReadObject();
		// local is transient, so it would otherwise read back as false. Setting it explicitly
		// keeps deserialized batches from relinking results.
		this.local = false;
	}

	/**
	 * Adds a setAttribute operation to this batch.
	 * 
	 * @param name
	 *            The target Mbean's name
	 * @param attribute
	 *            the new attribute's name-value pair.
	 */
	public synchronized void setAttribute(ObjectName name, Attribute attribute) {
		this.invocationDescriptors.addElement(new InvocationDescriptorImpl(
				name, attribute));
	}

	/**
	 * Adds a setAttributes operation to this batch.
	 * 
	 * @param name
	 *            The target Mbean's name
	 * @param attributes
	 *            The new name-value pairs.
	 */
	public synchronized void setAttributes(ObjectName name,
			AttributeList attributes) {
		this.invocationDescriptors.addElement(new InvocationDescriptorImpl(
				name, attributes));
	}

	/**
	 * Sets the execution mode for this batch. This mode determines how exceptions are handled
	 * during the batches's execution.
	 * 
	 * @param mode
	 *            this batch's execution mode
	 */
	public synchronized void setExecutionMode(BatchMode mode) {
		this.executionMode = mode;
	}

	/*
	 * Sets the InvocationDescriptors for this Batch during the local invocation of execute The
	 * method deals by itself with the returned BatchExecutionResults, possibly containing
	 * recurring lookups/tuneables
	 *  
	 */

	public void setInvocationDescriptors(BatchExecutionResult result) {

		int numOfResults = result.results.size();
		SingleResult tmpResult = null;
		InvocationDescriptor tmpDescriptor = null;
		boolean getDescriptor = true;
		int descIndex = 0;

		// Walks the results in execution order, claiming a new descriptor for each result except
		// during a recurring run. While executeAgain stays true, the results keep the descriptor
		// taken at the start of that run.
		for (int i = 0; i < numOfResults; i++) {
			tmpResult = (SingleResult) result.results.elementAt(i);
			if (getDescriptor) {
				tmpDescriptor = (InvocationDescriptor) this.invocationDescriptors
						.elementAt(descIndex++);
			}
			if (getDescriptor
					&& tmpResult.getResult() instanceof RecurringResult
					&& ((RecurringResult) tmpResult.getResult()).executeAgain()) {
				// Stop getting descriptors
				getDescriptor = false;
			} else if (!getDescriptor
					&& !(tmpResult.getResult() instanceof RecurringResult
					&& ((RecurringResult) tmpResult.getResult()).executeAgain())) {
				// We can now get another descriptor
				getDescriptor = true;
			}
			tmpResult.setInvocationDescriptor(tmpDescriptor);

			// Is the result a batch as well?
			if (tmpResult.getResult() instanceof BatchExecutionResult) {
				// Nested batch results are linked recursively against the inner batch of the
				// descriptor.
				tmpDescriptor.getBatch().setInvocationDescriptors(
						(BatchExecutionResult) tmpResult.getResult());
			}

		}
		return;
	}

	/**
	 * a String describing this Batch
	 * 
	 * @return batch contents as a String
	 */
	public String toString() {
		StringBuffer stringBuffer;
		int i;

		stringBuffer = new StringBuffer(512);

		stringBuffer.append("batch size=" + this.invocationDescriptors.size()
				+ "\n");

		for (i = 0; i < this.invocationDescriptors.size(); i++) {

			stringBuffer.append(this.invocationDescriptors.elementAt(i) + "\n");
		}
		return stringBuffer.toString();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		final int size = this.invocationDescriptors.size();
		out.writeInt(size);
		for (int i = 0; i < size; i++) {
			out.writeObject(this.invocationDescriptors.elementAt(i));
		}
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
	}

	// FIELDS
	public static final BatchMode EXECUTE_ALL_MODE = new BatchMode(0);

	public static final BatchMode STOP_ON_EXCEPTION_MODE = new BatchMode(1);

	/**
	 * This caps repeat executions of one recurring descriptor, so a result that always asks to run
	 * again cannot loop forever.
	 */
	private static final int MAX_RECURRING_INVOCATIONS_LIMIT = 1000000;

	protected BatchMode executionMode = EXECUTE_ALL_MODE;

	private Vector invocationDescriptors;

	/**
	 * This is true only for batches built in this JVM. Both deserialization paths clear it.
	 */
	public transient boolean local = true;

	// logging support
	private static Category logcat = Category.getInstance(Batch.class);

}
