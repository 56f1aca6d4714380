/*
 * Copies files between the local file system and a server reached through a JMX ProxyHandler, by
 * invoking operations on the file manager MBean named by fileManagerObjectName. Each relative
 * upload and download overload resolves its paths against clientDefaultPath and the absolute
 * server default path, then delegates to uploadAbsolute or downloadAbsolute. Those check for an
 * existing target, open a local stream and a server stream, and pipe one into the other through
 * copyInternal. The proxy must be set, by the constructor or by bind, before any server call.
 */
package com.lorsaza.management.framework.fsmanager;

import com.lorsaza.management.framework.client.Bindable;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.ProxyHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;

import org.apache.log4j.Logger;

/**
 * Implementation for file copier module. The FileCopier is
 * given a pathname in the system that it should copy to
 * the user's home management directory on the server management machine. 
 * @see com.lorsaza.management.framework.fsmanager.FileCopier
 */
public class FileCopierImpl implements FileCopier, Bindable, Serializable {
    
	
	/* ID for serialization */
	private static final long serialVersionUID = 2255401489232908048L;
	
	private static Logger logcat =
        Logger.getLogger( FileCopierImpl.class );
    
	protected String clientDefaultPath;
	protected String serverDefaultPath;
	protected String umRoot;
	/**
	 * Only MODE_RELATIVE changes path resolution; any other value is treated as absolute.
	 */
	protected int mode;

	protected FileCopierImpl( String umRoot, String clientDefaultPath, String serverDefaultPath,
	                          ProxyHandler server, ObjectName fileManagerObjectName, int mode )
	{
		this.umRoot = umRoot;
		this.clientDefaultPath = clientDefaultPath;
		this.serverDefaultPath= serverDefaultPath;
		this.proxy= server;
		this.mode = mode;
		this.fileManagerObjectName = fileManagerObjectName;
		this.local = true;
	}

    /**
     * Replaces the proxy used by every server call with the session.
     */
    public void bind(SessionObject session) {
        proxy = session;
    }

	public String getServerDefaultPath()
	{
		return serverDefaultPath;
	}

	public String getAbsoluteServerDefaultPath()
	{
		String absolute = serverDefaultPath;
		// Plain concatenation with no separator added: umRoot "/um/" and serverDefaultPath "files"
		// give "/um/files", while "/um" would give "/umfiles".
		if(mode == MODE_RELATIVE)
		{
			absolute = umRoot + absolute;
		}
		return absolute;
	}

	public String getClientDefaultPath()
	{
		return clientDefaultPath;
	}

	public void upload() throws Exception
	{
	    uploadAbsolute(clientDefaultPath, getAbsoluteServerDefaultPath());
	}

	public void upload( boolean overrideIfExists ) throws Exception
		{
		    uploadAbsolute(clientDefaultPath, getAbsoluteServerDefaultPath(), overrideIfExists);
		}

	public void upload( String clientFilename ) throws Exception
		{
			// Uses the same relative name on both sides with no overwrite, so "a.txt" goes from
			// clientDefaultPath/a.txt to the absolute server default path/a.txt.
			this.upload( clientFilename, clientFilename );
		}

	public void upload( String clientSource, String serverTarget ) throws Exception
		{
			this.upload(clientSource, serverTarget, false);
		}

	public void upload( String clientSource, String serverTarget, boolean overrideIfExists ) throws Exception
		{
		    uploadAbsolute(concatePaths(clientDefaultPath, clientSource), concatePaths(
		                    getAbsoluteServerDefaultPath(), serverTarget), overrideIfExists);
		}

	public void uploadAbsolute( String clientSource, String absoluteServerTarget ) throws Exception
		{
		    uploadAbsolute(clientSource, absoluteServerTarget, false);
		}

	public void uploadAbsolute( String clientSource, String absoluteServerTarget, boolean overrideIfExists ) throws Exception
		{
		    // The existence check runs before any stream is opened, so an existing target with
		    // overrideIfExists false leaves both sides untouched.
		    if (overrideIfExists == false
		                    && serverFileExists(absoluteServerTarget))
		    {
				throw new IOException( "The path "+absoluteServerTarget+" already exists" );
		    }
		     
		    // The local file is opened before the server stream is requested, so a missing source
		    // fails before the server is asked for a stream.
		    InputStream in = new FileInputStream(clientSource);
		    OutputStream out = newServerOutputStream(absoluteServerTarget);
		    copyInternal(in, out);
		}


	public void download() throws Exception
		{
		    downloadAbsolute(getAbsoluteServerDefaultPath(), clientDefaultPath);
		}

	public void download( boolean overrideIfExists ) throws Exception
		{
 		    downloadAbsolute(getAbsoluteServerDefaultPath(), clientDefaultPath, overrideIfExists);
		}

	public void download( String serverFilename ) throws Exception
		{
			this.download( serverFilename, serverFilename );
		}

	public void download( String serverSource, String clientTarget ) throws Exception
		{
		    this.download( serverSource, clientTarget, false );
		}

	public void download( String serverSource, String clientTarget, boolean overrideIfExists ) throws Exception
		{
		    downloadAbsolute(concatePaths(getAbsoluteServerDefaultPath(), serverSource), concatePaths(
		                    clientDefaultPath, clientTarget), overrideIfExists);
		}

	public void downloadAbsolute( String absoluteServerSource, String clientTarget ) throws Exception
		{
		    downloadAbsolute(absoluteServerSource, clientTarget, false);
		}

	public void downloadAbsolute( String absoluteServerSource, String clientTarget, boolean overrideIfExists ) throws Exception
		{
		    File f = new File(clientTarget);
		    // A directory target is rejected even when overrideIfExists is true, since
		    // FileOutputStream cannot write to a directory.
		    if (((overrideIfExists == false) && f.exists()) || f.isDirectory())
		    {
				throw new IOException( "The path "+clientTarget+" already exists" );
		    }
		    InputStream in = newServerInputStream(absoluteServerSource);
		    OutputStream out = new FileOutputStream(clientTarget);
		    copyInternal(in, out);
		}

	/**
	 * Copies in reads of up to 256 bytes until read returns -1; closing the output first flushes
	 * the buffered bytes.
	 */
	private void copyInternal( InputStream in, OutputStream out ) throws IOException
	{
		BufferedOutputStream bout = new BufferedOutputStream( out );
		BufferedInputStream bin = new BufferedInputStream( in );
		byte[] buf = new byte[ 256 ];
		int c;
		while( true )
		{
			c = bin.read( buf, 0, buf.length );
			if( c < 0 )
			{
				break;
			}
			bout.write( buf, 0, c );
		}
		bout.close();
		bin.close();
	}
	
	private InputStream newServerInputStream(String path)
	throws InstanceNotFoundException, MBeanException, RuntimeOperationsException, ReflectionException
	{
	    // A result that is not an InputStream fails here with ClassCastException.
	    return (InputStream) proxy.invoke(
	                                      fileManagerObjectName,
	                                      "newSystemInputStream",
	                                      new Object[] { path },
	                                      new String[] { "java.lang.String" });
	}
	
	private OutputStream newServerOutputStream(String path)
	throws InstanceNotFoundException, MBeanException, RuntimeOperationsException, ReflectionException
	{
	    return (OutputStream) proxy.invoke(
	                                       fileManagerObjectName,
	                                       "newSystemOutputStream",
	                                       new Object[] { path },
	                                       new String[] { "java.lang.String" });
	}

	/**
	 * Joins without an extra separator when either side already supplies one at the seam;
	 * otherwise uses "/" unless parent contains none, then "\\". For example, "C:\\data" and
	 * "a.txt" give "C:\\data\\a.txt", and "/home/u" and "x" give "/home/u/x".
	 */
	protected String concatePaths(String parent, String child)
	{
	    if(parent.endsWith("/") || parent.endsWith("\\") || 
	       child.startsWith("/") || child.startsWith("\\"))
	        return parent + child;
	    String separator = "/";
	    if(parent.indexOf(separator) < 0)
	        separator = "\\";
	    return parent + separator + child;
	}

	/**
	 * Strips at most one trailing separator: "dir/" becomes "dir", but "dir//" becomes "dir/".
	 */
	protected String cleanString(String s )
		{
			if( s.endsWith( "/" ) )
			{
				return s.substring( 0, s.length() - 1 );
			}
			else if( s.endsWith( "\\" ) )
			{
				return s.substring( 0, s.length() - 1 );
			}
			return s;
		}


	protected boolean serverFileExists(String absoluteName)
    throws InstanceNotFoundException, MBeanException,
           RuntimeOperationsException, ReflectionException
    {
	    // The server builds a File for the name; the result is taken before that File is handed
	    // back through disposeOfFile.
	    File f = (File) proxy.invoke(fileManagerObjectName,
	                                       "newSystemFile",
	                                       new Object[] { absoluteName },
	                                       new String[] { "java.lang.String" });
	    boolean result = f.exists() || f.isDirectory();
	    proxy.invoke(fileManagerObjectName,
                        "disposeOfFile",
                        new Object[] { f },
                        new String[] { "java.io.File" });
	    return result;
    }
	
	/**
	 * These two fields are transient, so a deserialized copy has local false and proxy null until
	 * bind supplies a session; the constructor sets local to true.
	 */
	protected transient boolean local = false;
	protected ObjectName fileManagerObjectName;
	protected transient ProxyHandler proxy;
}
