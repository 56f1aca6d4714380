/*
 * Carries the outcome of a file batch: an error flag, an optional result file and any mechanism
 * error. On serialization the canonical path of the local file is recorded as the agent path,
 * while the File itself stays behind. The receiver calls getResultsFromAgent to copy that file
 * into a local temp file and remove the agent copy. Reading then goes bind, open, enumerate or
 * getNumberOfResults, and close, with the open FileBatchResultDecoder held as shared state between
 * these calls.
 */
package com.lorsaza.apps.framework.batch.filebatch;

import com.lorsaza.apps.framework.batch.BatchExecutionResult;
import com.lorsaza.apps.framework.batch.SingleResult;
import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.FileUtilities;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import org.apache.log4j.Category;

public class FileBatchExecutionResult extends BatchExecutionResult
{
	private static final long serialVersionUID = 3257853168707776816L;

	private static Category logcat = Category.getInstance(FileBatchExecutionResult.class);

	final static String resultFilePrefix = "res";
	final static String resultFileSuffix = FileBatch.tmpFileSuffix;

	boolean errorHappened;
	private String agentResultFilePath;

	private Throwable mechanismError;
	// transient implies file does not travel with object
	transient File localResultFile;

	/**
	 * Set only between open and close; reset, getNumberOfResults and enumerate depend on it.
	 */
	transient private FileBatchResultDecoder resultDecoder;
	transient private SessionObject sessionObject;

	// **************************************

	public FileBatchExecutionResult(boolean errorOccured,
	                                File resultFile)
	{
		if (resultFile != null)
		{
			localResultFile = resultFile;
		}
		errorHappened = errorOccured;
	}

	public void open() throws IOException, ClassNotFoundException
	{
		// Opening a result that is already open closes the previous decoder first, so each open
		// starts a new decoder.
		if (resultDecoder!=null)
		{
			logcat.warn("FileBatch result file was not closed properly");
			close();
		}
		if (!localResultFile.exists())
		{
			throw new RuntimeException("buildResultFromFile: Result file does not exists");
		}

		// The session given to bind is passed to the decoder, so bind should come first; otherwise
		// null is passed.
		resultDecoder = new FileBatchResultDecoder(localResultFile, sessionObject);
	}

	public synchronized void clear()
	{
	}

	public synchronized void reset()
	{
		try
		{
			// With no open decoder, the resulting NullPointerException is also caught here and
			// rethrown as a RuntimeException.
			resultDecoder.reset();
		}
		catch (Exception e)
		{
			logcat.error("Falied resetting result file", e);
			throw new RuntimeException("Falied resetting result file. " + e.getMessage());
		}
	}

	public synchronized void close() throws IOException
	{
		if (resultDecoder == null)
		{
			return;
		}

		resultDecoder.close();
		resultDecoder = null;
	}

	public synchronized int getNumberOfResults()
	{
		if (resultDecoder == null)
		{
			throw new RuntimeException("getNumberOfResults: Result file was not created");
		}
		else
		{
			return resultDecoder.getNumberOfEntries();
		}
	}

	public synchronized Enumeration enumerate()
	{
		// Returns the decoder itself, so enumeration shares its position with reset. Before open
		// this returns null.
		return resultDecoder;
	}

	public synchronized SingleResult getResult(int index)
	{
		throw new RuntimeException("getResult: Not implemented in FileBatchResult");
	}

	public synchronized void addResult(SingleResult res)
	{
		throw new RuntimeException("addResult:Not implemented in FileBatchResult");
	}

	public synchronized void addResults(BatchExecutionResult other)
	{
		throw new RuntimeException("not implemented in FileBatchResult");
	}

	public void bind(SessionObject session)
	{
		sessionObject = session;
	}

	public boolean errorOccured()
	{
		return errorHappened;
	}

	public boolean hasResultFile()
	{
		return (localResultFile!=null && localResultFile.exists());
	}

	public void getResultsFromAgent(SessionObject so) throws Exception
	{
		logcat.debug("Started getResultsFromAgent");
		if (getRemoteResultFilePath() == null)
		{
			throw new RuntimeException("No results in agent");
		}

		FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory.createApi(so);

		try
		{
			localResultFile = FileUtilities.createTempFile(resultFilePrefix, resultFileSuffix, FileBatch.tmpFileDir);
			localResultFile.deleteOnExit();

			logcat.debug("Remote result file: " + agentResultFilePath);
			logcat.debug("Created Local file: " + localResultFile.getAbsolutePath());

			fileApi.ftpTransferFile(localResultFile.getAbsolutePath(), agentResultFilePath, true, false, true);
			logcat.debug("Finished receiving file");
		}
		catch (Exception e)
		{
			logcat.error("Failed creating result file", e);
			throw e;
		}
		finally
		{
			// Runs whether the transfer succeeded or threw, so the agent copy is removed either
			// way; a failed removal is only logged.
			if (disposeOfAgentFile(so) == false )
			{
				logcat.error("Failed disposing of result file in agent");
			}			
		}
	}

	public  boolean deleteLocalFile()
	{
		if (getLocalFile()==null)
		{
			throw new RuntimeException("Result file was not created");
		}
		else
		{
			boolean result = getLocalFile().delete();
			// The reference is cleared only after a successful delete, so after a failed delete
			// the file is still reachable through getLocalFile.
			if (result)
			{
				localResultFile = null;
			}
			return result;
		}		
	}

	public File getLocalFile()
	{
		return localResultFile;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof FileBatchExecutionResult))
		{
			return false;
		}

		FileBatchExecutionResult otherFileBatchResult = (FileBatchExecutionResult)obj;

		// Empty result
		if ((hasResultFile() == true && otherFileBatchResult.hasResultFile() == false) ||
			(hasResultFile() == false && otherFileBatchResult.hasResultFile() == true))
		{
				return false;
		}

		// When neither result has a file, the two are equal exactly when their error flags agree.
		if (hasResultFile()==false)
		{
			return (errorOccured() && otherFileBatchResult.errorOccured() )
						|| (!errorOccured() && !otherFileBatchResult.errorOccured());
		}
		else
		{
			try
			{
				// Both results are closed and reopened so each enumeration starts at its first
				// entry. The finally block closes them again, so equals leaves both closed even if
				// they were open before.
				close();
				otherFileBatchResult.close();

				open();
				otherFileBatchResult.open();

				// Compare results
				if (getNumberOfResults()!=otherFileBatchResult.getNumberOfResults())
				{
					return false;
				}

				Enumeration myEnum = enumerate();
				Enumeration otherEnum = otherFileBatchResult.enumerate();

				Object myData, otherData;
				while (myEnum.hasMoreElements())
				{
					myData = myEnum.nextElement();
					otherData = otherEnum.nextElement();
					// Entries are compared pairwise in file order.
					if (!ArrayUtilities.compare(myData, otherData))
					{
						return false;
					}
				}
			}
			catch (Exception e)
			{
				logcat.error("Error in equals method",e);
				// Any failure while opening or reading counts as not equal instead of propagating.
				return false;
			}
			finally
			{
				try
				{
					close();
					otherFileBatchResult.close();

				}
				catch (Exception e) 
				{
					logcat.error("equals: Error in closing  results file",e);
				}
			}

			return true;
		}
	}

	public Throwable getExecutionThrowable()
	{
		return mechanismError;
	}

	void setExecutionThrowable(Throwable t)
	{
		mechanismError = t;
	}

	public String getRemoteResultFilePath()
	{
		return agentResultFilePath;
	}

	// **************************************
	// privates
	// **************************************

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		stream.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream stream) throws IOException
	{
		if (localResultFile != null)
		{
			// The canonical path is recorded just before default serialization, so the path
			// travels while the transient File does not. This also changes the sender's own field.
			agentResultFilePath = localResultFile.getCanonicalPath();
		}

		stream.defaultWriteObject();
	}
	
	/***
	 * delete the file in the agent
	 */
	private boolean disposeOfAgentFile(SessionObject so) 
	{
		File agentFile;
		boolean result = true;

		FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory.createApi(so);

		try
		{
			logcat.debug("disposeOfAgentFile : before getting remote file");
			agentFile = (File)fileApi.getAbsoluteRemoteFile(agentResultFilePath);
			logcat.debug("disposeOfAgentFile : got remote file");

			// try to delete result file

			if (! agentFile.delete())
			{
				logcat.debug(agentFile.getAbsolutePath()) ;
				result = false;
				logcat.debug("disposeOfAgentFile : failed deleting file");
			}

			// Disposal is still attempted after a failed delete; only an exception skips it, and
			// any Throwable makes the method return false.
			fileApi.disposeOfRemoteFile(agentFile);
			logcat.debug("disposeOfAgentFile : after dispose");		
		}
		catch (Throwable t)
		{
			result = false;
			logcat.error("Failed desposing of server resources",t);
		}
		
		return result;
	}
}
