/*
 * Acts as a java.io.File whose queries and changes are carried out by a file-manager MBean,
 * reached through a ProxyHandler. Each overriding method sends one named operation to
 * fileManagerObjectName with peerID as its first argument and casts the reply. An MBeanException
 * becomes InvocationException, except in getCanonicalPath, which rethrows a carried IOException.
 * Path results lose their first discardedPrefixLength characters. An instance must be bound
 * through bind or setProxyHandler before any call, and dispose releases the remote file and
 * unbinds it.
 */
package com.lorsaza.management.framework.fsmanager;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.framework.client.Bindable;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.ProxyHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class RFile extends File implements Bindable
{

	private static final long serialVersionUID = -4683361343478756188L;
	
	private static Logger logcat = Logger.getLogger(RFile.class); 

	
	/**
	 * Name of the manager MBean that receives every operation; setFileManagerObjectName can
	 * replace it after construction.
	 */
	private ObjectName	fileManagerObjectName;
	/**
	 * Transient, so a deserialized copy has no proxy until bind or setProxyHandler is called; null
	 * also marks an instance that has been disposed of.
	 */
	private transient ProxyHandler proxy;
	/**
	 * Key that tells the manager which file is meant; it is sent as the first argument of every
	 * operation, and renameTo and equals also read it from the other RFile.
	 */
	private Double peerID;
	/**
	 * Count of leading characters cut from remote path strings; e.g. 5 turns "/root/a.txt" into
	 * "/a.txt".
	 */
	private int discardedPrefixLength;

	RFile( Double peerID, ObjectName mangerName, int prefixLen, MBeanServer mbs )
	{
		// The superclass gets "." as its path, while the path queries overridden here are answered
		// by the manager.
		super( "." );
		this.peerID = peerID;
		this.fileManagerObjectName = mangerName;
		discardedPrefixLength = prefixLen;
		// Marks the instance as built on this side, which makes dispose refuse it and finalize
		// skip it.
		local = true;
	}
     
	public void bind( SessionObject session )
	{
		// The session is cast to ProxyHandler, so a session of any other type fails here with
		// ClassCastException.
		proxy = (ProxyHandler)session;
	}

	public String getName()
	{
		try {
			return (String) this.invoke( "fileGetNameInternal", new Object [] {peerID}, new String[] {"java.lang.Double"} );
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}

	public String getPath()
	{
		try {
			String path = (String) this.invoke( "fileGetPathInternal", new Object [] {peerID}, new String[] {"java.lang.Double"} );
			return path.substring( discardedPrefixLength );
		}
		catch ( MBeanException e )
		{
			// Of the accessors, only this one logs the failure before throwing it.
			RuntimeException rte = new InvocationException( e );
			logcat.error(rte, rte);
			throw rte;
		}
	}

	public boolean isAbsolute()
	{
		try {
			return ((Boolean)this.invoke( "fileIsAbsoluteInternal", new Object [] {peerID}, new String[] {"java.lang.Double"})).booleanValue();
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}

	public String getParent()
	{
		try {
			String parent = (String) this.invoke( "fileGetParentInternal", new Object [] {peerID}, new String[] {"java.lang.Double"} );
			return parent.substring( discardedPrefixLength );
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}

	public File getParentFile()
	{
		throw new RuntimeException( "method getParentFile is not implemented." );
	}
 
	public String getCanonicalPath()	throws IOException
	{
		try {
			String canpath = (String) this.invoke( "fileGetCanonicalPathInternal", new Object [] {peerID}, new String[] {"java.lang.Double"} );
			return canpath.substring( discardedPrefixLength );
		}
		catch ( MBeanException mb )
		{
			// An IOException raised by the manager arrives as the MBeanException target and is
			// rethrown unchanged, matching File's signature; any other cause becomes
			// InvocationException.
			if ( mb.getTargetException() instanceof IOException )
				throw (IOException) mb.getTargetException();
			throw new InvocationException( mb );
		}
	}
        
	public File getCanonicalFile()	throws IOException
	{
		throw new RuntimeException( "method getCanonicalFile is not implemented" );
	}

	public String getAbsolutePath()
	{
		 try {
			 String abspath = (String) this.invoke( "fileGetAbsolutePathInternal", new Object [] {peerID}, new String[] {"java.lang.Double"} );
			 return abspath.substring( discardedPrefixLength );
		 }
		 catch ( MBeanException e )
		 {
			 throw new InvocationException( e );
		 }
	}
        
	public File getAbsoluteFile()
	{
		 throw new RuntimeException( "method getAbsoluteFile is not implemented" ); 
	}
        
	public boolean canWrite()
	{
		try {
			return ((Boolean)this.invoke( "fileCanWriteInternal", new Object [] {peerID}, new String[] {"java.lang.Double"})).booleanValue();
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}
	
	public boolean exists()
	{
		try {
			return ((Boolean)this.invoke( "fileExistsInternal", new Object [] {peerID}, new String[] {"java.lang.Double"})).booleanValue();
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}

	public URL toURL()	throws MalformedURLException
	{
		throw new RuntimeException( "method toURL is not implemented" );
	}

	public boolean canRead()
	{
		try {
			return ((Boolean)this.invoke( "fileCanReadInternal", new Object [] {peerID}, new String[] {"java.lang.Double"})).booleanValue();
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}
        
	public boolean isHidden()
	{
		throw new RuntimeException( "method isHidden is not implenmted" );
	}

	public long lastModified()
	{
		try {
			return ((Long)this.invoke( "fileLastModifiedInternal", new Object [] {peerID}, new String[] {"java.lang.Double"})).longValue();
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}
        
	public boolean isDirectory()
	{
		try {
			return ((Boolean)this.invoke( "fileIsDirectoryInternal", new Object [] {peerID}, new String[] {"java.lang.Double"})).booleanValue();
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}
        
	public boolean isFile()
	{
		try {
			return ((Boolean)this.invoke( "fileIsFileInternal", new Object [] {peerID}, new String[] {"java.lang.Double"})).booleanValue();
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}
         
	public void deleteOnExit() 
	{
		throw new RuntimeException( "method deleteOnExit is not implemented" );
	}
        
	public long length()
	{
		try {
			return ((Long)this.invoke( "fileLengthInternal", new Object [] {peerID}, new String[] {"java.lang.Double"})).longValue();
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}
	
	public boolean createNewFile()	throws IOException
	{
		 throw new RuntimeException( "method createNewFile is not implemented" );        
	}
        
	public boolean delete()
	{
		try {
			return ((Boolean)this.invoke( "fileDeleteInternal", new Object [] {peerID}, new String[] {"java.lang.Double"})).booleanValue();
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}
        
	public File[] listFiles(FilenameFilter filter)
	{
		throw new RuntimeException( "method listFiles is not implemented" );
	}

	public String[] list()
	{
		try {
			return (String[]) this.invoke( "fileListInternal", new Object [] {peerID}, new String[] {"java.lang.Double"} );
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}
	
	public String[] list(FilenameFilter filter)
	{
		try {
			// The filter goes to the manager as the second operation argument, so no filtering is
			// done on this side.
			return (String[]) this.invoke( "fileListInternal", new Object [] {peerID, filter}, new String[] {"java.lang.Double", "java.io.FilenameFilter"} );
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}

	public File[] listFiles()
	{
	 	throw new RuntimeException( "method listFiles is not implemented" );
	}
        
 
	public boolean renameTo(File dest)
	{
		try {
			// Only another RFile has a peerID the manager can resolve, so any other File is logged
			// and rejected.
			if ( !(dest instanceof RFile) )
				{
					IllegalArgumentException e = new IllegalArgumentException( "The file given must be created by the file manager...");
					logcat.error(e,e);
				throw e;
				}
			logcat.debug("RFile::renameTo " + dest.getPath());
			// Both peer IDs are sent, so the manager works on its own file entries for the source
			// and the destination.
			return ((Boolean) this.invoke( "fileRenameToInternal", new Object [] {peerID,((RFile)dest).peerID}, new String[] {"java.lang.Double","java.lang.Double"} )).booleanValue();
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	} 
	
	public boolean mkdir()
	{
		try {
			return ((Boolean)this.invoke( "fileMkdirInternal", new Object [] {peerID}, new String[] {"java.lang.Double"})).booleanValue();
		}
		catch ( MBeanException e )
		{
			throw new InvocationException( e );
		}
	}
	 

	public boolean mkdirs()
	{
		try {
		return ((Boolean)this.invoke( "fileMkdirsInternal", new Object [] {peerID}, new String[] {"java.lang.Double"})).booleanValue();
	 	}
        	catch ( MBeanException e )
        	{
           		throw new InvocationException( e );	
        	}
	}
	 

	public boolean setLastModified(long time)
	{
		throw new RuntimeException( "method setLastModified is not implemented" );
	}
         
	public boolean setReadOnly()
	{
		throw new RuntimeException( "method setReadOnly is not implemented" );
	}

	public int compareTo(File pathname)
	{
		throw new RuntimeException( "method compareTo is not implemented" );
	}

	public boolean equals(Object obj)
	{
		try {
			// An object that is not an RFile is never equal, and no remote call is made.
			if ( !(obj instanceof RFile) )
				return false;
			logcat.debug("RFile::equals " + ((RFile)obj).getPath());
			return ((Boolean) this.invoke( "fileEqualsInternal", new Object [] {peerID,((RFile)obj).peerID}, new String[] {"java.lang.Double","java.lang.Double"} )).booleanValue();
			}
		catch ( MBeanException e )
		{
			// An MBeanException is logged and reported as not equal; other failures from invoke,
			// such as an unbound instance, still propagate.
			logcat.error(e,e);
			return false;
			}
	}

	protected void finalize() throws Throwable
	{
		// Only bound instances not built locally are disposed of; any exception is swallowed so
		// super.finalize still runs.
		if (!local && proxy != null)
				try {
					dispose();
				}
				catch ( Exception e ){}
		super.finalize();
	}

	public void dispose() throws IllegalStateException
	{
		// Local instances can't be disposed of; a second dispose is refused once proxy has been
		// cleared.
		if ( local )
			throw new IllegalStateException( "Can't dispose of local RFile" );
		if ( proxy == null )
		{
			throw new IllegalStateException( "RFile was already disposed of" );
		}
	
		try {
			// The whole RFile is sent as a java.io.File argument so the manager can tell which
			// file to release.
			this.invoke( "disposeOfFile", new Object [] {this}, new String[] {"java.io.File"} );
			// Reached only if the call succeeded; a failure is swallowed and leaves proxy set, so
			// dispose can be called again.
			proxy = null;
		}
		catch ( Exception e ){}
	}

	public void setProxyHandler( ProxyHandler p )
	{
		// Unlike bind, null is refused here: it is logged and thrown as NullPointerException.
		if ( p == null )
		{
			RuntimeException rte = new NullPointerException( "null ProxyHandler" );
			logcat.error(rte, rte);
			throw rte;
		}
		proxy = p;
	}
	void setFileManagerObjectName(ObjectName name)
	{
		fileManagerObjectName = name;
	}
	Double getPeerID() { return peerID; }

	/**
	 * Only default deserialization runs, so the transient proxy stays null and local stays false;
	 * the copy must be bound before use, and dispose applies to it.
	 */
	private void  readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	/**
	 * Single route to the manager for every RFile operation; it fails with IllegalStateException
	 * when the instance is unbound or disposed of.
	 */
	private Object invoke ( String operation, Object [] args, String[] sig ) throws MBeanException, IllegalStateException
	{
		if ( proxy == null )
			throw new IllegalStateException( "RFile is not bound to a proxy handler (object may have been already dispossed of)" );

		try {
			return proxy.invoke( fileManagerObjectName, operation, args, sig );
		}
		catch ( InstanceNotFoundException e )
		{
			throw new InvocationException( e );
		}
		catch ( ReflectionException e )
		{
			throw new InvocationException( e );
		}
	}
	/**
	 * Transient, so it is false on any deserialized copy and true only on instances built by the
	 * constructor.
	 */
	private transient boolean local = false;
}
