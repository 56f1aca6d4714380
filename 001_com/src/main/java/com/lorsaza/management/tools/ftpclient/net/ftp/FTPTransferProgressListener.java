package com.lorsaza.management.tools.ftpclient.net.ftp;

public interface FTPTransferProgressListener
{
	
	/**
	 * Called with the percentage (0 to 100) transferred so far and the caller's opaque userData.
	 */
	void ftpTransferProgress(int transferSizeInBytes, Object userData);

}
