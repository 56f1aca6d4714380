package com.lorsaza.management.framework.client.filebatch;

import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.common.InvocationDescriptor;
import com.lorsaza.management.common.InvocationDescriptorImpl;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.Batch;
import com.lorsaza.management.framework.client.RecurringResult;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.client.SingleResult;
import com.sun.jdmk.ProxyHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * This class implements the core logic of file batch execution. Two thread are
 * used: one in order to decode the batch file and another one in order to write
 * the results to a file
 * 
 */
public class FileBatchExecutor {
	public static Logger logcat = Logger.getLogger(FileBatchExecutor.class);

	private int defaultExecutorThreadPriority;

	private boolean errorOccured = false;

	private int numOfExecutions = 0;

	private FileBatch fileBatch;

	private ProxyHandler proxyHandler;

	private FileBatchDecoder batchDecoder;

	private DecoderRunner invocationsDecoderRunner;

	private Thread invocationsDecoderThread;

	private ResultCreatorRunner resultEncoderRunner;

	private Thread resultEncoderThread;

	private File resultDir;

	private File localResultFile;

	/**
	 * @param fileBatch
	 * @param proxyHandler
	 */
	public FileBatchExecutor(FileBatch fileBatch, ProxyHandler proxyHandler) {
		this.fileBatch = fileBatch;
		this.proxyHandler = proxyHandler;
	}

	/**
	 * creates the two threads and executes the tasks
	 * 
	 * @return
	 */
	public FileBatchExecutionResult execute() throws IOException,
			FileNotFoundException, ClassNotFoundException, WrapperException 
	{
		logcat.debug("Entering FileBatch Execution.");
		logcat.debug("File batch name : "
				+ fileBatch.getLocalBatchFile().getAbsolutePath());
		logcat.debug("File batch result mode : "
				+ fileBatch.isFullResultMode());

		// Without full result mode no writer or result file exists, and the returned result has no
		// file.
		if(fileBatch.isFullResultMode()){
			createAndStartResultsWriter();
		}
		createAndStartInvocationsReader();
		// Actual work is performed here. This is where the invocationDescription
		// are executed
		performInvocationsIteration();
		if(fileBatch.isFullResultMode()) {
			// Tells the writer no more results follow. The join below waits for that thread to
			// end.
			resultEncoderRunner.finish();
		}
		
		// This runs before the error checks, so a failed run has already had its partial result
		// file deleted.
		finalizeAndDisposeOfResources();

		// A writer failure is reported in preference to a reader failure.
		if (resultEncoderRunner != null && resultEncoderRunner.getThrowable() != null) 
		{
			logcat.error("Error occured in file batch result encoding",   resultEncoderRunner.getThrowable());
			throw new WrapperException(resultEncoderRunner.getThrowable());
		}

		if (invocationsDecoderRunner.getThrowable() != null) 
		{
			logcat.error("Error occured in file batch invocations decoding",   invocationsDecoderRunner.getThrowable());
			throw new WrapperException(invocationsDecoderRunner.getThrowable());
		}
		
		logcat.debug("Total executed " + numOfExecutions);
		if(fileBatch.isFullResultMode() && localResultFile != null){
			logcat.debug("Finished :agent result file: "+localResultFile.getAbsolutePath());
		}
		return new FileBatchExecutionResult(errorOccured, localResultFile);

	}

	/**
	 * Executes the decoded invocation descriptors one by one, repeating a
	 * descriptor while its result asks to be executed again
	 */
	private void performInvocationsIteration() throws WrapperException {
		InvocationDescriptor desc = null;
		Object result = null;
		// Counts back-to-back executions of one descriptor. Once it reaches 1,000,000, the next
		// descriptor is taken even if the result still asks to run again.
		int recurringInvocationCount = 0;

		while (true) 
		{
			// either the first iteration or an iteration of spent result
			if (result == null
					|| (!(result instanceof RecurringResult) || !((RecurringResult) result)
							.executeAgain())
							|| recurringInvocationCount >= 1000000) 
			{
				// take the next descriptor since there is no recurring result
				// to execute again
				if (!invocationsDecoderRunner.hasMoreElements()) {
					break;
				}

				desc = (InvocationDescriptor) invocationsDecoderRunner.nextElement();
				recurringInvocationCount = 0;
			}

			try 
			{
				// Cleared first so that, if the call throws, the next pass treats the result as
				// spent and advances to the next descriptor.
				result = null;
				result = InvocationHelper.executeDescriptor(desc, proxyHandler);
				recurringInvocationCount++;
				
				if(fileBatch.isFullResultMode())
				{
					// One entry is written per execution, repetitions included, in execution
					// order.
					resultEncoderRunner.addResult(new SingleResult(null, result));
				}
				
				// A returned Throwable counts as an error just like a thrown one.
				if (result instanceof Throwable) 
				{
					errorOccured = true;
					
					if (fileBatch.getExecutionMode().equals(
							Batch.STOP_ON_EXCEPTION_MODE)) 
					{
						// Stopping the reader lets its thread end so the join in
						// finalizeAndDisposeOfResources can return.
						invocationsDecoderRunner.abort();
						break;
					}
				}

			} catch (Throwable t) {
				if (logcat.isDebugEnabled()) {
					((InvocationDescriptorImpl) desc).dump();
				}
				errorOccured = true;
				
				if(fileBatch.isFullResultMode())
				{
					resultEncoderRunner.addResult(new SingleResult(null, t));
				}

				if (fileBatch.getExecutionMode().equals(
						Batch.STOP_ON_EXCEPTION_MODE)) 
				{
					invocationsDecoderRunner.abort();
					break;
				}
			}
			// Not reached on the stop-on-exception paths, so the total excludes the execution that
			// stopped the batch.
			numOfExecutions++;
			
			if (logcat.isDebugEnabled()) 
			{
				if (numOfExecutions % 100 == 0) 
				{
					logcat.debug("Executed " + numOfExecutions);
				}
			}
		}
	}

	/**
	 * Create and run a results writer thread which writes entries from a queue.
	 * The entries are enqueued after the description objects objects decoded by
	 * the decoder are executed
	 * 
	 */
	private void createAndStartResultsWriter() throws IOException,
			WrapperException 
	{

		localResultFile = createResultFile(proxyHandler);
		FileBatchResultEncoder resultEncoderTmp = new FileBatchResultEncoder(
				localResultFile);
		logcat.debug(resultEncoderTmp.getEncoderFile().getAbsolutePath());
		resultEncoderRunner = new ResultCreatorRunner(resultEncoderTmp,
				fileBatch.getLowerWaterMark(), fileBatch.getUpperWaterMark());

		resultEncoderThread = new Thread(resultEncoderRunner,
				"Result encoder - FileBatch ");

		resultEncoderThread.start();
		logcat.debug("encoderThread Work Priority : "
				+ resultEncoderThread.getPriority());

	}

	/**
	 * create and start a decoder thread which reads the result of the batch
	 * decoding into a queue
	 * 
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void createAndStartInvocationsReader() throws IOException,
			ClassNotFoundException {

		batchDecoder = new FileBatchDecoder(fileBatch.getLocalBatchFile());
		invocationsDecoderRunner = new DecoderRunner(batchDecoder, fileBatch
				.getLowerWaterMark(), fileBatch.getUpperWaterMark());

		invocationsDecoderThread = new Thread(invocationsDecoderRunner,
				"Invocations reader - FileBatch");

		invocationsDecoderThread.start();
		logcat.debug("decoderThread Work Priority : "
				+ invocationsDecoderThread.getPriority());
	}

	/**
	 * join the two threads, close the batch decoder file and the local batch
	 * file if needed
	 */
	private void finalizeAndDisposeOfResources() throws IOException {
		try {

			if (resultEncoderThread != null) {
				resultEncoderThread.join();
			}
			invocationsDecoderThread.join();
		} catch (InterruptedException e) {
			logcat.error("Failed joining threads", e);
		}

		batchDecoder.close();
		// A batch file that was not created here is deleted once read.
		if (!fileBatch.wasCreatedLocally() && !fileBatch.deleteLocalFile()) {
			logcat.error("Failed deleting big batch file on agent");
		}

		if (resultEncoderRunner != null) 
		{
			if (resultEncoderRunner.getThrowable() != null
					|| invocationsDecoderRunner.getThrowable() != null) 
			{
				// A partial file is removed when either runner failed; execute then throws, so no
				// result refers to it.
				localResultFile.delete();
			}
		}
	}

	/**
	 * @param handler
	 * @return
	 * @throws WrapperException
	 * @throws IOException
	 */
	private File createResultFile(ProxyHandler handler)
			throws WrapperException, IOException {
		String resultRootDir = null;
		File resultDir = null;
		// A SessionObject handler writes under the local user home; any other handler uses the
		// file manager's tempDir attribute.
		if (handler instanceof SessionObject) {
			resultRootDir = System.getProperty("user.home");
		} else {
			try {
				resultRootDir = handler.getAttribute(MBeanNames.FILE_MANAGER,
						"tempDir").toString();
			} catch (Throwable t) {
				throw new WrapperException(t);
			}
		}
		if (resultRootDir == null) {
			throw new RuntimeException("Could not find root dir");
		}
		resultDir = new File(resultRootDir);
		return FileUtilities.createTempFile(
				FileBatchExecutionResult.resultFilePrefix,
				FileBatchExecutionResult.resultFileSuffix, resultDir);
	}

}
