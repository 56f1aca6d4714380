/*
 * Moves subscriber data between a local CSV file and the device through two fixed temporary files
 * under the remote root. Export has the device write the remote CSV and a result log, then copies
 * both down, shows the log and deletes the remote files. Import copies the local file up, runs the
 * device import, shows its log, deletes the remote files, then compares the local line count with
 * the device's error total. The session and file API are taken once in the constructor from the
 * view's current connection.
 */
package com.lorsaza.apps.console.sm;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;
import com.cisco.scasbb.client.ui.engage.Messages;
import com.cisco.scasbb.client.ui.engage.SubscriberManagerView;
import com.lorsaza.apps.common.se.FileTransferrer;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.management.api.FileAndStreamApiFactory;
import com.lorsaza.management.api.FileAndStreamOperationsApi;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.smm.ssu.SSUApiFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * 
 *         This class is used to import,export subscribers from UI
 */
public class ImportExportSubscribers {

	/**
	 * Appended to the remote root on each call, so every export and import reuses the same two
	 * remote paths.
	 */
	private static final String TEMP_FILE = "/temp.csv";
	private static final String TEMP_RESULT_FILE = "/temp.txt";

	private FileDialog fileDialog;
	private SubscriberManagerView smView;
	private SessionObject session;
	private FileAndStreamOperationsApi fileApi;

	/**
	 * Error total the device reports after the last import, read back from the SSU API.
	 */
	int size;
	int count = 0;

	/**
	 * Needs the subscriber manager view to have an open connection; later calls keep using this
	 * session even if the view reconnects.
	 */
	public ImportExportSubscribers() {
		smView = SubscriberManagerView.getViewInstance();
		session = smView.getConnection().getSessionObject();
		fileApi = FileAndStreamApiFactory.createApi(session);
	}

	/**
	 * Opens a file dialog filtered on CSV files
	 * 
	 * @param text
	 *            the dialog title
	 * @return the selected path, or null if the dialog was cancelled
	 */
	public String getFileNameFromDialog(String text) {
		fileDialog = new FileDialog(smView.getShell(), SWT.OPEN);
		String[] filterExt = { "*.csv", "*.*" };
		String[] filterNames = { "CSV Files (*.csv)", "All Files (*.*)" };
		fileDialog.setFilterExtensions(filterExt);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setText(text);
		return fileDialog.open();
	}

	public void doExport(String fileName) {

		try {

			// The remote files are turned into absolute paths because the SSU API and the file
			// transfer calls take path strings.
			File remoteCsvTempFile = (File) fileApi.getAbsoluteRemoteFile(fileApi.getRemoteRoot() + TEMP_FILE);
			File remoteResultTempFile = (File) fileApi.getAbsoluteRemoteFile(fileApi.getRemoteRoot() + TEMP_RESULT_FILE);

			String csvFilename = remoteCsvTempFile.getAbsolutePath();
			String resultFilename = remoteResultTempFile.getAbsolutePath();

			SSUApiFactory.createSSUApi(session).exportToFile(csvFilename, null, null, null, resultFilename, null, false, null);
			FileTransferrer.copyDeviceToLocalRMI(session, csvFilename, fileName);

			// The result log is copied to a local temporary file because the log display takes a
			// local File; it is deleted right after being shown.
			File tempFile = File.createTempFile("temp", ".txt");
			FileTransferrer.copyDeviceToLocalRMI(session, resultFilename, tempFile.getAbsolutePath());
			EngagePlugin.displayFileAsLog(tempFile, "", "");
			tempFile.delete();

			remoteCsvTempFile = (File) fileApi.getAbsoluteRemoteFile(fileApi.getRemoteRoot() + TEMP_FILE);
			remoteCsvTempFile.delete();

			remoteResultTempFile = (File) fileApi.getAbsoluteRemoteFile(fileApi.getRemoteRoot() + TEMP_RESULT_FILE);
			remoteResultTempFile.delete();
			Engage.fireNotification(Messages.getString("ImportExportSubscribers.IMPORT_OK_INFO") + fileName);
		} catch (Exception e) {
			// Any failure ends here, so the remaining steps, including deleting the remote
			// temporary files, are skipped.
			Engage.fireErrorNotification(e.getMessage());
		}

	}

	public void doImport(String fileName) {
		try {
			File remoteCsvTempFile = (File) fileApi.getAbsoluteRemoteFile(fileApi.getRemoteRoot() + TEMP_FILE);
			File remoteResultTempFile = (File) fileApi.getAbsoluteRemoteFile(fileApi.getRemoteRoot() + TEMP_RESULT_FILE);
			String csvFilename = remoteCsvTempFile.getAbsolutePath();
			String resultFilename = remoteResultTempFile.getAbsolutePath();
			FileTransferrer.copyLocalToDeviceRMI(session, 1001, fileName, csvFilename);
			SSUApiFactory.createSSUApi(session).importFromFile(csvFilename, false, null, resultFilename, null);

			File tempFile = File.createTempFile("temp", ".txt");
			FileTransferrer.copyDeviceToLocalRMI(session, resultFilename, tempFile.getAbsolutePath());
			EngagePlugin.displayFileAsLog(tempFile, csvFilename, fileName);
			tempFile.delete();

			remoteCsvTempFile = (File) fileApi.getAbsoluteRemoteFile(fileApi.getRemoteRoot() + TEMP_FILE);
			remoteCsvTempFile.delete();

			remoteResultTempFile = (File) fileApi.getAbsoluteRemoteFile(fileApi.getRemoteRoot() + TEMP_RESULT_FILE);
			remoteResultTempFile.delete();

			// Read only after the import has run, so it reflects this import.
			size = SSUApiFactory.createSSUApi(session).getLastImportExportTotalErrors();

			// Every line of the local file is counted, including any header line; for example, 100
			// lines and 3 errors give 97 successes.
			BufferedReader bufferedReader = new BufferedReader(new FileReader(fileName));
			while ((bufferedReader.readLine()) != null) {
				count++;
			}
			count = count - size;

			// A non-zero error total is thrown as an exception so the summary reaches the user
			// through the error notification instead of the normal one.
			if (size > 0) {
				throw new Exception(Messages.getString("ImportExportSubscribers.IMPORT_FAILED") + fileName + " "
						+ Messages.getString("ImportExportSubscribers.IMPORT_SUCCESS") + count + " "
						+ Messages.getString("ImportExportSubscribers.IMPORT_FAIL") + size);
			}

			Engage.fireNotification(Messages.getString("ImportExportSubscribers.EXPORT_OK_INFO") + fileName);

		} catch (Exception e) {
			e.getStackTrace();
			Engage.fireErrorNotification(e.getMessage());
		}

	}
}
