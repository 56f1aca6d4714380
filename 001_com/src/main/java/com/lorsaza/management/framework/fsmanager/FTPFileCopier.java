package com.lorsaza.management.framework.fsmanager;

import com.lorsaza.management.tools.ftpclient.net.ftp.FTPTransferProgressListener;

/**
 * The FTP file copier use FTP connection to a remote server that runs UserManager
 */
public interface FTPFileCopier extends FileCopier
	{
		/**
		 * Sets a progress listener that will be notified on progress.
		 * 
		 * @param listener the progress listener
		 * @param hbData the data that will be returned to the listener on each fire
		 * @param kbInterval the number of bytes to transfer before
		 * 					 firing the listener again
		 */
		void setProgressListener( FTPTransferProgressListener listener, Object hbData, long kbInterval );
		
		/**
		 * remove all ftp resources on server-side. The FTPFileCopier instance
		 * cannot be used after calling this method.
		 */
		public void disposeFTPFileCopier();
		
	}
