package com.lorsaza.management.framework.fsmanager;

/**
 * The FileCopier is the agent that copies files and folders
 * to/from a remote system.
 *
 * <br>
 */
public interface FileCopier
	{

		/**
		 * gets the server's default path
		 * @return the server's default path
		 */
		String getServerDefaultPath();

		/**
		 * gets the server's absolute default path
		 * @return the server's absolute default path
		 */
		public String getAbsoluteServerDefaultPath();

		/**
		 * gets the client's default path
		 * @return the client's default path
		 */
		String getClientDefaultPath();

		/**
		 * Put files and folders from root of the client-machine (path is set in default Client path)
		 * to default folder in user-manager root on server-machine (path is set in default Server path).
		 * If target file/folder exists -- an exception is thrown.
		 *
		 * @throws IOException throwed when failing to upload
		 */
		void upload() throws Exception;

		/**
		 * Put files and folders from root of the client-machine (path is set in default Client path)
		 * to default folder in user-manager root on server-machine (path is set in default Server path)
		 *
		 * @param overrideIfExists if set to true -- files with the same name will be overriden
		 * @throws IOException throwed when failing to upload
		 */
		void upload( boolean overrideIfExists ) throws Exception;

		/**
		 * Put a specific file or folder, relative to the root of the client
		 * (current client working directory)
		 *  into the root of the configured server working directory
		 *
		 * @param clientFilename the filename (relative to client working dir)
		 * 			of a file or path to a folder
		 * @throws IOException throwed when failing to upload
		 */
		void upload( String clientFilename ) throws Exception;

		/**
		 * Put a specific file or folder, relative to the root of the client
		 * (current client working directory) into relative to the root
		 * of the configured server working directory
		 *
		 * @param clientSource the path (relative to the client working dir)
		 *                to a file or a folder
		 * @param serverTarget the path (relative to the server working dir)
		 *                to a file. If the path relative, it's relative
		 *                to the server working directory. If the target
		 *                file already exists, an IOException is thrown.
		 * @throws IOException throwed when failing to upload
		 */
		void upload( String clientSource, String serverTarget ) throws Exception;

		/**
		 * Put a specific file or folder, relative to the root of the client
		 * (current client working directory) into relative to the root
		 * of the configured server working directory
		 *
		 * @param clientSource the path (relative to the client working dir)
		 *                to a file or a folder
		 * @param serverTarget the path (relative to the server working dir)
		 *                to a file. If the path relative, it's relative
		 *                to the server working directory. If the target
		 *                file already exists, an IOException is thrown.
		 * @param overrideIfExists if set to true -- files with the same name will be overriden
		 * @throws IOException throwed when failing to upload
		 */
		void upload( String clientSource, String serverTarget, boolean overrideIfExists ) throws Exception;

		/**
		 * Put a specific file or folder, relative to the root of the client
		 * (current client working directory) into an absolute path on the server
		 * machine
		 *
		 * @param clientSource the relative (to the client working dir)
		 * 			path to a file or a folder
		 * @param absoluteServerTarget the absolute path (relative to the
		 * 			server machine) to a file. If the target file already
		 * 			exists, an IOException is thrown.
		 * @throws IOException throwed when failing to upload
		 */
		void uploadAbsolute( String clientSource, String absoluteServerTarget ) throws Exception;

		/**
		 * Put a specific file or folder, relative to the root of the client
		 * (current client working directory) into an absolute path on the server
		 * machine
		 *
		 * @param clientSource the relative (to the client working dir)
		 * 			path to a file or a folder
		 * @param absoluteServerTarget the absolute path (relative to the
		 * 			server machine) to a file. If the target file already
		 * 			exists, an IOException is thrown.
		 * @param overrideIfExists if set to true -- files with the same name will be overriden
		 * @throws IOException throwed when failing to upload
		 */
		void uploadAbsolute( String clientSource, String absoluteServerTarget, boolean overrideIfExists ) throws Exception;

		/**
		 * download files and folders from default folder in user-manager root on
		 * server-machine (path is set in default Server path) to root of the
		 * client-machine (path is set in default Client path).
		 * If target file/folder exists -- an exception is thrown.
		 *
		 * @throws IOException throwed when failing to download
		 */
		void download() throws Exception;

		/**
		 * download files and folders from default folder in user-manager root on
		 * server-machine (path is set in default Server path) to root of the
		 * client-machine (path is set in default Client path).
		 *
		 * @param overrideIfExists if set to true -- files with the same name will be overriden
		 * @throws IOException throwed when failing to download
		 */
		void download( boolean overrideIfExists ) throws Exception;

		/**
		 * download files and folders from default folder in user-manager root on
		 * server-machine (path is set in default server path) to root of the
		 * client-machine (path is set in default client path).
		 *
		 * @param serverFilename path to file/folder relative to configured server path into the configured client path
		 * @throws IOException throwed when failing to download
		 */
		void download( String serverFilename ) throws Exception;

		/**
		 * Download a specific file or folder, relative to the root of the configured
		 * server working directory, into relative to the root of the client working directory.
		 *
		 * @param serverSource the path (relative to the configured server working directory) to a file or a folder
		 * @param clientTarget the path (relative to the client working dir) to a file. If the path relative,
		 * 						it's relative to the client working directory. If the target file already
		 *                		exists, an IOException is thrown.
		 * @throws IOException throwed when failing to upload
		 */
		void download( String serverSource, String clientTarget ) throws Exception;

		/**
		 * Download a specific file or folder, relative to the root of the configured
		 * server working directory, into relative to the root of the client working directory.
		 *
		 * @param serverSource the path (relative to the configured server working directory) to a file or a folder
		 * @param clientTarget the path (relative to the client working dir) to a file. If the path relative,
		 * 						it's relative to the client working directory. If the target file already
		 *                		exists, an IOException is thrown.
		 * @throws IOException throwed when failing to upload
		 */
		void download( String serverSource, String clientTarget, boolean overrideIfExists ) throws Exception;

		/**
		 * Download a specific file or folder, aboslute path on the server machine,
         * into the current client working directory.
		 *
		 * @param absoluteServerSource the absolute path (relative to the server machine) to a file or a folder
		 * @param clientTarget the path (relative to the client working dir) to a file.
		 * 						If the path relative, it's relative to the client working directory.
		 * 						If the target file already exists, an IOException is thrown.
		 * @throws IOException throwed when failing to upload
		 */
		void downloadAbsolute( String absoluteServerSource, String clientTarget ) throws Exception;

		/**
		 * Download a specific file or folder, aboslute path on the server machine,
         * into the current client working directory.
		 *
		 * @param absoluteServerSource the absolute path (relative to the server machine) to a file or a folder
		 * @param clientTarget the path (relative to the client working dir) to a file.
		 * 						If the path relative, it's relative to the client working directory.
		 * 						If the target file already exists, an IOException is thrown.
		 * @throws IOException throwed when failing to upload
		 */
		void downloadAbsolute( String absoluteServerSource, String clientTarget, boolean overrideIfExists ) throws Exception;

		/**
		 * In MODE_ABSOLUTE the server default path is used as given; in MODE_RELATIVE it is placed
		 * after the user-manager root.
		 */
		public static final int MODE_ABSOLUTE = 0;
		public static final int MODE_RELATIVE = 1;

	}
