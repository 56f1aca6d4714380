/*
 * Writes a remote file through the file-manager MBean. Bytes collect in a 32768-byte buffer and go
 * to the manager as a Block via outputStreamPutInternal when the buffer fills, on flush, or on
 * close. close flushes, sends outputStreamCloseInternal and unbinds the stream, so a second close
 * does nothing.
 */
package com.lorsaza.management.framework.fsmanager;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.framework.client.Bindable;
import com.lorsaza.management.framework.client.SessionObject;
import com.sun.jdmk.ProxyHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

class RFileOutputStream extends OutputStream implements Serializable, Bindable
{

	private static final long serialVersionUID = 7305956925647900875L;
	
	private static Logger logcat = Logger.getLogger(RFileOutputStream.class);
	
	private int fd;
	private byte[] buf;
	private int pos;
	private ObjectName fileManagerObjectName;
	private transient ProxyHandler proxy;
	private Double peerID;

	RFileOutputStream( Double peerID, ObjectName mangerName, MBeanServer mbs )
	{
		this.peerID = peerID;
		fileManagerObjectName = mangerName;
		local = true;
		pos = 0;
		buf = new byte[32768];
	}

	public void bind( SessionObject session )
	{
		proxy = (ProxyHandler)session;
	}
 
	public synchronized void write(byte[] b, int off, int len) throws IOException 
	{
		int avail = buf.length - pos;
		if ( len <= avail ) {
			System.arraycopy(b, off, buf, pos, len);
			pos += len;
			return;
		}
		// The data doesn't fit in the space left, so the buffered bytes are sent first to keep the
		// order, and then the caller's range goes out as its own block without copying; e.g. pos
		// 32000 and len 1000 leave 768 free, so 32000 bytes and then 1000 bytes are sent.
		flush();
		put(b, off, len);
	}

	public synchronized void write(int b) throws IOException 
	{
		// The buffer is flushed only when full, so the store below always has room; the cast keeps
		// the low 8 bits.
		if (pos == buf.length) 
			flush();
		buf[pos++] = (byte)b;
	}
 
	public synchronized void close() throws IOException 
	{
		if ( proxy != null )
		{
			try {
				// An IOException from flush is caught by the general handler below and rethrown as
				// InvocationException; only an IOException carried inside MBeanException from the
				// close operation comes out as IOException.
				flush();
				proxy.invoke( fileManagerObjectName, "outputStreamCloseInternal",
							  new Object [] { peerID }, new String[] {"java.lang.Double"});
			}
			catch ( MBeanException mb )
			{
				if ( mb.getTargetException() instanceof IOException )
					throw (IOException) mb.getTargetException();
				throw new InvocationException( mb );
			}
			catch ( Exception e )
			{
				throw new InvocationException( e );
			}
			proxy = null;
		}
	}    
  
	public synchronized void flush() throws IOException
	{
		logcat.debug("RFileOutputStream::flush, start ");
		if (pos == 0) {
			return;
		}
		// The count is taken and pos is zeroed before sending, so the next write reuses the buffer
		// from its start.
		int temp_pos = pos;
		pos = 0;
		logcat.debug("RFileOutputStream::flush, before put ");
		put(buf, 0, temp_pos);
	}
   
	protected void finalize() throws IOException
	{
		// Only instances not built locally, such as deserialized copies, close on finalization.
		if ( !local )
			close();
	}
 
	private void  readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}
	
	private synchronized void put(byte[] b, int off, int len) throws IOException 
	{
		// The block refers to the caller's array, and pos and length mark the range from off to
		// off+len that is written.
		Block block = new Block(b, -1L);
		block.length = len;
		block.pos = off;
		try {
			proxy.invoke( fileManagerObjectName, "outputStreamPutInternal",
						  new Object [] { peerID, block }, new String [] {"java.lang.Double", "com.lorsaza.management.framework.fsmanager.Block"});

			return;
		}
		catch ( MBeanException mb )
		{
			if ( mb.getTargetException() instanceof IOException )
				throw (IOException) mb.getTargetException();
			throw new InvocationException( mb );
		}
		catch ( Exception e )
		{
			throw new InvocationException( e );
		}
	}
 
	public void setProxyHandler(ProxyHandler p){
		proxy = p;
	}
	void setFileManagerObjectName(ObjectName name)
	{
		fileManagerObjectName = name;
	}
	Double getPeerID() { return peerID; }
	/**
	 * Transient, so it is false on deserialized copies and true only on instances built by the
	 * constructor.
	 */
	private transient boolean local = false;
}
