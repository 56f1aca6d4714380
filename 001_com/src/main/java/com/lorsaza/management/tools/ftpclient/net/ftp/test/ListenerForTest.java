/*
 * Records progress callbacks and flags any percent that drops below the previous one or falls
 * outside 0 to 100; callers check wasInvoked and errorOccured afterwards.
 */
package com.lorsaza.management.tools.ftpclient.net.ftp.test;

import com.lorsaza.management.tools.ftpclient.net.ftp.FTPTransferProgressListener;

public class ListenerForTest implements FTPTransferProgressListener {

	private boolean error = false;
	private boolean wasInvoked = false;
	private int last = -1;

	public void ftpTransferProgress(int percent, Object handback) {
		// Since last starts at -1, a first call with 0 passes, and repeating the same percent is
		// not an error.
		if (percent < last || percent > 100 || percent < 0) {
			error = true;
		}
		if (last != percent) {
			last = percent;	
			System.out.println("Percent = " + percent + " handback= " + handback);
		}
		wasInvoked = true;
	}

	public boolean wasInvoked() {
		return wasInvoked;
	}
	public boolean errorOccured() {
		return error;
	}
}
