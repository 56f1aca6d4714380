package com.lorsaza.apps.engage.policy;

import com.lorsaza.apps.engage.Engage;
import com.lorsaza.management.common.WrapperException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

import org.apache.log4j.Category;

/**
 * Class that builds the service configuration values and updates the Server
 * with them.
 *
 */

public class ReporterValuesProvider {

	/**
	 * Holds the same data in two forms: the table goes to the database update and the text goes to
	 * the local values.ini file.
	 */
	public static class ReporterValues {

		private Object[][] table;

		private String text;

		/**
		 * Both arguments are stored as given; the array is not copied.
		 */
		ReporterValues(Object[][] table,
				String text) {

			this.table = table;

			this.text = text;
		}

		/**
		 * @return a Java Object[][] with the values, as if read from a "values.ini" file.
		 */
		protected Object[][] getAsTable() {
			return table;
		}

		/**
		 * @return the values.ini data as text.
		 */
		protected String getAsText() {
			return text;
		}

        public String toString() {
            return getAsText();
        }
	}

	private static final Category logcat = Category
			.getInstance(ReporterValuesProvider.class);

	/**
	 * 10 * 60 * 1000 = 600000 ms.
	 */
	private static final int TIME_OUT_MILLIS = 10 * 60 * 1000; // 10 minutes in
																// milliseconds

	/**
	 * Failed configuration update for any reason (e.g. runtime exception or
	 * server timeout)
	 */
	private boolean failed;

	/**
	 *
	 * @return true if the last update failed.
	 */
	public boolean isFailed() {
		// This can change after setDCWithValuesIni returns. A timed-out update keeps running in
		// the background and can still report a failure later.
		return failed;
	}

	private String createDcFailureMsg(String dc) {
		return "Failed to update Server at " + dc + " with service configuration values";  //$NON-NLS-1$//$NON-NLS-2$
	}

	private String createDcTimeoutMsg(String dc) {
		return "Updating Server at " + dc  //$NON-NLS-1$
				+ " with service configuration timed out. "  //$NON-NLS-1$
				+ " Operation proceeds in the background."; //$NON-NLS-1$
	}

	private Runnable createDcUpdateRunnable(final String dc, final String seAddress, final ReporterValues reporterValues, final ValIniDbAdapter updater) {
		return new Runnable() {
			public void run() {
				performDcUpdate(dc, seAddress, reporterValues, updater);
			}
		};
	}

	private void notifyOfDcUpdateFailure(String msg, String seip) {
		setFailed(true);
		Engage.fireWarningNotification(msg, seip);
	}

	private void notifyOnFailure(String dc, String seip) {
		notifyOfDcUpdateFailure(createDcFailureMsg(dc), seip);
	}

	private void setFailed(boolean failed) {
		this.failed = failed;
	}

	/**
	 * A Template Method that makes it possible to execute some piece of code
	 * with a specified maximum time-out.
	 *
	 * @param r - a Runnable that executes the code.
	 * @param msecTimeout - the timeout of waiting for completion of the code
	 * @return 0 if executed normally (without timeout); or -1 if the timeout
	 *         has occurred.
	 */
	protected int execCodeWithTimeout(final Runnable r, final int msecTimeout)
	{
		// Daemon thread, so an update that is still running does not keep the JVM alive.
		final Thread t = new Thread(r);

		t.setDaemon(true); // so that a hanging update does not prevent exit

		t.setName("execCodeWithTimeout" + r.toString());  //$NON-NLS-1$

		t.start();

		try {
			// A timeout of 0 makes join wait without limit. If the calling thread is interrupted,
			// join ends early and the result depends only on whether the worker has already
			// finished.
			t.join(msecTimeout);
		} catch (InterruptedException ie) {
			logcat.warn("execCodeWithTimeout: got interrupt", ie);  //$NON-NLS-1$
		}

		if (!t.isAlive())
			// t exited, don't need to abort
			return 0;

		// else - signal the thread that it should abort
		logcat.warn("execCodeWithTimeout: timeout elapsed - interrupting");  //$NON-NLS-1$
		// Interrupting only stops the worker if its code reacts to interrupts. The method returns
		// -1 without waiting for it.
		t.interrupt();
		// don't need to wait for completion of the running thread

		return -1;
	}


	/**
	 * Compose the "values.ini" data for the given policy.
	 *
	 * @return a ReporterValues object holding the values.ini data
	 */
	ReporterValues getValuesIniString(final String seAddress, final Policy policy,
			final String seName, final SePlatformData sePlatformData) {

		ValuesIniMapsManager mapsManager = new ValuesIniMapsManager();

		ReporterValues reporterValues = mapsManager.createReporterValues(policy, seAddress, seName, sePlatformData);

		return reporterValues;
	}

	/**
	 * Update the DC database with service configuration values.
	 *
	 * @param dc the DC name
	 * @param reporterValues a ReporterValues object with the data to update in the DC database
	 * @param dcUpdateMethod the method to update the DC (currently RPC is the only supported method)
	 */
	void setDCWithValuesIni(final String dc, final String seAddress, final ReporterValues reporterValues,
			int dcUpdateMethod, int rpcPort) {

		// Cleared first so that isFailed reflects this call only.
		setFailed(false);

		Engage.fireNotification("Updating Server at " + dc  + " with service configuration values ...", seAddress);  //$NON-NLS-1$//$NON-NLS-2$

		ValIniDbAdapter updater;

		try {

			// 20 is the RPC update method
			if (dcUpdateMethod == 20) {
				updater = new RpcValIniDbUpdater(dc, rpcPort);
			} else {

				setFailed(true);

				throw new IllegalArgumentException("dcUpdateMethod " + dcUpdateMethod);  //$NON-NLS-1$
			}
		} catch (RuntimeException e) {

			logcat.error(e.getMessage(), e);

			notifyOnFailure(dc, seAddress);

			return;

		} catch (Exception e) {

			logcat.error(e.getMessage(), e);

			notifyOnFailure(dc, seAddress);

			return;
		}

		Runnable dcUpdateRunnable = createDcUpdateRunnable(dc, seAddress, reporterValues, updater);

		// Blocks the caller for up to ten minutes.
		int execResult = execCodeWithTimeout(dcUpdateRunnable, TIME_OUT_MILLIS);

		// A timeout is reported as a failure even though the update may still complete afterwards.
		if (execResult != 0) {
			// dc update timed out, thread is left in background "hanging"....

			String msg = createDcTimeoutMsg(dc);

			notifyOfDcUpdateFailure(msg, seAddress);

			logcat.warn(msg);
		}
	}

	private void performDcUpdate(String dc, String seAddress, ReporterValues reporterValues, ValIniDbAdapter updater)
	{
		try {
            final String asText = reporterValues.getAsText();

            // The file is written before the database update. File errors are only logged there,
            // so they do not stop the update.
            saveValIniTmpFile(asText);

			updater.valIniDBUpdate(reporterValues.getAsTable());

			Engage.fireNotification("Updating the Server at " + dc + " completed.", seAddress);  //$NON-NLS-1$//$NON-NLS-2$

		} catch (SQLException e) {

			notifyOnFailure(dc, seAddress);

			logcat.error(e.getMessage(), e);
		} catch (WrapperException e) {

			// Unlike the SQLException case, the cause's message is appended to the notification.
			notifyOfDcUpdateFailure(createDcFailureMsg(dc) + ": " + e.getMessage(), seAddress);  //$NON-NLS-1$

			logcat.error(e.getMessage(), e);
		}

	}

	/**
	 * Saves the values.ini text into the user's Lorsaza folder.
	 *
	 * @param str
	 */
	private void saveValIniTmpFile(String str)
	{
		try {
			File valIniPath = new File(Engage.getUserHomeLorsazaFolderName());

			if(!valIniPath.exists()){
				// A failed mkdirs is only logged. The FileOutputStream below then fails with
				// FileNotFoundException, which is also just logged.
				if(!valIniPath.mkdirs()){
					logcat.warn("FAILED: mkdir "+ valIniPath); //$NON-NLS-1$
				}
			}

			// The same file name is used every time, so each update overwrites the previous
			// values.ini.
			File valIniFile = new File(valIniPath,"values.ini"); //$NON-NLS-1$

			PrintStream printStream = new PrintStream(
					new FileOutputStream(valIniFile));

			printStream.println(str);

			printStream.close();

		} catch (FileNotFoundException e) {
			logcat.error(e.getMessage(), e);
		}
	}

}
