/*
 * Fetches a tech-support file: the base class builds it on the device at the fixed path
 * "/support", this class copies it to a local file, and cleanup deletes the remote copy before
 * logging out.
 */
package com.cisco.scasbb.client.ui.policy_contribution.se;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.common.WrapperException;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;

public class SERPCSupportFileFetcher extends SESupportFileFetcher {
	private static Category logcat = Category
			.getInstance(SERPCSupportFileFetcher.class);

	public SERPCSupportFileFetcher(String taskName, IProgressMonitor monitor,
			String ip, Device device, String username, String password) {
		super(taskName, monitor, ip, device, username, password);

	}

	String SE_FILE_NAME = "/support";
	boolean remoteFileCreated = false;

	/**
	 * The filename argument is the local destination, while the remote path is always
	 * SE_FILE_NAME. A cancel after the remote build returns true without copying.
	 */
	@Override
	public boolean run(String filename) {

		if (!super.run(SE_FILE_NAME))
			return false;
		// Set only after the build succeeded, so cleanup deletes only a file that was actually
		// created.
		remoteFileCreated = true;

		if ((monitor != null && monitor.isCanceled()))
			return true;

		try {
			updateMonitor("Getting support file from SE", 1);
			Utilities.copyDeviceToLocalRMI(session, SE_FILE_NAME, filename);
			return true;
		} catch (Exception e) {
			logcat.error("Failed to get file from SE", e);
			errorMessage = "Failed to get file from SE" + e.getMessage();
			return false;
		}
	}

	@Override
	public void cleanup() {
		// Deletion runs before super.cleanup because it needs the session that the base class logs
		// out; a failed delete is only logged.
		if (remoteFileCreated) {
			SEApi seApi = SEApiFactory.createSEApi(session);
			try {
				seApi.deleteFile(SE_FILE_NAME);
			} catch (WrapperException e) {
				logcat.error("Failed to delet file in SE", e);
			}
		}
		super.cleanup();
	}
}
