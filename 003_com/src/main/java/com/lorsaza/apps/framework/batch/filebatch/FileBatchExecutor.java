/*
 * Runs a file batch by having a reader thread decode invocation descriptors from a local file
 * while this thread executes each one through Batch.executeDescriptor against the proxy handler.
 * In full-result mode, every outcome is handed to a writer thread that encodes it into the result
 * file. execute starts the writer before the reader, runs the loop, calls finish on the writer,
 * joins both threads and frees resources. Only after that does it rethrow a runner failure
 * wrapped. Failed invocations only set a flag, which is returned in the FileBatchExecutionResult.
 */
package com.lorsaza.apps.framework.batch.filebatch;

import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.InvocationDescriptor;
import com.lorsaza.apps.framework.batch.InvocationDescriptorImpl;
import com.lorsaza.apps.framework.batch.RecurringResult;
import com.lorsaza.apps.framework.batch.SingleResult;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Category;

public class FileBatchExecutor {

	/**
	 * Package-visible so that ResultCreatorRunner logs through the same category.
	 */
	static Category logcat = Category.getInstance(FileBatchExecutor.class.getName());

	/**
	 * Caps how often one descriptor re-runs while its RecurringResult keeps asking for another
	 * pass. After 1,000,000 executions the loop moves to the next descriptor anyway.
	 */
	private static final int RECURRENT_INVOCATION_THRASHOLD = 1000000;

	private FileBatch fileBatch;

	private FileBatchDecoder batchDecoder;

	/**
	 * Set when an invocation throws or returns a Throwable. It is reported in the result, never
	 * thrown.
	 */
	private boolean errorOccured = false;

	private Api proxyHandler;

	private DecoderRunner invocationsDecoderRunner;

	private Thread invocationsDecoderThread;

	private File localResultFile;

	private ResultCreatorRunner resultEncoderRunner;

	private Thread resultEncoderThread;

	/**
	 * Counts finished loop passes. A pass that returns early in stop-on-exception mode is not
	 * counted.
	 */
	private int numOfExecutions = 0;

	/** Creates a new instance of FileBatchExecutor */
	public FileBatchExecutor(FileBatch fileBatch, Api proxyHandler) {
		this.fileBatch = fileBatch;
		this.proxyHandler = proxyHandler;
	}

	private void createAndStartInvocationsReader(String localInvocationFilename) throws IOException, ClassNotFoundException {
		batchDecoder = new FileBatchDecoder(new File(localInvocationFilename));

		invocationsDecoderRunner = new DecoderRunner(batchDecoder, fileBatch.getLowerWaterMark(),
													 fileBatch.getUpperWaterMark());

		invocationsDecoderThread = new Thread(invocationsDecoderRunner, "Invocations reader - FileBatch");

		// The reader starts decoding at once, so performInvocationsIteration can pull descriptors
		// as soon as this returns.
		invocationsDecoderThread.start();

		logcat.debug("decoderThread Work Priority : " + invocationsDecoderThread.getPriority());
	}

	/**
	 * @params resultFile represents the result file to be filled on the agent and eventually send to the client
	 */
	private void createAndStartResultsWriter(File resultFile) throws IOException {
		localResultFile = resultFile;

		FileBatchResultEncoder resultEncoder = new FileBatchResultEncoder(localResultFile);

		logcat.debug(resultEncoder.getEncoderFile().getAbsolutePath());

		resultEncoderRunner = new ResultCreatorRunner(resultEncoder, fileBatch.getLowerWaterMark(),
													  fileBatch.getUpperWaterMark());

		resultEncoderThread = new Thread(resultEncoderRunner, "Result encoder - FileBatch ");

		resultEncoderThread.start();

		logcat.debug("encoderThread Work Priority : " + resultEncoderThread.getPriority());
	}

	private void createAndStartResultsWriter(String resultFilename) throws IOException {
		createAndStartResultsWriter(new File(resultFilename));

	}

	/**
	 * @params invocationFilename represents the local batch file to be decoded on the agent
	 * @params resultFilename represents the result file to be filled on the agent and eventually send to the client 
	 */
	public FileBatchExecutionResult execute(String invocationFilename, String resultFilename) throws IOException,
		FileNotFoundException, ClassNotFoundException, WrapperException {
		logcat.debug("Entering FileBatch Execution.");
		logcat.debug("File batch name : " + fileBatch.getLocalBatchFile().getAbsolutePath());
		logcat.debug("File batch result mode : " + fileBatch.isFullResultMode());

		// The writer starts before the reader, so a result destination exists before the first
		// invocation runs.
		if (fileBatch.isFullResultMode())
			createAndStartResultsWriter(resultFilename);

		createAndStartInvocationsReader(invocationFilename);

		performInvocationsIteration();

		// finish must come before the joins in finalizeAndDisposeOfResources. The writer's run
		// loop keeps waiting while its continue flag is true, so joining it first would block
		// forever.
		if (fileBatch.isFullResultMode())
			resultEncoderRunner.finish();

		finalizeAndDisposeOfResources();

		// Encoder errors take precedence. A decoder error is reported only when the encoder
		// succeeded or never ran.
		if (resultEncoderRunner != null && resultEncoderRunner.getThrowable() != null) {
			logcat.error("Error occured in file batch result encoding", resultEncoderRunner.getThrowable());
			throw new WrapperException(resultEncoderRunner.getThrowable());
		} else if (invocationsDecoderRunner.getThrowable() != null) {
			logcat.error("Error occured in file batch invocations decoding", invocationsDecoderRunner
						 .getThrowable());
			throw new WrapperException(invocationsDecoderRunner.getThrowable());
		}

		logcat.debug("Total executed " + numOfExecutions);

		if (fileBatch.isFullResultMode() && localResultFile != null)
			logcat.debug("Finished :agent result file: " + localResultFile.getAbsolutePath());

		// localResultFile stays null when not in full-result mode, because the writer is never
		// created.
		return new FileBatchExecutionResult(errorOccured, localResultFile);
	}

	/**
	 * Waits for both threads, closes the invocation file, and removes the local batch file when it
	 * came from elsewhere. It also deletes the partial result file if either runner failed, but
	 * only in full-result mode, where the encoder runner exists.
	 */
	private void finalizeAndDisposeOfResources() throws IOException {
		try {
			if (resultEncoderThread != null)
				resultEncoderThread.join();
			invocationsDecoderThread.join();
		} catch (InterruptedException e) {
			logcat.error("Failed joining threads", e);
		}
		batchDecoder.close();

		if (!fileBatch.wasCreatedLocally()) {
			if (!fileBatch.deleteLocalFile())
				logcat.error("Failed deleting big batch file on agent");
		}

		if (resultEncoderRunner != null && (resultEncoderRunner.getThrowable() != null || invocationsDecoderRunner.getThrowable() != null))
			localResultFile.delete();
	}

	private void performInvocationsIteration() {
		InvocationDescriptor desc = null;
		Object result = null;
		int recurringInvocationCount = 0;
		while (true) {
			// On the first pass result is null, so a descriptor is always fetched before desc is
			// used.
			if (result == null || !(result instanceof RecurringResult) || !((RecurringResult) result).executeAgain() || recurringInvocationCount >= RECURRENT_INVOCATION_THRASHOLD) {
				// Execute next invocation iff :
				// * there is no previous result
				// or
				// * the previous result is not a 'RecurringResult'
				// or
				// * the 'RecurringResult' specified that no new invocation loop is needed
				// or
				// * the same invocation was repeated too many times
				
				if (!invocationsDecoderRunner.hasMoreElements()) {
					return;
				}
				// Taking a new descriptor resets the repeat count. The threshold therefore applies
				// to each descriptor separately.
				desc = (InvocationDescriptor) invocationsDecoderRunner.nextElement();
				recurringInvocationCount = 0;
			}

			// result is cleared before the call, so if executeDescriptor throws, the next pass
			// sees null and fetches a fresh descriptor instead of repeating this one.
			try {
				// loop is performed even though previous exception occured
				result = null;
				result = Batch.executeDescriptor(desc, proxyHandler);
				recurringInvocationCount++;
				if (fileBatch.isFullResultMode())
					resultEncoderRunner.addResult(new SingleResult(null, result));

				// A returned Throwable is still recorded as a normal result above, but it counts
				// as a failure for the flag and for stop-on-exception mode.
				if (result instanceof Throwable) {
					errorOccured = true;
					if (fileBatch.getExecutionMode().equals(Batch.STOP_ON_EXCEPTION_MODE)) {
						// Aborting the reader lets its thread end, so the later join does not wait
						// for the rest of the file.
						invocationsDecoderRunner.abort();
						return;
					}
				}
			} catch (Throwable t) {
				// Debug output dumps the failing descriptor, which assumes every descriptor is an
				// InvocationDescriptorImpl.
				if (logcat.isDebugEnabled())
					((InvocationDescriptorImpl) desc).dump();
				errorOccured = true;
				if (fileBatch.isFullResultMode())
					resultEncoderRunner.addResult(new SingleResult(null, t));

				if (fileBatch.getExecutionMode().equals(Batch.STOP_ON_EXCEPTION_MODE)) {
					invocationsDecoderRunner.abort();
					return;
				}
			}
			numOfExecutions++;
			if (logcat.isDebugEnabled() && numOfExecutions % 100 == 0)
				logcat.debug("Executed " + numOfExecutions);
		}
	}
}
