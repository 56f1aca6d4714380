/*
 * Uploads one local file to several network-model elements at once over FTP. A static factory
 * builds a dispatcher aimed at the given element names and shares an ExceptionsInspector with the
 * new instance. The file API obtains one FTP copier per element, each copier runs on its own
 * thread through FileCopyRunnable, and the caller blocks until all have finished. Per-element
 * failures are then folded into a single NetworkModelException keyed by element name.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.api.common.NetworkModelApiDispatcher;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.MultipleActionsSynchronization;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.fsmanager.FTPFileCopier;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPTransferProgressListener;
import com.lorsaza.management.umserver.networkmodel.ExceptionsInspector;
import com.lorsaza.management.umserver.networkmodel.NetworkModelException;
import com.lorsaza.management.umserver.networkmodel.NetworkModelProxy;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * File transfare API over multiple network model elements.
 *
 *
 */
public class FileTransfareApiOverMultipleElements extends BaseApi {

	private static Logger logcat = Logger
			.getLogger(FileTransfareApiOverMultipleElements.class);

	private ExceptionsInspector inspector;

	private String[] elementNames;

	private FileAndStreamOperationsApiImpl fileApi;

	/**
	 * elementNames and inspector are set after construction, so instances must come from this
	 * factory; the inspector given to the dispatcher is the same one that later receives error
	 * text.
	 */
	public static FileTransfareApiOverMultipleElements createApi(NetworkModelProxy proxy,
			String[] elementsNames) {
		ExceptionsInspector inspector = new ExceptionsInspector("");
		NetworkModelApiDispatcher disp = new NetworkModelApiDispatcher(proxy, elementsNames, inspector);
		FileTransfareApiOverMultipleElements ret = new FileTransfareApiOverMultipleElements(disp);
		ret.elementNames = elementsNames;
		ret.inspector = inspector;
		return ret;
	}

	private FileTransfareApiOverMultipleElements(NetworkModelApiDispatcher disp) {
		super(disp);
		this.fileApi =
			new FileAndStreamOperationsApiImpl(disp);
	}

	public void uploadFileToDevicesWithFTP(File localPath, String remotePath, boolean isRemotePathAbsolute,
			boolean overwrite, FTPTransferProgressListener progressListener, long interval) throws WrapperException {
		Object result = null;

		inspector.setText("Error while fetching FTPFileCopier");
		if(isRemotePathAbsolute) {
			result = this.fileApi.createAbsoluteFtpFileCopier(localPath.getAbsolutePath(), remotePath);
		} else {
			result = this.fileApi.createFtpFileCopier(localPath.getAbsolutePath(), remotePath);
		}

		if(result instanceof NetworkModelException) {
			throw new WrapperException((NetworkModelException)result,
					"Error while fetching FTPFileCopier");
		}

		// purifyArray narrows the returned Object[] to FTPFileCopier[]; index i is then paired
		// with elementNames[i] for progress labels and error reporting, so copiers must stay in
		// element order.
		FTPFileCopier[] ftpFileCopiers =
			(FTPFileCopier[]) ArrayUtilities.purifyArray((Object[]) result, new FTPFileCopier[0]);

		for (int i = 0; i < ftpFileCopiers.length; i++) {
			ftpFileCopiers[i].setProgressListener(progressListener, elementNames[i], interval);
		}

		ArrayList threadsList =  new ArrayList();
		MultipleActionsSynchronization syncObj = new MultipleActionsSynchronization(ftpFileCopiers.length);
		Object[] fileTransfareResults = new Object[ftpFileCopiers.length];

		for (int i = 0; i < ftpFileCopiers.length; i++) {
			FileCopyRunnable fileCopy =
				new FileCopyRunnable(ftpFileCopiers[i], true, overwrite, syncObj, i, fileTransfareResults);
			Thread t = new Thread(fileCopy,"File Copy " + i);
			threadsList.add(t);
			t.start();
		}

		// Waiting on syncObj needs its monitor; the loop rechecks the counter after each wake-up,
		// so it ends only once every runnable has incremented it.
		synchronized(syncObj) {
		// wait for all threads to complete
			while(syncObj.getNumberOfPerformedActions() < ftpFileCopiers.length) {
				try {
					syncObj.wait();
				}
				catch(Throwable t) {
					throw new WrapperException(t,
						"Concurrent file transfare was interrupted");
				}
			}
		}

		// Each runnable increments the counter before disposing of its copier, so joining ensures
		// the disposal has also finished before the method returns.
		for(int i = 0; i < threadsList.size(); i++) {
			Thread tmp = (Thread)threadsList.get(i);

			try {
				tmp.join();
			}
			catch(Throwable t) {
				throw new WrapperException(t,
					"Concurrent file transfer failed in join");
			}
		}



		String message = "Error while uploading file" + localPath.getAbsolutePath();
		NetworkModelException  modelException = checkAndPrepareNetworkModelException(fileTransfareResults, message);

		if(modelException != null) {
			throw new WrapperException(modelException, message);
		}

	}

	/**
	 * Collects the name and Throwable of each element whose slot holds a Throwable, returning null
	 * when none failed; e.g. results {TRUE, ex} with names {a, b} yield an exception listing only
	 * b.
	 */
	private NetworkModelException checkAndPrepareNetworkModelException(Object[] fileTransfareResults, String message) {
		ArrayList namesList = new ArrayList();
		ArrayList errList = new ArrayList();

		for (int i = 0; i < fileTransfareResults.length; i++) {
			if (fileTransfareResults[i] instanceof Throwable) {
				namesList.add(elementNames[i]);
				errList.add(fileTransfareResults[i]);
			}
		}

		if(namesList.size() == 0) {
			return null;
		}

		return new NetworkModelException(message, (String[]) namesList.toArray(new String[0]), (Throwable[])errList.toArray(new Throwable[0]));
	}
}
