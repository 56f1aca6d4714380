package com.lorsaza.management.framework.client.filebatch;

import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.framework.client.BatchExecutionResult;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.client.SingleResult;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * An instance of this class is return form execution of certain file batch
 * execution
 * 
 */
public class FileBatchExecutionResult extends BatchExecutionResult 
{	
	
	private static final long serialVersionUID = 1736084159719909450L;
	private static Logger logcat = Logger
			.getLogger(FileBatchExecutionResult.class);

	/**
	 * Shared with FileBatchExecutor, which names agent-side result files the same way.
	 */
	public static final String resultFilePrefix = "res";

	public FileBatchExecutionResult(boolean errorOccured, File resultFile) {
		if (resultFile != null) {
			localResultFile = resultFile;
		}
		this.errorHappened = errorOccured;
	}

	/**
	 * open the file batch result file. The file must be closed in the end
	 * 
	 * 
	 */
	public void open() throws IOException, ClassNotFoundException {
		// Only one decoder is open at a time; reopening discards the previous read position.
		if (resultDecoder != null) {
			logcat.warn("FileBatch result file was not closed properly");
			close();
		}
		if (!localResultFile.exists()) {
			throw new RuntimeException(
					"buildResultFromFile: Result file does not exists");
		}

		// The session set by bind is handed to the decoder, so bind must precede open for it to
		// apply.
		resultDecoder = new FileBatchResultDecoder(localResultFile,
				sessionObject);
	}

	/**
	 * Does nothing.
	 */
	public synchronized void clear() {
		// Intentionally left blank
	}

	/**
	 * reset the result file
	 */
	public synchronized void reset() {
		try {
			// A failure here, including calling reset before open, is rethrown unchecked.
			resultDecoder.reset();
		} catch (Exception e) {
			logcat.error("Falied resetting result file", e);
			throw new RuntimeException("Falied resetting result file. "
					+ e.getMessage());
		}

	}

	/**
	 * Close the result decoder and the underlying file. After close is called
	 * you have to call open again if you want to enumerate the result set
	 */
	public synchronized void close() throws IOException {
		if (resultDecoder == null) {
			return;
		}
		resultDecoder.close();
		resultDecoder = null;
	}

	/**
	 * get the file's number of results
	 */
	public synchronized int getNumberOfResults() {
		if (resultDecoder == null) {
			throw new RuntimeException(
					"getNumberOfResults: Result file was not created");
		}

		return resultDecoder.getNumberOfEntries();
	}

	/**
	 * enumerate over the result file's SingleResult objects.
	 * 
	 * 
	 */
	public synchronized Enumeration enumerate() {
		// Null until open is called. The decoder itself is the enumeration, so reset and close act
		// on it.
		return resultDecoder;
	}

	/**
	 * Not implemented
	 */
	public synchronized SingleResult getResult(int index) {
		throw new RuntimeException(
				"getResult: Not implemented in FileBatchResult");
	}

	/**
	 * Not implemented
	 */
	public synchronized void addResult(SingleResult res) {
		throw new RuntimeException("addResult:Not implemented in FileBatchResult");
	}

	/**
	 * Not Implemented
	 */
	public synchronized void addResults(BatchExecutionResult other) {
		throw new RuntimeException("not implemented in FileBatchResult");

	}

	/**
	 * Binds all the objects in the result file to the current session object
	 */
	public void bind(SessionObject session) {
		sessionObject = session;
	}

	/**
	 * Indicates id an exception occurred
	 */
	public boolean errorOccured() {
		return errorHappened;
	}

	public boolean hasResultFile() {
		return localResultFile != null && localResultFile.exists();
	}

	/**
	 * download the file from the agent. After calling this method the result
	 * file does not exist in the agent
	 * 
	 * @param so
	 * @throws Exception
	 */
	public void getResultsFromAgent(SessionObject so) throws Exception {
		logcat.debug("Started getResultsFromAgent");
		FileAndStreamOperationsApi fileApi;
		// agentResultFilePath is set only by writeObject, so it is non-null only on an instance
		// received through serialization.
		if (getRemoteResultFilePath() == null) {
			throw new RuntimeException("No results in agent");
		}
		fileApi = FileAndStreamApiFactory.createApi(so);
		try {
			localResultFile = FileUtilities.createTempFile(resultFilePrefix,
					resultFileSuffix, FileBatch.tmpFileDir);

			logcat.debug("Remote result file: " + agentResultFilePath);
			logcat.debug("Created Local file: "
					+ localResultFile.getAbsolutePath());

			// Now receive file
			fileApi.ftpTransferFile(localResultFile.getAbsolutePath(),
					agentResultFilePath, true, false, true);

			logcat.debug("Finished receiving file");
		} catch (Exception e) {
			logcat.error("Failed creating result file", e);
			throw e;
		} finally {
			// Runs even when the transfer fails, so the agent copy is always attempted to be
			// removed. A failed call cannot be retried against the same agent file.
			if (!disposeOfAgentFile(so)) {
				logcat.error("Failed disposing of result file in agent");
			}
		}
	}

	/**
	 * delete the result file from the local machine
	 * 
	 * @return
	 */
	public boolean deleteLocalFile() {
		if (getLocalFile() == null) {
			throw new RuntimeException("Result file was not created");
		}
		boolean result = getLocalFile().delete();
		// The reference is kept when deletion fails, so the delete can be tried again.
		if (result) {
			localResultFile = null;
		}
		return result;
	}

	public File getLocalFile() {
		return localResultFile;
	}

	/**
	 * 
	 * the comparison is done by comparing the content of each compared object
	 * in the result files
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof FileBatchExecutionResult)) {
			return false;
		}

		FileBatchExecutionResult otherFileBatchResult = (FileBatchExecutionResult) obj;
		// Equal only when both have a readable result file or neither has one.
		if (this.hasResultFile() && !otherFileBatchResult.hasResultFile()
				|| !this.hasResultFile()
				&& otherFileBatchResult.hasResultFile()) {
			return false;
		}

		/*
		 * In case there is no result file on either side only the error flags
		 * are compared
		 */
		if (!this.hasResultFile()) {
			// With no file on either side, the results are equal when both flags are set or both
			// are clear.
			return this.errorOccured() && otherFileBatchResult.errorOccured()
					|| !this.errorOccured()
					&& !otherFileBatchResult.errorOccured();
		}

		try {
			// Both sides are closed and reopened so each enumeration starts at the first entry.
			// The finally block closes both again, which ends any enumeration a caller had open.
			this.close();
			otherFileBatchResult.close();
			this.open();
			otherFileBatchResult.open();
			// Check that the number of results is equal
			if (this.getNumberOfResults() != otherFileBatchResult
					.getNumberOfResults()) {
				return false;
			}

			// Check that the content is equal
			Enumeration thisEnum = this.enumerate();
			Enumeration otherEnum = otherFileBatchResult.enumerate();
			while (thisEnum.hasMoreElements()) {
				Object obj1 = thisEnum.nextElement();
				// The counts already match, so the other enumeration has an element for every one
				// on this side.
				Object obj2 = otherEnum.nextElement();
				if (!ArrayUtilities.compare(obj1, obj2)) {
					return false;
				}
			}
		} catch (Exception e) {
			logcat.error("Error in equals method", e);
			// Any read or decode failure makes the two results unequal rather than propagating.
			return false;
		} finally {
			try {
				this.close();
				otherFileBatchResult.close();
			} catch (Exception e) {
				logcat
						.error("equals: Error in closing  results file", e);
			}
		}
		return true;
	}

	public Throwable getExecutionThrowable() {
		return mechanismError;
	}

	/**
	 * @param t
	 */
	void setExecutionThrowable(Throwable t) {
		mechanismError = t;

	}

	public String getRemoteResultFilePath() {
		return agentResultFilePath;
	}

	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		stream.defaultReadObject();
	}

	/**
	 * Before default serialization, the local file's canonical path is stored in
	 * agentResultFilePath. The receiving side then has the sender's path, and getResultsFromAgent
	 * needs that path to fetch the file.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {

		if (localResultFile != null) {
			agentResultFilePath = localResultFile.getCanonicalPath();
		}
		stream.defaultWriteObject();
	}

	private boolean disposeOfAgentFile(SessionObject so) {
		boolean result = true;
		FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory
				.createApi(so);

		try {
			logcat.debug("disposeOfAgentFile : before getting remote file");
			File agentFile = (File) fileApi
					.getAbsoluteRemoteFile(agentResultFilePath);
			logcat.debug("disposeOfAgentFile : got remote file");
			if (!agentFile.delete()) {
				logcat.debug(agentFile.getAbsolutePath());
				result = false;
				logcat.debug("disposeOfAgentFile : failed deleting file");
			}

			fileApi.disposeOfRemoteFile(agentFile);
			logcat.debug("disposeOfAgentFile : after dispose");
		} catch (Throwable t) {
			result = false;
			logcat.error("Failed desposing of server resources", t);
		}
		return result;
	}

	public static final String resultFileSuffix = FileBatch.tmpFileSuffix;

	private boolean errorHappened;

	private String agentResultFilePath;

	private Throwable mechanismError;

	/**
	 * The transient file, decoder and session are lost on serialization. A deserialized instance
	 * has no local file until getResultsFromAgent creates one.
	 */
	private transient File localResultFile;

	private transient FileBatchResultDecoder resultDecoder;

	private transient SessionObject sessionObject;
}
