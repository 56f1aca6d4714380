/*
 * Runs one FTP copier's upload or download and stores Boolean.TRUE or the thrown Throwable in a
 * shared result array at its index. The finally block then bumps the optional completion counter
 * and disposes of the copier, so each instance is single-use.
 */
package com.lorsaza.management.api.misc;

import com.lorsaza.management.common.MultipleActionsSynchronization;
import com.lorsaza.management.framework.fsmanager.FTPFileCopier;

/**
 * A Runnable that performs a blocking file copy.
 */
class FileCopyRunnable implements Runnable {
	private FTPFileCopier fileCopier = null;
	private MultipleActionsSynchronization syncObject = null;
	private boolean upload = false;
	private boolean overwrite = false;
	private int index = 0;
	private Object[] result = null;

	FileCopyRunnable(FTPFileCopier fc,boolean upload,boolean overwrite,
		MultipleActionsSynchronization syncObj,int index,Object[] result) {
		fileCopier = fc;
		syncObject = syncObj;
		this.index = index;
		this.result = result;
		this.overwrite = overwrite;
		this.upload = upload;
	}

	public void run() {
		try {
			if(upload) {
                fileCopier.upload(overwrite);
            }else {
                fileCopier.download(overwrite);
            }

			result[index] = Boolean.TRUE;
		}
		catch(Throwable t) {
			result[index] = t;
		}
		finally {
			// syncObject is null when run() is called directly on the caller's thread, as in the
			// sequential transfers.
			if(syncObject != null) {
				syncObject.incrementActionsPerformed();
			}

			fileCopier.disposeFTPFileCopier();
		}
	}
}
