package com.lorsaza.management.framework.fsmanager;

import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.misc.FTPApiImpl;
import com.lorsaza.management.common.SystemProperties;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPClient;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPTransferProgressListener;
import com.lorsaza.management.tools.ftpclient.net.ftp.FTPTransferType;
import com.sun.jdmk.ProxyHandler;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * The FTP file copier use FTP connection to a remote server that runs UserManager
 */
public class FTPFileCopierImpl extends FileCopierImpl implements FTPFileCopier
	{
		private static Logger logcat = Logger.getLogger( FTPFileCopierImpl.class );

		/* ID for serialization */
		private static final long serialVersionUID = -3359236141811018119L;
		
		private transient FTPTransferProgressListener listener;
		private transient Object handback;
		private transient long interval;

		private String clientUserName;
		private String clientUserPassword;
		private InetAddress serverInetAddress;
		private int ftpControlPort;
		private String host;

		FTPFileCopierImpl(String umRoot, String clientDefaultPath, String serverDefaultPath,
		                  MBeanServer server, ObjectName fileManagerObjectName, int mode) throws Exception
			{
				super(umRoot, clientDefaultPath, serverDefaultPath, (ProxyHandler)server, fileManagerObjectName, mode);
				// prepare
				FTPApiImpl ftpApi = new FTPApiImpl(new ProxyHandlerApiDispatcher(server));

				// create ftp user
				host = null;
				// Each copier gets its own server-side FTP user and password, which
				// disposeFTPFileCopier or finalize removes again.
				this.clientUserName = ftpApi.createRandomUserName();
				this.clientUserPassword = createRandomPassword();

				// The FTP server is assumed to run on this machine unless setHostname is called
				// before the first transfer.
				this.serverInetAddress = InetAddress.getLocalHost();

				this.ftpControlPort = ((Integer)ftpApi.getFTPMBeanControlPort()).intValue();

				ftpApi.addUMFTPUser(clientUserName, clientUserPassword);

			}

		/**
		 * Builds a 32-character hex password from 16 random bytes; each byte gives two digits,
		 * e.g. 0x0a becomes "0a" because of the leading zero added below.
		 */
		private static String createRandomPassword()
			{
				byte[] bytes = new byte[16];
				new SecureRandom().nextBytes( bytes );
				StringBuffer sb = new StringBuffer( bytes.length * 2 );
				for( int i = 0; i < bytes.length; i++ ) {
					// Masking turns the signed byte into 0..255 before it is formatted as hex.
					int v = bytes[i] & 0xff;
					if( v < 0x10 ) {
						sb.append( '0' );
					}
					sb.append( Integer.toHexString( v ) );
				}
				return sb.toString();
			}

		public void setHostname( String hostname )
			{
				this.host = hostname;
			}

		public void setUsername( String username )
			{
				this.clientUserName = username;
			}

		public void setPassword( String password )
			{
				this.clientUserPassword = password;
			}

		public void setPort( int port )
			{
				this.ftpControlPort = port;
			}

		/**
		 * These values are handed to the FTP client on upload only; downloads do not report
		 * progress.
		 */
		public void setProgressListener( FTPTransferProgressListener listener, Object handBack, long interval )
			{
				this.listener = listener;
				this.handback = handBack;
				this.interval = interval;
			}

		/**
		 * Put files and folders on server-machine.
		 *
		 * @param clientSource the path (on client) to local file or folder
		 * @param absoluteServerTarget the path (on server) to a file. If the target exists, an IOException is thrown.
		 * @param overrideIfExists if set to true -- files with the same name will be overriden
		 */
		public void uploadAbsolute( String clientSource, String absoluteServerTarget, boolean overrideIfExists )
			throws Exception
			{
				// verify target does not exists on the server
				if( !overrideIfExists && serverFileExists( absoluteServerTarget ) ) {
					// The check is made before connecting, so no FTP session is opened when the
					// target already exists.
					throw new IOException( "file " + absoluteServerTarget + " already exists" );
				}

				// clean strings
				String source = cleanString( clientSource );
				// A trailing slash or backslash is removed from both paths before they go to the
				// FTP client.
				String target = cleanString( absoluteServerTarget );

				// connect to ftp server and upload
				FTPClient client = null;
				try {
					client = connectToHost();
				} catch( Exception e ) {
					logcat.error( "Failed opening FTP connection. server address : " + this.serverInetAddress +
					                      " User name: " + this.clientUserName, e );
					throw e;
				}
				try {
					client.setProgressListener( listener, handback, interval );
					client.put( source, target );
				} finally {
					// The session is always closed, even when the transfer fails.
					client.quit();
				}
			}

		public void downloadAbsolute( String absoluteServerSource, String clientTarget, boolean overrideIfExists )
			throws Exception
			{
				// verify target does not exists on the client
				File f = new File( clientTarget );
				// A directory as target is refused even when overrideIfExists is true.
				if( ( !overrideIfExists && f.exists() ) || ( f.isDirectory() ) ) {
					throw new IOException( "The path " + clientTarget + " already exists" );
				}

				// clean strings
				String source = cleanString( absoluteServerSource );
				String target = cleanString( clientTarget );

				FTPClient client = connectToHost();
				try {
					// The client is called with the local target first and the server source
					// second.
					client.get( target, source );
				} finally {
					client.quit();
				}
			}

		public void disposeFTPFileCopier()
			{
				disposeResources();
			}

		public void disposeResources()
			{
				try {
					internalDisposeResources();
				} catch( WrapperException e ) {
					logcat.warn( e, e );
				}
			}

		private void internalDisposeResources() throws WrapperException
			{
				// Only a copier that is not local and has a proxy removes its FTP user; a copier
				// built by the constructor here starts with local set to true.
				if( !local && proxy != null ) {
					FTPApiImpl ftpApi = new FTPApiImpl( new ProxyHandlerApiDispatcher(proxy) );
					// destroy the ftp user
					ftpApi.removeUMFTPUser( this.clientUserName );
				}
			}

		/**
		 * Connect to ftp server with given user and password
		 *
		 * @return a logged-in client set to binary transfer
		 * @throws Exception when the connection or login fails
		 */
		private FTPClient connectToHost() throws Exception
			{
				FTPClient client = null;
				if( host != null ) {
					client = new FTPClient( host, ftpControlPort );
				} else {
					// The "com.lorsaza.nat" system property, default false, selects connecting by
					// host name instead of IP address.
					boolean usingNat = SystemProperties.get( "com.lorsaza.nat", false );
					try {
						if( !usingNat ) {
							client = new FTPClient( this.serverInetAddress.getHostAddress(), this.ftpControlPort );
						} else {
							// NAT configuration connects by host name instead of IP address
							logcat.info( "Connecting (NAT configuration) to " + this.serverInetAddress.getHostName() );
							client = new FTPClient( this.serverInetAddress.getHostName(), this.ftpControlPort );
						}
					} catch( Exception e ) {
						throw new WrapperException( e, "Failure in opening connection to FTP on " + this.serverInetAddress.getHostAddress() + ":" + ftpControlPort );
					}
				}
				// Login and binary mode are set on every new connection, so file bytes are sent
				// unchanged.
				client.user( clientUserName );
				client.password( clientUserPassword );
				client.setType( FTPTransferType.BINARY );
				return client;
			}

		/**
		 * Cleanup errors are ignored here so that super.finalize still runs.
		 */
		protected void finalize() throws Throwable
			{
				try {
					internalDisposeResources();
				} catch( WrapperException e ) {
					;
				}
				super.finalize();
			}

	}
