package com.lorsaza.management.framework.fsmanager;

import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.WrapperException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.management.AttributeNotFoundException;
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
 * The file copying is being done in chunks, by direct BaseApi calls
 * (not proxy handler)
 * @see com.lorsaza.management.framework.fsmanager.FileCopier
 */
public class FileCopierInChunksImpl implements FileCopier {
    
	
	/**
	 * Log messages go under the FileCopierImpl logger name, not this class's name.
	 */
	private static Logger logcat =
        Logger.getLogger( FileCopierImpl.class );
    
	protected String clientDefaultPath;
	protected String serverDefaultPath;
	protected String umRoot;
	protected int mode;

	public FileCopierInChunksImpl( String umRoot, String clientDefaultPath, String serverDefaultPath,
	                          BaseApi server, ObjectName fileManagerObjectName, int mode )
	{
        this.umRoot = umRoot;
        this.clientDefaultPath = clientDefaultPath;
        this.serverDefaultPath= serverDefaultPath;
		this.proxy = server;
        this.mode = mode;
        this.fileManagerObjectName = fileManagerObjectName;
	}

	public String getServerDefaultPath()
	{
		return serverDefaultPath;
	}

	public String getAbsoluteServerDefaultPath()
	{
		String absolute = serverDefaultPath;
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

	public void uploadAbsolute( String clientSource, String absoluteServerTarget,boolean overrideIfExists ) throws Exception
		{
			if ( overrideIfExists == false
		                    && serverFileExists(absoluteServerTarget))
		    {
				throw new IOException( "The path "+absoluteServerTarget+" already exists" );
		    }
		    
		    // prepare a target remote temp file, and upload the file into it
			// during upload, the file should have a '.tmp' extension
			// after the upload, renameFile should be executed for the temp file
			// and the target file name. rename failure should cause upload failure...
			
			// copy the file into remote temp dir
			String tmpRemoteFileName = getServerTmpDir()+"/"+getFileNameWithoutExtension(absoluteServerTarget)+".tmp";
			logcat.debug("copying file "+clientSource+" to remote "+tmpRemoteFileName+"...");
			// The temp file is created empty first because each chunk below is appended to it.
			proxy.invoke(fileManagerObjectName, "createNewEmptyFile", new Object[]{tmpRemoteFileName}, new String[] {"java.lang.String"});
			
			FileInputStream in = new FileInputStream( clientSource );
			
			byte [] buff = new byte [2048];
			byte [] sentBuff = buff;
			
			int cnt = 0;
			
			try
			{
				// A read count of 0 also ends the loop, although FileInputStream returns -1 at end
				// of file.
				while ((cnt = in.read(buff))>0)
				{
					if (cnt == buff.length) sentBuff = buff; // full buffer -- send it without copying
					else 
					{
						// A short last chunk is trimmed to its real length so no stale bytes from
						// the previous read are appended.
						sentBuff = new byte [cnt];
						System.arraycopy(buff, 0, sentBuff, 0, cnt);
					}
					
					proxy.invoke(fileManagerObjectName, "appendToFile", new Object[]{tmpRemoteFileName, sentBuff}, new String[] {"java.lang.String", "byte[]"});
				}
			}
			finally
			{
				in.close();
			}
			
		    // rename the temp remote file
			logcat.debug("renaming remote file from "+tmpRemoteFileName+" to "+absoluteServerTarget+" ...");
			// The TRUE argument is passed to renameFile with the target; the upload counts as
			// failed unless the rename reports success.
			Boolean scs = (Boolean)proxy.invoke(fileManagerObjectName, "renameFile", new Object[]{tmpRemoteFileName, absoluteServerTarget, Boolean.TRUE}, new String[] {"java.lang.String", "java.lang.String", "boolean"});
			if (!scs.booleanValue()) 
				{
				logcat.error("failed to rename file on the server, please check the file permissions");
				throw new IOException("failed to rename file on the server, please check the file permissions");
				}
		    
			logcat.debug("uploadAbsolute ended successfully...");
		}

	private String getServerTmpDir() throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, WrapperException
    {
        return (String)proxy.getAttribute(fileManagerObjectName, "tempDir");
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
		    if (((overrideIfExists == false) && f.exists()) || f.isDirectory())
		    {
				throw new IOException( "The path "+clientTarget+" already exists" );
		    }
		    // The chunk loop below does not close the stream when a server call throws.
		    OutputStream out = new FileOutputStream(clientTarget);
		    
		    long pos = 0;
		    int chunkSize = 2048;
		    byte [] buf = null;
		    do
		    {
				
				// Reads stop at a null or short chunk; a file whose size is an exact multiple of
				// 2048 takes one more call that returns an empty or null chunk.
				buf = (byte [])proxy.invoke(fileManagerObjectName, "readFromFile", new Object[]{absoluteServerSource, new Long(pos), new Integer(chunkSize)}, new String [] {"java.lang.String", "long", "int"});
				if (buf != null) 
				{
					out.write(buf);
					pos += buf.length;
				}
				
		    }while (buf != null && buf.length == chunkSize);
		    
		    out.close();
		}

	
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
	 * Gets rid of the "path" part of a path string
	 * @param path full path (identified with /, or \)
	 * @return file name in path (excluding path)
	 */
	protected String getFileNameWithoutPath(String path)
	{
		// Removes everything up to and including each separator in turn, e.g. "a/b\\c.txt" gives
		// "c.txt"; a path ending in a separator gives "".
		int slashPos = 0;
		int backSlashPos = 0;
		
		while (true)
		{
		
			slashPos = path.indexOf("/");
			backSlashPos = path.indexOf("\\");
			
			// if no slash found
			if (slashPos < 0)
			{
				// if no slash and no back slash -- the path does not hold any path - return path
				if (backSlashPos < 0) return path;
				else
				{
					if ((backSlashPos + 1) < path.length()) path = path.substring(backSlashPos + 1);
					else return "";
				}
			}
			// here, slash >= 0
			else
			{
				if ((slashPos + 1) < path.length()) path = path.substring(slashPos + 1);
				else return "";
			}
		}
	}
	
	/**
	 * Gets rid of the both path and extension parts of a file name string
	 * @param filePath full path and file-name (identified with /, or \) plus dot and extension
	 * @return file name without path and extension
	 */
	protected String getFileNameWithoutExtension(String filePath)
	{
		logcat.debug("getFileNameWithoutExtension: "+filePath);
		// first get just the file name, without path
		filePath = getFileNameWithoutPath(filePath);
		logcat.debug("getFileNameWithoutExtension after getFileNameWithoutPath: "+filePath);
		
		// now, check if the file has extension. if not, return the unchanged file name
		int dotPos = filePath.indexOf(".");
		
		// A name starting with a dot, such as ".cfg", is returned whole; otherwise everything from
		// the first dot is dropped, e.g. "a.b.c" gives "a".
		if (dotPos <= 0) 
		{
			logcat.debug("getFileNameWithoutExtension return unchanged: "+filePath);
			return filePath; // no '.' past the first character -- nothing to strip
		}
		else 
		{
			logcat.debug("getFileNameWithoutExtension return: "+filePath.substring(0, dotPos));
			return filePath.substring(0, dotPos);
		}
	}
	

	
	protected boolean serverFileExists(String absoluteName)
    throws InstanceNotFoundException, MBeanException,
           RuntimeOperationsException, ReflectionException, WrapperException
    {
		// Existence is asked through the file manager's "exists" operation, not through a remote
		// File object.
		Boolean scs = (Boolean)proxy.invoke(fileManagerObjectName, "exists",
                new Object[] { absoluteName },
                new String[] { "java.lang.String" });
	    
	    return scs.booleanValue();
    }
	
	protected ObjectName fileManagerObjectName;
	protected transient BaseApi proxy;
}
